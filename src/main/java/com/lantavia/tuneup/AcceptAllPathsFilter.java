/*
 * Accepts every path it is given, so a scan handed this filter does not narrow its results by
 * name.
 */
package com.lantavia.tuneup;

import java.io.File;
import java.io.FileFilter;

class AcceptAllPathsFilter implements FileFilter {
    final CleanUpActivity activity;

    AcceptAllPathsFilter(CleanUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File file) {
        return true;
    }
}
