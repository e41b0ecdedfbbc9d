/*
 * Holds raw PCM audio bytes with their channel count, bytes per sample and sample rate, checked
 * through GNAssert on construction. The three-argument constructor derives bytes per sample and
 * delegates to the four-argument one.
 */
package com.ixdavan.mmid.MobileSDK;

public class GNSampleBuffer
{
    public GNSampleBuffer(byte[] abSamples, int aBytesPerSample, int aNumChannels, int aSampleRate)
    {
        samples = abSamples;
        bytesPerSample = aBytesPerSample;
        numChannels = aNumChannels;
        GNAssert.Assert(numChannels == 1 || numChannels == 2, "numChannels must be 1 or 2");
        // Since && binds tighter than ||, this passes 2 bytes for mono or 4 bytes for either
        // channel count; mono at 4 bytes also passes.
        GNAssert.Assert(bytesPerSample == 2 && numChannels == 1 || bytesPerSample == 4, "16-bit PCM is required");
        // Only the eight listed rates pass; any other goes to GNAssert with false.
        switch (aSampleRate)
        {
            case 8000:
            case 11025:
            case 16000:
            case 22050:
            case 24000:
            case 32000:
            case 44100:
            case 48000:
                break;
            default:
                GNAssert.Assert(false, "unsupperted sample rate: " + aSampleRate);
                break;
        }
        sampleRate = aSampleRate;
    }

    // 16-bit samples: two bytes per channel
    public GNSampleBuffer(byte[] abSamples, int aNumChannels, int aSampleRate)
    {
        // Two bytes per channel: mono gives 2, stereo gives 4.
        this(abSamples, aNumChannels * 2, aNumChannels, aSampleRate);
    }

    public byte[] getSamples() { return samples; }
    int getNumChannels() { return numChannels; }
    int getSampleRate() { return sampleRate; }

    int getBytesPerSample() { return bytesPerSample; }

    byte[] samples;
    int bytesPerSample;
    int numChannels;
    int sampleRate;
}
