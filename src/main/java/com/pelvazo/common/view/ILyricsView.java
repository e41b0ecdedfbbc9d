/*
 * Declares what a lyrics display exposes: visibility, enabled state and click or touch listeners,
 * and activity resume and pause hooks. It also covers assigning a song or lyrics, following the
 * playback position and showing errors. State is saved and restored through a Parcelable.
 */
package com.pelvazo.common.view;

import android.os.Parcelable;
import android.view.View;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;

public interface ILyricsView {

	void setVisibility (int visibility);
	boolean isEnabled ();

	void setEnabled (boolean enabled);
	void setOnClickListener (View.OnClickListener listener);
	void setOnErrorClickListener (View.OnClickListener listener);
	void setOnProgressClickListener (View.OnClickListener listener);
	void setOnTouchListener(View.OnTouchListener listener);
	void setContextMenuButton(View button);
	void onActivityResume ();
	void onActivityPause ();
	
	void setSong (Song song, String lyricSources, boolean boostPlaying);
	void showErrorMessage (String errorMessage);
	void setPosition (long positionMS);
	void setPosition (long positionMS, boolean smooth);
	void autoHideView ();
	void setLyrics (SongLyrics songLyrics);
	boolean hasLyrics ();
	boolean hasTiming ();
	SongLyrics getLyrics ();
	String getErrorMessage ();
	int getLyricsGroupId ();
	void setSupportsTiming (boolean supportsTiming);
	boolean isLyricLocked ();
	
	/**
	 * getState returns a Parcelable that is later handed back to restoreState, which fits
	 * Android's saved-instance-state flow.
	 */
	public Parcelable getState ();
	public void restoreState (Parcelable state);
	public void restoreViewState ();

	// setCacheOnly: the legacy players' no-data mode (AbsMusicPlayer.setViewsDataUsage)
	public void setCacheOnly (boolean cacheOnly);
}
