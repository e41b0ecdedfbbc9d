package com.pelvazo.lyricplayer.android.visualizer;

/**
 * Provides access to FFT data for use in audio visualization by image etc.
 * <p/>
 * The data produced is suitable for use by an equalizer display with 4 bars.
 * 
 * @see PlayingIndicatorView
 */
public interface FftProvider {
	
	/** Number of levels returned by {@link #getLevels()} */
	public static final int NUM_LEVELS = 4;

	/** Add a callback to receive FFT data. */
	void addListener(FftAvailableCallback callback);

	/** Remove previously added callback. */
	void removeListener(FftAvailableCallback callback);

	/** Get the most recent calculated FFT levels. */
	float[] getLevels();
	
	/** Start producing data. */
	void start();
	
	/** Stop producing data. */
	void stop();

	/** Callback interface for objects waiting on FFT data. */
	interface FftAvailableCallback {
		
		/**
		 * Called when new FFT data is available.
		 * 
		 * @param levels
		 *            Array of NUM_LEVELS floating-point values in the range 0 -
		 *            1.0
		 */
		void onFftAvailable(float[] levels);
	}
}
