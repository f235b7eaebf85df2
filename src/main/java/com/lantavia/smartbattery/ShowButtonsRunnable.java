/*
 * When the activity's app list has loaded, passes it to the adapter with check mode 2, which
 * restores the saved selection, then shows the bottom buttons; otherwise does nothing.
 */
package com.lantavia.smartbattery;

import android.view.View;

import com.lantavia.tuneup.R;

class ShowButtonsRunnable implements Runnable {

    final IgnoreListActivity activity;

    ShowButtonsRunnable(IgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.loaded) {
            this.activity.adapter.updateItems(this.activity.appItems, this.activity.prefs, 2);
            this.activity.findViewById(R.id.id_ignore_activity_bottom_btns).setVisibility(View.VISIBLE);
        }
    }
}
