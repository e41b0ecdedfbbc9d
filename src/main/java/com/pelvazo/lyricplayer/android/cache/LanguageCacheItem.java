/*
 * Caches the list of available languages in the "language" table of the languages database, filled
 * from the network by a LanguagesTask. The base array cache relies on the hooks here. Items are
 * keyed by language code, counted as the same when Language.equals holds, and sorted by name in
 * ascending order.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.twapi.model.Language;
import com.pelvazo.common.twapi.task.LanguagesTask;
import com.pelvazo.lyricplayer.android.cache.database.CacheDbHelper;

import java.io.Serializable;
import java.util.LinkedList;

public final class LanguageCacheItem extends BaseCacheArrayItem {

    public LanguageCacheItem(CacheComponents cache) {
        super(cache);
    }

    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getDbHelper()
     */
    @Override
    protected CacheDbHelper getDbHelper() {
        return CacheDbHelper.forLanguages();
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getTableName()
     */
    @Override
    protected String getTableName() {
        return "language";
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getMaxRows()
     */
    @Override
    protected int getMaxRows() {
        return 0;
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getOrder()
     */
    @Override
    protected BaseCacheArrayItem.Order getOrder() {
        return BaseCacheArrayItem.Order.ASCENDING;
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#isSameItem(java.io.Serializable, java.io.Serializable)
     */
    @Override
    protected boolean isSameItem(Serializable item1, Serializable item2) {
        // Both arguments are cast, so only Language items may be stored; a null item1 throws.
        return ((Language) item1).equals((Language) item2);
    }

    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getKey(java.io.Serializable)
     */
    @Override
    protected String getKey(Serializable item) {
        return ((Language) item).getCode();
    }

    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#compare(java.io.Serializable, java.io.Serializable)
     */
    @Override
    protected int compare(Serializable o1, Serializable o2) {
        // The name comparison is multiplied by the order's value, so getOrder alone decides the
        // direction of the sort.
        return ((Language) o1).getName().compareTo(((Language) o2).getName()) * getOrder().getValue();
    }

    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#fetchFromNetwork(java.util.LinkedList)
     */
    @Override
    protected void fetchFromNetwork(LinkedList<PageHandler> pageHandlers) {
        // pageHandlers is ignored: one LanguagesTask fetches the whole list whatever pages were
        // asked for, and it reports through the base class's network callback.
        LanguagesTask task = new LanguagesTask(getNetworkCallback(),
                this.service.getSongboxApi());
        task.start();
    }
}
