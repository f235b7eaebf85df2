package com.lantavia.tuneup.aur;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.usage.monitor.DebugLogger;

public class ReportDatabase {

    public static final Integer batchSize = 100;
    static Object lock = new Object();

    private final String databaseName = "reports.db";
    private final String tableName = "test";
    private final int version = 1;
    DebugLogger log = new DebugLogger("AURDB");

    SQLiteDatabase database;

    public void open(Context context) {
        log.log("init, context = %s, db = %s", context, database);
        if (this.database == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(this, context);

            try {
                database = dbHelper.getWritableDatabase();

            } catch (Exception ex) {
                if (database != null) {
                    database.close();
                }

                dbHelper.close();
                deleteDatabaseFiles(context);
                database = new DatabaseHelper(this, context).getWritableDatabase();
            }
        }
    }

    public void close() {
        log.log("uninit, m_db = %s", database);
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void insertReport(long time, String type, String info, long extra) {
        InsertReportTask task = new InsertReportTask(this);
        task.execute(time, type, info, extra);
    }

    public boolean hasEntriesBefore(long time) {
        boolean contains = false;

        synchronized (lock) {

            Cursor cursor = database.query(tableName,
                    new String[]{"time"},
                    "time < " + time,
                    null,
                    null,
                    null,
                    "time ASC");

            int count = cursor.getCount();
            cursor.close();

            contains = (count > 0);
        }

        return contains;
    }

    public List getEntriesBefore(long time) {
        log.log("getFirstEntries time = %d", time);

        List entries = new ArrayList();

        synchronized (lock) {
            Cursor cursor = database.query(tableName,
                    new String[]{"time", "type", "info", "extra"},
                    "time < " + time,
                    null,
                    null,
                    null,
                    "time ASC, rowid ASC",
                    batchSize.toString());

            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                if (!cursor.moveToPosition(i)) {
                    continue;
                }

                long t = Long.parseLong(cursor.getString(0));
                String type = cursor.getString(1);
                String info = cursor.getString(2);
                long extra = Long.parseLong(cursor.getString(3));

                ReportEntry entry = new ReportEntry(t, type, info, extra);

                entries.add(entry);
            }

            cursor.close();

        }

        return entries;
    }

    public void removeFirst(int elems) {
        log.log("removeFirstEntries, elems = %d", elems);

        synchronized (lock) {
            String sql = String.format("delete from %s where rowid in (select rowid from %s order by time asc, rowid asc limit %d)",
                    tableName, tableName, elems);
            database.execSQL(sql);
        }
    }

    public void deleteOlderThan(long deadline) {
        synchronized (lock) {
            String sql = String.format("delete from %s where time < %d", tableName, deadline);
            database.execSQL(sql);
        }
    }

    private void deleteDatabaseFiles(Context context) {

        String fullPath = context.getDatabasePath(databaseName).getAbsolutePath();

        try {
            File file = new File(fullPath);

            file.delete();

            File journal = new File(fullPath + "-journal");
            journal.delete();

        } catch (Exception ex) {

        }
    }

}
