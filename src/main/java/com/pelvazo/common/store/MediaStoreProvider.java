package com.pelvazo.common.store;

import android.content.Context;

import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;

import java.util.List;

public interface MediaStoreProvider {
	int getBrandLogoResourceId();
	String getMediaStoreName();
	
	MediaStoreAPI getMediaStoreAPI();
	
	/**
	 * This takes only PurchaseParams, so song, album and ID params are allowed but SearchParams is
	 * not.
	 */
	public void showPurchase(Context context, MediaStoreParams.PurchaseParams p);
	
	/**
	 * AbsMediaStoreAPI implements these with a cache in front; a null return means nothing was
	 * found.
	 */
	public interface MediaStoreAPI
	{
		List<SongInfo> getTracks(String artist, String album, String title) throws Exception;
		List<AlbumInfo> getAlbums(String artist, String album) throws Exception;
		
		SongInfo getTrack(String id) throws Exception;
		AlbumInfo getAlbum(String id) throws Exception;
	}
}
