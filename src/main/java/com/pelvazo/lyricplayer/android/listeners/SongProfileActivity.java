/*
 * Shows one song's title and artist with a fixed placeholder icon, plus a done button that asks
 * the parent tab controller to go back. The song always travels under KEY_SONG. showSongTab puts
 * it in the bundle handed to the controller. onCreate reads it from the launching intent on first
 * start, or from the saved state when the activity is recreated. onSaveInstanceState writes the
 * displayed song back under the same key.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.lyricplayer.android.R;

public class SongProfileActivity extends Activity {
	
	public static final String KEY_SONG = "song";
	
	private Song mSong;
	private ImageView mAlbumArt;
	
	private TextView mTitle;
	private TextView mArtist;
	private TextView mCntPlayedEver;
	private TextView mCntPlayingNow;
	
	public static void showSongTab(ActivityController parent, Song song) {
		Parcel p = Parcel.obtain();
		song.writeToParcel(p, 0);

		Bundle b = new Bundle();
		b.putParcelable(KEY_SONG, song);
		parent.setCurActivity("song_profile", b, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MemoryLeaksManager.getInstance().monitorObject(this);
		
		setContentView(R.layout.listeners_song_profile);
		mAlbumArt = (ImageView) findViewById(R.id.albumart);
		mTitle = (TextView) findViewById(R.id.title);
		mArtist = (TextView) findViewById(R.id.artist);
		mCntPlayedEver = (TextView) findViewById(R.id.cnt_played_ever);
		mCntPlayingNow = (TextView) findViewById(R.id.cnt_playing_now);
		// A non-null savedInstanceState means the activity is being recreated, so the song stored
		// by onSaveInstanceState is used instead of the intent extra.
		fillInfo(savedInstanceState == null ? getSong(getIntent()) : getSong(savedInstanceState));
		
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActivityController) getParent()).goBack();
			}
		});
	}
	
	private void fillInfo(Song song) {
		// On null only an error is logged: the views keep their layout defaults and mSong stays
		// null, and onSaveInstanceState then stores that null.
		if(song == null) {
			Log.e("Null song to display. Either savedState or intent don't have the saved song info");
		}else {
			mSong = song;
			mAlbumArt.setImageResource(R.drawable.twicon);
			mArtist.setText(song.artist);
			mTitle.setText(song.title);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelable(KEY_SONG, mSong);
	}
	
	private Song getSong(Bundle state) {
		return (Song) state.getParcelable(KEY_SONG);
	}
	
	private Song getSong(Intent intent) {
		return (Song) intent.getParcelableExtra(KEY_SONG);
	}

}
