/*
 * Expects its parameters in the order time, type, info, extra, with the two numbers as Long.
 */
package com.lantavia.tuneup.aur;

import android.content.ContentValues;
import android.os.AsyncTask;

/**
 * Stores one event row (time, type, info, extra) off the main thread.
 */
class InsertReportTask extends AsyncTask<Object, Void, Void> {
    final ReportDatabase owner;

    InsertReportTask(ReportDatabase owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Object... params) {
        ContentValues row = new ContentValues();
        // Another type at any position throws ClassCastException on the background thread, and
        // then nothing is stored.
        row.put("time", (Long) params[0]);
        row.put("type", (String) params[1]);
        row.put("info", (String) params[2]);
        row.put("extra", (Long) params[3]);

        // The lock shared with ResourceDatabase keeps this insert from overlapping other database
        // work.
        synchronized (ReportDatabase.lock) {
            // The collector may have closed the database while this task waited.
            if (owner.database != null) {
                owner.database.insert("test", null, row);
            }
        }
        return null;
    }
}
