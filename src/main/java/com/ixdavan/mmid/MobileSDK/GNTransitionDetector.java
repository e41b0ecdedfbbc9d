/*
 * Detects transitions in PCM byte buffers. Loading the versioned native library is attempted once
 * per class, and a failure is only logged. The constructor derives its parameters from
 * GNAudioConfig and logs any failure code from create without throwing. Callers construct the
 * detector, call detectTransition per buffer, then release; each step passes this to
 * LibGnTransitionDetector.
 */
package com.ixdavan.mmid.MobileSDK;

import android.util.Log;

class GNTransitionDetector {

	enum TD_error {

		TD_Success, TD_error, TD_NullPtr, TD_FailedMalloc, TD_Underflow
	}

	static {

		// The native library name carries the library version as a suffix

		final String qualifier = (GNVersion.GNLibraryVersion.length() != 0) ? ("." + GNVersion.GNLibraryVersion) : GNVersion.GNLibraryVersion;

		final String lib = "gntransition_detector" + qualifier;

		// A load failure is only logged: the methods below hand on to the Java stand-in
		// LibGnTransitionDetector, which needs no library.
		try {
			System.loadLibrary(lib);
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", "WARNING: Could not load libgntransition_detector.so");
		}
	}

	GNTransitionDetector(GNAudioConfig config) {

		short sampleSize = (short) config.numChannels;

		int sampleRate = config.sampleRate;

		int sampleFormat = config.bytesPerSample;

		int recommendedBufferSize = 4096;
		// The size is 4096 samples per channel in bytes; for example, 2 channels at 2 bytes each
		// give 4096 * 2 * 2 = 16384.
		int recommended_buffer_size = recommendedBufferSize * sampleSize * sampleFormat;

		TD_error tderr;
		int r = create(sampleSize, sampleRate, sampleFormat, recommended_buffer_size);

		// Codes 0 to 4 map to the enum in order, and any other code counts as TD_error.
		switch (r) {
		case 0:
			tderr = TD_error.TD_Success;
			break;
		case 1:
			tderr = TD_error.TD_error;
			break;
		case 2:
			tderr = TD_error.TD_NullPtr;
			break;
		case 3:
			tderr = TD_error.TD_FailedMalloc;
			break;
		case 4:
			tderr = TD_error.TD_Underflow;
			break;
		default:
			tderr = TD_error.TD_error;
			break;
		}
		if (tderr != TD_error.TD_Success) {
			Log.e("Transition detector init", tderr.toString());
		}
	}

	protected boolean detectTransition(byte[] pcm) {

		// Only a return value of exactly 1 counts as a transition.
		return (detect(pcm, pcm.length) == 1) ? true : false;

	}

	protected void release() {
		destroy();
	}

	private int create(short channels, int sampleRate, int bytesPerSample, int recommendedBufferSize) {
		return LibGnTransitionDetector.create(this, bytesPerSample);
	}

	private int detect(byte[] pcm, int length) {
		return LibGnTransitionDetector.detect(this, pcm, length);
	}

	private void destroy() {
		LibGnTransitionDetector.destroy(this);
	}

}
