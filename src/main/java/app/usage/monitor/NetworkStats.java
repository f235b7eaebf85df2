/*
 * Reads an interface's byte counters from sysfs, parsing the file's first line as a long. Every
 * failure gives 0: a missing interface, an unreadable file, an empty file or non-numeric text.
 * Callers cannot tell a failure from zero traffic.
 */
package app.usage.monitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NetworkStats
{
    public static long getRxBytes(String iface)
    {
        return readCounter(iface, "/statistics/rx_bytes");
    }

    public static long getTxBytes(String iface)
    {
        return readCounter(iface, "/statistics/tx_bytes");
    }

    private static RandomAccessFile openStatsFile(String fileName) throws FileNotFoundException
    {
        File f = new File(fileName);
        return new RandomAccessFile(f, "r");
    }

    /**
     * For example, "wlan0" with "/statistics/rx_bytes" opens
     * "/sys/class/net/wlan0/statistics/rx_bytes". An empty file makes readLine return null,
     * Long.valueOf then throws, and the result stays 0. The file is closed in every case.
     */
    private static long readCounter(String iface, String name)
    {
        RandomAccessFile raf = null;
        long result = 0;

        StringBuilder statusFile = new StringBuilder();
        statusFile.append("/sys/class/net/");
        statusFile.append(iface);
        statusFile.append(name);

        try
        {
            raf = openStatsFile(statusFile.toString());
            String statLine = raf.readLine();

            result = Long.valueOf(statLine);
        }
        catch (Exception e)
        {
            ;
        }
        finally
        {
            if (raf != null)
            {
                try
                {
                    raf.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return result;
    }
}
