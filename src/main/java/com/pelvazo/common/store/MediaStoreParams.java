/*
 * Immutable holders that describe a store item in one of three ways: by a model object, by an id,
 * or by search fields. Each holder carries an item type. The marker interfaces declare where a
 * holder may be passed. Every holder is a PreviewParams. All except SearchParams are also
 * PurchaseParams, the type that showPurchase accepts.
 */
package com.pelvazo.common.store;

import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;

public final class MediaStoreParams {
	/**
	 * These are the only two values mItemType takes through the factory methods.
	 */
	public static final int ITEM_TYPE_TRACK = 0;
	public static final int ITEM_TYPE_ALBUM = 1;
	
	public static abstract class BaseParams
	{
		public final int mItemType;
		
		protected BaseParams(int itemType)
		{
			mItemType = itemType;
		}
	}
	
	public static class SongInfoParams extends BaseParams implements PurchaseParams, PreviewParams
	{
		public final SongInfo mSongInfo;
		
		/**
		 * The constructor is protected, so callers use trackParams, which always tags the holder
		 * as a track.
		 */
		protected SongInfoParams(int itemType, SongInfo songInfo)
		{
			super(itemType);
			mSongInfo = songInfo;
		}
		
		public static SongInfoParams trackParams(SongInfo songInfo)
		{
			return new SongInfoParams(ITEM_TYPE_TRACK, songInfo);
		}
	}
	
	public static class AlbumInfoParams extends BaseParams implements PurchaseParams, PreviewParams
	{
		public final AlbumInfo mAlbumInfo;
		
		protected AlbumInfoParams(int itemType, AlbumInfo albumInfo)
		{
			super(itemType);
			mAlbumInfo = albumInfo;
		}
		
		public static AlbumInfoParams albumParams(AlbumInfo albumInfo)
		{
			return new AlbumInfoParams(ITEM_TYPE_ALBUM, albumInfo);
		}
	}

	/**
	 * One class holds both kinds of id. mItemType, set by the chosen factory, is the only way to
	 * tell a track id from an album id.
	 */
	public static class IDParams extends BaseParams implements PurchaseParams, PreviewParams
	{
		public final String mItemId;
		
		protected IDParams(int itemType, String itemId)
		{
			super(itemType);
			mItemId = itemId;
		}
		
		public static IDParams trackParams(String trackId)
		{
			return new IDParams(ITEM_TYPE_TRACK, trackId);
		}
		
		public static IDParams albumParams(String albumId)
		{
			return new IDParams(ITEM_TYPE_ALBUM, albumId);
		}
	}
	
	/**
	 * SearchParams is not a PurchaseParams, so a search can be previewed but not passed to
	 * showPurchase. Only a track factory exists.
	 */
	public static class SearchParams extends BaseParams implements PreviewParams
	{
		public final String mArtist;
		public final String mAlbum;
		public final String mTitle;
		
		protected SearchParams(int itemType, String artist, String album, String title)
		{
			super(itemType);
			mArtist = artist;
			mAlbum = album;
			mTitle = title;
		}
		
		public static SearchParams trackParams(String artist, String album, String title)
		{
			return new SearchParams(ITEM_TYPE_TRACK, artist, album, title);
		}
	}
	
	/**
	 * Both interfaces are empty, so they only restrict which holders a method will accept.
	 */
	public interface PurchaseParams { }
	public interface PreviewParams { }
}
