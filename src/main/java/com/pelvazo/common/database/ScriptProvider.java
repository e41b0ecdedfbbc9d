/*
 * Source of named SQL scripts, plus logging hooks. ScriptDatabaseHelper uses these to check for,
 * open and report on its create and upgrade scripts.
 */
package com.pelvazo.common.database;

import java.io.IOException;
import java.io.InputStream;

public interface ScriptProvider {
    public boolean scriptExists(String scriptName);
    public InputStream openScript(String scriptName) throws IOException;
    public void logError(String msg, Exception ex);
    public void logWarning(String msg);
    public void logDebug(String msg);
}
