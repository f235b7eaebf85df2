package com.lantavia.tuneup;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Moves the clean-up screen from scanning to results. It must run on the UI thread, since it
 * changes views.
 */
class CleanUpScanResultUpdater implements Runnable {
    final CleanUpActivity activity;

    CleanUpScanResultUpdater(CleanUpActivity activity) {
        this.activity = activity;
    }

    /**
     * Stop is hidden with 8 (View.GONE) and Clean All is shown with 0 (View.VISIBLE).
     */
    @Override // java.lang.Runnable
    public void run() {
        ((Button) this.activity.findViewById(R.id.stopScan)).setVisibility(8);
        ((Button) this.activity.findViewById(R.id.cleanAll)).setVisibility(0);
        ((TextView) this.activity.findViewById(R.id.scanStatus)).setText(R.string.cleanup_scan_completed);
        View imgint = this.activity.findViewById(R.id.imgDeviceStorage);
        View imgsd = this.activity.findViewById(R.id.imgSdCard);
        String cleanSpace = this.activity.getString(R.string.cleanup_you_can_save_space);
        long freeSpaceInternal = this.activity.cleaner.sumPackagesSize(0);
        boolean cleanAvailable = freeSpaceInternal > 0;
        this.activity.findViewById(R.id.cleanDeviceStorage).setClickable(cleanAvailable);
        // An empty section's icon uses 4 (INVISIBLE), which keeps its space, while its row below
        // uses GONE, which removes it.
        imgint.setVisibility(cleanAvailable ? 0 : 4);
        this.activity.findViewById(R.id.imgDeviceStorage).setClickable(cleanAvailable);
        ((RelativeLayout) this.activity.findViewById(R.id.cleanDeviceStorage)).setVisibility(cleanAvailable ? 0 : 8);
        // Counts sections with bytes to clean. Three sections add to this count.
        int visibleOptions = 0 + (cleanAvailable ? 1 : 0);
        // Bytes are divided by 1048576, so 5242880 bytes is formatted as 5.0.
        TextView tvdvsi = (TextView) this.activity.findViewById(R.id.textViewInternalStorage);
        // Sizes are shown in megabytes
        tvdvsi.setText(String.format(cleanSpace, Float.valueOf(((float) freeSpaceInternal) / 1048576.0f)));
        tvdvsi.setVisibility(0);
        long freeSpaceSDInt = this.activity.cleaner.sumSelectedSize(false);
        boolean cleanAvailable2 = freeSpaceSDInt > 0;
        // The external SD card is not scanned, so its size is always zero
        long freeSpaceSDExt = 0;
        this.activity.findViewById(R.id.cleanSdCard).setClickable(cleanAvailable2);
        this.activity.findViewById(R.id.imgSdCard).setClickable(cleanAvailable2);
        imgsd.setVisibility(cleanAvailable2 ? 0 : 4);
        ((RelativeLayout) this.activity.findViewById(R.id.cleanSdCard)).setVisibility(cleanAvailable2 ? 0 : 8);
        int visibleOptions2 = visibleOptions + (cleanAvailable2 ? 1 : 0);
        TextView tvintsd = (TextView) this.activity.findViewById(R.id.textViewInternalSdCard);
        tvintsd.setText(String.format(cleanSpace, Float.valueOf(((float) freeSpaceSDInt) / 1048576.0f)));
        tvintsd.setVisibility(0);
        TextView tvextsd = (TextView) this.activity.findViewById(R.id.textViewExternalSdCard);
        tvextsd.setText(String.format(cleanSpace, Float.valueOf(((float) freeSpaceSDExt) / 1048576.0f)));
        boolean cleanAvailable3 = freeSpaceSDExt > 0;
        tvextsd.setVisibility(0);
        ((RelativeLayout) this.activity.findViewById(R.id.cleanExternalSdCard)).setVisibility(cleanAvailable3 ? 0 : 8);
        int visibleOptions3 = visibleOptions2 + (cleanAvailable3 ? 1 : 0);
        // If no section has anything to clean, the result is shown at once. Otherwise Clean All
        // gets its final label.
        if (visibleOptions3 == 0) {
            this.activity.showCleanupResult(true);
            this.activity.showScanResults();
        } else {
            ((Button) this.activity.findViewById(R.id.cleanAll)).setText(this.activity.getResources().getString(R.string.str_cleanup_final_clean));
        }
        ((Button) this.activity.findViewById(R.id.cleanAll)).setClickable(true);
    }
}
