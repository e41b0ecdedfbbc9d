/*
 * Holds one process-wide menu helper for SongDetailsActivity, created on the first getInstance
 * call by loading SongDetailsOptionMenuExtensionImpl by name; any load failure becomes an
 * AssertionError. init points it at the latest activity and song and destroy clears both, while
 * subclasses decide which menus show and handle the items.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvazo.common.model.Song;

public abstract class SongDetailsOptionMenuExtension
{
	private static SongDetailsOptionMenuExtension mInstance = null;

	private SongDetailsActivity mActivity = null;
	private Song mSong = null;
	
	public static SongDetailsOptionMenuExtension getInstance()
	{
		if ( null == mInstance )
		{
			try
			{
				Class<?> cls = Class.forName("com.pelvazo.lyricplayer.android.common.activity.SongDetailsOptionMenuExtensionImpl");
				mInstance = (SongDetailsOptionMenuExtension)cls.newInstance();
			}
			catch (Exception e)
			{
				throw new AssertionError();
			}
		}
		
		return mInstance;
	}
	
	public void destroy()
	{
		//clean up resources that we don't want to keep alive
		mActivity = null;
		mSong = null;
	}
	
	public void init( SongDetailsActivity acticity, Song song)
	{
		mActivity = acticity;
		mSong = song;
	}
	
	protected SongDetailsActivity getActivity()
	{
		return mActivity;
	}

	protected Song getSong()
	{
		return mSong;
	}

	public boolean showLocalOptionsMenu()
	{
		// A local menu needs a song whose artist is set and is not the literal "<unknown>".
		return mSong != null && mSong.artist != null && !mSong.artist.equals("<unknown>");
	}
	
	//the following differ for the different customer build 
	public abstract boolean showParentOptionsMenu();
	public abstract boolean showParentWhenLocalOptionsMenu();

    public abstract boolean onOptionsItemSelected(Context ctx, MenuItem item);
	
    public abstract void appendMenuItems(Context ctx, Menu menu, boolean bIncludeSettings);
}
