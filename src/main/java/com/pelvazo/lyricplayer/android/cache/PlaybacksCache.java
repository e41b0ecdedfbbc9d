/*
 * Supplies the playback history list from the "playbacks" table of the songbox cache database and,
 * when the base class asks for network data, from a RecentUsersTask. The base class calls these
 * overridden hooks. fetchFromNetwork starts the task, and PlaybacksCallback hands the items back
 * through onNetworkData with a null request key.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.task.RecentUsersTask;
import com.pelvazo.lyricplayer.android.cache.database.CacheDbHelper;

import java.util.LinkedList;

public final class PlaybacksCache extends BaseCacheArrayItem<SongboxListItemInfo> {

    public PlaybacksCache(CacheComponents svc) {
        super(svc);
    }

    @Override
    protected CacheDbHelper getDbHelper() {
        return service.getSongBoxCache();
    }

    @Override
    protected String getTableName() {
        return "playbacks";
    }

    @Override
    protected int getMaxRows() {
        return 0;
    }

    @Override
    protected Order getOrder() {
        return Order.UNSORTED;
    }

    @Override
    protected void fetchFromNetwork(LinkedList<PageHandler<SongboxListItemInfo>> requesters) {
        NetworkDataCallback cb = new PlaybacksCallback(this);
        // requesters must hold at least one handler, and only the first one's page size becomes
        // the limit. With pending page sizes 20 and 50, the request asks for 20 items.
        int history = requesters.get(0).getPageSize();
        RecentUsersTask task = new RecentUsersTask(cb, service.getSongboxApi());
        task.setLimit(history);
        task.start();
    }

    @Override
    protected String getItemKey(SongboxListItemInfo a) {
        return a.getHistoryId();
    }

    @Override
    protected boolean isSameItem(SongboxListItemInfo a, SongboxListItemInfo b) {
        return false;
    }

    @Override
    protected boolean keepExisting() {
        return false;
    }
}
