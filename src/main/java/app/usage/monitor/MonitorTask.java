/*
 * TimerTask that EnergyAppMonitor schedules every second; each run calls pollForeground on the
 * monitor.
 */
package app.usage.monitor;

import java.util.TimerTask;

class MonitorTask extends TimerTask
{
    final EnergyAppMonitor monitor;

    MonitorTask(EnergyAppMonitor monitor)
    {
        this.monitor = monitor;
    }

    @Override
    public void run()
    {
        monitor.pollForeground();
    }
}
