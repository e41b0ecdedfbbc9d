package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.service.LyricSyncUpdator;

import java.util.List;

/**
 * Lets the user sync lyrics by tapping: each tap stores the current player
 * position for the next lyric line and moves on. After the last line the
 * timed lyrics are uploaded.
 */
public class SyncLyricView extends AbsLyricView implements ViewSwitcher.ViewFactory, View.OnClickListener {
	private final TextListScroller mNext;
	private final TextListScroller mPrev;
	private final TextSwitcher mCur;
	private MediaController mController;
	private List<LyricLine> mLyrics;
	private int mCurLine = 0;
	/**
	 * Indicating whether all data was stored to display the lyrics
	 */
	private boolean mInited = false;
	/**
	 * Indicating whether the previous lyric lines should displayed as well
	 */
	private boolean mShowPrev = true;
	/**
	 * Indicating whether a count down is shown before the song starts
	 */
	private boolean mCountDown = true;
	/**
	 * Indicating whether all text views are centered horizontally or aligned start
	 */
	private boolean mHorCenter = false;
	private final Handler mCountDownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message code is the number of seconds left; each tick sends the next lower count
			// one second later, and when it reaches 0 playback starts one second after that.
			int sec = msg.what;
			if (sec > 0) {
				String seconds = getResources().getQuantityString(
						R.plurals.song_will_start_N_seconds, sec, sec);
				mCur.setCurrentText(seconds);
			}
			if (--sec > 0) {
				mCountDownHandler.sendEmptyMessageDelayed(sec, 1000);
			} else {
				mStartSongHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}

	};
	private final Handler mStartSongHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first line is pinned to position 0 so the first tap times the second line.
			mController.startPlaying();
			moveTo(0); // to show first line
			if (mLyrics.size() > 0) {
				mLyrics.get(0).setPosition(0);
			}
		}

	};

	public SyncLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sync_lyric_view, this, true);
		mNext = (TextListScroller) findViewById(R.id.text2);
		mPrev = (TextListScroller) findViewById(R.id.text1);
		mCur = (TextSwitcher) findViewById(R.id.switcher);
		mCur.setFactory(this);
		mPrev.setTopLines("\nTap screen\nto move lyrics!\n\n\n");
		mNext.setOnClickListener(this);
		mCur.setOnClickListener(this);
		mPrev.setOnClickListener(this);
		Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
		Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
		in.setInterpolator(new LinearInterpolator());
		out.setInterpolator(new LinearInterpolator());
		mCur.setOutAnimation(out);
		mCur.setInAnimation(in);
		setHorCenter(true); // center alignment is default
	}

	public SyncLyricView(Context context) {
		this(context, null);
	}

	/**
	 * Removes the count-down codes 0 to 3 and the pending start, so nothing fires after stopping;
	 * initLyrics starts the count at 3, so no higher code is ever queued.
	 */
	public void stop() {
		mCountDownHandler.removeMessages(0);
		mCountDownHandler.removeMessages(1);
		mCountDownHandler.removeMessages(2);
		mCountDownHandler.removeMessages(3);
		mStartSongHandler.removeMessages(0);
	}

	@Override
	protected void clearLyrics() {
		// nothing to do
	}

	@Override
	protected void moveLyrics(int from, int to) {
		// nothing to do (updated on click, only)
	}

	@Override
	protected void onLyricsStatusChanged(SongLyrics lyrics) {
		super.onLyricsStatusChanged(lyrics);
		int status = lyrics.getStatus();
		switch (status) {
		case SongLyrics.STATUS_OK:
		case SongLyrics.STATUS_LYRICS_OK_NO_TIMING:
			initLyrics();
			break;
		}
	}

	private void initLyrics() {
		// Runs only once, so a later status change does not restart the count-down or reset the
		// lines.
		if (mInited == true)
			return;
		mInited = true;

		mLyrics = getLyrics().getAllLyrics();

		mNext.setItems(mLyrics);
		if (mShowPrev) {
			mPrev.setItems(mLyrics);
		}
		// stay there for few seconds to give the user a chance to read the
		// initial help text
		if (mCountDown) {
			mCountDownHandler.sendEmptyMessage(3);
		} else {
			mStartSongHandler.sendEmptyMessage(0);
		}
		// Shows the list of next lines from the top before the first line becomes current.
		mNext.setTopItem(0, false);
	}

	private void moveTo(int line) {
		int prev2line = line - 2;
		int nextLine = line + 1;
		// Ignores lines outside the lyric list, so moveTo(0) on empty lyrics does nothing.
		if (line < 0 || line + 1 > mLyrics.size())
			return;
		mCur.setText(mLyrics.get(line).getLyricString());
		if (nextLine < mLyrics.size())
			mNext.setTopItem(nextLine);
		if (mShowPrev) {
			// The previous list starts two lines back; at line 1 it scrolls past the help text
			// above the list instead.
			if (prev2line >= 0)
				mPrev.setTopItem(prev2line);
			else if (prev2line == -1) {
				mPrev.scrollToLine(3);
			}
		}
		mCurLine = line;
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(getContext());
		tv.setMaxLines(2);
		tv.setTextAppearance(getContext(), R.style.textCurrentLyricLine);
		tv.setGravity(mHorCenter ? Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL : Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		return tv;
	}

	/*
	 * Act as a controller here by overwrite the click events on the TextViews.
	 */
	@Override
	public void onClick(View v) {
		// Taps are ignored until the count-down has started playback, and they need a controller
		// to be set.
		if (mController.isPlaying() == false)
			return; // start only on the right time

		// Tapping to the last line records its position, shows it, hides the next list and uploads
		// one second later.
		if (mCurLine + 2 == mLyrics.size()) {
			// the last line: submit the data after a short delay
			postDelayed(new Runnable() {

				@Override
				public void run() {
					submitLyrics();

				}
			}, 1000);
			mLyrics.get(mCurLine + 1).setPosition(mController.getPosition());
			moveTo(mCurLine + 1); // mCurline will be updated
			mNext.setVisibility(INVISIBLE); // no more next lines
		} else if (mCurLine + 2 <= mLyrics.size()) {
			mLyrics.get(mCurLine + 1).setPosition(mController.getPosition());
			moveTo(mCurLine + 1);
		}
	}

	private void submitLyrics() {
		// The analytics event tells a resync of already timed lyrics apart from a first sync.
		if (hasTiming()) {
			FlurryAgent.getInstance().onEvent("song resync");
		} else {
			FlurryAgent.getInstance().onEvent("song sync");
		}

		if (getLyrics() != null) {
			// trigger the upload of the new results
			LyricSyncUpdator.uploadLyric(getContext(), getLyrics());
		}

		mController.onSyncFinished();
	}

	public interface MediaController {
		public boolean isPlaying();

		public long getPosition();

		public void onSyncFinished();

		public void startPlaying();
	}

	public void setMediaController(MediaController controller) {
		mController = controller;
	}

	public MediaController getMediaController() {
		return mController;
	}

	public void setShowPrev(boolean show) {
		this.mShowPrev = show;
		if (!show) {
			mPrev.setVisibility(View.GONE);
		}
	}

	public boolean isShowPrev() {
		return mShowPrev;
	}

	public void setCountDown(boolean show) {
		this.mCountDown = show;
	}

	public boolean getIsCountDown() {
		return mCountDown;
	}

	public void setHorCenter(boolean horCenter) {
		// set all text views the same way
		if (mHorCenter != horCenter) {
			mHorCenter = horCenter;
			mPrev.setGravity(mHorCenter ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY);
			mNext.setGravity(mHorCenter ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY);
			for (int i = 0; i < mCur.getChildCount(); i++) {
				View v = mCur.getChildAt(i);
				if (v instanceof TextView)
					((TextView) v).setGravity(mHorCenter ? Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL : Gravity.CENTER_VERTICAL);
			}
		}
	}

	public boolean isHorCenter() {
		return mHorCenter;
	}

	@Override
	protected boolean restoreState(com.pelvazo.common.view.AbsLyricView.AbsLyricViewState state) {
		return true;
	}

}
