/*
 * Updates the result screen once a scan finishes. It hides Stop, shows Clean All and sets the
 * status text. For each storage section it then takes the reclaimable byte count, shows or removes
 * that row, and writes the size in megabytes. If no section has anything to clean, it switches to
 * the final result view instead. It changes views, so it has to run on the UI thread.
 */
package com.lantavia.tuneup;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CleanUpScanResultUpdater implements Runnable {
    final CleanUpActivity activity;

    CleanUpScanResultUpdater(CleanUpActivity activity) {
        this.activity = activity;
    }

    /**
     * Stop is hidden and Clean All is shown.
     */
    @Override
    public void run() {
        ((Button) this.activity.findViewById(R.id.stopScan)).setVisibility(View.GONE);
        ((Button) this.activity.findViewById(R.id.cleanAll)).setVisibility(View.VISIBLE);
        ((TextView) this.activity.findViewById(R.id.scanStatus)).setText(R.string.cleanup_scan_completed);
        View internalIcon = this.activity.findViewById(R.id.imgDeviceStorage);
        View sdCardIcon = this.activity.findViewById(R.id.imgSdCard);
        String cleanSpace = this.activity.getString(R.string.cleanup_you_can_save_space);
        // The internal figure comes from sumPackagesSize, while the SD card below uses
        // sumSelectedSize(false), so the two rows are summed differently.
        long freeSpaceInternal = this.activity.cleaner.sumPackagesSize(0);
        boolean internalAvailable = freeSpaceInternal > 0;
        // A row can be tapped only when its section has bytes to reclaim.
        this.activity.findViewById(R.id.cleanDeviceStorage).setClickable(internalAvailable);
        // An empty section's icon is INVISIBLE, which keeps its space, while its row below is GONE,
        // which removes it.
        internalIcon.setVisibility(internalAvailable ? View.VISIBLE : View.INVISIBLE);
        internalIcon.setClickable(internalAvailable);
        ((RelativeLayout) this.activity.findViewById(R.id.cleanDeviceStorage)).setVisibility(internalAvailable ? View.VISIBLE : View.GONE);
        // visibleOptions counts the sections with a non-zero size, from 0 to 3, and decides the
        // branch at the end.
        int visibleOptions = internalAvailable ? 1 : 0;
        TextView internalText = (TextView) this.activity.findViewById(R.id.textViewInternalStorage);
        // Sizes are shown in megabytes
        internalText.setText(String.format(cleanSpace, ((float) freeSpaceInternal) / 1048576.0f));
        internalText.setVisibility(View.VISIBLE);
        long freeSpaceSDInt = this.activity.cleaner.sumSelectedSize(false);
        boolean sdCardAvailable = freeSpaceSDInt > 0;
        // The external SD card is not scanned, so its size is always zero
        long freeSpaceSDExt = 0;
        this.activity.findViewById(R.id.cleanSdCard).setClickable(sdCardAvailable);
        sdCardIcon.setClickable(sdCardAvailable);
        sdCardIcon.setVisibility(sdCardAvailable ? View.VISIBLE : View.INVISIBLE);
        ((RelativeLayout) this.activity.findViewById(R.id.cleanSdCard)).setVisibility(sdCardAvailable ? View.VISIBLE : View.GONE);
        // Adds one for the SD card when it has bytes, so internal and SD card together give at
        // most 2.
        visibleOptions += sdCardAvailable ? 1 : 0;
        TextView sdCardText = (TextView) this.activity.findViewById(R.id.textViewInternalSdCard);
        sdCardText.setText(String.format(cleanSpace, ((float) freeSpaceSDInt) / 1048576.0f));
        sdCardText.setVisibility(View.VISIBLE);
        TextView externalText = (TextView) this.activity.findViewById(R.id.textViewExternalSdCard);
        externalText.setText(String.format(cleanSpace, ((float) freeSpaceSDExt) / 1048576.0f));
        boolean externalAvailable = freeSpaceSDExt > 0;
        externalText.setVisibility(View.VISIBLE);
        ((RelativeLayout) this.activity.findViewById(R.id.cleanExternalSdCard)).setVisibility(externalAvailable ? View.VISIBLE : View.GONE);
        // Since freeSpaceSDExt is zero, this adds nothing and the external row stays GONE.
        visibleOptions += externalAvailable ? 1 : 0;
        // A count of 0 means nothing was found: the result view is shown, and Clean All keeps its
        // current label rather than the final-clean text.
        if (visibleOptions == 0) {
            this.activity.showCleanupResult(true);
            this.activity.showScanResults();
        } else {
            ((Button) this.activity.findViewById(R.id.cleanAll)).setText(this.activity.getResources().getString(R.string.str_cleanup_final_clean));
        }
        ((Button) this.activity.findViewById(R.id.cleanAll)).setClickable(true);
    }
}
