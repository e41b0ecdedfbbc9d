package com.pelvazo.lyricplayer.android.cache.lyric;

import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.twapi.model.LyricsRequest;
import com.pelvazo.common.twapi.task.LyricXMLTask;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem;
import com.pelvazo.lyricplayer.android.cache.DataCache;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * One cached lyric for a single song and language; data loaded or fetched is treated as current
 * for 60 seconds.
 */
public class LyricCacheItem extends BaseCacheItem<Lyric, LyricHandler<Lyric>> {
	private static final long LYRIC_VALID_TIME = 60000;
	private LyricKey mLyricKey;
	
	public LyricCacheItem(DataCache dataCache, LyricKey lyricKey)
	{
	    super(dataCache);
	    mLyricKey = lyricKey;
	}

	@Override
	protected long getValidTime() {
		return LYRIC_VALID_TIME;
	}

	@Override
	protected Lyric loadFromStorageAsync(LinkedList<LyricHandler<Lyric>> handlers) {
	    // Returns null when no handler allows the database, which makes the item fall through to
	    // the network.
	    return !isUseDB(handlers) ? null : mDataCache.getLyricCacheDB().getLyric(mLyricKey);
	}

	@Override
	protected void saveToStorageAsync(Lyric data, LinkedList<LyricHandler<Lyric>> handlers) 
	{
	    if(isUseDB(handlers))
	        mDataCache.getLyricCacheDB().storeLyrics(mLyricKey, data);
	}

	@Override
	protected void doLoadFromNetwork(LinkedList<LyricHandler<Lyric>> handlers)
	{
	    // all handlers should have the same request data, so just handle the 0
	    LyricsRequest request = handlers.get(0).getRequest();
	    
	    // attach our version, so we can get an updated version if there is one
	    Lyric curLyric = getCurrentData();
	    // Sending the version we hold lets the server skip resending lines when nothing has
	    // changed.
	    if(curLyric != null)
	        request.setLyricsVersion(curLyric.getVersion());
	    
		LyricXMLTask dataTask = new LyricXMLTask(request, makeNetworkHandler(), mDataCache.getProtocol());
		dataTask.execute();
	}

	@Override
	protected Lyric getResultData(Lyric data, LinkedList<LyricHandler<Lyric>> handlers) 
	{
	    // return a new copy of the lyric data, just to make sure no one messes with ours
	    return new Lyric(data);
	}
	
    @Override
    protected Lyric mergeData(Lyric curData, Lyric newData, DataOrigin newDataOrigin, DataDescriptor newDataDesc) 
    {
        // With no current data, the new result is always taken as it is.
        if (curData != null)
        {
            // for the lyric data the results have a few edge cases. If the version is the same
            // the lyric data won't be re-sent, so server sends an empty lyric line. If we do this
            // case we just update the data and accept the other sections
            if(curData.getVersion() == newData.getVersion() && newData.getBlockedCode() == 0)
            {
                // The same version with no block code means the server sent no lines, so our
                // cached lines are copied into the new result.
                ArrayList<LyricLine> lines = newData.getLines();
                lines.clear();
                lines.addAll(curData.getLines());
            }
            
            // TODO: should we also bump the version if the incoming one is newer?
            if (curData.equals(newData))
            {
                // Returning the existing instance when the data is equal keeps the stored object
                // unchanged.
                return curData;
            }
        }
        
        return newData;
    }
    
    // Accepts if any of the requests say we can use the DB
    private boolean isUseDB(LinkedList<LyricHandler<Lyric>> handlers)
    {
        // One handler allowing the database is enough; an empty list gives false.
        for(LyricHandler<Lyric> handler : handlers)
            if(handler.getRequest().isUseDB())
                return true;
        
        return false;
    }
}
