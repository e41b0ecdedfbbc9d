/*
 * Builds a crash report the first time an uncaught exception reaches this handler, passes it to a
 * subclass-defined report service, and then delegates to the previously installed handler. The
 * report joins the stack trace, the app log, device build info, a subclass-supplied version
 * string, memory info and the strings returned by the leak check. Subclasses supply the subject
 * line, the version text and the way the report is sent.
 */
package com.pelvazo.common.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelvazo.common.MemoryLeaksManager;

/**
 * Handles an uncaught exception by building a crash report and handing it to the crash report service. Includes useful
 * information such as device and version, the log of the app, memory info and activity references.
 */
public abstract class AbsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	protected Context mCtx;
	protected Thread.UncaughtExceptionHandler mSystemHandler;
	protected MemoryLeaksManager mMemoryLeaksManager;
	/**
	 * Set in the finally block, so any later call to uncaughtException does nothing at all, not
	 * even delegating to the system handler.
	 */
	private boolean mHandled = false;
	

	public AbsUncaughtExceptionHandler(Context ctx, Thread.UncaughtExceptionHandler defaultHandler, MemoryLeaksManager memoryLeaksManager)
	{
		mCtx = ctx;
		mSystemHandler = defaultHandler;
		mMemoryLeaksManager = memoryLeaksManager;
	}
	
	public Context getContext()
	{
		return mCtx;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		if (!mHandled)
		{
			String message = null;
			try
			{
				// getMessage can be overridden by the exception class, so a failure there is
				// caught and the message stays null for the toString fallback.
				message = ex.getMessage();
			}
			catch(Exception e)
			{
				// fall back to toString() below
			}
			
			// about as safe as we should be at this point
			try
			{
				if (message == null)
					message = ex.toString();
				
				String subject = getSubjectFromMessage(message);
				
				String body = Log.getStackTraceString(ex);
				
				body += "\n\nLog output:\n";
				body += com.pelvazo.common.Log.getLog();
				
				body += "\n\nDevice:\n";
				body += getDeviceInfo();
				
				body += "\n\nVersion: " + getVerboseVersion();

				body += "\n\nMem info: " + MemoryLeaksManager.getMemInfoString();
				
				// check for memory leaks
				String[] infos = mMemoryLeaksManager.checkLeaks();
				body += "\n\nActivity referencies:\n\n";
				for (String info:infos)
				{
					body += "\n" + info + "\n";
					
					com.pelvazo.common.Log.e("Pelvazo", info);
				}
								
				body += "\n\n";
				
				// start the crash report service
				startCrashReportService(body, subject);
			}
			catch(Exception e)
			{
				// something above failed... bail
			}
			finally
			{
				// Runs even when building or sending the report fails, so the saved system handler
				// still receives the original exception on the first call.
				mHandled = true;
				mSystemHandler.uncaughtException(thread, ex);
			}
		}
	}

	protected String getDeviceInfo()
	{
		return Build.FINGERPRINT + "\n" + Build.BRAND + "/" + Build.VERSION.RELEASE; // RELEASE is what they market, INCREMENTAL is the build tag
	}

	protected abstract String getVerboseVersion();
	protected abstract void startCrashReportService(String body, String subject);
	protected abstract String getSubjectFromMessage(String msg);
}
