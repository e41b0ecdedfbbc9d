package com.ixdavan.mmid.MobileSDK;

/**
 * The interface that acts as the audio source buffer.
 */
public interface GNAudioSourceDelegate {

	/**
	 * Pass the audio buffer to Ixdavan for processing.
	 *
	 * @param audioBuffer   The buffer of audio bytes to pass into the music identifier.
	 * @param isAllSilence  <tt>true</tt> if no audio could be read; <tt>false</tt> if not.
	 */
	public void audioBufferReady(byte[] audioBuffer, boolean isAllSilence);
	
}
