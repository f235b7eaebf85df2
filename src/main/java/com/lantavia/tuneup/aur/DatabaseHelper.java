/*
 * Opens reports.db at schema version 1 and creates its single event table on first open.
 */
package com.lantavia.tuneup.aur;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens reports.db and creates its event table.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    final ReportDatabase owner;

    DatabaseHelper(ReportDatabase owner, Context context) {
        super(context, "reports.db", null, 1);
        this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // InsertReportTask writes to this table by the name "test", so both must change together.
        db.execSQL("create table test (time INTEGER, type TEXT, info TEXT, extra INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
