/*
 * Playlist that holds Song objects directly, so mediaTypeToSong returns its input unchanged and
 * each item's ID is its song_id. The no-argument constructor passes null songs to
 * AbstractSongPlaylist.
 */
package com.pelvazo.common.media;

import android.content.Context;

import com.pelvazo.common.model.Song;

public class SongPlaylist extends AbstractSongPlaylist<Song> {

	private static final long serialVersionUID = -9067696092024767812L;
	private static final SongFactory FACTORY = new SongFactory();
	
    public SongPlaylist() {
    	this(null);
    }
    
    public SongPlaylist(Song[] songs) {
        super(FACTORY, songs);
    }

	@Override
    protected Song mediaTypeToSong(Context context, Song media) {
    	return media;
    }

	@Override
	protected final Integer getMediaId(Song media) {
		return media.song_id;
	}
	
	private static class SongFactory implements Factory<Song, Integer> {
		private static final long serialVersionUID = 1644696363043618216L;

		public Song[] createMediaTypeArray(int size) {
			return new Song[size];
		}
		
		public Integer[] createIdTypeArray(int size) {
			return new Integer[size];
		}
	}

}
