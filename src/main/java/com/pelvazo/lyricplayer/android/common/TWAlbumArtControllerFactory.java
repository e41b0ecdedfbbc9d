/*
 * Keeps one AlbumArtController for the app and rebuilds it whenever the credentials object
 * changes.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;

import com.pelvazo.common.media.album.AlbumArtController;
import com.pelvazo.common.model.PelvaZoApiCredentials;

public class TWAlbumArtControllerFactory {
	private static PelvaZoApiCredentials sApiCredentials = null;
	private static AlbumArtController sAlbumArtController = null;
	
	public synchronized static AlbumArtController getController(Context context) {
		PelvaZoApiCredentials creds = PelvaZoApiCredentialsFactory.getCredentials(context.getApplicationContext());
		// The check compares references. This works because PelvaZoApiCredentialsFactory returns
		// the same instance until the uuid, key or secret changes, and a new one after that.
		if(sAlbumArtController == null || sApiCredentials != creds) {
		    sApiCredentials = creds;
		    sAlbumArtController = new AlbumArtController(context.getApplicationContext());
		}
		return sAlbumArtController;
	}
}
