/*
 * Dispatches broadcasts for the storage cache. Its own service action is forwarded to
 * StorageCacheService, and media mounted, unmounted and eject events go straight to a storage
 * cache that already exists. createIntentService builds the intent whose action matches the one
 * checked in onReceive, so sending it leads to startForServiceOperation. The receiver only
 * dispatches quickly and leaves any long work to the service.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.cache.DataCache;

/**
 * Receives notifications from the Android system about certain events such as SD card load/unload,
 * and also the intents for starting the {@link StorageCacheService}
 */
public class StorageCacheReceiver extends BroadcastReceiver
{
    private static final String ACTION_SERVICE = "com.pelvazo.lyricplayer.android.action.STORAGE_CACHE_SERVICE";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("StorageCacheReceiver::onReceive: intent=" + intent + " extras=" + AndroidUtils.intentExtrasToStringForLog(intent));
        // Every failure, including a wrong application class in the cast below, is caught and
        // logged, so no exception escapes the broadcast callback.
        try
        {
            if (intent == null)
            {
                Log.d("StorageCacheReceiver::onReceive: no intent");
            }
            else
            {
                final String action = intent.getAction();
                if (ACTION_SERVICE.equals(action))
                {
                    //only start the service which may run longer, delegating the work there
                    StorageCacheService.startForServiceOperation(context);
                }
                else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                        || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                        || Intent.ACTION_MEDIA_EJECT.equals(action))
                {
                    //notify about media mount/unmount event; this will be quick
                    LyricPlayerLib player = (LyricPlayerLib)context.getApplicationContext();
                    // The NoCreate getters mean a media event never builds the cache. If the data
                    // cache or the storage cache does not exist yet, the event is dropped.
                    DataCache dataCache = player.peekDataCache();
                    if (dataCache != null) {
                        StorageCacheImpl cache = dataCache.getStorageCacheNoCreate();
                        if (cache != null) {
                            cache.onStorageEvent (intent);
                        }
                    }
                }
                else
                {
                    Log.d("StorageCacheReceiver::onReceive: unhandled intent");
                }
            }
        }
        catch (Throwable e)
        {
            Log.e("StorageCacheReceiver::onReceive: failed: intent=" + intent 
                    + " extras=" + AndroidUtils.intentExtrasToStringForLog(intent), e);
        }
    }
    
    /**
     * Builds an explicit intent aimed at this receiver with ACTION_SERVICE, so onReceive takes the
     * branch that starts the service.
     */
    static Intent createIntentService(Context context)
    {
        Intent intent = new Intent (context, StorageCacheReceiver.class);
        intent.setAction(ACTION_SERVICE);
        return intent;
    }
}
