package com.lantavia.tuneup;

import android.view.View;

class CleanWheelClickListener implements View.OnClickListener {
    final CleanWheelActivity activity;

    CleanWheelClickListener(CleanWheelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click on the attached view goes to showConfirmation. The view argument is ignored.
        this.activity.showConfirmation();
    }
}
