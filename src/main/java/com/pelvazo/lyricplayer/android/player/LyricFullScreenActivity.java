/*
 * Shows full-screen lyrics driven by the PelvaZoMPD background service. MPDTracker, the
 * activity's PlaybackController, starts and binds the service, and the two static helpers reach it
 * only through weak references. ServiceConnectionImpl stores the binder and registers
 * StatusChangedListenerImpl, which forwards every status the service reports as a message to the
 * tracker's Handler. That Handler calls onMPDStatusChanged, which keeps the latest MPDStatus,
 * reloads lyrics on song changes, refreshes controls and drives a one-second progress loop.
 * destroy undoes registration and binding and drains pending messages.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.SwitchMinorConfig;
import com.pelvazo.lyricplayer.android.service.IStatusChangedListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

import java.lang.ref.WeakReference;

public class LyricFullScreenActivity extends AbsLyricFullScreenActivity {
	@Override
	protected void initUi() {
		super.initUi();
		// Clears the lyric view's background after the base setup has built it.
		getLyricView().setBackgroundDrawable(null);
	}
	
	@Override
	protected Song getSong() {
		// The song set on the base activity wins; the service's current song is used only when
		// none is set and the tracker holds both a binder and a status.
		Song song = super.getSong();
		if (song != null) {
			return song;
		} else {
			return getPlaybackController().isInitialized() ? ((MPDTracker) getPlaybackController()).getCurrentSong() : null;
		}
	}
	
	@Override
	protected PlaybackController createPlaybackController() {
		return new MPDTracker();
	}

	@Override
	public String getFragmentTitle(boolean singleFragment) {
		return getString(R.string.sync_lyrics);
	}

	// the tracker binds to the player service when the screen starts, as
	// LyricFullScreenVideoActivity starts its video player there
	@Override
	protected void init(Bundle state) {
		super.init(state);
		((MPDTracker) getPlaybackController()).initialize();
	}

	/** The mode that launch writes into the screen's bundle. */
	private int getMode() {
		return getArguments().getInt("mode");
	}
	
	private class MPDTracker implements PlaybackController {
	    /**
	     * Message codes for mHandler: a status to apply, or one tick of the progress loop.
	     */
	    private static final int MSG_TYPE_MDS_STATUS = 0;
	    private static final int MSG_TYPE_UPDATE_PROGRESS = 1;
	    
	    /**
	     * Progress tick interval in milliseconds.
	     */
	    private static final int UPDATE_PROGRESS_PERIOD = 1000;
	    
	    private IPelvaZoMPD mInterface = null;
	    /**
	     * Latest status from the service; null until the first one arrives, which keeps
	     * isInitialized false.
	     */
	    private MPDStatus mMPDStatus = null;
	
	    private ServiceConnection mConnection = null;

	    private IStatusChangedListener mListener = null;

	    /**
	     * Set once bindService has been called, so destroy unbinds only a connection this tracker
	     * made.
	     */
	    private boolean mServiceStarted = false;

	    private final Handler mHandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TYPE_MDS_STATUS:
					onMPDStatusChanged((MPDStatus) msg.obj);
					break;
					
				case MSG_TYPE_UPDATE_PROGRESS:
	                updateProgress();
	                // The tick reposts itself, so progress keeps updating every second until the
	                // message type is removed in onMPDStatusChanged or destroy.
	                mHandler.sendEmptyMessageDelayed(MSG_TYPE_UPDATE_PROGRESS, UPDATE_PROGRESS_PERIOD);
					break;
					
				default:
	                break;
				}
			}
	    };

		public MPDTracker() {
	
			// Both helpers get this tracker through a weak reference, so the service-side objects
			// never keep it reachable.
			mConnection = new ServiceConnectionImpl(this);
			mListener = new StatusChangedListenerImpl(this);	
		}
		
		public void initialize() {
			if (mInterface == null) {
				// Starting the service before binding keeps it running after unbindService;
				// nothing is started or bound while a binder is already held.
				Intent intent = new Intent(getApplicationContext(), PelvaZoMPD.class);
				getApplicationContext().startService(intent);
				
				getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				mServiceStarted = true;
			}
		}
	
		@Override
		public void destroy() {
			// Clearing the status first makes isInitialized false at once, before the binder is
			// dropped.
			mMPDStatus = null;
			
			if (mInterface != null) {
				try {
					mInterface.removeStatusChangedListener(mListener);
				} catch (Exception e) {
					Log.e("Failed to remove MPD listener", e);
				}
	            mInterface = null;
			}
	        
	        if (mServiceStarted) {
	            mServiceStarted = false;
	            try {
					getApplicationContext().unbindService(mConnection);
				} catch (Exception e) {
					Log.e("Failed to unbind MPD service", e);
				}
	        }
	
	        // Drains queued messages so a status posted before teardown cannot re-run
	        // onMPDStatusChanged or restart the progress loop.
	        mHandler.removeMessages(MSG_TYPE_MDS_STATUS);
	        mHandler.removeMessages(MSG_TYPE_UPDATE_PROGRESS);
	        
	        // While the activity stays open, the view stops tracking position unless playback is
	        // emulated, and controls are redrawn for the stopped tracker.
	        if (!getActivity().isFinishing()) {
		        if (!emulatePlaybackActive()) {		        
			        getLyricView().setPositionTrackerEnabled(false, false);
		        }

		        updateControls();
	        }
		}
		
		@Override
		public int getDuration() {
	        // Returns -1 when unbound or when the remote call throws; getPosition follows the same
	        // rule.
	        if (mInterface != null) {
	            try {
	                return mInterface.getDuration();
	            } catch (Exception e) {
	            }
	        }
	        return -1;
		}
	
		@Override
		public int getPosition() {
	        if (mInterface != null) {
	            try {
	                return mInterface.getCurrentPosition();
	            } catch (Exception e) {
	            }
	        }
	        return -1;
		}
		
		@Override
		public boolean isInActiveState() {
			return isInitialized() ? mMPDStatus.isStatusActive() : false;
		}
		
		@Override
		public boolean isInPlayingState() {
			// Status code 0 is what this tracker counts as playing; the progress loop and the
			// position tracker use the same test.
			return isInitialized() ? mMPDStatus.status == MPDStatus.STATUS.PLAYING : false;
		}
		
		@Override
		public boolean isInitialized() {
			return mInterface != null && mMPDStatus != null; 
		}
	
		@Override
		public void play() {
	        if (mInterface != null) {
	            try {
	                // Pausing and seeking to 0 before toggling restarts the current track from its
	                // beginning rather than resuming it.
	                mInterface.pauseIfPlaying();
	                mInterface.seek(0);
	                mInterface.togglePause();
	            } catch (Exception e) {
	                Log.e("Failed to play song", e);
	            }
	        }
		}
	
		@Override
		public void playNext() {
	        if (mInterface != null) {
	            try {
	                mInterface.skipForward();
	            } catch (Exception e) {
	                Log.e("Failed to play next song", e);
	            }
	        }
		}
	
		@Override
		public void playPrev() {
	        if (mInterface != null) {
	            try {
	                mInterface.skipBack();
	            } catch (Exception e) {
	                Log.e("Failed to play prev song", e);
	            }
	        }
		}
	
		@Override
		public void seek(int position) {
			if (mInterface != null) {
	            try {
	                mInterface.seek(position);
	            } catch (Exception e) {
	                Log.e("Failed to seek song", e);
	            }
	        }
		}
	
		@Override
		public void stop() {
	        // Stop goes through an intent with the STOP action instead of the binder, so it
	        // reaches the service even when this tracker is not bound.
	        Intent intent = new Intent(getApplicationContext(), PelvaZoMPD.class);
	        intent.setAction("pelvazo.intent.action.STOP");
	        getApplicationContext().startService(intent);
		}
	
		@Override
		public void togglePlayPause() {
	        if (mInterface != null) {
	            try {
	                mInterface.togglePause();
	            } catch (Exception e) {
	                Log.e("Failed to play/pause song", e);
	            }
	        }	
		}

		@Override
		public void onMpdStatusChanged(MPDStatus status) {
			onMPDStatusChanged(status);
		}

		public Song getCurrentSong() {
			return mMPDStatus != null ? mMPDStatus.getSong() : null;
		}
		
		private void onMPDStatusChanged(MPDStatus status) {	
			// Outside mode 1, a status for a different song than the one this screen was opened
			// with ends tracking instead of following the service.
			Song song = LyricFullScreenActivity.super.getSong();
			if (getMode() != 1 && song != null && !song.equals(status.getSong())) {
				destroy();
			} else {
				MPDStatus oldStatus = mMPDStatus;
				mMPDStatus = status;
	    		
				Song mpdSong = mMPDStatus.getSong();
	    		// Lyrics reload on the first status and whenever the song changes; in mode 1 they
	    		// are never reloaded here.
	    		if (getMode() != 1 && (oldStatus == null || !oldStatus.getSong().equals(mpdSong))) {
	    			reloadLyric(mpdSong);
	    		}
	    		
	    		// Controls are redrawn only when the status code changes, not on every report.
	    		if (oldStatus == null || oldStatus.status != mMPDStatus.status) {
	        		updateControls();
	    		}
	
	            if (!emulatePlaybackActive()) {
            		if (mMPDStatus.isStatusActive()) {
        		        getLyricView().setPositionTrackerEnabled(true, mMPDStatus.status == MPDStatus.STATUS.PLAYING);
            		} else {
        		        getLyricView().setPositionTrackerEnabled(false, false);
            		}
	            }
	
	            // Each status with code 0 posts a tick at once; any other code cancels pending
	            // ticks.
	            if (mMPDStatus.status == MPDStatus.STATUS.PLAYING) {
	                mHandler.removeMessages(MSG_TYPE_UPDATE_PROGRESS);
	                mHandler.sendEmptyMessage(MSG_TYPE_UPDATE_PROGRESS);
	            } else {
	                mHandler.removeMessages(MSG_TYPE_UPDATE_PROGRESS);
	            }
	            
	    		// In mode 1 with sync running, playback going inactive aborts the sync, clears the
	    		// selection, leaves the screen and warns the user.
	    		if (getMode() == 1 && getLyricView().getSyncController().isSyncStarted()) {
	    			if (!mMPDStatus.isStatusActive() && !getActivity().isFinishing()) {
	    				getLyricView().getSyncController().stop();
	    				getLyricView().resetSelection();
	    				goBack();
	    				Toast.makeText(getActivity(), getString(R.string.sync_is_not_complete), Toast.LENGTH_LONG).show();
	    			}
	    		}
			}
		}
	}

	private static class ServiceConnectionImpl implements ServiceConnection {
		private WeakReference<MPDTracker> mTracker = null;
		public ServiceConnectionImpl(MPDTracker tracker) {
			mTracker = new WeakReference<MPDTracker>(tracker);
		}
		
		@Override  public void onServiceConnected(ComponentName className, IBinder obj) {
			// The tracker may already be collected, in which case the connection is ignored.
			MPDTracker tracker = mTracker != null ? mTracker.get() : null;
			if (tracker != null) {
				tracker.mInterface = IPelvaZoMPD.Stub.asInterface(obj);
	            try {
	            	// The current status is fetched right after registering, so the screen fills
	            	// in without waiting for the next change; both paths go through the Handler.
	            	tracker.mInterface.addStatusChangedListener(tracker.mListener);
					tracker.mHandler.sendMessage(tracker.mHandler.obtainMessage(MPDTracker.MSG_TYPE_MDS_STATUS, tracker.mInterface.getMPDStatus()));
				} catch (Exception e) {
					Log.e("Failed to add MPD listener", e);
				}
	
			}
		}
		@Override public void onServiceDisconnected(ComponentName className) {
			MPDTracker tracker = mTracker != null ? mTracker.get() : null;
			if (tracker != null) {
				// Dropping the binder makes isInitialized false; the listener is not registered
				// again here.
				tracker.mInterface = null;	
			}
		}
	}

	static private class StatusChangedListenerImpl extends IStatusChangedListener.Stub {
		private WeakReference<MPDTracker> mTracker = null;
	
		public StatusChangedListenerImpl(MPDTracker tracker) {
			mTracker = new WeakReference<MPDTracker>(tracker);
		}
		
		@Override
		public boolean isShowingLyrics() throws RemoteException {
			// Always reports to the service that lyrics are showing.
			return true;
		}
		
		@Override
		public void onStatusChanged(MPDStatus status) throws RemoteException {
			MPDTracker tracker = mTracker != null ? mTracker.get() : null;
			if (tracker != null) {
				// Runs on a binder thread, so the status is handed to the tracker's Handler rather
				// than applied here.
				tracker.mHandler.sendMessage(tracker.mHandler.obtainMessage(MPDTracker.MSG_TYPE_MDS_STATUS, status));
			}	
		}
	}

	// launch, written from its callers (ShareActivity, SongIdPlayer) as
	// LyricFullScreenVideoActivity.launch opens its tab, with the keys init reads
	public static void launch(SmpTabbedActivity parent, int mode, Song song, String resultTag) {
		launch(parent, mode, song, false, 0, resultTag, false);
	}

	/**
	 * With emulatePlayback the lyric runs on its own clock from emulatePosition (milliseconds);
	 * with returnSelection the screen is opened to pick lyric lines for resultTag's tab.
	 */
	public static void launch(SmpTabbedActivity parent, int mode, Song song, boolean emulatePlayback,
			int emulatePosition, String resultTag, boolean returnSelection) {
		Bundle bundles = new Bundle();
		bundles.putInt("mode", mode);
		bundles.putParcelable(KEY_SONG, song);
		if (emulatePlayback) {
			bundles.putInt(KEY_POSITION_MODIFIER_TYPE, POSITION_MODIFIER_TYPE_EMULATE);
			bundles.putLong(KEY_POSITION_MODIFIER_VALUE, SystemClock.elapsedRealtime() - emulatePosition);
		}
		bundles.putBoolean(KEY_RETURN_SELECTION, returnSelection);
		bundles.putString("result_tag", resultTag);

		SwitchMinorConfig cfg = new SwitchMinorConfig();
		cfg.setTabTag("lyric_full_screen");
		cfg.setBundle(bundles);
		cfg.setGoingBackAnimation(false);
		cfg.setClearHistory(false);
		parent.switchMinorSection(cfg);
	}
}
