/*
 * A playlist of songs that starts a background thread whenever a song within three places of the
 * end is read. The thread asks the playlist manager to top the playlist off. The song itself comes
 * from the base class.
 */
package com.pelvazo.common.media;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.lastfm.PlaylistManager;
import com.pelvazo.common.model.Song;

public class LastFmPlaylist extends Playlist {
	
	private static final long serialVersionUID = 6089827206379919143L;
	
	private static final int LAST_FM_SONG_PADDING = 3;
	
	private final PlaylistManager mPlaylistManager;
	
	public LastFmPlaylist(Context ctx, Song[] songs, PlaylistManager plman) {
		super(ctx, songs);
		mPlaylistManager = plman;
	}
	
	@Override
	public synchronized Song getSong(final Context ctx, int pos) {
		// Example: with 10 songs, positions 6 to 9 give 10-(pos+1) of 3 down to 0 and trigger a
		// fetch. Each such call starts its own thread.
		if ((getCount()-(pos+1)) <= LAST_FM_SONG_PADDING) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mPlaylistManager.topOff(ctx, LastFmPlaylist.this);
					}
					catch(Exception e) {
						// A failed top-off is only logged, and the song is still returned.
						Log.v("PelvaZo", "couldn't fetch more songs ", e);					
					}
				}
			}).start();
		}
		return super.getSong(ctx, pos);
	}
	
}
