/*
 * Keeps a rolling in-memory log of the newest 256 entries, each stamped with time and tag, and
 * dumpLog returns them as one newline-joined string. Every public level method goes through
 * appendEntry with either the given tag or the default one, so the level itself is not recorded in
 * the entry. android.util.Log is used only to format stack traces; nothing here writes to the
 * system log. The buffer is shared static state, guarded by synchronizing on the entries vector.
 */
package com.pelvazo.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Logging that keeps the most recent entries in a bounded in-memory buffer
 * which can be dumped (usually for debug purposes).
 */
@SuppressLint("SimpleDateFormat")
public final class Log
{
    /**
     * When true, each message is prefixed with the calling class, method and line; it starts
     * false.
     */
    public static boolean enabled;

    static
    {
        enabled = false;
    }
    
    private static String defaultTag;
    
    private static Vector<String> entries;
    
    private static SimpleDateFormat timestampFormat;

    static
    {
    	defaultTag = "PelvaZo";
        entries = new Vector<String>();
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }
    
    /**
     * Builds one entry as "timestamp: [tag] message", adds the full stack trace on a new line when
     * t is non-null, then appends the entry to the shared buffer.
     */
    private static void appendEntry(String tag, String message, Throwable t)
    {
        if(tag == null || tag.length() == 0)
        {
        	tag = defaultTag;
        }
        
        // Caller lookup is skipped for the tag DEBUGDEBUG and whenever enabled is false.
        // elements[5] is the frame five levels below the top of the current thread's stack; a
        // stack shorter than six frames gives unknown:? instead.
        if(!"DEBUGDEBUG".equals(tag) && enabled)
        {
        	StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            final String caller = elements.length < 6 
                    ? "unknown:?" 
                    : elements[5].getClassName() + "." + elements[5].getMethodName() + ":" + elements[5].getLineNumber();
            
        	message = caller + " " + message;
        }
        
        // Also save to memory    	
        StringBuilder sb = new StringBuilder();
        synchronized (timestampFormat)
        {
        
        sb.append(timestampFormat.format(new Date()));    // Timestamp      
        }
        sb.append(": ");       
        sb.append("[");
        sb.append(tag);
        sb.append("] ");                    // Prefix
        sb.append(message);                 // Caller details
        
        if (t != null)
        {
            sb.append("\n");
            sb.append(android.util.Log.getStackTraceString(t));
        }
        
        // Update memory buffer, but trim off stuff if needed
        final int maxSize = 256;
        synchronized (entries)
        {
            entries.add(sb.toString());
            // Trimming from the front keeps the newest 256 entries: when 256 are stored, adding
            // one more removes the oldest.
            while (entries.size() > maxSize)
            {
                entries.remove(0); // First one to get thrown away
            }
        }
    }

    public static String dumpLog()    
    {
        final StringBuilder sb = new StringBuilder();

        // Holding the lock while iterating stops appendEntry from changing the vector in the
        // middle of the loop.
        synchronized (entries)
        {
            for (String str : entries)
            {
                sb.append(str).append("\n");
            }
        }
        
        return sb.toString();
    }

    public static void verboseTagged(String tag, String msg)
    {
        appendEntry(tag, msg, (Throwable)null);
    }
    public static void verboseTaggedWithThrowable(String tag, String msg, Throwable t)
    {
        appendEntry(tag, msg, t);
    }
    public static void verbose(String msg)
    {
        appendEntry(defaultTag, msg, (Throwable)null);
    }
    public static void verboseWithThrowable(String msg, Throwable t)
    {
        appendEntry(defaultTag, msg, t);
    }

    public static void debugTagged(String tag, String msg)
    {
        appendEntry(tag, msg, (Throwable)null);
    }
    public static void debugTaggedWithThrowable(String tag, String msg, Throwable t)
    {
        appendEntry(tag, msg, t);
    }
    public static void debug(String msg)
    {
        appendEntry(defaultTag, msg, (Throwable)null);
    }
    public static void debugWithThrowable(String msg, Throwable t)
    {
        appendEntry(defaultTag, msg, t);
    }

    public static void infoTagged(String tag, String msg)
    {
        appendEntry(tag, msg, (Throwable)null);
    }
    public static void infoTaggedWithThrowable(String tag, String msg, Throwable t)
    {
        appendEntry(tag, msg, t);
    }
    public static void info(String msg)
    {
        appendEntry(defaultTag, msg, (Throwable)null);
    }
    public static void infoWithThrowable(String msg, Throwable t)
    {
        appendEntry(defaultTag, msg, t);
    }

    public static void warningTagged(String tag, String msg)
    {
        appendEntry(tag, msg, (Throwable)null);
    }
    public static void warningTaggedWithThrowable(String tag, String msg, Throwable t)
    {
        appendEntry(tag, msg, t);
    }
    public static void warning(String msg)
    {
        appendEntry(defaultTag, msg, (Throwable)null);
    }

    public static void errorTagged(String tag, String msg)
    {
        appendEntry(tag, msg, (Throwable)null);
    }
    public static void warningWithThrowable(String msg, Throwable t)
    {
        appendEntry(defaultTag, msg, t);
    }

    public static void error(String msg)
    {
        appendEntry(defaultTag, msg, (Throwable)null);
    }
    public static void errorWithThrowable(String msg, Throwable t)
    {
        appendEntry(defaultTag, msg, t);
    }

    public static void fatal(String msg)
    {
        appendEntry(defaultTag, msg, (Throwable)null);
    }

    /**
     * Formats t and its causes as text, the same way appendEntry formats attached throwables.
     */
    public static String getStackTraceText(Throwable t)
    {
        return android.util.Log.getStackTraceString(t);
    }

    /**
     * Set from the app's release flag; entries are still kept in the buffer, as nothing here
     * writes to the system log.
     */
    public static boolean disableAllLogOutput;

    // The android.util.Log-style names that callers use: (msg), (tag, msg), (msg, t), (tag, msg, t).
    public static void v(String msg) { verbose(msg); }
    public static void v(String tag, String msg) { verboseTagged(tag, msg); }
    public static void v(String msg, Throwable t) { verboseWithThrowable(msg, t); }
    public static void v(String tag, String msg, Throwable t) { verboseTaggedWithThrowable(tag, msg, t); }
    public static void vt(String msg, Throwable t) { verboseWithThrowable(msg, t); }
    public static void d(String msg) { debug(msg); }
    public static void d(String tag, String msg) { debugTagged(tag, msg); }
    public static void debug(String tag, String msg) { debugTagged(tag, msg); }
    public static void logDebug(String msg) { debug(msg); }
    public static void d(String msg, Throwable t) { debugWithThrowable(msg, t); }
    public static void d(String tag, String msg, Throwable t) { debugTaggedWithThrowable(tag, msg, t); }
    public static void i(String msg) { info(msg); }
    public static void logInfo(String msg) { info(msg); }
    public static void i(String tag, String msg) { infoTagged(tag, msg); }
    public static void w(String msg) { warning(msg); }
    public static void warn(String msg) { warning(msg); }
    public static void w(String tag, String msg) { warningTagged(tag, msg); }
    public static void w(String msg, Throwable t) { warningWithThrowable(msg, t); }
    public static void e(String msg) { error(msg); }
    public static void e(String tag, String msg) { errorTagged(tag, msg); }
    public static void error(String tag, String msg) { errorTagged(tag, msg); }
    public static void e(String msg, Throwable t) { errorWithThrowable(msg, t); }
    public static void e(String tag, String msg, Throwable t) { appendEntry(tag, msg, t); }
    public static void wtf(String msg) { fatal(msg); }
    public static void wtf(String msg, Throwable t) { appendEntry(defaultTag, msg, t); }
    public static String getLog() { return dumpLog(); }
    public static String getStackTraceString(Throwable t) { return getStackTraceText(t); }
}
