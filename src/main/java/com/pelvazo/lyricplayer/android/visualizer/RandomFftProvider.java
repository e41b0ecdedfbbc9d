/*
 * Fake FFT source. While the player status reads PLAYING, it fills NUM_LEVELS random values in 0
 * to 1 about every 100 ms and pushes them to its listeners; otherwise it hands out the untouched
 * zero array. start subscribes to the activity's player-status property and arms the tick, and
 * stop cancels pending ticks and the subscription. Ticks run on the Handler of the thread that
 * built the provider. A tick repeats only while playing with at least one listener registered, and
 * the first added listener or a status change arms it again.
 */
package com.pelvazo.lyricplayer.android.visualizer;

import android.os.Handler;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;

import java.util.ArrayList;
import java.util.Random;

public class RandomFftProvider implements FftProvider {

	private MainTabbedActivity mActivity;
	private PropertyMonitor<MPDStatus.STATUS> mMPDStateMonitor;
	private float[] mLevels;
	/**
	 * Never written here, so getLevels returns zeros while the player is not playing.
	 */
	private float[] mLevelsInactive;
	private Handler mHandler;
	private boolean mRunning;

	private ArrayList<FftAvailableCallback> mCallbacks;
	private boolean mIsActive;

	private Random mRandom;

	/**
	 * Delay in milliseconds between ticks, passed to postDelayed.
	 */
	private final int DELAY = 100;

	public RandomFftProvider(MainTabbedActivity activity) {
		mActivity = activity;
		mRandom = new Random();
		mLevels = new float[FftProvider.NUM_LEVELS];
		mLevelsInactive = new float[FftProvider.NUM_LEVELS];
		mHandler = new Handler();
		mMPDStateMonitor = new PropertyMonitor<MPDStatus.STATUS>();
	}

	@Override
	public void start() {
		mRunning = true;
		mMPDStateMonitor.start(
				mActivity.getPropertyStates().getPropertyStatePlayerStatus(),
				null, new PropertyMonitor.PropertyMonitorValueListener<MPDStatus.STATUS>() {
					@Override
					public void onPropertyMonitorValueChanged(
							MPDStatus.STATUS oldValue, MPDStatus.STATUS newValue) {
						setMPDStatus(newValue);
					}
				});
		scheduleTick();
	}

	@Override
	public void stop() {
		mRunning = false;
		// A null token removes every pending post on this Handler, including the queued tick.
		mHandler.removeCallbacksAndMessages(null);
		mMPDStateMonitor.stop();
	}

	@Override
	public void addListener(FftAvailableCallback callback) {
		if (callback != null) {
			if (mCallbacks == null) {
				mCallbacks = new ArrayList<FftAvailableCallback>();
			} else if (mCallbacks.contains(callback)) {
				return;
			}
			mCallbacks.add(callback);
			// Only the first listener arms a tick. Later listeners join the running cycle.
			if (mCallbacks.size() == 1) {
				scheduleTick();
			}
		}
	}

	@Override
	public void removeListener(FftAvailableCallback callback) {
		if (callback != null) {
			if (mCallbacks != null) {
				// Removing the last listener does not cancel the queued tick. That tick finds the
				// list empty and returns without posting another.
				mCallbacks.remove(callback);
			}
		}
	}

	@Override
	public float[] getLevels() {
		return mIsActive ? mLevels : mLevelsInactive;
	}

	private Runnable mGenLevels = new Runnable() {
		@Override
		public void run() {
			if (mCallbacks == null || mCallbacks.isEmpty()) {
				return;
			}
			calculateFft();
			float[] levels = getLevels();
			for (FftAvailableCallback callback : mCallbacks) {
				callback.onFftAvailable(levels);
			}
			// When not playing, one last tick delivers the zero array and the cycle stops until
			// setMPDStatus sees a change.
			if (mIsActive) {
				scheduleTick();
			}
		}
	};

	private void calculateFft() {
		for (int idx = 0; idx < FftProvider.NUM_LEVELS; ++idx) {
			mLevels[idx] = mRandom.nextFloat();
		}
	}

	private void setMPDStatus(MPDStatus.STATUS status) {
		// Any status other than PLAYING, including null, counts as inactive.
		boolean isActive = MPDStatus.STATUS.PLAYING.equals(status);
		if (isActive != mIsActive) {
			mIsActive = isActive;
			scheduleTick();
		}
	}

	private void scheduleTick() {
		// Any queued tick is dropped before posting, so at most one is pending. Once stop has
		// cleared mRunning, nothing is posted.
		mHandler.removeCallbacks(mGenLevels);
		if (mRunning) {
			mHandler.postDelayed(mGenLevels, DELAY);
		}
	}

}
