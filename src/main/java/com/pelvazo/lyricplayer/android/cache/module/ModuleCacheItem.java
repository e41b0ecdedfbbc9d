package com.pelvazo.lyricplayer.android.cache.module;

import com.pelvazo.common.twapi.model.ModuleRequestData;
import com.pelvazo.common.twapi.model.ModuleResult;
import com.pelvazo.common.twapi.task.PlayerModuleTask;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler;
import com.pelvazo.lyricplayer.android.cache.DataCache;

import java.util.LinkedList;

/**
 * Modules are kept only in memory and count as valid for ten minutes (1000 * 60 * 10 ms).
 */
public class ModuleCacheItem extends BaseCacheItem<ModuleResult, CancellableHandler<ModuleResult>>
{
    private static final long MODULES_VALID_TIME = 1000 * 60 * 10; 
    
    public ModuleCacheItem(DataCache dataCache)
    {
        super(dataCache);
    }
    
    @Override
    protected long getValidTime() {
        return MODULES_VALID_TIME;
    }

    @Override
    protected ModuleResult loadFromStorageAsync(LinkedList<CancellableHandler<ModuleResult>> handlers)
    {
        // we never load modules from DB
        return null;
    }

    @Override
    protected void saveToStorageAsync(ModuleResult data,
            LinkedList<CancellableHandler<ModuleResult>> handlers) {
        // we never save modules to DB

    }

    @Override
    protected void doLoadFromNetwork(LinkedList<CancellableHandler<ModuleResult>> handlers)
    {
        // all handlers should have the same request data, so just handle the 0
        ModuleRequestData request = ((ModuleHandler)handlers.get(0)).getRequestData();
        
        PlayerModuleTask dataTask = new PlayerModuleTask(makeNetworkHandler(), mDataCache.getProtocol(), request);
        dataTask.execute();
    }
    

    @Override
    protected ModuleResult getResultData(ModuleResult data,
            LinkedList<CancellableHandler<ModuleResult>> handlers) 
    {
        // return a new copy of the modules, just to make sure no one messes with ours
        return new ModuleResult(data);
    }
}
