/*
 * Where the equalizer settings are kept between runs (the app's preferences).
 */
package com.pelvazo.common.media;

public interface EqualizerDataStore {
	boolean isEqualizerEnabled();

	void setEqualizerEnabled(boolean enabled);

	/** 0 when no band levels were ever stored. */
	int getEqualizerBandCount();

	int getEqualizerBandLevel(int index);

	void setEqualizerBandLevel(int index, int level);

	/** Stores all levels and their count together. */
	void setEqualizerBandLevels(int[] levels);
}
