package com.lantavia.tuneup.aur;

public interface NamedPackage {

    /**
     * This method returns the package name
     *
     * @return the package name
     */
    String getPackageName();
}
