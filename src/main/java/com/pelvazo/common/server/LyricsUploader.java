package com.pelvazo.common.server;

import android.content.Context;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.twapi.model.LyricUpdateResult;
import com.pelvazo.common.twapi.task.LyricTimeUploadTask;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Sends a song's synced lyric lines to the service (LyricTimeUploadTask, signed for the app's
 * signed-in user) and waits for the answer; called off the main thread (LyricSyncUpdator).
 */
public class LyricsUploader {

	/**
	 * @return the song, its lyric version and group id as the service gave them, or null when the
	 *         upload failed
	 */
	public static Song sendLyricsToServer(Context ctx, final Song song, List<LyricLine> lines, String language, PelvaZoUser user) {
		SongLyrics lyrics = new SongLyrics(song, language);
		lyrics.setAllLyrics(lines.toArray(new LyricLine[lines.size()]));
		final Song[] result = new Song[1];
		final CountDownLatch done = new CountDownLatch(1);
		new LyricTimeUploadTask(new NetworkDataHandler<LyricUpdateResult>() {
			public void onDataReady(LyricUpdateResult data, String eTag) {
				song.lyrics_groupId = data.getGroupId();
				song.current_db_lyric_version = data.getLyricVersion();
				result[0] = song;
			}

			public void onDataNotModified() {
			}

			public void onError(NetworkDataError error, int errorCode) {
			}

			// follows each of the answers above
			public void onStopLoad() {
				done.countDown();
			}
		}, ((LyricPlayerLib) ctx.getApplicationContext()).getPelvaZoProtocol(), lyrics).run();
		try {
			done.await();
		} catch (InterruptedException e) {
			return null;
		}
		return result[0];
	}
}
