/*
 * Lets the user sync lyrics to a song. It binds to the playback service, loads the song passed in
 * the intent into a SyncLyricView, and acts as that view's media controller, so the view can read
 * the position, ask whether the song is playing and start playback. Once the view reports its
 * lyric status, prepareSong queues the song, seeks to zero and leaves it paused; if the service is
 * not bound yet, that work waits until onServiceConnected. Status callbacks from the service come
 * in on a binder thread and are posted to the UI thread, where a switch to a different song ends
 * the activity.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.ISongLyrics;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.AbsLyricView;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.service.IStatusChangedListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.views.SyncLyricView;

public class LyricSyncActivity extends Activity implements SyncLyricView.MediaController {
	
	public static final String KEY_SONG = "song";
	
	private SyncLyricView mLyricView;
	
	private Button mBtnPause;
	private Song mSong;
	
	private IPelvaZoMPD mInterface;
	
	/**
	 * Set when prepareSong runs before the service is bound, so that onServiceConnected can repeat
	 * the preparation once mInterface exists.
	 */
	private boolean mPrepareOnConnected = false;
	
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {
			
			mInterface = IPelvaZoMPD.Stub.asInterface(service);
			
			// The lyric view may report its status before binding finishes, so the deferred
			// preparation runs here.
			if (mPrepareOnConnected) {
				prepareSong();
			}
			
			try {
				mInterface.addStatusChangedListener(mStatusChangedBinder);
			} catch (RemoteException e) {
				Log.e(LyricSyncActivity.this.getString(R.string.app_name), e.toString());
			}
			
		}

		public void onServiceDisconnected(ComponentName name) {
			mInterface = null;
		}

	};
	
    private final IStatusChangedListener.Stub mStatusChangedBinder = new IStatusChangedListener.Stub() {
        // Runs on a binder thread, so the song check is posted through runOnUiThread before it
        // touches activity state.
        public void onStatusChanged(final MPDStatus status) throws DeadObjectException {

            Runnable task = new Runnable() {
                public void run() {
                    LyricSyncActivity.this.onStatusChanged(status);
                }
            };

            runOnUiThread(task);
        }

        public boolean isShowingLyrics() throws RemoteException {
        	// Always true, which tells the service that this listener shows lyrics.
        	return true;
        }
        
    };
    
    private final AbsLyricView.LyricStatusListener mLyricStatusListener = new AbsLyricView.LyricStatusListener() {
		
		public void lyricStatusChanged(int status) {
			// status 6: no lyric available for this song
			if (status == ISongLyrics.STATUS_NO_LYRICS_YET) {
				Toast.makeText(LyricSyncActivity.this, R.string.sync_missing_lyrics, Toast.LENGTH_LONG).show();
				finish();
			} else {
				// Any other status prepares the song, so prepareSong may run more than once, and
				// each run seeks back to zero.
				prepareSong();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Locks the screen to the orientation in use at creation, so rotating the device does not
        // recreate the activity in the middle of a sync.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		setContentView(R.layout.lyric_sync_activity);
		
		mLyricView = (SyncLyricView) findViewById(R.id.lyric_view);
		mLyricView.registerLyricStatusListener(mLyricStatusListener);
		
		mSong = (Song) getIntent().getExtras().getParcelable(KEY_SONG);
		// Every later step reads mSong, so a missing song extra fails at once.
		if (mSong == null)
			throw new IllegalArgumentException("Must supply song");
		
		mLyricView.setSong(mSong, LanguageServer.getInstance(this).getDefaultLanguage().languageCode, false);
		mLyricView.setMediaController(this);
		
		mBtnPause = (Button) findViewById(R.id.button_pause);
		mBtnPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mInterface != null) {
					try {
						mInterface.togglePause();
					} catch (RemoteException e) {
						/* ignored */
					}
					
					// Reads the state after the toggle: a playing song gets the pause label, and a
					// stopped song gets the continue label.
					if (isPlaying()) {
						mBtnPause.setText(R.string.pause);
					} else {
						mBtnPause.setText(R.string._continue);
					}
				}
			}
		});
		
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCancelDialog();
			}
		});
		
		// initialize UI elements:
		setArtistAndTitleUi(mSong);
		
		// make the volume control adjust music streams
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The service is started as well as bound, so it keeps running after the unbind in
		// onDestroy.
		startService(new Intent(this, PelvaZoMPD.class));
		bindService(new Intent(this, PelvaZoMPD.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}
	
	private void showCancelDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.discard)
		.setMessage(R.string.discard_sync_msg)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.cancel, null).show();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key));
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.getInstance().onEndSession(this);
    	// Halts the lyric view before the activity finishes, so the sync does not go on in the
    	// background.
    	mLyricView.stop();
    	
    	/* We don't handle activity bringing back, so finish this activity */
    	finish();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// clean up the service connection:
		if (mInterface != null) {
			try {
				mInterface.removeStatusChangedListener(mStatusChangedBinder);
			} catch (RemoteException e) {
				Log.e(getString(R.string.app_name), e.toString());
			}
		}
		// The bind from onCreate is released even if the connection never completed or dropped.
		unbindService(mConnection);
	}
	
	private void onStatusChanged(MPDStatus status) {
		/* If another song than the one being synced is now current, 
		 * then simply finish */
		if (!mSong.equals(status.getSong())) {
			finish();
		}
	}
	
	///////////////////////////////////////////////////
	//     Implement MediaController Interfaces      //
	///////////////////////////////////////////////////

	public long getPosition() {
		long pos = 0;
		try {
			// Returns 0 when the service is unbound or the remote call fails.
			pos = mInterface != null? mInterface.getCurrentPosition() : 0;
		} catch (RemoteException e) {}
		return pos;
	}

	public boolean isPlaying() {
		boolean playing = false;
		try {
			// Treats status code 0 as playing; an unbound service or a remote failure reports not
			// playing.
			playing = mInterface != null? 
					mInterface.getMPDStatus().status == MPDStatus.STATUS.PLAYING : false;
		} catch (RemoteException e) {}
		return playing;
	}
	
	///////////////////////////////////////////////////
	//     Implement MediaController Interfaces      //
	///////////////////////////////////////////////////

	public void startPlaying() {
		// Enables pause only now, because prepareSong leaves the song paused until the view asks
		// for playback.
		mBtnPause.setEnabled(true);
		
		try {
			// Toggles only when the status is not 0, so a song that is already playing is not
			// paused by this call.
			if (mInterface != null && mInterface.getMPDStatus().status != MPDStatus.STATUS.PLAYING) {
				mInterface.togglePause();
			}
		} catch (RemoteException e) {}
	}
	
	public void onSyncFinished() {
		// RESULT_FIRST_USER marks a completed sync; cancelling or any other finish leaves the
		// default result, RESULT_CANCELED.
		setResult(RESULT_FIRST_USER);
		finish();
	}
	
	///////////////////////////////////////////////////
	//     					UI                       //
	///////////////////////////////////////////////////

	private void prepareSong() {
		if (mInterface == null) {
			mPrepareOnConnected = true;
		} else try {
			MPDStatus status = mInterface.getMPDStatus();
			// Starts the song as a one-item list at index 0, but only when the service is not
			// already on this song.
			if (!mSong.equals(status.getSong())) {
				mInterface.startPlayingSongs(new Song[] { mSong }, 0);
			}
			
			// initialize scrubber position
			mInterface.seek(0);
			
			// Reads the status again because starting and seeking can change it; if the song is
			// now playing (status 0), it is paused so that playback begins only through
			// startPlaying.
			status = mInterface.getMPDStatus();
			if (status.status == MPDStatus.STATUS.PLAYING) {
				// the song shouldn't actually play yet, so pause it
				mInterface.togglePause();
			}
		} catch (RemoteException e) {
			Log.e(LyricSyncActivity.this.getString(R.string.app_name), e.toString());
		}
	}
	
	private void setArtistAndTitleUi(Song song) {
		TextView artist = (TextView) findViewById(R.id.artist);
		TextView title = (TextView) findViewById(R.id.title);
		
		artist.setText(song.artist);
		title.setText(song.title);
	}
	
}
