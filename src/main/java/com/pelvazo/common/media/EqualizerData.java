/*
 * The equalizer settings of the player: on/off, the level range the device offers and one level
 * per band, kept in an EqualizerDataStore. The first media player made with it reads the device's
 * range and bands into it and marks it validated; only validated data is used by the player.
 */
package com.pelvazo.common.media;

public class EqualizerData {
	private final EqualizerDataStore mStore;
	private boolean mValidated;
	private boolean mEnabled;
	private int mLevelMin;
	private int mLevelMax;
	private int[] mBandLevels;

	public EqualizerData(EqualizerDataStore store) {
		mStore = store;
		mEnabled = store.isEqualizerEnabled();
		mBandLevels = new int[store.getEqualizerBandCount()];
		for (int i = 0; i < mBandLevels.length; i++) {
			mBandLevels[i] = store.getEqualizerBandLevel(i);
		}
	}

	public boolean isValidated() {
		return mValidated;
	}

	public void validated() {
		mValidated = true;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/** Gives false when the state did not change. */
	public boolean setEnabled(boolean enabled) {
		if (enabled == mEnabled) {
			return false;
		}
		mEnabled = enabled;
		mStore.setEqualizerEnabled(enabled);
		return true;
	}

	public int getLevelMin() {
		return mLevelMin;
	}

	public void setLevelMin(int level) {
		mLevelMin = level;
	}

	public int getLevelMax() {
		return mLevelMax;
	}

	public void setLevelMax(int level) {
		mLevelMax = level;
	}

	public int getBandCount() {
		return mBandLevels.length;
	}

	/** Keeps the levels of the bands that remain; new bands start at 0. */
	public void setBandCount(int count) {
		int[] levels = new int[count];
		System.arraycopy(mBandLevels, 0, levels, 0, Math.min(count, mBandLevels.length));
		mBandLevels = levels;
	}

	public int getBandLevel(int band) {
		return mBandLevels[band];
	}

	/** Clamps the level into the device range; gives false when the band already had it. */
	public boolean setBandLevel(int band, int level) {
		level = clamp(level);
		if (mBandLevels[band] == level) {
			return false;
		}
		mBandLevels[band] = level;
		mStore.setEqualizerBandLevel(band, level);
		return true;
	}

	/**
	 * Brings the stored levels into the device range (all back to 0, the flat setting, when reset
	 * is set, e.g. because the number of bands changed) and stores them with their count.
	 */
	public void validateBandLevels(boolean reset) {
		for (int i = 0; i < mBandLevels.length; i++) {
			mBandLevels[i] = reset ? clamp(0) : clamp(mBandLevels[i]);
		}
		mStore.setEqualizerBandLevels(mBandLevels.clone());
	}

	private int clamp(int level) {
		return mLevelMax > mLevelMin ? Math.max(mLevelMin, Math.min(mLevelMax, level)) : level;
	}
}
