/*
 * Reports which tracked objects are still alive. track records weak references to objects.
 * getInstanceCounts requests a collection, drops cleared references and tallies the survivors by
 * class name. logMemory writes those counts and a process memory summary to Log.
 * startMonitoring hands the tracker to a LeakCheckThread, which calls logMemory on a timer. Only
 * weak references are held, so tracking never keeps an object alive.
 */
package com.pelvazo.common;

import android.os.Debug;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Vector;

public final class MemoryLeakTracker
{
    private final Vector<WeakReference<Object>> instances = new Vector<WeakReference<Object>>();

    /**
     * "track" in the sense that we keep a weak reference to the object
     */
    public final synchronized <T> T track(T obj)
    {
        if(obj != null)
        {
            // Duplicates are found by identity, so an object tracked twice is counted once. The
            // scan is linear in the number of stored references. The same object is returned so
            // the call can wrap an expression.
            for(WeakReference<Object> instance : instances)
            {
                if(instance.get() == obj)
                {
                    // already being tracked
                    return obj;
                }
            }
            instances.add(new WeakReference<Object>(obj));
        }
        return obj;
    }
    
    /**
     * Doesn't hurt to call often. GC will be called each time before running.
     * Objects explicitly nulled out or set to null will be reflected in the
     * count the next time this method is called. Garbage collected objects will
     * also be removed from the tracking list.
     */
    public final synchronized String[] getInstanceCounts()
    {
        // System.gc only requests a collection, so objects that just became unreachable may still
        // be counted on this pass.
        System.gc();
        
        final Vector<String> classNames = new Vector<String>();
        final Vector<Integer> classCounts = new Vector<Integer>();
        
        // Walking from the end lets cleared references be removed by index without skipping the
        // next element.
        for(int i = instances.size() - 1; i >= 0; i--)
        {
            Object instance = instances.elementAt(i).get();
            if(instance != null)
            {
                String className = instance.getClass().getSimpleName();
                if(TextUtils.isEmpty(className))
                {
                    className = "Unknown class name";
                }
                int position = -1;
                for(int j = 0; j < classNames.size(); j++)
                {
                    if(classNames.elementAt(j).equals(className))
                    {
                        position = j;
                        break;
                    }
                }
                
                if(position == -1)
                {
                    classNames.add(className);
                    classCounts.add(1);
                }
                else
                {
                    classCounts.set(position, classCounts.elementAt(position) + 1);
                }
            }
            else
            {
                // object has been garbage collected, remove the weak ref
                instances.remove(i);
            }
        }
        
        // release memory
        instances.trimToSize();
        
        final Vector<String> result = new Vector<String>();
        for(int i = 0; i < classNames.size(); i++)
        {
            result.add("(" + classCounts.elementAt(i) + ") " + classNames.elementAt(i));
        }
        
        // The sort works on the whole text, so counts order as characters: "(10) Foo" comes before
        // "(2) Bar".
        Collections.sort(result);
        
        return result.toArray(new String[result.size()]);
    }
    
    private Thread monitorThread;
    
    /**
     * Only the first call starts a thread; once the field is set, later calls do nothing.
     */
    public final void startMonitoring()
    {
        if(monitorThread == null)
        {
            monitorThread = new LeakCheckThread(this);
            monitorThread.start();
        }
    }
        
    public static String describeMemory()
    {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        
        StringBuilder sb = new StringBuilder();        
        // Debug.MemoryInfo reports in kilobytes. TPD is the sum of native, Dalvik and other
        // private dirty pages. DFREE is the VM's free heap, converted from bytes to kilobytes.
        int totalPrivateDirty = info.nativePrivateDirty + info.dalvikPrivateDirty + info.otherPrivateDirty;
        sb.append("TPD: ").append(totalPrivateDirty).append(", ");
        sb.append("NPD: ").append(info.nativePrivateDirty).append(", ");
        sb.append("DPD: ").append(info.dalvikPrivateDirty).append(", ");
        sb.append("OPD: ").append(info.otherPrivateDirty).append(", ");
        sb.append("DFREE: ").append((int)(Runtime.getRuntime().freeMemory()/1024));
        return sb.toString();
    }
    
    public final synchronized void logMemory()
    {
        Log.debugTagged("PelvaZo", "MEM INFO: " + describeMemory());
        
        for(String item : getInstanceCounts())
        {
            Log.debugTagged("PelvaZo", "MEM LEAK: " + item);
        }
    }
}
