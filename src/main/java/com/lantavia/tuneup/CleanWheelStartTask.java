/*
 * Wraps a call to the wheel activity's updateUi so it can be posted as a Runnable.
 */
package com.lantavia.tuneup;

class CleanWheelStartTask implements Runnable {
    final CleanWheelActivity activity;

    CleanWheelStartTask(CleanWheelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateUi();
    }
}
