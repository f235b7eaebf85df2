/*
 * Plain holder for one traffic entry, with received and transmitted byte counts plus the row's
 * date, as built by DataHelper.getAllTraffic.
 */
package com.lantavia.tuneup.util;

import java.util.Date;

public class NetData {
	private Date	m_dDate;
	private long	m_lRX;
	private long	m_lTX;
	
	public NetData() {}
	
	public NetData(long lRX, long lTX, Date dDate) {
		m_lRX = lRX;
		m_lTX = lTX;
		m_dDate = dDate;
	}
	
	public void setDate(Date dDate) { m_dDate = dDate; }
	public Date getDate() { return m_dDate; }
	
	public void setRx(long lRX) { m_lRX = lRX; }
	public long getRx() { return m_lRX; }

	public void setTx(long lTX) { m_lTX = lTX; }
	public long getTx() { return m_lTX; }
}
