/*
 * Hands every caller the same process-wide executor, which has three core threads.
 */
package com.pelvazo.lyricplayer.android.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ExecutorServiceFactory {
    private final static ExecutorService executor = new ScheduledThreadPoolExecutor( 3 ); 

    public static ExecutorService getService()
    {
        return executor;
    }
}
