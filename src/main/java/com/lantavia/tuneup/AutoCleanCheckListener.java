/*
 * Reacts to the auto-clean switch: turning it on opens AutoCleanupDialog, and turning it off
 * stores 0 under "cleanup.auto".
 */
package com.lantavia.tuneup;

import android.widget.CompoundButton;

class AutoCleanCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CleanUpActivity activity;

    AutoCleanCheckListener(CleanUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            new AutoCleanupDialog(this.activity).show();
        } else {
            // Only the off state is written here; the on state is left to the dialog.
            this.activity.settings.putInt("cleanup.auto", 0);
        }
    }
}
