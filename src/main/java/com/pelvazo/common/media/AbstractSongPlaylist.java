/*
 * A play queue of songs, held either as songs or as media store song ids (the media type); the
 * id of each entry is its song id. Subclasses turn an entry into a playable Song.
 */
package com.pelvazo.common.media;

import android.content.Context;

import com.pelvazo.common.model.Song;

public abstract class AbstractSongPlaylist<MediaType> extends AbstractPlaylist<MediaType, Integer> {

	private static final long serialVersionUID = 1L;

	protected AbstractSongPlaylist(Factory<MediaType, Integer> factory, MediaType[] optionalMediaObjects) {
		super(factory, optionalMediaObjects);
	}

	/** The song an entry stands for, or null when it cannot be made. */
	protected abstract Song mediaTypeToSong(Context context, MediaType media);

	public final Song getCurrentSong(Context context) {
		MediaType media = getCurrentMedia();
		return media == null ? null : mediaTypeToSong(context, media);
	}

	public final Song getSongAtPosition(Context context, int position) {
		MediaType media = getMediaAtPosition(position);
		return media == null ? null : mediaTypeToSong(context, media);
	}

	/**
	 * Removes every entry of the given songs; tells whether the song with playingSongId was among
	 * them.
	 */
	public final boolean deleteFromPlaylist(Context context, int[] songIds, int playingSongId) {
		int[] positions = getMediaPositionsByIds(intIdsToIntegerIds(songIds));
		if (positions.length > 0) {
			removeMedia(positions);
		}
		for (int id : songIds) {
			if (id == playingSongId) {
				return positions.length > 0;
			}
		}
		return false;
	}

	public static Integer[] intIdsToIntegerIds(int[] ids) {
		Integer[] out = new Integer[ids.length];
		for (int i = 0; i < ids.length; i++) {
			out[i] = ids[i];
		}
		return out;
	}

	public static Integer[] toIntegerArray(int[] ids) {
		return intIdsToIntegerIds(ids);
	}

	public static int[] integerIdsToIntIds(Integer[] ids) {
		int[] out = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			out[i] = ids[i];
		}
		return out;
	}
}
