/*
 * Records daily network traffic in a SQLite table and reads it back for display. The constructor
 * opens the database and loads the newest stored date. updateBytes is then fed running rx/tx byte
 * counts; it remembers the first pair as a baseline and writes one row of deltas from that
 * baseline when the day of the month differs from the last write. getAllTraffic returns up to 30
 * rows as NetData, oldest first.
 */
package com.lantavia.tuneup.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DataHelper {
	private static final String 	TABLE_NAME = "traffic";
	private static final String 	DATABASE_NAME = "dataplan.db";
	private static final int 		DATABASE_VERSION = 1;

	private SQLiteDatabase 			m_db;
	private Date					m_dLastUpdate;
	private long					m_lStartRX;
	private long					m_lStartTX;

	public DataHelper(Context context) {
		// -1 marks that no baseline has been taken yet; updateBytes sets both values on its first
		// call with non-negative counts.
		m_lStartRX = m_lStartTX = -1;
		m_db = (new OpenHelper(context.getApplicationContext())).getWritableDatabase();
		m_dLastUpdate = getLastUpdate();
	}
	
	
	public void closeDatabase() {
		m_db.close();
	}
	
	public void updateBytes(long lRx, long lTx) {
		if (lRx < 0 || lTx < 0)
			return;

		if (m_lStartRX == -1 || m_lStartTX == -1) {
			m_lStartRX = lRx;
			m_lStartTX = lTx;
		}
		
		Date now = new Date();
		
		// getDate is the day of the month, so while this object lives a row is written at most
		// once per day, and m_dLastUpdate tracks the latest write.
		if (now.getDate() != m_dLastUpdate.getDate()) {
			try {
				// DATETIME() stores SQLite's current time as yyyy-MM-dd HH:mm:ss, which is the
				// format the readers below parse.
				m_db.execSQL("insert into traffic('date', 'rx', 'tx') values(DATETIME(), " + (lRx-m_lStartRX) + ", " + (lTx-m_lStartTX) + ")");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Advanced even if the insert failed, so a failed day is not retried.
			m_dLastUpdate = now;
		}
	}

	public Date getLastUpdate() {
		// The epoch date is returned unchanged when the table is empty or the newest date cannot
		// be parsed.
		Date		date = new Date(0);
		// Sorted ascending by date so that moveToLast lands on the newest row.
		Cursor		cursor = m_db.query(TABLE_NAME, new String[] { "date" }, null, null, null, null, "date");
		
		if (cursor.moveToLast())
			try {
				SimpleDateFormat	formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				date = formatter.parse(cursor.getString(0));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
		if ((cursor != null) && !cursor.isClosed())
			cursor.close();

		return date;
	}
	
	public ArrayList<NetData> getAllTraffic() {
		ArrayList<NetData>	alResult = new ArrayList<NetData>();

		try {
			Cursor			cursor = m_db.query(TABLE_NAME, new String[] { "date", "rx", "tx" }, null, null, null, null, "date DESC");

			if (cursor.moveToFirst())
				do {
					SimpleDateFormat	formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date				date = formatter.parse(cursor.getString(0));
					long				rx = Long.parseLong(cursor.getString(1)) - m_lStartRX;
					long				tx = Long.parseLong(cursor.getString(2)) - m_lStartTX;
					NetData				data = new NetData(rx, tx, date);
					
					alResult.add(data);
				} while (cursor.moveToNext());

			if ((cursor != null) && !cursor.isClosed())
				cursor.close();
		} catch (Exception ex) { ex.printStackTrace(); }
		
		// keep the 30 most recent entries, then order them oldest first
		if (alResult.size() > 30)
			alResult = new ArrayList<NetData>(alResult.subList(0, 30));
		Collections.reverse(alResult);
		return alResult;
	}
	
	public void clear() {
		m_db.execSQL("delete from traffic");
	}
	
	public void insertMockValues() {
		clear();
		
		Calendar	c = Calendar.getInstance();
		c.setTime(new Date());
		SimpleDateFormat	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// In integer math this is 74898. The total grows by that amount each day and is split
		// evenly, so the first row stores 37449 each way and the fourteenth stores 524286.
		long 		delta = 10 * 1024 * 1024 / 140;
		long		total = 0;
				
		for (int i = 0; i < 14; ++ i) {
			total += delta;
			m_db.execSQL("insert into traffic('date', 'rx', 'tx') values('" + sdf.format(c.getTime()) + "', " + total / 2 + ", " + total / 2 + ")");
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, date DATETIME, rx INTEGER, tx INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, so all stored traffic is lost.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
