/*
 * Dialog button handler that starts the wheel activity's cleanup, whichever button index it
 * receives. The dialog itself is not dismissed here.
 */
package com.lantavia.tuneup;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final CleanWheelActivity activity;

    DialogConfirmListener(CleanWheelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.startCleanup();
    }
}
