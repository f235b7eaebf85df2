/*
 * Carries one progress value to the scan progress bar, so that a posted Runnable can apply it.
 */
package com.lantavia.tuneup;

import com.lantavia.tuneup.ui.CustomProgressBar;

class ScanProgressUpdater implements Runnable {
    final CleanUpActivity activity;
    final float progress;

    ScanProgressUpdater(CleanUpActivity activity, float progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        CustomProgressBar progressBar = (CustomProgressBar) this.activity.findViewById(R.id.scanProgress);
        // The cast drops the fraction, so 42.9 is shown as 42.
        progressBar.setProgress((int) this.progress);
    }
}
