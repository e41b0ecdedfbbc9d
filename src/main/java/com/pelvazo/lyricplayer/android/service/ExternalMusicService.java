/*
 * Follows the song reported by an external player and, when lyric notifications are enabled, loads
 * its lyrics through the lyric cache and then shows or cancels a lyric notification. Each start
 * intent carries a serialized Song. A new song starts a cancellable cache lookup, and its handler
 * either marks the song as having no lyrics or shows the notification. The service stays sticky
 * only while a lookup is pending, and bound clients get the service itself so they can read the
 * current song.
 */
package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

public class ExternalMusicService extends Service  
{
	public static final String KEY_SONG = "song";

	private Song mSong;
	private Cancellable mCancellable;

	public class ExternalMusicBinder extends Binder 
	{
		public ExternalMusicService getService() 
		{ 
			return ExternalMusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return new ExternalMusicBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		if ( intent != null )
		{
			getLyrics((Song) intent.getSerializableExtra(KEY_SONG));
		}

		// A non-null handle means a lookup is still pending; with none pending, the service stops
		// right after handling the intent.
		final boolean wellSticky = mCancellable != null;
		if ( ! wellSticky )
		{
			stopSelf();
		}

		return ( wellSticky ? START_STICKY : START_NOT_STICKY );
	}

	public Song getSong()
	{
		return mSong;
	}


	private void getLyrics(Song song)
	{
		LyricPlayerLib app = getLyricPlayer();
		PreferenceTools prefs = app.getPreferences();
		final boolean showNotif = prefs.isNotificationForLyrics(); 

		// A null or empty song, or the same song again (by equals), starts no lookup; instead the
		// notification is refreshed from the current playback state.
		if ( song != null && ! song.isEmpty() && ! song.equals(mSong) )
		{
			mSong = song;
			if ( showNotif )
			{
				// Only one lookup is tracked, so the previous song's lookup is cancelled before
				// the new one starts.
				if ( mCancellable != null )
				{
					mCancellable.cancel();
					mCancellable = null;
				}
				mCancellable = app.getDataCache().getLyricCache().getLyrics(song, prefs.getPreferredLanguageCode(), new LyricHandler(song));
			}
		} 
		else if ( showNotif )
		{
			showHideLyricNotification();
		}
	}

	// only called when lyric notifications are enabled in the preferences
	private void showHideLyricNotification()
	{
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The notification is shown only while audio is playing and the current song has not been
		// marked lyricsDisabled; otherwise it is cancelled.
		if ( am.isMusicActive() && mSong != null && ! mSong.lyricsDisabled )
		{
			NotificationUtilities.showLyricNotification(ExternalMusicService.this, mSong);
		}
		else 
		{ 
			NotificationUtilities.cancelLyricNotification(getApplicationContext());
		}
	}

	@Override
	public void onDestroy() 
	{
		if ( mCancellable != null )
		{
			mCancellable.cancel();
			mCancellable = null;
		}
		super.onDestroy();
	}


	/****** INNER CLASS ************************/
	private class LyricHandler implements CacheDataHandler<Lyric>
	{
		/**
		 * Holds the song this lookup was started for, which shadows the service's field, so the
		 * result is applied to that song even if a newer song has arrived since.
		 */
		private Song mSong;
		private boolean mLyricsWell;

		public LyricHandler(Song song)
		{
			mSong = song;
		}

		@Override
		public void onStartLoad() 
		{
		}

		@Override
		public void onCacheDataReady(Lyric data) 
		{
			// Lyrics count as usable only when they are present, their blocked code is 0 and they
			// have at least one line.
			mLyricsWell = (data != null 
					&& data.getBlockedCode() == 0  
					&& data.getLines() != null
					&& ! data.getLines().isEmpty());
		}

		@Override
		public void onCacheDataError(NetworkDataError error, int errorCode) 
		{
		}

		@Override
		public void onStopLoad() 
		{
			Log.d("ExternalMusicService::LyricHandler::onStopLoad: song["+mSong+"] wellyrics="+mLyricsWell);
			// Marks that no lookup is pending any more.
			mCancellable = null;
			if ( mLyricsWell )
			{
				// Clears the flag that showHideLyricNotification checks before it shows the
				// notification.
				mSong.lyricsDisabled = false;
				showHideLyricNotification();
			}
			else mSong.lyricsDisabled = true;
		}
	}

	/****** PRIVATE ************************/

	private LyricPlayerLib getLyricPlayer()
	{
		return (LyricPlayerLib) getApplication();
	}

}
