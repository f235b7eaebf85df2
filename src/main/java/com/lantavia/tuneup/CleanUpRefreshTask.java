/*
 * Wraps a call to showCleanupResult(false) as a Runnable, so it can be posted to run later.
 */
package com.lantavia.tuneup;

class CleanUpRefreshTask implements Runnable {
    final CleanUpActivity activity;

    CleanUpRefreshTask(CleanUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showCleanupResult(false);
    }
}
