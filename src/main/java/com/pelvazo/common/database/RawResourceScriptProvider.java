/*
 * Serves SQL scripts from the app's raw resources. A script name maps to a raw resource id by
 * dropping everything from its first dot, so "music_store_cache_create.sql" looks up raw resource
 * music_store_cache_create. A missing resource gives id 0, which scriptExists reports as false and
 * openScript as a null stream. Log calls go to Log under a fixed tag, and debug messages are
 * written at warning level.
 */
package com.pelvazo.common.database;

import android.content.Context;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;

public final class RawResourceScriptProvider implements ScriptProvider {
    
    private Context context;
    
    public RawResourceScriptProvider(Context context) {
        this.context = context;
    }
    
    @Override
    public boolean scriptExists(String scriptName) {
        final int resId = resourceId(scriptName);
        return resId != 0;
    }

    @Override
    public InputStream openScript(String scriptResourceName) throws IOException {
        final int resId = resourceId(scriptResourceName);
        if (resId == 0) {
            return null;
        } else {
            return context.getResources().openRawResource(resId);
        }
    }

    @Override
    public void logError(String msg, Exception ex) {
        Log.verboseTaggedWithThrowable("ResRawDBManager", msg, ex);

    }

    @Override
    public void logWarning(String msg) {
        Log.verboseTagged("ResRawDBManager", msg);

    }
    
    @Override
    public void logDebug(String msg) {
        Log.warningTagged("ResRawDBManager", msg);        
    }
    
    private int resourceId(String resourceName) {
        // Only the first dot counts: "a.b.sql" becomes "a".
        final int idx = resourceName.indexOf('.'); 
        final String aResName = idx != -1 ? resourceName.substring(0, idx) : resourceName; 
        return context.getResources().getIdentifier(aResName, "raw" , context.getPackageName());
    }
}
