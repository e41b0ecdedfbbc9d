/*
 * Carries the ModuleRequestData alongside the caller's CacheDataHandler; ModuleCacheItem casts its
 * first queued handler back to this type to read the request it sends.
 */
package com.pelvazo.lyricplayer.android.cache.module;

import com.pelvazo.common.twapi.model.ModuleRequestData;
import com.pelvazo.common.twapi.model.ModuleResult;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler;

public class ModuleHandler extends CancellableHandler<ModuleResult>
{
    private ModuleRequestData mRequest;
    
    public ModuleHandler(CacheDataHandler<ModuleResult> handler, ModuleRequestData request)
    {
        super(handler);
        
        mRequest = request;
    }
    
    public ModuleRequestData getRequestData()
    {
        return mRequest;
    }

}
