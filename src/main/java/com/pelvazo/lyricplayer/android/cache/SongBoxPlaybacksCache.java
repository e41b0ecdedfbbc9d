/*
 * Caches the song box playback list in the playbacks table of the song box database, keyed by
 * history id and left unsorted. The cache sets its maximum saved values to 0, opts out of keeping
 * previous data, and treats no two items as equal. A network load issues one playbacks request
 * limited to the page size of the first queued handler, and the response list goes to
 * setDataFromNetwork without a descriptor.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.task.SongBoxPlaybacksTask;
import com.pelvazo.lyricplayer.android.cache.db.BaseDB;

import java.util.ArrayList;
import java.util.LinkedList;

public class SongBoxPlaybacksCache extends BaseCacheArrayItem<SongboxListItemInfo> {
    
    private static final String TABLE_NAME = "playbacks";
    
    public SongBoxPlaybacksCache(DataCache dataCache) {
        super(dataCache);
    }

    @Override
    protected BaseDB getDataBase() {
        return mDataCache.getSongBoxDB();
    }

    @Override
    protected String getStorageTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getKey(SongboxListItemInfo value) {
        return value.getHistoryId();
    }

    @Override
    protected int getMaxSavedValues() {
        return 0;
    }

    @Override
    protected Order getItemsOrder() {
        return Order.UNSORTED;
    }

    @Override
    protected boolean keepPreviousData() {
        return false;
    }

    @Override
    protected boolean valuesEqual(SongboxListItemInfo value1, SongboxListItemInfo value2) {
        // Always false, so this equality hook never reports two items as the same.
        return false;
    }

    @Override
    protected void doLoadFromNetwork(LinkedList<CancellableArrayHandler<SongboxListItemInfo>> handlers) {
        NetworkDataHandler<SongboxApiResponse> networkHandler = new NetworkDataHandler<SongboxApiResponse>() {

            @Override
            public void onDataReady(SongboxApiResponse data, String etag) {
                ArrayList<SongboxListItemInfo> res = data.getData();
                
                // The descriptor is null, so no page or replace information accompanies this data.
                SongBoxPlaybacksCache.this.setDataFromNetwork(res, null);

            }

            @Override
            public void onError(NetworkDataError error, int errorCode) {
                SongBoxPlaybacksCache.this.notifyError(error, errorCode);
            }

            @Override
            public void onDataNotModified() {
            }

            @Override
            public void onStopLoad() {
                SongBoxPlaybacksCache.this.notifyStopLoad();
            }
            
        };
        
        SongBoxPlaybacksTask dataTask = new SongBoxPlaybacksTask(networkHandler, mDataCache.getProtocol());
        // Only the first handler is consulted, so other handlers' ranges do not change the limit;
        // handlers must be non-empty.
        CancellableArrayHandler<SongboxListItemInfo> arrayHandler = handlers.get(0);
        dataTask.setLimit(arrayHandler.getPageSize());
        dataTask.execute();    
    }

}
