// Stand-in for the song-ID SDK's native transition detector, libgntransition_detector (loaded by
// GNTransitionDetector; the vendor's .so files are not in the first commit and no registry serves
// them). Written in Java: it follows the loudness of the stream and reports a transition, such as
// a new song after a pause, when a buffer's RMS level jumps to more than RATIO times, or falls
// below 1/RATIO of, the average of the buffers before it.
package com.ixdavan.mmid.MobileSDK;

import java.util.Map;
import java.util.WeakHashMap;

final class LibGnTransitionDetector {
	private static final double RATIO = 4;
	private static final double SMOOTHING = 0.9;

	private static final class State {
		int bytesPerSample;
		double average = -1;
	}

	private static final Map<Object, State> STATES = new WeakHashMap<Object, State>();

	private LibGnTransitionDetector() { }

	static synchronized int create(Object detector, int bytesPerSample) {
		if (bytesPerSample != 1 && bytesPerSample != 2) return 1;
		State state = new State();
		state.bytesPerSample = bytesPerSample;
		STATES.put(detector, state);
		return 0;
	}

	/** 1 for a transition, 0 for none, 2 when the detector was not created. */
	static synchronized int detect(Object detector, byte[] pcm, int length) {
		State state = STATES.get(detector);
		if (state == null) return 2;
		float[] samples = LibGnmcFpx.toMono(pcm, length, 1, state.bytesPerSample == 2 ? 1 : 2);
		if (samples.length == 0) return 0;
		double sum = 0;
		for (float v : samples) sum += v * v;
		double rms = Math.sqrt(sum / samples.length) + 1e-6;
		boolean transition = state.average > 0 && (rms > RATIO * state.average || rms * RATIO < state.average);
		state.average = state.average < 0 ? rms : SMOOTHING * state.average + (1 - SMOOTHING) * rms;
		return transition ? 1 : 0;
	}

	static synchronized void destroy(Object detector) {
		STATES.remove(detector);
	}
}
