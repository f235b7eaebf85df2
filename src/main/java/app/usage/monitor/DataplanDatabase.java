/*
 * Stores per-day byte counts in the "test" table of dataplan.db, opened through DataplanDbHelper.
 * initPeriod rebuilds the table with one zero row per day, updateBytes overwrites one day's count,
 * and loadRecords reads every row in date order into DailyUsage objects. All three table
 * operations hold one static lock. Days are stored as yyyy-MM-dd text, so sorting the text also
 * sorts the dates.
 */
package app.usage.monitor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dataplan database.
 * Keeps the number of bytes used for each day of the plan period.
 */
public class DataplanDatabase
{
	private SQLiteDatabase database;
	private DebugLogger logger;
	private SimpleDateFormat dateFormat;

	/**
	 * The lock is static, so every instance in the process shares it and table operations run one
	 * at a time even across separate DataplanDatabase objects.
	 */
	private static Object lock = new Object();
	
	public DataplanDatabase(Context context)
	{
		DataplanDbHelper sqliteHelper = new DataplanDbHelper(this, context);
		// If the first open throws, the file and its journal are deleted and a new helper opens a
		// fresh empty database. That second attempt is not guarded, so a second failure reaches
		// the caller.
		try
		{
			database = sqliteHelper.getWritableDatabase();
		}
		catch (Exception e)
		{
			if (database != null)
				database.close();
			sqliteHelper.close();
			deleteDatabaseFiles(context);
			database = new DataplanDbHelper(this, context).getWritableDatabase();
		}
		logger = new DebugLogger("DATABASE");
		// Gives 10-character days that fit the VARCHAR(10) column. SimpleDateFormat is not
		// thread-safe, so this shared instance is only used inside the lock.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	public void close()
    {
        database.close();
    }
	
	/**
	 * Drops all stored counts, then inserts one row per day starting at start. Because of the
	 * do-while there is always at least one row. For example, start Jan 1 10:00 with end Jan 3
	 * 09:00 gives Jan 1 and Jan 2, since Jan 3 10:00 is not before the end. With end Jan 3 11:00
	 * it also gives Jan 3.
	 */
	public void initPeriod(Date start, Date end)
    {
		logger.log("initDataplan %s to %s", start.toString(), end.toString());
		synchronized (lock)
		{
			database.execSQL("DROP TABLE IF EXISTS test");
	        database.execSQL("CREATE TABLE test(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
	                "date VARCHAR(10), bytes INTEGER)");
	        
	        Calendar startCalendar = Calendar.getInstance();
	        startCalendar.setTimeInMillis(start.getTime());
	        Calendar endCalendar = Calendar.getInstance();
	        endCalendar.setTimeInMillis(end.getTime());
	        
	        do
			{
	        	String day = dateFormat.format(startCalendar.getTime());
		        database.execSQL("insert into test('date', 'bytes') values('" + day + "', 0)");
		        startCalendar.add(Calendar.DAY_OF_MONTH, 1);
		        
			} while (startCalendar.before(endCalendar));
		}
    }

    /**
     * Replaces the stored value for that day rather than adding to it. Values of zero or less are
     * ignored. If no row holds that date, nothing changes. Exceptions are logged and swallowed.
     */
    public void updateBytes(Date date, long totalBytesDownload)
    {
        if (totalBytesDownload > 0)
		{
			synchronized (lock)
			{
				try
				{
					logger.log("updateBytes %s with %d", date.toString(), totalBytesDownload);
					String dateText = dateFormat.format(date);
					database.execSQL("update test set bytes=" + totalBytesDownload + " where date='" + dateText + "'");

				}
				catch (Exception e)
				{
					logger.log("updateBytes exception: %s", e.getMessage());
				}
			}
		}
    }
    
    /**
     * The catch sits outside the loop, so a row that fails to parse ends the read early and
     * returns only the rows read before it. The cursor is closed in every case.
     */
    public List loadRecords()
    {
    	List<DailyUsage> result = new ArrayList<DailyUsage>();
    	
    	synchronized (lock)
		{
	    	Cursor cursor = null;
	    	try
	    	{
		        cursor = database.query("test", new String[] { "date", "bytes" }, null, null, null, null, "date ASC");

		        if (cursor.moveToFirst())
		        {
		            do
		            {
		                String dateString = cursor.getString(0);
		                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		                Date date = sdf.parse(dateString);
		                long bytes = Long.parseLong(cursor.getString(1));
		                
		                DailyUsage record = new DailyUsage();
		                record.setDate(date);
		                record.setBytes(bytes);
		                
		                result.add(record);
		                
		            } while (cursor.moveToNext());
		        }
	        }
            catch (Exception e)
            {
				e.printStackTrace();
            }
	    	finally
            {
	    		try
	    		{
	    			if (cursor != null && cursor.isClosed() == false)
	    				cursor.close();
	    		}
	    		catch (Exception e) { }
            }
		}

        // A single empty day between two used days takes the previous day's value
        for(int i=1; i<result.size()-1;++i)
        {
            DailyUsage prev = result.get(i-1);
            DailyUsage cur = result.get(i);
            DailyUsage next = result.get(i+1);
            // Fills only a lone zero between two non-zero days. For example, [5, 0, 7] becomes [5,
            // 5, 7], while [5, 0, 0, 7] stays unchanged because each zero has a zero neighbour.
            if(cur.getBytes() == 0 && prev.getBytes() > 0 && next.getBytes() > 0)
            {
                result.get(i).setBytes(prev.getBytes());
            }
        }

        return result;
    }

	/**
	 * Removes the database file and its "-journal" file before reopening. File.delete returns
	 * false rather than throwing when a file is missing, and any other error is ignored.
	 */
	private void deleteDatabaseFiles(Context context)
    {
    	String dbPath = context.getDatabasePath("dataplan.db").getAbsolutePath();
    	try
		{
			File databaseFile = new File(dbPath);
			databaseFile.delete();
			
			String journalPath = dbPath + "-journal";
			File journalFile = new File(journalPath);
			journalFile.delete();
		}
		catch (Exception e)
		{
		}
	}
}
