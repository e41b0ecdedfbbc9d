/*
 * The app-wide leak monitor that screens register themselves with: the calls by these names go to
 * one shared MemoryLeakTracker, which keeps weak references and counts live instances per class.
 */
package com.pelvazo.common;

public final class MemoryLeaksManager
{
    private static final MemoryLeaksManager INSTANCE = new MemoryLeaksManager();

    private final MemoryLeakTracker tracker = new MemoryLeakTracker();

    public static MemoryLeaksManager getInstance()
    {
        return INSTANCE;
    }

    public <T> T monitorObject(T obj)
    {
        return tracker.track(obj);
    }

    public String[] checkLeaks()
    {
        return tracker.getInstanceCounts();
    }

    public void startMemoryLogger()
    {
        tracker.startMonitoring();
    }

    public static String getMemInfoString()
    {
        return MemoryLeakTracker.describeMemory();
    }
}
