/*
 * One day's row as loadRecords builds it: the parsed date of the day and its byte total.
 */
package app.usage.monitor;

import java.util.Date;

/**
 * Dataplan database record.
 */
public class DailyUsage
{
	private Date date;
	private long bytes;

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}
	
	public void setDate(Date date)
	{
		this.date = date;
	}
}
