package com.pelvazo.common.store;

import android.content.Context;

import com.pelvazo.common.exception.AuthenticationException;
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

		// gap: the purchase members that MediaStorePurchaseActivity and MediaStoreLoginActivity
		// call (part E3). By default a store sells outside the app: no in-app sign-in, EULA or
		// repurchase (null), and an in-app purchase answers unpaid.
		default PurchaseResult<AlbumInfo> purchaseAlbum(AlbumInfo album) throws AuthenticationException, Exception {
			return new PurchaseResult<AlbumInfo>(PurchaseResult.ERROR_GENERAL);
		}
		default PurchaseResult<SongInfo> purchaseTrack(SongInfo track) throws AuthenticationException, Exception {
			return new PurchaseResult<SongInfo>(PurchaseResult.ERROR_GENERAL);
		}
		default MediaStoreAuthenticationAPI getMediaAuthenticationAPI() { return null; }
		default MediaStoreEulaAPI getMediaStoreEulaAPI() { return null; }
		default MediaStoreRepurchaseAPI getMediaStoreRepurchaseAPI() { return null; }
		default boolean wifiRequired() { return false; }
	}

	// gap: MediaStoreAuthenticationAPI, MediaStoreEulaAPI, MediaStoreRepurchaseAPI (part E3)
	/** The store's sign-in: the texts of MediaStoreLoginActivity and the check of the credentials. */
	public interface MediaStoreAuthenticationAPI
	{
		String getLoginScreenTitle();
		String getLoginScreenText();
		String getLoginFailedScreenTitle();
		String getLoginFailedScreenText();
		String getLoginScreenLoginFieldHint();
		String getLoginScreenPasswordFieldHint();
		boolean authenticate(String login, String password) throws Exception;
		boolean isAuthenticated() throws Exception;
		/** Whether the purchase screen asks for the sign-in before anything else. */
		boolean requiresPreemptiveAuth();
	}

	/** The store's licence agreement, shown before the first purchase. */
	public interface MediaStoreEulaAPI
	{
		String getEulaTitle();
		String getEulaText();
	}

	/** Marks a store that lets a bought item be downloaded again. */
	public interface MediaStoreRepurchaseAPI
	{
	}
}
