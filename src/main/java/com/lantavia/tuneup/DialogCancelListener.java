/*
 * Dialog button handler that only cancels the dialog it belongs to. It ignores which button was
 * pressed and makes no call on the activity.
 */
package com.lantavia.tuneup;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final CleanWheelActivity activity;

    DialogCancelListener(CleanWheelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
