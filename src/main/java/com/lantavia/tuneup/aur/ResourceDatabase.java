/*
 * Keeps resource samples in resources.db as a queue that is read from the oldest end. open must
 * come before any other call, and close resets the handle for a later open; every query and change
 * holds ReportDatabase.lock. insertRecords stores a batch, and getEntriesBefore reads up to
 * ReportDatabase.batchSize rows, oldest first. removeFirst then drops the count that was read from
 * the head, while deleteOlderThan trims by age.
 */
package com.lantavia.tuneup.aur;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource samples waiting to be sent, in resources.db; times in epoch seconds.
 */
public class ResourceDatabase {

    private final String tableName = "resources";

    SQLiteDatabase database;

    public void open(Context context) {
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("resources.db"), null);
            // "if not exists" lets a reopen keep the rows already stored.
            database.execSQL("create table if not exists resources (time INTEGER, package TEXT, type TEXT, period INTEGER, value INTEGER)");
        }
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void insertRecords(List records) {
        // One timestamp serves the whole list, so within a batch only rowid keeps the order.
        long time = System.currentTimeMillis() / 1000L;
        synchronized (ReportDatabase.lock) {
            // Every record is stored whatever its state; an element that is not a UsageRecord
            // throws ClassCastException.
            for (UsageRecord record : (List<UsageRecord>) records) {
                ContentValues row = new ContentValues();
                row.put("time", time);
                row.put("package", record.packageName);
                row.put("type", record.type);
                row.put("period", record.period);
                row.put("value", record.value);
                database.insert(tableName, null, row);
            }
        }
    }

    public boolean hasEntriesBefore(long time) {
        synchronized (ReportDatabase.lock) {
            // Limit "1" stops at the first match, since only existence is asked.
            Cursor cursor = database.query(tableName, new String[]{"time"}, "time < ?",
                    new String[]{Long.toString(time)}, null, null, null, "1");
            boolean contains = cursor.getCount() > 0;
            cursor.close();
            return contains;
        }
    }

    public List getEntriesBefore(long time) {
        List entries = new ArrayList();
        synchronized (ReportDatabase.lock) {
            Cursor cursor = database.query(tableName, new String[]{"package", "type", "period", "value", "time"},
                    "time < ?", new String[]{Long.toString(time)}, null, null, "time ASC, rowid ASC",
                    ReportDatabase.batchSize.toString());
            while (cursor.moveToNext()) {
                entries.add(new ResourceEntry(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getLong(4)));
            }
            cursor.close();
        }
        return entries;
    }

    public void removeFirst(int elems) {
        synchronized (ReportDatabase.lock) {
            // This uses the same order as getEntriesBefore, and rows older than any given time
            // sort ahead of the rest. Removing the count just read therefore drops exactly those
            // rows, if nothing with an older time was inserted in between.
            database.execSQL("delete from resources where rowid in (select rowid from resources order by time asc, rowid asc limit ?)",
                    new Object[]{elems});
        }
    }

    public void deleteOlderThan(long deadline) {
        synchronized (ReportDatabase.lock) {
            database.delete(tableName, "time < ?", new String[]{Long.toString(deadline)});
        }
    }
}
