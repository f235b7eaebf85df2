/*
 * Keeps only files whose path ends in ".log", in any case.
 */
package com.lantavia.tuneup;

import java.io.File;
import java.io.FileFilter;

class LogFileFilter implements FileFilter {
    final CleanUpActivity activity;

    LogFileFilter(CleanUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File file) {
        // Lower-casing the path first lets "App.LOG" match as well.
        String name = file.getPath().toLowerCase();
        return name.endsWith(".log");
    }
}
