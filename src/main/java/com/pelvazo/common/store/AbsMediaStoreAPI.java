/*
 * Adds a read-through cache in front of a store's fetch hooks. Each getter looks the query up in
 * the MusicStoreCache instance for this store's name and context. On a miss, it calls the matching
 * doGet hook and saves the result under the same query keys. Subclasses supply only the name, the
 * context and the four fetches.
 */
package com.pelvazo.common.store;

import android.content.Context;

import com.pelvazo.common.db.MusicStoreCache;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;

import java.util.List;

public abstract class AbsMediaStoreAPI implements MediaStoreProvider.MediaStoreAPI {

	@Override
	public List<SongInfo> getTracks(String artist, String album, String title) throws Exception {
		MusicStoreCache cache = MusicStoreCache.getInstance(getContext(), getMediaStoreName());
		
		List<SongInfo> retVal = cache.getTracks(artist, album, title);
		// Only null from the cache means a miss. An empty list stored there would count as a hit.
		if(retVal == null)
		{
			retVal = doGetTracks(artist, album, title);
			// Null and empty results are not stored, so a search that finds nothing goes back to
			// the store on every call.
			if(retVal != null && !retVal.isEmpty())
				cache.storeTracks(retVal, artist, album, title);
		}
		
		return retVal;
	}

	@Override
	public List<AlbumInfo> getAlbums(String artist, String album) throws Exception {
		MusicStoreCache cache = MusicStoreCache.getInstance(getContext(), getMediaStoreName());
		
		List<AlbumInfo> retVal = cache.getAlbums(artist, album);
		if(retVal == null)
		{
			retVal = doGetAlbums(artist, album);
			if(retVal != null && !retVal.isEmpty())
				cache.storeAlbums(retVal, artist, album);
		}
		
		return retVal;
	}

	@Override
	public SongInfo getTrack(String id) throws Exception {
		MusicStoreCache cache = MusicStoreCache.getInstance(getContext(), getMediaStoreName());
		
		SongInfo retVal = cache.getTrack(id);
		if(retVal == null)
		{
			retVal = doGetTrack(id);
			// A single item is cached only when the store returned one. A missing id is fetched
			// again next time.
			if(retVal != null)
				cache.storeTrack(retVal, id);
		}
		
		return retVal;
	}

	@Override
	public AlbumInfo getAlbum(String id) throws Exception {
		MusicStoreCache cache = MusicStoreCache.getInstance(getContext(), getMediaStoreName());
		
		AlbumInfo retVal = cache.getAlbum(id);
		if(retVal == null)
		{
			retVal = doGetAlbum(id);
			if(retVal != null)
				cache.storeAlbum(retVal, id);
		}
		
		return retVal;
	}
	
	/**
	 * The store name picks which cache instance is used, so two stores keep their results apart.
	 */
	protected abstract String getMediaStoreName();
	protected abstract Context getContext();
	
	protected abstract List<SongInfo> doGetTracks(String artist, String album, String title) throws Exception;
	protected abstract List<AlbumInfo> doGetAlbums(String artist, String album) throws Exception;
	protected abstract SongInfo doGetTrack(String id) throws Exception;
	protected abstract AlbumInfo doGetAlbum(String id) throws Exception;
}
