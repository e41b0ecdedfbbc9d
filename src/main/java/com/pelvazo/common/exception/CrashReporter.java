/*
 * Handles uncaught exceptions by building a plain-text crash report, giving it to a subclass, and
 * then passing the exception to the handler that was installed before. Subclasses supply the
 * version string, turn the exception message into a title, and send the report. The report joins
 * the stack trace, the buffered log, device build details, a memory description and per-activity
 * instance counts.
 */
package com.pelvazo.common.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelvazo.common.MemoryLeakTracker;

public abstract class CrashReporter implements Thread.UncaughtExceptionHandler {

  /**
   * Set to true in the finally block after the first call, so any later call does nothing at all.
   */
  private boolean reporting = false;
  protected Context context;
  protected Thread.UncaughtExceptionHandler defaultHandler;
  protected MemoryLeakTracker activityTracker;


  public CrashReporter(Context context, Thread.UncaughtExceptionHandler defaultHandler,
      MemoryLeakTracker activityTracker) {
    this.context = context;
    this.defaultHandler = defaultHandler;
    this.activityTracker = activityTracker;
  }

  public final Context getContext() {
    return context;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable e) {
    // In case we crash trying to report an exception, we want
    // to just kill ourselves after an inner exception
    // is thrown.
    if (!reporting) {
      String un_ps = null;
      try {
        un_ps = e.getMessage();
      } catch (Exception e1) {
      }
      try {
        // When the message is null, the exception's toString supplies the title text instead.
        String title = formatMessage(un_ps == null ? e.toString() : un_ps);

        String report = Log.getStackTraceString(e);

        report += "\n\nLog output:\n";
        report += com.pelvazo.common.Log.dumpLog();
        report += "\n\nDevice:\n";
        report += Build.FINGERPRINT + "\n" + Build.BRAND + "/" + Build.VERSION.RELEASE;
        report += "\n\nVersion: " + getVersion();

        report += "\n\nMem info: " + MemoryLeakTracker.describeMemory();
        String refCounts[] = activityTracker.getInstanceCounts();
        report += "\n\nActivity referencies:\n\n";
        for (String refCount : refCounts) {
          report += "\n" + refCount + "\n";
          com.pelvazo.common.Log.verboseTagged("Pelvazo", refCount);
        }
        report += "\n\n";

        sendReport(report, title);
      } catch (Exception eeee) {
      } finally {
        // Any failure while building or sending the report is ignored, and the original exception
        // still reaches defaultHandler.
        reporting = true;
        defaultHandler.uncaughtException(thread, e);
      }
    }
  }

  protected abstract String getVersion();

  protected abstract String formatMessage(String report);

  protected abstract void sendReport(String report, String title);

}
