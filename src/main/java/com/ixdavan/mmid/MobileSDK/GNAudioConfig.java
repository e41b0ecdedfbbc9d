package com.ixdavan.mmid.MobileSDK;

 /**
 * This class defines the configuration settings required by the music identifier. This class is used internally by the music identifier.
 */

public class GNAudioConfig {

	int bytesPerSample;
	int numChannels;
	int sampleRate;

	/**
	 * Arguments run sampleRate, bytesPerSample, numChannels, e.g. 44100, 2, 1 for 16-bit mono.
	 * GNAudioSourceMic treats any bytesPerSample other than 1 as 16-bit.
	 */
	public GNAudioConfig(int sampleRate, int bytesPerSample, int numChannels)
	{
		this.bytesPerSample = bytesPerSample;
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
	}

	public int getBytesPerSample() 
	{
		return bytesPerSample;
	}

	public int getNumChannels() 
	{
		return numChannels;
	}

	public int getSampleRate() 
	{
		return sampleRate;
	}
}
