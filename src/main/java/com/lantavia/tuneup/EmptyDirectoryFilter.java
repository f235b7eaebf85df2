/*
 * A file filter that accepts only directories that list no entries.
 */
package com.lantavia.tuneup;

import java.io.File;
import java.io.FileFilter;

class EmptyDirectoryFilter implements FileFilter {
    final CleanUpActivity activity;

    EmptyDirectoryFilter(CleanUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File file) {
        // Accepts a directory with no children; a folder that cannot be listed is not empty.
        String[] children = file.list();
        // list() runs before the directory check and is null for a plain file, so plain files fail
        // either test.
        return file.isDirectory() && children != null && children.length == 0;
    }
}
