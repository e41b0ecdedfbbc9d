/*
 * Hosts the main tabbed screen and routes incoming intents, menu picks, search suggestions and
 * library or live-folder URIs to playback or to minor sections. It binds the PelvaZoMPD service
 * in onStart and unbinds it in onStop. Any request that needs the player before the binding exists
 * is queued in mRunOnConnect, and onServiceConnected drains that queue in order. onCreate and
 * onNewIntent read the same extras and actions, then hand off to startPlayingMusic,
 * startPlayingVideo, startPlayingShoutCast or showAudioPlayer, which call the service through
 * mpInterface and switch sections. Location updates, the home-screen widget and the library
 * upgrade factory are tied to the resume, pause, create and destroy callbacks.
 */
package com.pelvazo.lyricplayer.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.UriMatcher;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.db.SQLUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaScanner;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.media.search.MediaSearchItems;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;
import com.pelvazo.common.preferences.PreferenceTools;
import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.common.util.FileSystemHelper;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.AbsUpgradeFactory;
import com.pelvazo.lyricplayer.android.common.CustomAndroidUtils;
import com.pelvazo.lyricplayer.android.common.MobclixAgent;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.ParserPLS;
import com.pelvazo.lyricplayer.android.common.SkinUtils;
import com.pelvazo.lyricplayer.android.common.TWUncaughtExceptionHandler;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.LanguageSelectionActivity;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.ExternalDiskErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.listeners.songbox.NewsTask;
import com.pelvazo.lyricplayer.android.livefolder.PelvaZoProvider;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTabsActivity;
import com.pelvazo.lyricplayer.android.preferences.SleepTimerPreferences;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;
import com.pelvazo.lyricplayer.android.receiver.LyricWidgetProvider;
import com.pelvazo.lyricplayer.android.service.IPelvaZoDownloader;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

abstract public class AbsMainActivity extends SmpTabbedActivity {

	/**
	 * Extra read by playSearchResults; it holds a parcelable MediaSearchItems.AbsItem.
	 */
	public static final String KEY_SEARCH_ITEM = "search_item";

	/**
	 * Throttles passed to requestLocationUpdates: 90 * 1000 = 90000 ms minimum between updates,
	 * together with MIN_DISTANCE in metres.
	 */
	private static final long MIN_TIME_WAIT = 90 * 1000;
	private static final float MIN_DISTANCE = 500;

	/**
	 * When this extra is true, onCreate and onNewIntent remove it from the extras bundle they read
	 * and start a NewsTask.
	 */
	static public final String KEY_NOTIFICATION_RESET_HACK = "NOTIFICATION_RESET_HACK";


	/** The data directory needs this much memory to function smoothly. */
	private final static long DATA_MIN_SIZE = 400 * 1024;

	/**
	 * When this extra is true, the playing notification is cancelled and the external-disk dialog
	 * shows the SD error text.
	 */
	static public final String KEY_SHOW_MEDIA_IO_WARNING = "media_io_warn";

	/**
	 * When this extra is true, handleLongPress runs, either at once or after the service connects.
	 */
	static public final String KEY_HEADSET_LONG_PRESS = "headset_long_press";

	/**
	 * Work that needs mpInterface, queued while the player service is unbound. onServiceConnected
	 * runs and then removes the head entry each time, so entries run in the order they were added.
	 * Entries added during the drain are run by the same loop.
	 */
	private final List<Runnable> mRunOnConnect = new ArrayList<Runnable>();

	/**
	 * Handled exactly like Intent.ACTION_SEARCH: the intent extras go to initSearch.
	 */
	public static final String ACTION_MEDIA_PLAY_FROM_SEARCH = "android.media.action.MEDIA_PLAY_FROM_SEARCH";


	/**
	 * Its data URI ends in ".../type/id"; handleSearchSuggestion reads the last two path segments.
	 */
	public static final String ACTION_SEARCH_SUGGESTION = "com.pelvazo.lyricplayer.android.intent.HANDLE_SEARCH_SUGGESTION";
	/**
	 * Action set by getNowPlayingIntent. onNewIntent runs the now-playing launch at once when
	 * bound and queues it otherwise.
	 */
	public static final String INTENT_NOW_PLAYING = "com.pelvazo.lyricplayer.android.intent.NOW_PLAYING";

	/**
	 * Copied into Log.disableAllLogOutput in onCreate, so log output is switched off while this is
	 * true.
	 */
	public static final boolean RELEASE_VERSION = true;
	
	/**
	 * Created and initialised in onCreate and used by the delayed upgrade runnable and
	 * onCreateDialog. onDestroy destroys it and sets it back to null.
	 */
	private AbsUpgradeFactory mUpgradeFactory = null;
	/**
	 * Set while performUpgrade and endUpgrade run, so the delayed runnable skips the upgrade if it
	 * is re-entered. It is cleared again afterwards.
	 */
	private boolean mUpgradeFlag = false;
	
	/**
	 * Created lazily on the first location request and reused. onPause removes it from the
	 * LocationManager, and onResume registers it again.
	 */
	private LocationListenerImpl mLocationListener = null;
	
	/**
	 * Runs directly or from the connect queue. A null status means there is nothing to show, so it
	 * returns quietly. A failing service call ends the activity. Otherwise playSongsIfNeeded
	 * either starts shuffled playback of the whole library or shows the current player.
	 */
	Runnable mLaunchNowPlaying = new Runnable()
	{
		@Override
		public void run()
		{
			try {
				if ( mpInterface.getMPDStatus() == null )
					return;
			} catch (Exception e) {
				Log.e(getString(R.string.pelvazo), "Can not read service status", e);
				finish();
				return;
			}
			
			playSongsIfNeeded();

		}
	};
	
	/**
	 * Opens the video results for the current track when its artist or title has text, passing
	 * both in the bundle. With no status, or with both fields empty, it opens the video search
	 * screen instead. A failing status call finishes the activity.
	 */
	Runnable mLaunchVideoSearch = new Runnable() {
		@Override
		public void run() {
			MPDStatus status;
			try {
				status = mpInterface.getMPDStatus();
			} catch (Exception e) {
				Log.e(getString(R.string.pelvazo), "Can not read service status", e);
				finish();
				return;				
			}
			
			if ((status != null) && (StringUtils.hasChars(status.artist) || StringUtils.hasChars(status.title))) {
				Bundle b = new Bundle();
				b.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, status.artist);
				b.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, status.title);
				switchMinorSection("video_results", b, false);
				
				
			}
			else
			{
				// bring up the search screen instead
				switchMinorSection("video_main");
			}
		}
		
	};

	/**
	 * Player service proxy. It is non-null only between onServiceConnected and
	 * onServiceDisconnected, and most playback methods queue a runnable instead of calling it
	 * while it is null.
	 */
	private IPelvaZoMPD mpInterface;
	/**
	 * Set and cleared only by mDownloaderConnection. onDestroy unbinds that connection only when
	 * this is non-null.
	 */
	private IPelvaZoDownloader mpDownloaderInterface;

	/**
	 * True while mConnection is connected. handleLongPress tests this flag rather than
	 * mpInterface.
	 */
	private boolean isBinded;
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. We are communicating with our
			// service through an IDL interface, so get a client-side
			// representation of that from the raw service object.
			mpInterface = IPelvaZoMPD.Stub.asInterface(service);
			
			isBinded = true;
			
			// The drain runs after mpInterface and isBinded are set, so queued runnables that
			// re-enter startPlayingMusic, startPlayingShoutCast or handleLongPress take the direct
			// path instead of queueing themselves again.
			if (mRunOnConnect != null && mRunOnConnect.size() > 0) {
				while (mRunOnConnect.size() > 0) {
					mRunOnConnect.get(0).run();
					mRunOnConnect.remove(0);
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mpInterface = null;
			isBinded = false;
		}
	};
	/**
	 * Only stores or clears the downloader proxy; it triggers no other work.
	 */
	private final ServiceConnection mDownloaderConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mpDownloaderInterface = IPelvaZoDownloader.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			mpDownloaderInterface = null;
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MemoryLeaksManager.getInstance().monitorObject(this);
		MobclixAgent.initialize(this);

		// Cleared first so that onStart, onStop and onDestroy bind and clean up normally, unless
		// the low-space branch below sets it.
		setForceFinish(false);
		AbsAppConfigSettings.setupConfiguration(this);
		
		// When /data has less than DATA_MIN_SIZE free (400 * 1024 = 409600 bytes), only an empty
		// layout and a non-cancelable dialog are shown, and its OK button finishes the activity.
		// setForceFinish(true) makes onStart skip binding and makes onStop and onDestroy skip
		// unbinding and cleanup. The return skips all remaining setup, including the upgrade
		// factory.
		if (!checkAvailableSpaceForDataDirectory(DATA_MIN_SIZE)) {
			setContentView(R.layout.empty);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder
					.setTitle(getString(R.string.pelvazo))
					.setMessage(getString(R.string.not_enough_memory))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							});
			AlertDialog alert = dialogBuilder.create();
			alert.show();
			setForceFinish(true);
			return;

		}
		CustomAndroidUtils.resetHebrewLocaleForModu(getBaseContext());

		// The current default handler is passed into TWUncaughtExceptionHandler, so the new
		// handler is given the previous one rather than discarding it.
		Thread.setDefaultUncaughtExceptionHandler(new TWUncaughtExceptionHandler(getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler(),
				((LyricPlayerLib) getApplication()).getMemoryLeaksManager(), new com.pelvazo.lyricplayer.android.preferences.PreferenceTools(this), AbsAppConfigSettings.getInstance()));

		Log.disableAllLogOutput = RELEASE_VERSION;
		
		SkinUtils.setupSkin(this);
		setContentView(R.layout.tabbed);

		initLayout();
		
		MediaCursorFetcher.setSortPrefixes(getString(R.string.fastscroll_stop_prefixes));

		boolean orientationChanged = false;
		
		// When the saved state carries orientation_changed as true, the extras, action and data of
		// the starting intent are not processed again. The login check, upgrade and space check
		// still run.
		if (savedInstanceState != null) {
			orientationChanged = savedInstanceState.getBoolean("orientation_changed", false);
		}
		
		if (!orientationChanged) {
			Intent startIntent = getIntent();
			Bundle b = startIntent.getExtras();
			if (b != null) {
				String gotoTab = b.getString("set_tab");
				if (gotoTab != null) {
					// "now_playing" needs the service status, and the service is bound only from
					// onStart, which follows onCreate. So the launch is queued rather than run
					// here.
					if ("now_playing".equals(gotoTab)) {
						Log.d("AbsMainActivity: onCreate(): starting now playing on connect");
						mRunOnConnect.add(mLaunchNowPlaying);
					} else {
						Log.d("AbsMainActivity: onCreate(): going to tab " + gotoTab);
						SwitchMinorConfig cfg = new SwitchMinorConfig();
						cfg.setTabTag(gotoTab);
						cfg.setBundle(b.getBundle("set_tab_bundle"));
						String gotoActivity = b.getString("set_activity");
						if (gotoActivity != null)
							cfg.setActivityTag(gotoActivity);

						// keep_history is inverted into the clear-history setting. Without the
						// key, the default of SwitchMinorConfig is left unchanged.
						if (b.containsKey("keep_history"))
							cfg.setClearHistory(!b.getBoolean("keep_history"));
						
						switchMinorSection(cfg);
					}
				}
				if (b.containsKey("major_name"))
					switchMajorSection(b.getString("major_name"));
				
				if (b.getBoolean(KEY_SHOW_MEDIA_IO_WARNING, false)) {
					NotificationUtilities.cancelPlayingNotification(this);
					MessageDialog.showOk(new ExternalDiskErrorDialog(this),
							getString(R.string.sd_error));
					
				}
				
				if (b.getBoolean(KEY_HEADSET_LONG_PRESS, false))
					handleLongPress();
				
				if (b.getBoolean(KEY_NOTIFICATION_RESET_HACK)) {
					b.remove(KEY_NOTIFICATION_RESET_HACK);
					new NewsTask(this).execute();
				}
				
			} // if (b != null)
			String action = startIntent.getAction();
			// ACTION_MAIN also queues the now-playing launch, so a plain launch ends in the player
			// or in shuffled playback once the service is bound. onNewIntent treats only
			// INTENT_NOW_PLAYING this way.
			if (INTENT_NOW_PLAYING.equals(action) || Intent.ACTION_MAIN.equals(action)) {
				mRunOnConnect.add(mLaunchNowPlaying);
			} else if (Intent.ACTION_SEARCH.equals(action)) {
				initSearch(startIntent.getExtras());
			} else if (ACTION_SEARCH_SUGGESTION.equals(action)) {
				handleSearchSuggestion(startIntent);
			} else if (ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
				initSearch(startIntent.getExtras());
			}
		} // if (!orientationChanged)
		
		// The login check is posted 150 ms later. checkLogin reads User on its own thread and
		// reports back through handler, because the toast must be shown from the UI thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				checkLogin();
			}
		}, 150);

		if (!orientationChanged) {
			Intent intent = getIntent();
			Uri uri = intent.getData();
			
			// Non-empty data is handled only when the activity was not launched from history, so
			// reopening it from recent tasks does not act on the original URI again.
			if ((uri != null) && (uri.toString().length() > 0) && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)) {
				handleIncomingUri(intent, uri, intent.getType());
			}
			
			if ("com.pelvazo.lyricplayer.android.intent.SONG_INFO".equals(intent.getAction())) {
				launchSongInfoActivity(intent);
			}
		}
		
		mUpgradeFactory = AbsUpgradeFactory.getInstance();

		mUpgradeFactory.init(this);
		
		
		// The upgrade runs 500 ms after creation on the UI thread through handler, after
		// init(this) above. mUpgradeFlag is set around performUpgrade and endUpgrade and then
		// cleared.
		handler.postDelayed(new Runnable() {
			public void run() {
				// upgrading the library
				if (mUpgradeFactory != null && !mUpgradeFlag) {
					mUpgradeFlag = true;
					mUpgradeFactory.performUpgrade();
					
					mUpgradeFactory.endUpgrade();
				}
				mUpgradeFlag = false;
			}
		}, 500);
		
		// The space check is repeated after setup. On a shortage, an error dialog is shown with a
		// runnable that finishes the activity.
		if (!checkAvailableSpaceForDataDirectory(DATA_MIN_SIZE)) {
			MessageDialog.showOk(new ErrorDialog(this, getString(R.string.pelvazo)), getString(R.string.not_enough_memory), new Runnable() {
				public void run() {
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Location updates are requested only when PreferenceTools reports user consent. onPause
		// always removes them.
		if (PreferenceTools.consentedToLocationUpdates(this)) {
			requestLocationProvidersUpdate();
		}
		
		MobclixAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationListener != null) {
			((LocationManager)getSystemService(LOCATION_SERVICE)).removeUpdates(mLocationListener);
		}
		MobclixAgent.onPause(this);
		// The widget is refreshed on every pause with the latest player status.
		updateWidget();
	}

	/**
	 * Sends an explicit broadcast to LyricWidgetProvider. The MPD_STATUS extra is added only when
	 * the service is bound and the status call succeeds, so the receiver can get the intent
	 * without it.
	 */
	private void updateWidget() {
		MPDStatus status = null;
		if (mpInterface != null) {
			try {
				status = mpInterface.getMPDStatus();
			} catch (Exception er) {
				Log.e("Can not read service status", er);
			}
		}

		Intent i = new Intent(this, LyricWidgetProvider.class);
		if (status != null) {
			i.putExtra("MPD_STATUS", (Parcelable) status);
		}
		sendBroadcast(i);
	}

	/**
	 * Registers only with the network provider. If the device has none, nothing is registered and
	 * mLocationListener stays as it was.
	 */
	private void requestLocationProvidersUpdate() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		LocationProvider provider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
		if (provider != null) {
			if (mLocationListener == null) {
				mLocationListener = new LocationListenerImpl(this);
			}
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_WAIT, MIN_DISTANCE, mLocationListener);
		}
	}
	
	
	

	/**
	 * Looks up MainTabbedActivity by name at run time; getNowPlayingIntent and getSearchIntent
	 * build their intents for this class. If the class cannot be loaded, an AssertionError is
	 * thrown.
	 */
	public static Class<?> getMainActivityClass() {
		Class<?> clazz = null;
		try {
			clazz = Class.forName("com.pelvazo.lyricplayer.android.MainTabbedActivity");
		} catch (Exception e) {
			throw new AssertionError();
		}
		return clazz;
	}

	

	public void launchSongInfoActivity(Intent intent) {
		switchMinorSection("com_songinfo", intent.getExtras(), false);
	}

	/**
	 * Acts only when the intent has KEY_SEARCH_ITEM. A song item is loaded by id and played as a
	 * one-song list from position 0. If the song is not found, the error is logged and nothing
	 * plays. Every other item type throws.
	 */
	public void playSearchResults(Intent intent) {
		if (intent.hasExtra(KEY_SEARCH_ITEM)) {
			MediaSearchItems.AbsItem item = intent.getParcelableExtra(KEY_SEARCH_ITEM);
			if (item instanceof MediaSearchItems.Artist)
				throw new NotImplementedException();
			else if (item instanceof MediaSearchItems.Album)
				throw new NotImplementedException();
			else if (item instanceof MediaSearchItems.Song) {
				Song[] songs;
				try {
					songs = new Song[] { new Song(this, (((MediaSearchItems.Song)item).getId())) };
				} catch(Song.SongNotFoundException e) {
					Log.e("PelvaZo", "MainActivity:Failed to play song: " + ((MediaSearchItems.Song)item).getId());
					return;
				}
				startPlayingMusic(songs, 0);
			} else
				throw new AssertionError();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skipped under force finish, because onStart did not bind in that state.
		if (!isForceFinish()) {
			unbindService(mConnection);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isForceFinish()) {
			bindService(new Intent(this, PelvaZoMPD.class), mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	private final static int MESSAGE_UPDATE_YOUR_LOGIN_INFO = 2001;
	private void checkLogin() {
        Thread t = new Thread() {
        	public void run() {
	        	User u = User.getInstance(AbsMainActivity.this);
	            // Only a verification status equal to 3 is reported. The message is handled on the
	            // UI thread, which shows the invalid-login toast.
	            if (u.getVerificationStatus() == PelvaZoUser.STATUS_INVALID_CREDENTIALS) {
	            	handler.sendEmptyMessage(MESSAGE_UPDATE_YOUR_LOGIN_INFO);
	            }
        	}
        };
        t.start();
	}
	
	/**
	 * Dialog id shown from the global menu and built in onCreateDialog.
	 */
	protected static final int DIALOG_SLEEP_TIMER = 1;
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);

		Log.d("AbsMainActivity, onNewIntent: Intent Action is: " + i.getAction()
				+ "\nIntent Data is " + i.getDataString()
				+ "\nType is" + i.getType());
		
		// Profile links carry their values in the URI fragment, split on "&". The negative limit
		// keeps trailing empty parts, so a fragment "abc&" gives uuid "abc" and an empty user
		// name.
		if (i.getData() != null && "vnd.pelvazo.viewprofile".equals(i.getData().getScheme())) {
			String[] fragmentParams = i.getData().getFragment().split("&", -2);
			ListenerProfileInfo info = new ListenerProfileInfo();
			info.setUuid(fragmentParams[0]);
			info.setUserName(fragmentParams[1]);
			
	        UserProfileActivity.showFor(this, info);
		} else {
			
			// Same extras handling as onCreate, with two differences: now playing runs at once
			// when the service is bound, and major_id is passed to onTabHeaderClicked before
			// major_name is applied.
			Bundle b = i.getExtras();
			if (b != null) {
				String gotoTab = b.getString("set_tab");
				if (gotoTab != null) {
					if ("now_playing".equals(gotoTab)) {
						if (mpInterface != null) {
							Log.d("AbsMainActivity: mpInterface != null, starting now playing");
							mLaunchNowPlaying.run();
						} else {
							Log.d("AbsMainActivity: mpInterface == null, add starting now playing to run on connect");
							mRunOnConnect.add(mLaunchNowPlaying);
						}
					} else {
						SwitchMinorConfig cfg = new SwitchMinorConfig();
						cfg.setTabTag(gotoTab);
						cfg.setBundle(b.getBundle("set_tab_bundle"));
						String gotoActivity = b.getString("set_activity");
						if (gotoActivity != null)
							cfg.setActivityTag(gotoActivity);
						
						if (b.containsKey("keep_history"))
							cfg.setClearHistory(!b.getBoolean("keep_history"));
						
						switchMinorSection(cfg);
					}
				}
				if (b.containsKey("major_id")) {
					onTabHeaderClicked(b.getInt("major_id"));
				}
				if (b.containsKey("major_name")) {
					switchMajorSection(b.getString("major_name"));
				}
				if (b.getBoolean(KEY_SHOW_MEDIA_IO_WARNING, false)) {
					NotificationUtilities.cancelPlayingNotification(this);
					MessageDialog.showOk(new ExternalDiskErrorDialog(this),
							getString(R.string.sd_error));
					
				}
				if (b.getBoolean(KEY_HEADSET_LONG_PRESS, false))
					handleLongPress();
				
				if (b.getBoolean(KEY_NOTIFICATION_RESET_HACK)) {
					b.remove(KEY_NOTIFICATION_RESET_HACK);
					new NewsTask(this).execute();
				}
			}

			// Unlike onCreate, ACTION_MAIN is not handled here, so only INTENT_NOW_PLAYING opens
			// the player.
			String action = i.getAction();
			if (INTENT_NOW_PLAYING.equals(action)) {
				if (mpInterface != null)
					mLaunchNowPlaying.run();
				else
					mRunOnConnect.add(mLaunchNowPlaying);
			} else if (Intent.ACTION_SEARCH.equals(action)) {
				initSearch(i.getExtras());
			} else if (ACTION_SEARCH_SUGGESTION.equals(action)) {
				handleSearchSuggestion(i);
			} else if (ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
				initSearch(i.getExtras());
			}
			
			// Both the URI handling and the song-info launch are skipped for history launches. In
			// onCreate, only the URI handling tests this flag.
			if ((i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
				Uri uri = i.getData();
				if ((uri != null) && (uri.toString().length() > 0)) {
					handleIncomingUri(i, uri, i.getType());
				}
	
				if ("com.pelvazo.lyricplayer.android.intent.SONG_INFO".equals(i.getAction())) {
					launchSongInfoActivity(i);
				}
			}
		}
	}

	@Override
	protected void onGlobalMenuItemSelected(long id) {
		
		// Maps menu ids to actions: 10005 opens preferences, 10001 opens search with no extras,
		// 10002 opens feedback, 10003 shows the sleep timer dialog and 10004 resets the timer. Any
		// other id is ignored.
		switch((int)id)
		{
			case 10005: {
				Intent intent = new Intent(this, PreferenceTabsActivity.class);
				startActivity(intent);
				break;
			}
			case 10001: {
				Log.d("Pelvazo", "Search activity component name: " + getComponentName());
				initSearch(null);
				break;
			}
			case 10002:
				openFeedbackScreen();
				break;
			case 10003:
				showDialog(DIALOG_SLEEP_TIMER);
				break;
			case 10004:
				SleepTimerPreferences.resetTimer(this);
				break;
			default: break;
		}		
		
	}
	
	protected void onTabMenuItemSelected(long id)
	{
		// Id 1004 switches to the playlists section and 1005 to the downloads section. Any other
		// id is ignored.
		switch((int)id)
		{
			case 1004:
				switchMinorSection("lib_playlists");
				break;
			case 1005:
				switchMinorSection("lib_downloads");
				break;
		}
	}
	
	private void launchLanguageChooser() {
		Intent i = new Intent(this, LanguageSelectionActivity.class);
		startActivity(i);
	}

	private final static int MESSAGE_LAUNCH_LANGUAGES = 2006;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage always runs on the UI thread. It serves the delayed posts in onCreate and
	 * tryPlayByPath and the message from the login thread.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_UPDATE_YOUR_LOGIN_INFO) {
				Toast.makeText(AbsMainActivity.this, getString(R.string.login_invalid_toast), Toast.LENGTH_LONG).show();
			} 
			 else if (msg.what == MESSAGE_LAUNCH_LANGUAGES) {
				launchLanguageChooser();
			} 
		};
	};
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_SLEEP_TIMER:
				TwAnalytics.getInstance().logSimpleEvent(this, "66", "sleeptimer_screen");
				dialog = SleepTimerPreferences.createSleepTimeSelectDialog(this, id);
				break;
			// Upgrade dialog id. The result is null once onDestroy has cleared mUpgradeFactory.
			case 2763542:
				dialog = mUpgradeFactory == null? 
						null:
							mUpgradeFactory.getUpgradeDialog();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;

		}
		return dialog;
	}

	/**
	 * While unbound, a closure with the same arguments is queued and re-enters this method after
	 * connect. When bound, shuffle is set before startPlaying. A true result opens now playing; a
	 * false result shows the SD error dialog. Service exceptions are only logged.
	 */
	public synchronized void startPlayingMusic(final int artist_id,
			final int album_id, final int playlist_id, final boolean random, final String filter,
			final int start_pos, final int start_id) {
		if (mpInterface == null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					startPlayingMusic(artist_id, album_id, playlist_id, random, filter, start_pos, start_id);
				}
			};
			mRunOnConnect.add(r);
		} else {
			try {
				mpInterface.setShuffle(random);
				if (mpInterface.startPlaying(artist_id, album_id, playlist_id,
						random, filter, start_pos, start_id)) {
					showAudioPlayer("now_playing");
				} else {
					// no songs with existing file path
					MessageDialog.showOk(new ExternalDiskErrorDialog(this), getString(R.string.sd_error));
				}
			} catch (Exception er) {
				Log.e(getString(R.string.pelvazo), er.toString());
			}
		}
	}

	public void startPlayingMusic(Cursor c, int pos) {
		startPlayingMusic(c, pos, false);
	}
	
	/**
	 * Copies every id out of the cursor into an int array, using the playlist-id helper when
	 * playlist is true. A null or empty result plays nothing. The cursor is not closed here; the
	 * caller keeps ownership.
	 */
	public void startPlayingMusic(Cursor c, int pos, boolean playlist) {
		int [] songs;
		if(playlist)
			songs = SQLUtils.getAllPlaylistIds(c);
		else
			songs = SQLUtils.getAllIds(c);
		
		if (songs != null && songs.length > 0) {
			for(int i = 0; i < songs.length; i++)
				Log.d("PelvaZo", "MainActivity - startPlaying - songid:"+songs[i]);
			startPlayingMusic(songs, pos, false);
		}
	}
	
	/**
	 * Runs at once when bound and is queued otherwise. The shuffle flag is set before the ids and
	 * the start position are sent, and now playing is shown afterwards.
	 */
	public void startPlayingMusic(final int[] songs, final int pos, final boolean shuffleFlag) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					mpInterface.setShuffle(shuffleFlag);
					mpInterface.startPlayingSongIds(songs, pos);
					showAudioPlayer("now_playing");
				} catch (Exception ex) {
					Log.e(getString(R.string.pelvazo), ex.toString());
				}
			}
		};
		if (mpInterface != null)
			r.run();
		else
			mRunOnConnect.add(r);
	}
	

	
	

	/**
	 * Handles views associated with media intents.
	 * 
	 * @param type
	 *            MIME type of the data
	 */
	private void handleIncomingUri(Intent intent, final Uri uri, String type) {
		// Acts only on VIEW intents, trying the cases in order: a PLS MIME type first, then URIs
		// the provider's matcher recognises, then file URIs without a fragment, then everything
		// else.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			if ("audio/x-scpls".equals(type)) {
				try {
					// A local PLS file is opened and parsed on the calling thread. An http PLS is
					// fetched on a new thread instead, because the request is a network call.
					if ("file".equals(uri.getScheme())) {
						InputStream is = new FileInputStream(uri.getPath());
						try {
							processStreamPLS(uri, is);
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									Log.e(getString(R.string.pelvazo),
											"error closing stream", e);
								}
							}
						}

					} else if ("http".equals(uri.getScheme())) {
						// Runs off the UI thread, so processStreamPLS posts its section switch
						// through runOnUiThread, and the error toast below is posted the same way.
						new Thread(new Runnable() {
							public void run() {
								InputStream is = null;
								try {
									HttpClient client = HttpUtils
											.getThreadSafeClient();
									HttpGet get = HttpUtils.getGet(uri
											.toString());
									HttpResponse response = client
											.execute(get);
									is = response.getEntity().getContent();
									processStreamPLS(uri, is);
								} catch (Exception e) {
									Log.e(
											getString(R.string.pelvazo),
											"error parsing remote playlist", e);
									// toasts must be shown from the UI thread
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(AbsMainActivity.this,
													R.string.error_playing_stream,
													Toast.LENGTH_LONG).show();
										}
									});
								} finally {
									// The stream is closed in finally, so it is closed after both
									// a successful parse and a failure.
									if (is != null) {
										try {
											is.close();
										} catch (IOException e) {
											Log.e(
													AbsMainActivity.this
															.getString(R.string.pelvazo),
													"error closing stream", e);
										}
									}
								}
							}
						}).start();
					}
				} catch (Exception e) {
					Log.e(getString(R.string.pelvazo), "error reading playlist",
							e);
				}
			} else if (PelvaZoProvider.URI_MATCHER.match(uri) != UriMatcher.NO_MATCH) {
				
				
				handleLiveFolderUri(uri);
				

			} else if ("file".equals(uri.getScheme()) && !StringUtils.hasChars(uri.getFragment())) {
				// The attempt counter is reset for each new path before tryPlayByPath starts.
				fileReadAttempts = 0;
				tryPlayByPath(uri.getPath(), intent.getExtras());				
				
			} else {

				// Start offset taken from the extra, defaulting to 0, and passed on as seekTo.
				final int seekTo = intent.getIntExtra("com.pelvazo.lyricplayer.android.extra.skipLen", 0);
				
				final Song[] toPlay;
				
				List<Song> songs;
				// For content and file schemes, songs come from MediaStoreUtils. If none are
				// found, a file URI is logged and dropped. A content URI becomes a single Song
				// with song_type 1 and the URI string as its path. Any other scheme becomes a
				// single Song with song_type 2.
				if (intent.getData().getScheme().equals("content") || intent.getData().getScheme().equals("file")) {
					songs = MediaStoreUtils.createLocalSongsFromIntent(this, intent);
					
					if (songs == null || songs.size() == 0) {
						if (!intent.getData().getScheme().equals("content")) {
							Log.w("No songs found for URI " + uri.toString());
							return;							
						} else {
							Song s = new Song();

							s.song_type = 1;
							s.path = uri.toString();
							
							songs = new ArrayList<Song>(1);
							songs.add(s);
						}
						
					}
				} else { // remote stream
					Song s = new Song();
					
					s.song_type = 2;
					s.path = uri.toString();
					
					songs = new ArrayList<Song>(1);
					songs.add(s);
				}
				
				toPlay = new Song[songs.size()];
				songs.toArray(toPlay);
				
				// Posted through runOnUiThread. When already on the UI thread this runs
				// immediately.
				this.runOnUiThread(new Runnable() {
					public void run() { startPlayingMusic(toPlay, 0, seekTo); }
				});
			}
		}
	}
	
	private final static int FILE_TIMEOUT = 3;
	private int fileReadAttempts = 0;
	/**
	 * Plays the file when it is readable. Otherwise it re-posts itself after 400 ms with the same
	 * path and extras, while the attempt counter is below FILE_TIMEOUT.
	 */
	private void tryPlayByPath(final String path, final Bundle extras) {
		File f = new File(path);
		if (f != null && f.canRead()) {
			playSongByPath(path, extras);				
		} else if (fileReadAttempts++ < FILE_TIMEOUT) {
			Log.v("PelvaZo", "Could not read file " + path + ".  Failed attmepts: " + fileReadAttempts);
			handler.postDelayed(new Runnable() {
				public void run() {
					tryPlayByPath(path, extras);
				}
			}, 400);
		}
	}
	
	/**
	 * Fills artist, album and title from the file's own tags, taking the first entry of each tag
	 * list. Empty or missing lists leave the field unchanged. Any read error is logged and leaves
	 * the song as it was.
	 */
	public void readTags(Song song) {
		if (song != null && StringUtils.hasChars(song.path)) {
			try {
				AudioFile file = AudioFileIO.read(new File(song.path));
				Tag metaData = file.getTag();
				
				List<?> albumList = metaData.getAlbum();
				List<?> artistList = metaData.getArtist();
				List<?> titleList = metaData.getTitle();
				
				if (artistList != null && !artistList.isEmpty()) {
					song.artist = artistList.get(0).toString();
				}
				
				if (albumList != null && !albumList.isEmpty()) {
					song.album = albumList.get(0).toString();
				}
				
				if (titleList != null && !titleList.isEmpty()) {
					song.title = titleList.get(0).toString();
				}
				
			} catch (Exception e) {
				Log.e("PelvaZo", "AbsMainActivity.readTags: Can't read file " + song.path);
			}
		}
	}
	
	/**
	 * Builds a one-song play request for a file path. Extras, when present, set the external id,
	 * start offset, art URL, title, artist and the lyrics switch. A matching library row then
	 * overrides the id, artist, album and title.
	 */
	private void playSongByPath(final String path, Bundle extras) {
		final Song song = new Song();
		song.song_type = 1;
		
		if (extras != null) {
			song.song_state_requested = true;
			song.extern_song_id = extras.getString("com.pelvazo.lyricplayer.EXTERN_ID");
			song.start_offset = extras.getInt("com.pelvazo.lyricplayer.SONG_OFFSET", 0);
		
			song.album_art_url = extras.getString("com.pelvazo.lyricplayer.ALBUM_ART_PATH");
			song.title = extras.getString("com.pelvazo.lyricplayer.SONG_TITLE");
			song.artist = extras.getString("com.pelvazo.lyricplayer.ARTIST");
			song.lyricsDisabled = extras.getBoolean("com.pelvazo.lyricplayer.DISABLE_LYRICS", false);
		}

		
		
		// Looks up the path in the system library. The branch below depends on whether a row
		// exists.
		Cursor c = MediaCursorFetcher.getSongByFilePath(this, path);

		try {
			if (c != null && c.moveToFirst()) {
				Log.d("PelvaZo", "AbsMainActivity.playByPath: Found song metadata in library");
				
				song.song_id = c.getInt(c.getColumnIndex(BaseColumns._ID));
				song.artist = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
				song.album = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
				song.title = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
				
				song.path = path;
			
				this.runOnUiThread(new Runnable() {
					public void run() { startPlayingMusic(new Song[] { song }, 0); }
				});
				
			} else {
				Log.d("PelvaZo", "AbsMainActivity.playByPath: No metadata in system library.  Attempting to get own");				
	
				// Hands the file to the media scanner, which is shut down from the scan callback.
				// For this play, the tags are read directly from the file by readTags.
				MediaScanner.init(this);
				
				MediaScanner.postMediaScan(path, new Runnable() {
					public void run() {
						MediaScanner.shutdown();
					}
				});
	
				// No Cursor Information. Attempt to read tags
				song.path = path;
	
				readTags(song);
				
				this.runOnUiThread(new Runnable() {
					public void run() { startPlayingMusic(new Song[] { song }, 0); }	
				});
				
			}
		} finally {
			// The cursor is closed on both branches and when an exception is thrown.
			if (c != null) { c.close(); }
		}	
	}
	
	/**
	 * Plays the item a live-folder URI points at. The id comes from the last path segment, and the
	 * matcher code selects the kind of item.
	 */
	private void handleLiveFolderUri(Uri uri) {
		Log.d("PelvaZo", "Handling live folder URI: " + uri.toString());
		int match = PelvaZoProvider.URI_MATCHER.match(uri);
		int id;
		try {
			// A last segment that is not an integer leaves the URI ignored without any message.
			id = Integer.parseInt(uri.getLastPathSegment());
		} catch (Exception e) {
			return;
		}
		// The id fills a different argument per match code. In the player call, 9 puts it in
		// artist_id and 10 in album_id. Code 11 puts it in start_id with start_pos -1, and 14 puts
		// it in both playlist_id and start_id. Codes 12 and 13 look up a ShoutCast station, and 15
		// and 16 play videos.
		switch(match) {
		case 9 :
			startPlayingMusic(id, 0, 0, false, null, 0, 0);
			break;
		case 10 :
			startPlayingMusic(0, id, 0, false, null, 0, 0);
			break;
		case 11 :
			startPlayingMusic(0, 0, 0, false, null, -1, id);
			break;
		case 12 :
		case 13 :
			ShoutCastStation station = ShoutCastData.getStationById(this, id);
			startPlayingShoutCast(station);
			break;
		case 14 :
			startPlayingMusic(0, 0, id, false, null, -1, id);
			break;
		case 15 :
			// The database is closed in finally even when the query throws. The cursor is closed
			// once the array has been built.
			SQLiteDatabase db = VideoLibraryDB.getDB(this, true);
			Video[] videos;
			try {
				Cursor c = VideoLibraryDB.getAllVideos(db);
				
				videos = VideoLibraryDB.getVideoArrayFrom(c);
				c.close();
			} finally {
				db.close();
			}

			if (videos != null) {
				// The position is the index of the video whose mylibrary_id equals id, and it
				// stays 0 when none matches. For example, ids [4, 7, 9] with id 7 give position 1.
				int pos = 0;
				for (int i = 0; i < videos.length; i++) {
					if (videos[i].mylibrary_id == id) {
						pos = i;
						break;
					}
				}
				startPlayingVideo(videos, pos);
			}
			break;
		case 16 :
			// Fetches all local videos with an empty filter, then finds the start position the
			// same way as the library case above.
			Cursor c = MediaCursorFetcher.getLocalVideos(this, "", false);
			
			videos = MediaCursorFetcher.fetchLocalVideos(c, false);
		
			c.close();
			
			int pos = 0;
			for (int i = 0; i < videos.length; i++) {
				if (videos[i].mylibrary_id == id) {
					pos = i;
					break;
				}
			}
			startPlayingVideo(videos, pos);
			break;
		}
	}
	
	/**
	 * Parses a PLS stream and opens the matching section on the UI thread, because the http path
	 * calls this from a background thread.
	 */
	private void processStreamPLS(final Uri uri, InputStream is) {
		ParserPLS parser = new ParserPLS();
		final Song [] songs = parser.parse(is);
		
		// An empty playlist opens nothing.
		if (songs.length == 0) return;
		
		// The type of the first entry decides the branch for the whole list. The station's tune
		// URL is the bare path for a file URI and the full URI string otherwise.
		if (Song.isShoutCast(songs[0].song_type)) {
			final ShoutCastStation station = new ShoutCastStation();
			if ("file".equals(uri.getScheme())) {
				station.tune_url = uri.getPath();
			} else {
				station.tune_url = uri.toString();
			}
			
			runOnUiThread(new Runnable() {
				public void run() {
					Bundle b = new Bundle();
					b.putParcelable("shoutcast_station",
							station);
					switchMinorSection("radio_sc_main", b, false);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Bundle b = new Bundle();
					b.putParcelableArray("songs", songs);
					switchMinorSection("lib_main", b, false);
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Skipped under force finish, because onCreate returned before the upgrade factory was
		// created.
		if (!isForceFinish()) {
			if (mpDownloaderInterface != null)
				unbindService(mDownloaderConnection);
			
			if (mUpgradeFactory != null) {
				mUpgradeFactory.destroy();
				mUpgradeFactory = null;
			}
		}
	}
	
	/**
	 * Starts at the beginning of the track, with seekTo 0.
	 */
	public void startPlayingMusic(final Song [] songs, final int position) {
		startPlayingMusic(songs, position, 0);
	}
	
	/**
	 * Starts playing the given songs from position, seeking to seekTo.
	 * 
	 * @param songs
	 */
	public void startPlayingMusic(final Song [] songs, final int position, final int seekTo) {
		// While unbound, the same call is queued and re-enters this method after connect.
		if (mpInterface == null) {
			Runnable r = new Runnable() {
				public void run() {
					startPlayingMusic(songs, position, seekTo);
				}
			};
			mRunOnConnect.add(r);
		} else {
			try {
				if (mpInterface == null) {
					Log.d("mpInterface is null");
				}
				if (songs == null) {
					Log.d("Song is null");
				}
				mpInterface.setShuffle(false);
				mpInterface.startPlayingSongsAtTimeIndex(songs, position, seekTo);
				// Shuffle is switched off for an explicit song list. The type of songs[position]
				// selects the now-playing screen or the ShoutCast player.
				showAudioPlayer(Song.isLocal(songs[position].song_type) ? "now_playing" : "radio_sc_player");
			} catch (Exception er) {
				Log.e(getString(R.string.pelvazo), er.toString());
			}
		}
	}
	
	
	/**
	 * Sends a PAUSE_IF_PLAYING start command to the player service, which does not need the
	 * binding, then opens the video player with the playlist id and position.
	 */
	public void startPlayingVideo(int playlist_id, int pos) {
		pauseMPD();

		
		Bundle b = new Bundle();
		b.putInt("pls_id", playlist_id);
		b.putInt("pls_pos", pos);
		switchMinorSection("video_player", b, false);
	}

	/**
	 * The pause is always sent, but the section switch happens only for a non-null array.
	 * seekEnabled is added only when true.
	 */
	public void startPlayingVideo(Video [] videos, int pos, boolean seekEnabled) {
		pauseMPD();

		if (videos != null) {
			Bundle b = new Bundle();
			b.putParcelableArray("video_array", videos);
			b.putInt("pls_pos", pos);
			if (seekEnabled)
				b.putBoolean("seekEnabled", true);
			switchMinorSection("video_player", b, false);
		}
	}
	
	public void startPlayingVideo(Video [] videos, int pos) {
		startPlayingVideo(videos, pos, false);
	}

	private void pauseMPD() {
		Intent pauseMPD = new Intent(this, PelvaZoMPD.class);
		pauseMPD.setAction("pelvazo.intent.action.PAUSE_IF_PLAYING");
		startService(pauseMPD);
	}
	
	/**
	 * While unbound, the call is queued. When bound, the station is started and then the subclass
	 * shows its player.
	 */
	public void startPlayingShoutCast(final ShoutCastStation station) {
		Log.v("PelvaZo", "Attempting to play ShoutCast station: " + station);
		if (mpInterface == null) {
			Runnable r = new Runnable() {
				public void run() {
					startPlayingShoutCast(station);
				}
			};
			mRunOnConnect.add(r);
		} else {
			try {
				mpInterface.startPlayingShoutCast(station);
				
				showShoutcastPlayer(station);
			} catch (Exception er) {
				Log.e(getString(R.string.pelvazo), er.toString());
			}
		}
	}
	
	/**
	 * Handles a headset long press: starts shuffled playback once the
	 * player service is bound.
	 */
	private void handleLongPress() {
		
		// When bound, shuffled playback of the whole library starts (all ids 0, random true), but
		// only if the service reports a status. When unbound, this method is queued to retry after
		// connect.
		if (isBinded) {
			try {
				MPDStatus status = mpInterface.getMPDStatus();
				if (status != null)
					startPlayingMusic(0, 0, 0, true, null, 0, 0);
			} catch (Exception er) {
				Log.e("PelvaZo", "Exception", er);
			}
			
		} else {
	    	Runnable r = new Runnable() {
        		public void run() {
        			handleLongPress();
        		}
        	};
			mRunOnConnect.add(r);
		}
	}

	/**
	 * Targets the class from getMainActivityClass with INTENT_NOW_PLAYING, which onNewIntent
	 * routes to the now-playing launch.
	 */
	public static Intent getNowPlayingIntent(Context ctx) {
		Intent i = new Intent(ctx, AbsMainActivity.getMainActivityClass());
		i.setAction(INTENT_NOW_PLAYING);
		return i;
	}

	abstract protected int getMenuLayout();
	
	public IPelvaZoMPD getPlayerBinding() {
		return mpInterface;
	}

	/**
	 * Targets MainActivity directly, not the class from getMainActivityClass.
	 */
	public static Intent getMainScreenIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	/**
	 * The now-playing header is routed through playSongsIfNeeded, so an empty queue starts
	 * shuffled library playback instead of opening an empty player.
	 */
	@Override
	protected void onTabHeaderClicked(View v) {
		switch(v.getId()) {
		case R.id.btn_now_playing:
			playSongsIfNeeded();
			break;
		default:
			super.onTabHeaderClicked(v);
			break;
		
		}
	}
	
	/**
	 * Reads the id from the last path segment and the type from the one before it. For example,
	 * ".../artist/42" opens lib_albums with artist_id 42, and ".../album/42" opens lib_songs with
	 * album_id 42.
	 */
	private void handleSearchSuggestion(Intent startIntent) {
		Uri data = startIntent.getData();
		List<String> segs = data.getPathSegments();
		int id = Integer.valueOf(segs.get(segs.size() - 1));
		String type = segs.get(segs.size() - 2);

		Bundle b = null;
		String tag = null;

		if ("album".equals(type)) {
			b = new Bundle();
			b.putInt("album_id", id);
			tag = "lib_songs";
		} else if ("artist".equals(type)) {
			b = new Bundle();
			b.putInt("artist_id", id);
			tag = "lib_albums";
		} else if ("song".equals(type)) {
			Song s;
			try {
				s = new Song(this, id);
				startPlayingMusic(new Song[] { s }, 0);
			} catch (Song.SongNotFoundException e) {
			}				
		}
		if (tag != null)
			switchMinorSection(tag, b, false);
	}
	
	/**
	 * Keeps the application context rather than the activity. It is static, so it holds no
	 * reference to the enclosing activity.
	 */
	private static class LocationListenerImpl implements LocationListener {
		private final Context mApplicationContext;
		
		public LocationListenerImpl(Context context) {
			mApplicationContext = context.getApplicationContext();
		}
		
		@Override
		public void onLocationChanged(final Location location) {
			// The location report goes through saveLocationChange, with the user and the API key
			// and secret, on a UserTask's background thread instead of the caller's thread.
			new UserTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) throws Exception {
					// report location changed to server
		        	PreferenceTools.saveLocationChange(mApplicationContext, location, 
		        			User.getInstance(mApplicationContext),
		        			AbsAppConfigSettings.getInstance().getApiKey(),
		        			AbsAppConfigSettings.getInstance().getApiSecret());
		        	return null;
				}
			}.execute();
        }
				
		@Override
		public void onProviderDisabled(String provider) {
			Log.d("PelvaZo", "onProviderDisabled()");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("PelvaZo", "onProviderEnabled()");
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	/**
	 * True when the free bytes on the data storage are at least minSize. An exact match counts as
	 * enough.
	 */
	private boolean checkAvailableSpaceForDataDirectory(long minSize) {
		FileSystemHelper fsh = new FileSystemHelper();
		long freeSpaceinBytes = fsh.getFreeSpaceInBytes(FileSystemHelper.STORAGE_DATA);
		Log.d("s", "free space on /data = " + freeSpaceinBytes);

		return freeSpaceinBytes >= minSize;
	}
	
	public static Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context, getMainActivityClass());
		intent.setAction(Intent.ACTION_SEARCH);
		return intent;
	}
	
	public abstract void showShoutcastPlayer(final ShoutCastStation station);
	
	/**
	 * With a non-empty tag, switches to it. With an empty tag, derives one from the service
	 * status: for a local source, statuses 2, 1, 0, 6 or 3 give "now_playing"; otherwise statuses
	 * 2, 0, 3 or 6 give "radio_sc_player". A tag that is still empty opens the main screen. A
	 * failed or null status returns without switching.
	 */
	public void showAudioPlayer(String playerTag) {
		Log.d("AbsMainActivity: showAudioPlayer: " + playerTag);
		
		if (TextUtils.isEmpty(playerTag)) {
			MPDStatus status;
			try {
				status = mpInterface.getMPDStatus();
				
				Log.d("AbsMainActivity: showAudioPlayer(), MPDStatus: " + status);
			} catch (Exception er) {
				Log.e("Can not read service status", er);
				return;
			}

			if (status == null) {
				Log.d("AbsMainActivity: showAudioPlayer(), MPDStatus is null. return");
				return;
			}

			if (status.isLocal()) {
				Log.d("AbsMainActivity: showAudioPlayer(), MPDStatus is local.");
				if (status.status == MPDStatus.STATUS.STOPPED
						|| status.status == MPDStatus.STATUS.PAUSED
						|| status.status == MPDStatus.STATUS.PLAYING
						|| status.status == MPDStatus.STATUS.BUFFERING
						|| status.status == MPDStatus.STATUS.PLAYLIST_FINISHED) {

					playerTag = "now_playing";
				}
			} else {
				Log.d("AbsMainActivity: showAudioPlayer(), MPDStatus is NOT local.");
				if (status.status == MPDStatus.STATUS.STOPPED
						|| status.status == MPDStatus.STATUS.PLAYING
						|| status.status == MPDStatus.STATUS.PLAYLIST_FINISHED
						|| status.status == MPDStatus.STATUS.BUFFERING) {
					
					playerTag = "radio_sc_player";
				}
			}
		}
		
		
		if (!TextUtils.isEmpty(playerTag)) {
			// No switch is made when the chosen tag is already the current section.
			if (!playerTag.equals(getCurrentTag())) {
				Log.d(
						"AbsMainActivity: showAudioPlayer(), switchMinorSection. Tag is "
								+ playerTag);
				switchMinorSection(playerTag);
			}
		} else {
			startActivity(getMainScreenIntent(this));
		}
	}
	
	/**
	 * True unless the bound service reports a status with a non-null path. It is also true when
	 * unbound or when the status call fails.
	 */
	private boolean isPlaylistEmpty() {
		boolean retVal = true;
		if (mpInterface != null) {
			try {
				MPDStatus status = mpInterface.getMPDStatus();
				if ((status != null) && (status.path != null)) {
					retVal = false;
				}
			} catch (Exception er) {
				Log.e(getString(R.string.pelvazo), "Can not read service status", er);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Does nothing while unbound. When the queue has content, the current player is shown. When it
	 * is empty, shuffle is enabled, playback is set to start paused, and every library song is
	 * queued from position 0.
	 */
	private void playSongsIfNeeded() {
		if (mpInterface == null)
			return;
		
		boolean isEmpty = isPlaylistEmpty();
		
		if (isEmpty) {
			try {
				mpInterface.setShuffle(true);
			} catch (RemoteException e) {
				Log.e(getString(R.string.pelvazo), "Can not play all the songs", e);
				return;
			}
			
			Cursor c = MediaCursorFetcher.getSongs(this, 0, 0, 0, null);

			if (c != null) {
				try {
					mpInterface.pausePlaybackInitially();
				} catch (RemoteException e) {
					Log.e(getString(R.string.pelvazo), "Can not pause playback", e);
				}
				
				startPlayingMusic(c, 0);
				// The ids were copied into an array before playback was requested, so closing the
				// cursor here does not affect the queue.
				c.close();
			} else {
				// With no songs cursor, the toast depends on whether external storage is mounted,
				// read-write or read-only. Then the main screen is opened.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
						|| Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
					Toast.makeText(this,
							R.string.no_music_to_paly, Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(this, 
							R.string.no_music_to_paly_card_error, Toast.LENGTH_LONG).show();
				startActivity(getMainScreenIntent(this));
			}
		} else {
			showAudioPlayer(null);
		}
	}

	// startPlayingLastFM: as startPlayingShoutCast, a Last.fm station by its URL;
	// queued until the player service is bound, then the now-playing screen opens
	public void startPlayingLastFM(final String url) {
		if (mpInterface == null) {
			mRunOnConnect.add(new Runnable() {
				public void run() {
					startPlayingLastFM(url);
				}
			});
		} else {
			try {
				mpInterface.startPlayingLastFM(url);
				showAudioPlayer(TabConfiguration.Tag.NOW_PLAYING);
			} catch (Exception er) {
				Log.e(getString(R.string.pelvazo), er.toString());
			}
		}
	}
}
