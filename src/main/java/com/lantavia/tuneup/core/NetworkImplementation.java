/*
 * Reports mobile data use against a data plan stored in Preferences under dataplan.* keys. Byte
 * counts come from Network for the device's cell interface. Usage is the current received plus
 * sent bytes minus the baseline saved when the plan began. The plan lasts dataplan.isize weeks
 * when itype is 0, or months otherwise, from dataplan.start; that period gives the day count, the
 * end date and the percentage left.
 */
package com.lantavia.tuneup.core;

import android.text.format.DateUtils;

import com.lantavia.tuneup.util.Device;
import com.lantavia.tuneup.util.Network;
import com.lantavia.tuneup.util.Preferences;
import com.lantavia.tuneup.util.Trace;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NetworkImplementation
{
    private Preferences m_settings;
    private Device m_device;
    /**
     * Interface name from Device.getCell, fixed when the object is built.
     */
    private String m_interface;

    DateFormat m_formatter;

    public NetworkImplementation(Preferences settings)
    {
        m_settings = settings;
        m_device = Device.getDevice();
        m_interface = m_device.getCell();
        // Day plus short month in the default locale, such as "05 Mar".
        m_formatter = new SimpleDateFormat("dd MMM");
    }

    public long getRxBytes()
    {
    	Trace.log("m_interface = " + m_interface);
    	
        // Stays -1 when reading the counter throws, and getTxBytes does the same.
        long lResult = -1;
        try
        {
            lResult = Network.getRxBytes(m_interface);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return lResult;
    }

    public long getTxBytes()
    {
        long lResult = -1;
        try
        {
            lResult = Network.getTxBytes(m_interface);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return lResult;
    }

    /**
     * Days in the plan period: a one-month plan from 1 Feb in a non-leap year gives 28, and itype
     * 0 with isize 2 gives 14. Integer division drops a partial day, so a two-week period that
     * loses a daylight-saving hour yields 13.
     */
    public int getTotalDays()
    {
        Calendar cStart = Calendar.getInstance();
        Calendar cEnd = Calendar.getInstance();

        cStart.setTimeInMillis(m_settings.getLong("dataplan.start"));
        cEnd.setTimeInMillis(m_settings.getLong("dataplan.start"));

        cEnd.add(m_settings.getLong("dataplan.itype") == 0 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, m_settings.getLong("dataplan.isize").intValue() );
        Long lDays = (cEnd.getTimeInMillis() - cStart.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS;
        return lDays.intValue();
    }

    public int getPercentageRemaining()
    {
        int iRatio = 100;
        if(!m_settings.getBoolean("dataplan.enabled", false))
            iRatio = 100;
        else
        {
            long lConsumedTraffi = getTotalConsumedTraffic();
            // Quota in bytes, counted in MB when qtype is 0 and in GB otherwise; qsize 2 with
            // qtype 1 gives 2147483648.
            long lTotalTraffic = m_settings.getLong("dataplan.qsize") * 1024 * 1024 * (m_settings.getLong("dataplan.qtype") == 0 ? 1 : 1024);
            // Math.max avoids dividing by a zero quota. For example, 536870912 bytes used of
            // 2147483648 gives 100 - 25 = 75, and use beyond the quota gives negative values.
            iRatio =  (100 - (int)((long)100 * lConsumedTraffi / Math.max(lTotalTraffic, 1)));
        }
        return iRatio;
    }

    public long getTotalConsumedTraffic()
    {
        long lStartRx = m_settings.getLong("dataplan.rx");
        long lStartTx = m_settings.getLong("dataplan.tx");
        long lRxNow = getRxBytes();
        long lTxNow = getTxBytes();
        // A failed counter read adds -1 to the sum, and counters below the saved baseline make the
        // result negative.
        return ( lRxNow + lTxNow) - ( lStartRx + lStartTx );
    }

    public String getStartDate()
    {
        Date date = new Date(m_settings.getLong("dataplan.start"));
        return getDate(date);
    }

    public String getEndDate()
    {
        Calendar cEnd = Calendar.getInstance();
        long nIntervalType = m_settings.getLong("dataplan.itype");
        cEnd.setTimeInMillis(m_settings.getLong("dataplan.start"));
        cEnd.add(nIntervalType == 0 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, m_settings.getLong("dataplan.isize").intValue() );
        return getDate(cEnd.getTime());
    }

    public String getDate(Date date)
    {
        return m_formatter.format(date);
    }

    /**
     * Date i days after the plan start; i = 0 gives the start itself.
     */
    public Date getDateAt(int i)
    {
        Calendar cEnd = Calendar.getInstance();
        cEnd.setTimeInMillis(m_settings.getLong("dataplan.start"));
        cEnd.add(Calendar.DAY_OF_YEAR, i);
        return cEnd.getTime();
    }
}
