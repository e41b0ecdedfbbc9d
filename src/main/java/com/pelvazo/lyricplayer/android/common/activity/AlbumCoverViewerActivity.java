/*
 * Shows one album cover full screen over a blurred background, for the album named in the extras
 * sent by AlbumArtManagerActivity. The extras must include a positive album id; the artist and
 * album fill both the caption and the Song that AlbumView loads. The launching intent is returned
 * as the result, so the caller gets the album id back. The menu offers setting the cover as
 * wallpaper only when the image is visible.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.AlbumView;

/**
 * Displays an album cover full screen. 
 *
 */
public class AlbumCoverViewerActivity extends Activity 
{
	/**
	 * These keys are shared with AlbumArtManagerActivity, which fills them and reads KEY_ALBUM_ID
	 * back from the result.
	 */
	public static final String KEY_ALBUM_ID = "album_id";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_ALBUM = "album";
	
	private AlbumView mAlbumView;
	private int mAlbum_id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.album_fullscreen);

		Bundle b = getIntent().getExtras();
		// Missing extras or a non-positive id stop the activity with an exception, because there
		// is no album to show.
		if (b == null)
			throw new IllegalArgumentException("No album data passed in.");

		mAlbum_id = b.getInt(KEY_ALBUM_ID);
		if (mAlbum_id <= 0)
			throw new IllegalArgumentException("No album id passed in.");

		// Only album and artist are set; those two values are all AlbumView receives.
		Song s = new Song();

		s.album = b.getString(KEY_ALBUM);
		s.artist = b.getString(KEY_ARTIST);

		TextView tv = (TextView) findViewById(R.id.text1);
		tv.setText(s.artist + "\n" + s.album);

		mAlbumView = (AlbumView) findViewById(R.id.albumcover);
		// AlbumView controls this progress bar while the image loads.
		mAlbumView.setShowLoadProgress((ProgressBar) findViewById(R.id.progress_loading));
		mAlbumView.setSong(s);
		
		// indicate that activity modified the display
		setResult(RESULT_OK, getIntent());
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Visibility is checked when the menu is created, so the wallpaper item appears only if
		// the image was showing then.
		if (mAlbumView.isImageVisible())
		{
      		MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.album_cover_menu, menu);
	
		}
      
        return super.onCreateOptionsMenu(menu);

	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_set_as_wallpaper)
		{
			// Uses the same helper as the manager's context menu, including its 'no image' dialog
			// on failure.
			AlbumArtManagerActivity.setAsWallpaper(this, mAlbum_id);							            
		}
		return super.onOptionsItemSelected(item);
	}
}
