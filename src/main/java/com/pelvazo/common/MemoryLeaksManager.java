/*
 * The leak monitor that screens and services call as MemoryLeaksManager: the app-wide
 * MemoryLeakTracker under the name and members its callers use (monitorObject = track,
 * checkLeaks = getInstanceCounts, getMemInfoString = describeMemory, startMemoryLogger =
 * startMonitoring).
 */
package com.pelvazo.common;

public final class MemoryLeaksManager
{
    private static MemoryLeaksManager sInstance;

    private final MemoryLeakTracker mTracker = new MemoryLeakTracker();

    public static synchronized MemoryLeaksManager getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new MemoryLeaksManager();
        }
        return sInstance;
    }

    public final <T> T monitorObject(T obj)
    {
        return mTracker.track(obj);
    }

    public final String[] checkLeaks()
    {
        return mTracker.getInstanceCounts();
    }

    public final void startMemoryLogger()
    {
        mTracker.startMonitoring();
    }

    public static String getMemInfoString()
    {
        return MemoryLeakTracker.describeMemory();
    }
}
