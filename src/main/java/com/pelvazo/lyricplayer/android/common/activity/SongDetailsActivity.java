/*
 * Shows a song's title, artist, album art and lyrics, either for a song passed in the launch
 * extras or for whatever song the bound player service reports. onStart binds the service, and the
 * connection registers a status listener; each status callback moves to the UI thread and, while
 * tracking is on, changes the song through setSong. Passing a song in the extras turns tracking
 * and automatic scrolling off. Between onResume and onPause a handler loop re-posts mUpdateLyric
 * every 100 ms to move the lyric view to the player position, and it stops once no lyric line is
 * left. Menu building and item handling go to a shared SongDetailsOptionMenuExtension singleton.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.ISongLyrics;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.TabExtraOptionsMenu;
import com.pelvazo.common.view.AbsLyricView;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.service.IStatusChangedListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.views.AdView;
import com.pelvazo.lyricplayer.android.views.AlbumView;
import com.pelvazo.lyricplayer.android.views.SimpleLyricTextView;

/**
 * 
 * Displays details of a song, including album cover and lyrics
 * 
 */
public class SongDetailsActivity extends Activity implements TabExtraOptionsMenu
{

	/**
	 * Keys read from the extras in onCreate: KEY_SONG holds a parcelable Song, and the two boolean
	 * keys default to false when absent.
	 */
	public static final String KEY_SONG = "song";
	public static final String KEY_SHOW_STORE = "store";
	public static final String KEY_CACHE_ART = "cache_art";

	/**
	 * Milliseconds between position polls, used only while a later lyric line still exists.
	 */
	private static final long LYRIC_UPDATE_DELAY = 100;

	/**
	 * Song currently shown, set only by setSong; the menu extension and the video and map
	 * launchers read its artist and title.
	 */
	protected Song mSong;
	protected boolean mShowStore = false;
	protected boolean mCacheArt;
	protected SongDetailsOptionMenuExtension mOptionsMenuExtension;

	private AlbumView mArt;
	private SimpleLyricTextView mLyrics;
	private AdView mAdView;

	protected Handler mHandler = new Handler();

	// for getting lyric status as it updates
	private IPelvaZoMPD mInterface = null;
	/**
	 * Last status received from the service, kept so that each new status can be compared with the
	 * previous one.
	 */
	private MPDStatus mMPDStatus = new MPDStatus();
	/**
	 * Cleared in onCreate when a song is passed explicitly, so later service status updates no
	 * longer replace the shown song.
	 */
	private boolean mTrackMPDStatus = true;
	/**
	 * Line position last pushed to the lyric view; it starts at -1 so that a non-negative line
	 * position on the first pass is always applied.
	 */
	private long mPreviousLyricPos = -1;
	/**
	 * True between onResume and onPause; the update loop is only started while resumed.
	 */
	private boolean mResumed = false;

	/**
	 * Called on the binder thread by the listener and also from onServiceConnected; the work is
	 * posted to the UI thread because setSong writes to views. The song is replaced only when
	 * tracking is on and it differs from the previous status's song, but mMPDStatus is updated
	 * every time.
	 */
	private void onMPDStatusChanged(final MPDStatus status)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				Song song = status.getSong();
				//now check what changed, if anything
				if (mTrackMPDStatus && !mMPDStatus.getSong().equals(song))
				{
					setSong(song);
				}
				mMPDStatus = status;
			}
		};
		runOnUiThread(runnable);
	}

	/**
	 * Returns the player position, or 0 when the service is not bound or the remote call throws,
	 * so the lyric loop never sees an exception.
	 */
	private long getPosition()
	{
		long l = 0;
		try
		{
			if (null != mInterface)
			{
				l = mInterface.getCurrentPosition();
			}
		}
		catch (Exception e)
		{
			l = 0;
		}
		return l;
	}

	/**
	 * A connection to the currently playing song, if there is one
	 */
	private final ServiceConnection mConnection = new ServiceConnection()
	{
		// Wraps the binder, registers the listener, then reads the current status at once so the
		// view matches the player without waiting for the next change; if a RemoteException is
		// thrown it is ignored.
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mInterface = IPelvaZoMPD.Stub.asInterface(service);
			try
			{
				mInterface.addStatusChangedListener( mMPDStatusChangedBinder );
				onMPDStatusChanged(mInterface.getMPDStatus());
			}
			catch (RemoteException e)
			{}
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// Only drops the proxy; afterwards getPosition returns 0 and onStop skips removing the
			// listener.
			mInterface = null;
		}
	};

	/**
	 * Callback object the service calls on status changes; this same instance is passed to
	 * removeStatusChangedListener in onStop.
	 */
	private final IStatusChangedListener.Stub mMPDStatusChangedBinder = new IStatusChangedListener.Stub(){
        
        public void onStatusChanged(MPDStatus status) throws DeadObjectException
        {
        	SongDetailsActivity.this.onMPDStatusChanged(status);
        }

		public boolean isShowingLyrics() throws RemoteException
		{
			return true;
		}
    };
    
	/**
	 * Update the lyric view when needed
	 */
	private final Runnable mUpdateLyric = new Runnable()
	{
		// Maps the player position to a line position and updates the view only when that changes,
		// so ticks within the same line do nothing. The loop reschedules itself only while
		// getNextLyricLine returns a line; once it returns null, polling stops until a lyric
		// status change or onResume posts it again.
		@Override
		public void run()
		{
			long curPos = mLyrics.currentLinePos(getPosition());
			if (curPos != mPreviousLyricPos)
			{
				mLyrics.setPosition(getPosition());
				mPreviousLyricPos = curPos;
			}

			// no more updates if there are no lines left
			if (null != mLyrics.getLyrics().getNextLyricLine(getPosition()))
			{
				mHandler.postDelayed(mUpdateLyric, LYRIC_UPDATE_DELAY);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Extras are used before saved state, and subclasses can override both sources; with
		// neither, creation fails with an exception.
		Bundle b = getExtras();
		if (b == null)
		{
			b = getPreviousState(savedInstanceState);

		}
		if (b == null)
			throw new IllegalArgumentException("No song details supplied");

		// A null song is allowed: the activity then waits for a service status to supply one
		// through setSong.
		Song s = (Song) b.getParcelable(KEY_SONG);
		mShowStore = b.getBoolean(KEY_SHOW_STORE, false);
		mCacheArt = b.getBoolean(KEY_CACHE_ART, false);

		// The layout must exist before setSong writes to mLyrics, mArt and the title views, and
		// mCacheArt must already be read because initLayout passes it to the album view.
		initLayout();
		// Fetched before setSong so that setSong can initialise the extension with this activity
		// and song.
		mOptionsMenuExtension = SongDetailsOptionMenuExtension.getInstance();
		if ( s != null )
		{
			mTrackMPDStatus = false;
			mLyrics.setAutomaticScrollingEnabled(false);
			setSong(s);
		}
		if ( null != mAdView )
		{
			mAdView.setDisableAdStartWait(true);
		}
		
		// Starts the lyric loop when lyrics finish loading, for both timed and untimed OK
		// statuses, but only while resumed, so a load that finishes while paused does not start
		// polling.
		mLyrics.registerLyricStatusListener( new AbsLyricView.LyricStatusListener(){

			public void lyricStatusChanged(int newStatus)
			{
				if ( mResumed && ( newStatus == ISongLyrics.STATUS_OK  ||
                        newStatus == ISongLyrics.STATUS_LYRICS_OK_NO_TIMING ) )
				{
					mHandler.post( mUpdateLyric );
				}
				
			}});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads the lyrics with the current default language on each resume, so a language
		// change made elsewhere takes effect.
		mLyrics.setSong(mSong, LanguageServer.getInstance( this ).getDefaultLanguage().languageCode, false );
		mResumed = true;
		// mResumed is set before posting, so the listener path and this path both see the resumed
		// state.
		mHandler.post( mUpdateLyric );
		if ( null != mAdView )
		{
			mAdView.setEnabled( AbsAppConfigSettings.getInstance().isAdsEnabled() );
			mAdView.setDisableAdStartWait(true);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mResumed = false;
		// Removes queued updates; with mResumed false, the lyric listener cannot restart the loop
		// until onResume.
		mHandler.removeCallbacks( mUpdateLyric );
		if ( null != mAdView )
		{
			mAdView.setEnabled(false);
		}
	}

	/**
	 * Protected so subclasses can supply another layout, which must still provide the lyricView,
	 * progress, albumcover and btnBuy views; ad_view may be absent.
	 */
	protected void initLayout()
	{
		setContentView(R.layout.song_details);

		mLyrics = (SimpleLyricTextView) findViewById(R.id.lyricView);
		mLyrics.setProgressBar(findViewById(R.id.progress));

		mArt = (AlbumView) findViewById(R.id.albumcover);
		mArt.setSaveCache(mCacheArt);

		mAdView = (AdView) findViewById(R.id.ad_view);
		if ( null != mAdView )
		{
			mAdView.setDisableAdStartWait(true);
		}
		
		View store = findViewById(R.id.btnBuy);

		// The buy button is hidden and gets no click listener unless KEY_SHOW_STORE was true.
		store.setVisibility(mShowStore ? View.VISIBLE : View.GONE);
		if (mShowStore)
		{
			store.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					launchStore();

				}
			});
		}
	}

	/**
	 * Stores the song, re-initialises the shared menu extension with it, fills the title and
	 * artist through formatString with fallback string resources, then passes the song to the
	 * lyric and art views. It runs on the UI thread, from onCreate or from a status change.
	 */
	public void setSong(Song s)
	{
		mSong = s;
		if ( null != mOptionsMenuExtension )
		{
			mOptionsMenuExtension.init(this, mSong);
		}
		
		((TextView) findViewById(R.id.text1)).setText(MediaCursorFetcher.formatString(this,mSong.title,R.string.unknown_track));
		((TextView) findViewById(R.id.text2)).setText(MediaCursorFetcher.formatString(this,mSong.artist, R.string.unknown_artist));
		mLyrics.setSong(s, LanguageServer.getInstance( this ).getDefaultLanguage().languageCode, false);
		mArt.setSong(s);
	}

	private void launchStore()
	{
		// TODO: stub
	}

	/**
	 * Subclasses can override to get any other options they need together with the song.
	 * 
	 * @return Bundle with song, or other data
	 */
	protected Bundle getExtras()
	{
		// get data from the intent directly
		return getIntent().getExtras();
	}

	/**
	 * Subclasses can override to get custom data
	 */
	protected Bundle getPreviousState(Bundle previousState)
	{
		return previousState;
	}

	public void findVideos()
	{
		// Opens the main activity on its video results tab, with the song's artist and title as
		// the search terms; mSong must already be set.
		Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());
		i.putExtra("set_tab", "video_results");
		i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, mSong.artist);
		i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, mSong.title);
		startActivity(i);
	}
	
	protected void launchMusicMap()
	{
		// Does nothing when maps are unsupported; otherwise it starts the map activity by class
		// name and finishes this one.
		if (AbsAppConfigSettings.getInstance().supportsMaps() )
		{
			ComponentName cn = new ComponentName(getPackageName(), "com.pelvazo.lyricplayer.android.community.maps.MusicMapActivity");
			Intent i = new Intent();
			i.setComponent(cn);
			i.putExtra("set_tab", "com_maps");
			i.putExtra("artist", mSong.artist);
			i.putExtra("title", mSong.title);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
        // send flurry event
        FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key));
        
        //get the media player status
        Intent i = new Intent( this, PelvaZoMPD.class );
		// Binding is asynchronous: mInterface stays null until onServiceConnected runs, and
		// getPosition returns 0 until then.
		bindService( i, mConnection, Context.BIND_AUTO_CREATE );
		if ( null != mAdView )
		{
			mAdView.setDisableAdStartWait(true);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops any queued lyric update so that no callback runs against a destroyed activity.
		mHandler.removeCallbacks( mUpdateLyric );
		if ( null != mAdView )
		{
			mAdView.setDisableAdStartWait(true);
		}
		if ( null != mOptionsMenuExtension )
		{
			// The shared extension is cleared only while it still holds this activity.
			if ( mOptionsMenuExtension.getActivity() == this )
				mOptionsMenuExtension.destroy();
			mOptionsMenuExtension = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if ( null != mAdView )
		{
			mAdView.setDisableAdStartWait(true);
		}
        // send flurry event
        FlurryAgent.getInstance().onEndSession(this);
        // The listener is removed before unbinding so the service stops calling into this
        // activity; a remote failure is ignored and unbinding still takes place.
        if ( null != mInterface )
		{
			try
			{
				mInterface.removeStatusChangedListener( mMPDStatusChangedBinder );
			}
			catch (RemoteException e)
			{}
		}
		// Pairs with bindService in onStart, so each start and stop cycle binds once and unbinds
		// once.
		unbindService( mConnection );
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// With a local menu allowed (the song has a known artist), the parent menu is added only
		// when showParentWhenLocalOptionsMenu says so, followed by the extension's items with
		// settings included. Without a local menu, the result is either the parent menu alone or
		// no menu. With the Impl, artist "X" gives only the local items and artist "<unknown>"
		// gives the parent menu.
		boolean ret = true;
		if ( null != mOptionsMenuExtension )
		{
			if ( !mOptionsMenuExtension.showLocalOptionsMenu() )
			{
				if ( mOptionsMenuExtension.showParentOptionsMenu() )
				{
					Log.d("Pelvazo", "SongDetailsActivity: show only parent menu");
					ret = super.onCreateOptionsMenu(menu);
				}
				else
				{
					Log.d("Pelvazo", "SongDetailsActivity: don't show any menu");
					ret = false;
				}
			}
			else
			{
				if ( mOptionsMenuExtension.showParentWhenLocalOptionsMenu() )
				{
					Log.d("Pelvazo", "SongDetailsActivity: show both local and parent menu");
					super.onCreateOptionsMenu(menu);
				}
				else
				{
					Log.d("Pelvazo", "SongDetailsActivity: show only local menu");
				}
				appendMenuItems(menu, true);
				ret = true;
			}
		}
		else
		{
			// Without an extension, nothing is added and true is returned.
			ret = true;
		}
		return ret;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The extension handles the item first; the base Activity handles it only when the
		// extension returns false.
		boolean bHandled = false;
		if ( null != mOptionsMenuExtension  )
		{
			bHandled = mOptionsMenuExtension.onOptionsItemSelected(this, item);
			if ( !bHandled )
			{
				bHandled = super.onOptionsItemSelected(item);
			}
		}
		else
		{
			bHandled = super.onOptionsItemSelected(item);
		}
		
		return bHandled;
	}

	/**
	 * Public path for callers outside the activity; it passes false for bIncludeSettings, unlike
	 * onCreateOptionsMenu.
	 */
	public void appendMenuItems(Menu menu)
	{
		appendMenuItems(menu, false);
	}
	
	private void appendMenuItems(Menu menu, boolean bIncludeSettings)
	{
		if ( null != mOptionsMenuExtension )
		{
			mOptionsMenuExtension.appendMenuItems(this, menu, bIncludeSettings);
		}
	}
	
	/**
	 * Sends selections that arrive through TabExtraOptionsMenu into the same handling as the
	 * activity's own options menu.
	 */
	public boolean onMenuOptionSelected(MenuItem item)
	{
		return SongDetailsActivity.this.onOptionsItemSelected(item);
	}

}
