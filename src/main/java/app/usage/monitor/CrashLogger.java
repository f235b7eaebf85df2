package app.usage.monitor;

import android.os.Environment;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught exception handler: builds the stack trace and a log file path,
 * then passes the exception on to the previous default handler.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogger()
    {
        // Captures the default handler that exists at construction, so build this before
        // installing it as the default handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();
        // The trace text has already been copied out, so closing the writer loses nothing.
        printWriter.close();

        String filePath = Environment.getExternalStorageDirectory() + "/bdtuneup/" + System.currentTimeMillis() + ".log";
        // Handing off keeps the platform's normal crash handling.
        defaultHandler.uncaughtException(thread, throwable);
	}
}
