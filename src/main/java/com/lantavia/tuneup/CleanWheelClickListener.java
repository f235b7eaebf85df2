package com.lantavia.tuneup;

import android.view.View;

class CleanWheelClickListener implements View.OnClickListener {
    final CleanWheelActivity activity;

    CleanWheelClickListener(CleanWheelActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Any click on the attached view goes to onCleanClicked. The view argument is ignored.
        this.activity.showConfirmation();
    }
}
