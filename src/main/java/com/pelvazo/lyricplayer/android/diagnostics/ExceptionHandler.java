package com.pelvazo.lyricplayer.android.diagnostics;

import com.pelvazo.common.Log;

import java.lang.ref.WeakReference;

public class ExceptionHandler {

    /**
     * The engine is held weakly, so once nothing else references it, handled exceptions are only
     * written to the local log.
     */
    private static WeakReference<CrashReportEngine> mEngine;

    public static void init(CrashReportEngine engine) {
        mEngine = new WeakReference<CrashReportEngine>(engine);
    }

    //This handler will allow us to send handled exceptions to the
    //crash report engine without actually crashing
    public static void logHandledException(Exception ex) {
        Log.e("ExceptionHandler logHandledException", ex);
        if (mEngine != null) {
            CrashReportEngine engine = mEngine.get();
            if (engine != null) {
                engine.logException(ex);
            }
        }
    }
}
