package app.usage.monitor;

public class DebugLogger
{
    private String tag;
    /**
     * Created on first construction and shared by every logger.
     */
    private static Object lock = null;

    public DebugLogger(String tag)
    {
        this.tag = tag;
        if (lock == null)
        {
            lock = new Object();
        }
    }

    public void log(String message, Object... args)
    {
        // No output is written; the call only takes the shared lock
        synchronized (lock)
        {
        }
    }

	public void logError(Throwable e)
    {
        // A null message gives "Error: null".
        log("Error: " + e.getMessage());
    }
}
