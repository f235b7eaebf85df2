/*
 * SQLiteOpenHelper for dataplan.db at schema version 1. It creates the test table with the same
 * columns that initPeriod rebuilds, and on any version upgrade it drops and recreates that table,
 * which loses stored counts.
 */
package app.usage.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DataplanDbHelper extends SQLiteOpenHelper
{
	final DataplanDatabase owner;
	
	DataplanDbHelper(DataplanDatabase owner, Context context)
	{
		super(context, "dataplan.db", null, 1);
        this.owner = owner;
	}

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE test(id INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR(10), bytes INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS test");
        onCreate(db);
    }
}
