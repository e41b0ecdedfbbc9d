// Stand-in for Google Analytics' exception parser (com.google.analytics.tracking.android, not
// served by any registry): describes an exception by its class, thread and first stack frame.
package com.google.analytics.tracking.android;

import java.util.Collection;

import android.content.Context;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) { }

    public String getDescription(String threadName, Throwable t) {
        StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
        StackTraceElement[] trace = t.getStackTrace();
        if (trace != null && trace.length > 0) {
            description.append(" (@").append(trace[0].getClassName()).append(':')
                    .append(trace[0].getMethodName()).append(':').append(trace[0].getLineNumber()).append(')');
        }
        if (threadName != null) description.append(" {").append(threadName).append('}');
        return description.toString();
    }
}
