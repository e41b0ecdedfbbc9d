/*
 * Shows a themed pop-up of playback controls that forwards every button press and slider drag to a
 * DialogListener, and gets player updates back through StatusListener after registering itself
 * with setStatusListener. The constructor picks one of two layouts from the status mode, wires
 * whichever optional controls that layout contains, then draws the first icons and times. One
 * Handler task dismisses the dialog AUTOHIDE_DELAY ms after show, after each finger lift and after
 * the window regains focus. A touch down, loss of focus or dismiss cancels that task. Slider drags
 * pause incoming position updates so the thumb and position text follow the finger.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.VideoPlayer;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;

/**
 * Pop-up dialog with the playback controls. It hides itself automatically
 * after a short delay without touch input.
 */
public class PlaybackPopupDialog extends Dialog implements StatusListener, HorizontalSlider.OnProgressTouchEvent {
	/**
	 * Milliseconds passed to postDelayed before mAutoHideTask runs, so the dialog closes 2000 ms
	 * after the last finger lift.
	 */
	private static final int AUTOHIDE_DELAY = 2000;

	private DialogListener mDialogListener;

	private ImageButton mPlayButton;
	private ImageButton mPrevButton;
	private ImageButton mNextButton;
	private ImageButton mFavoriteButton;

	private ImageButton mRepeatButton;
	private ImageButton mShuffleButton;

	private TextView mStationName;

	private MPDStatus mStatus;

	private HorizontalSlider mProgress;
	private TextView mTxtPosition, mTxtDuration;

	/**
	 * True between ACTION_DOWN and ACTION_UP on the slider; while it is set, onPositionChanged
	 * ignores player positions.
	 */
	private boolean mProgressUpdatePaused;
	/**
	 * Last duration applied to the slider and duration text. It starts at 0, so a first duration
	 * of 0 counts as unchanged and leaves the layout's defaults in place.
	 */
	private long mDuration;
	
	/**
	 * Created on the thread that builds the dialog, so the auto-hide task runs on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Mode 2 uses the button_play/button_stop pair and every other mode uses the btn_nowplaying
	 * pair. Status 0 or 6 picks the second icon of each pair. For example, mode 1 with status 3
	 * shows btn_nowplaying_play, and mode 2 with status 6 shows button_stop.
	 */
	private void invalidatePlayButton(MPDStatus status) {

		if (status.mode.ordinal() == 2) {
			boolean doPause = status.status.ordinal() != 0 && status.status.ordinal() != 6;
			mPlayButton.setImageResource(doPause ? R.drawable.button_play : R.drawable.button_stop);

		} else {
			int stateRes = status.status.ordinal() != 0 &&
					status.status.ordinal() != 6 ?
						R.drawable.btn_nowplaying_play : R.drawable.btn_nowplaying_pause;
			mPlayButton.setImageResource(stateRes);
		}
	}

	/**
	 * Shared by show, dispatchTouchEvent and onWindowFocusChanged; dismiss removes it, so a
	 * pending run does not outlive the dialog.
	 */
	private Runnable mAutoHideTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	/**
		 * Creates a new popup dialog
		 * @param context
		 * @param status current status, contains info on mode of playback
		 * @param dialogListener a listener to the popup dialog events
		 */
    public PlaybackPopupDialog(Context context, DialogListener dialogListener, MPDStatus status) {
        super(context, R.style.Theme_PopUpMenuDialog);
        
        mDialogListener = dialogListener;
        mStatus = status;
        
        // From here on the listener sends status, position, duration, favorite and video updates
        // to this dialog.
        mDialogListener.setStatusListener(this);

        // mode 2 uses the radio layout
        Integer popupLayout = null;
        if (mStatus.mode.ordinal() == 2) {
        	popupLayout = R.layout.radio_playback_popup_dialog;
        } else {
        	popupLayout = R.layout.playback_popup_dialog;
        }

        // Both layouts must supply tab_header, caption, btn_home, btn_my_music, button_play and
        // empty_zone, because these are used without null checks. Every other control is optional
        // and null-checked.
        setContentView(popupLayout);

        // Only some layouts have a scrubber; when one is present, its background is cleared.
        View viewToInvalidate = findViewById(R.id.scrubber);
        if (viewToInvalidate != null) {
        	viewToInvalidate.setBackgroundResource(0);
        }

        // Hide the caption
        findViewById(R.id.tab_header).setBackgroundResource(0);
        findViewById(R.id.caption).setVisibility(View.INVISIBLE);
        
		View homeButton = findViewById(R.id.btn_home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first cancels the auto-hide task before the listener navigates away.
				dismiss();
				mDialogListener.onHome();
			}
		});

		View myMusicButton = findViewById(R.id.btn_my_music);
		myMusicButton.setVisibility(View.VISIBLE);
		myMusicButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mDialogListener.onMyMusic();
			}
		});

        mPlayButton = (ImageButton) findViewById(R.id.button_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		mDialogListener.onPlay();
        	}
        });

        mPrevButton = (ImageButton) findViewById(R.id.button_back);
        if (mPrevButton != null) {
	        mPrevButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		mDialogListener.onPrev();
	        	}
	        });
	        mPrevButton.setOnLongClickListener(new View.OnLongClickListener() {
	        	public boolean onLongClick(View v) {
	        		mDialogListener.onLongPrev();
	        		return true;
	        	}
	        });
	        // Returns false so the touch still reaches the normal click and long-click handling. A
	        // finger lift also reports to the listener through removeLongClickCallbacks.
	        mPrevButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mDialogListener.removeLongClickCallbacks();
					}
					return false;
				}
			});
        }

        mNextButton = (ImageButton) findViewById(R.id.button_forward);
        if (mNextButton != null) {
	        mNextButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		mDialogListener.onNext();
	        	}
	        });
	        mNextButton.setOnLongClickListener(new View.OnLongClickListener() {
	        	public boolean onLongClick(View v) {
	        		mDialogListener.onLongNext();
	        		return true;
	        	}
	        });
			// Same lift handling as the previous button, for the long press on next.
			mNextButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mDialogListener.removeLongClickCallbacks();
					}
					return false;
				}
			});
		
	        
        }

        mRepeatButton = (ImageButton) findViewById(R.id.button_repeat);
        if (mRepeatButton != null) {
			mRepeatButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDialogListener.onRepeat();
					// The icon is read again from the listener after onRepeat, so it shows the
					// state the toggle produced.
					invalidateRepeatButton();
				}
			});
        }

        mShuffleButton = (ImageButton) findViewById(R.id.button_shuffle);
        if (mShuffleButton != null) {
			mShuffleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDialogListener.onShuffle();
					// Same pattern as repeat: toggle through the listener, then redraw from
					// getShuffleResId.
					invalidateShuffleButton();
				}
			});
        }

        // Map, blip and menu exist only in some layouts. Map and blip close the dialog before
        // handing off, while menu leaves it open.
        View mapButton = (ImageButton) findViewById(R.id.button_map);
        if (mapButton != null) {
	        mapButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dismiss();
	        		mDialogListener.onMap();
	        	}
	        });
        }

        View blipButton = (ImageButton) findViewById(R.id.button_blip);
        if (blipButton != null) {
	        blipButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dismiss();
	        		mDialogListener.onBlip();
	        	}
	        });
        }

        View menuButton = (ImageButton) findViewById(R.id.button_menu);
        if (menuButton != null) {
	        menuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDialogListener.onMenu(v);
				}
			});
        }

		mProgress = (HorizontalSlider) findViewById(R.id.music_progress);
		if (mProgress != null) {
			// Slider touches come to onProgressMouseEvent first, which then forwards them to the
			// listener.
			mProgress.setOnProgressTouchEventListener(this);
		}
		
		mStationName = (TextView) findViewById(R.id.station_name);
		updateStationName(status);
		
		mFavoriteButton = (ImageButton) findViewById(R.id.button_favorite);
		if(mFavoriteButton != null){
			mFavoriteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialogListener.onFavorite();
                    invalidateFavoriteButton();
                }
            });
		}
		
		mTxtPosition = (TextView) findViewById(R.id.music_text_position);
		mTxtDuration = (TextView) findViewById(R.id.music_text_duration);
		// Duration goes first, so the slider has its max when the initial position is applied.
		onDurationChanged(status.duration);
		onPositionChanged(status.position);

        initializeClickListeners();
        
 // set up the current playback mode and icons
        invalidatePlayButton(status);
        invalidateRepeatButton();
        invalidateShuffleButton();
        invalidateFavoriteButton();
    }

	/**
	 * Cancels the pending auto-hide before closing so it cannot fire on a closed dialog. Every
	 * close path in this class goes through here.
	 */
	public void dismiss() {
		mHandler.removeCallbacks(mAutoHideTask);
		super.dismiss();
	}

	/**
	 * Any touch in the dialog restarts the countdown. A press cancels it, so the dialog stays open
	 * while a finger is down. A lift removes the old post and schedules a fresh 2000 ms one. The
	 * event always goes on to super, so the controls still receive it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mAutoHideTask);
			break;
		case MotionEvent.ACTION_UP:
			mHandler.removeCallbacks(mAutoHideTask);
			mHandler.postDelayed(mAutoHideTask, AUTOHIDE_DELAY);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onStatusChanged(MPDStatus status) {

		onDurationChanged(status.duration);

		invalidatePlayButton(status);
		mStatus = status;
		
		// The station name is only filled while the text is empty, so the first non-null name
		// stays for the dialog's life. updateStationName applies the same rule.
		if (mStationName != null && mStationName.getText().length() == 0 && status.radio_station_name != null) {
			mStationName.setText(status.radio_station_name);
		}
		
	}
	
	private void updateStationName(MPDStatus status) {
		if (mStationName != null && mStationName.getText().length() == 0 && status.radio_station_name != null) {
			mStationName.setText(status.radio_station_name);
		}
	}

    private void initializeClickListeners() {
    	// clicking on an empty area to close the dialog
    	View dismissZone = findViewById(R.id.empty_zone);
    	dismissZone.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    	
    }

	/**
	 * Skipped completely during a slider drag, so neither the thumb nor the position text jumps
	 * back to the player position under the finger.
	 */
	public void onPositionChanged(long position) {
		if (mProgressUpdatePaused)
			return;

		if (mProgress != null && !mProgressUpdatePaused) {
			mProgress.setProgress(position);
		}

		updatePositionText(position);
	}

	public void onDurationChanged(long duration) {
		// A repeated duration is ignored, so the slider max and formatted text are rebuilt only
		// when the value changes.
		if (mDuration == duration) {
			return;
		}

		if (mProgress != null) {
			mProgress.setMax(duration);
		}
		if (mTxtDuration != null) {
			mTxtDuration.setText(StringUtils.getFormattedTime(duration));
		}
		
		mDuration = duration;
	}

	/**
	 * Down pauses position updates, up resumes them, and move shows the dragged progress as
	 * position text. Every event, other actions included, is forwarded to the listener with the
	 * slider's progress.
	 */
	public void onProgressMouseEvent(View v, MotionEvent ev, long progress) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mProgressUpdatePaused = true;
				break;
			case MotionEvent.ACTION_UP:
				mProgressUpdatePaused = false;
				break;
			case MotionEvent.ACTION_MOVE:
				updatePositionText(progress);
				break;
		}

		mDialogListener.onProgress(ev, progress);
	}

	private void updatePositionText(long pos) {
		if (mTxtPosition != null) {
			mTxtPosition.setText(StringUtils.getFormattedTime(pos));
		}
	}
	
	private void invalidateRepeatButton() {
		if (mRepeatButton != null) {
			// The listener holds the repeat state and supplies the icon id.
			mRepeatButton.setImageResource(mDialogListener.getRepeatResId());
		}
	}
	
	private void invalidateShuffleButton() {
		if (mShuffleButton != null) {
			mShuffleButton.setImageResource(mDialogListener.getShuffleResId());
		}
	}
	
	private void invalidateFavoriteButton() {
		if (mFavoriteButton != null) {
			mFavoriteButton.setImageResource(mDialogListener.getFavoriteResId());
		}
	}
	
    /**
     * Displays the dialog and schedules it to hide automatically.
     * @see android.app.Dialog#show()
     */
    public void show() {
    	super.show();
		
    	// Starts the first countdown; with no touch, the dialog closes 2000 ms after showing.
    	mHandler.postDelayed(mAutoHideTask, AUTOHIDE_DELAY);
	}
    
	@Override
	public void onFavoriteChanged(boolean favorite) {
		if(mFavoriteButton != null){
			// Uses fixed drawables instead of getFavoriteResId, so the flag passed in alone
			// decides the icon.
			mFavoriteButton.setImageResource(favorite ? R.drawable.btn_nowplaying_fav_on : R.drawable.btn_nowplaying_fav);
		}
	}
	
	@Override
	public void onVideoStateChanged(VideoPlayer.State<? extends VideoPlayer.StateData> newState) {

		// Video states 2 and 1 show btn_nowplaying_pause; any other state shows
		// btn_nowplaying_play.
		mPlayButton.setImageResource((newState.getState() == 2 || 
				newState.getState() == 1) ? R.drawable.btn_nowplaying_pause : R.drawable.btn_nowplaying_play);
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Losing focus stops the countdown and regaining it starts a fresh 2000 ms one, so the
		// dialog does not close while another window has focus.
		mHandler.removeCallbacks(mAutoHideTask);
		
		if (hasFocus) {
			mHandler.postDelayed(mAutoHideTask, AUTOHIDE_DELAY);
		}
	}

	/**
	 * Re-initializes all the toggle elements. Call show()
	 * to show the dialog.
	 * @param status
	 */
	public void prepare(MPDStatus status){
		//Initialize the buttons current state
		invalidateRepeatButton();
        invalidateShuffleButton();
        invalidatePlayButton(status);
        invalidateFavoriteButton();
        // Only the position text is refreshed; the slider thumb waits for the next
        // onPositionChanged, and the station name changes only if its text is still empty.
        if(status != null){
        	updatePositionText(status.position);
        }
        updateStationName(status);
	}
}
