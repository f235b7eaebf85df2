/*
 * Accepts every file it is asked about, whatever its name, so a scan handed this filter keeps
 * everything it visits.
 */
package com.lantavia.tuneup;

import java.io.File;
import java.io.FileFilter;

class AcceptAllFilesFilter implements FileFilter {
    final CleanUpActivity activity;

    AcceptAllFilesFilter(CleanUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File file) {
        return true;
    }
}
