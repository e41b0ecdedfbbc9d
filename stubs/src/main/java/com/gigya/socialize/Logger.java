// Stand-in for the Gigya socialize SDK's request log (com.gigya.socialize; no registry serves this
// API): collects the lines a request logs; toString() gives them.
package com.gigya.socialize;

public class Logger {
    private final StringBuilder log = new StringBuilder();

    public void log(String message) { log.append(message).append('\n'); }

    public void log(String format, Object... args) { log(String.format(format, args)); }

    public void log(Exception e) { log(e.toString()); }

    @Override
    public String toString() { return log.toString(); }
}
