/*
 * Produces audio fingerprints and a noise/loudness classification, returning String arrays whose
 * index 0 is an error message (null on success) and index 1 the fingerprint or classification XML.
 * A media file is decoded and fingerprinted by DECODERJNI. Raw PCM, from an InputStream or a
 * GNSampleBuffer, is checked for length, described in a Fingerprint_info_t and run through the
 * native* calls in a fixed order: create a fingerprinter blob, add samples until it reports full,
 * get the fingerprint, destroy the blob. Progress and errors go to the FPXCallback, and the latest
 * error is also kept in the shared error field.
 */
package com.ixdavan.mmid.MobileSDK;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class FPXJNI {

	static {
		// The version literal is never empty, so the name always resolves to gnmc_fpx.3.1.1.10,
		// loaded from libgnmc_fpx.3.1.1.10.so. A load failure is only logged: the methods below
		// hand on to the Java stand-in, which needs no library.
		try {
			System.loadLibrary("gnmc_fpx"
					+ ("3.1.1.10".length() == 0 ? "" : "."
							+ "3.1.1.10"));

		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", "WARNING: Could not load libgnmc_fpx.so");
		}
	}

	// Methods of the native layer, handed on to its Java stand-in LibGnmcFpx
	public int nativeInitialize() {
		// Always returns 0 and touches no state; the constructor calls it and ignores the result.
		return 0;
	}

	public String nativeGetVersion() {
		return LibGnmcFpx.VERSION;
	}

	/**
	 * Callers here treat 0 as success and then pass fingerprinter.blob as the handle to every
	 * later native* call.
	 */
	public int nativeCreateFingerprinter(Fingerprint_info_t fingerprintInfo,
			BlobHolder fingerprinter) {
		return LibGnmcFpx.createFingerprinter(fingerprintInfo, fingerprinter);
	}

	/**
	 * Callers read true as "the fingerprinter has enough samples"; bytes counts the valid bytes at
	 * the start of samples, so a partly filled read buffer can be passed.
	 */
	public boolean nativeAddSamples(byte[] fingerprinter, byte[] samples,
			int bytes) {
		return LibGnmcFpx.addSamples(fingerprinter, samples, bytes);
	}

	public int nativeGetFingerprint(byte[] fingerprinter, BlobHolder fingerprint) {
		return LibGnmcFpx.getFingerprint(fingerprinter, fingerprint);
	}

	public void nativeDestroyFingerprinter(byte[] fingerprinter) {
		LibGnmcFpx.destroyFingerprinter(fingerprinter);
	}

	/**
	 * Does nothing, and nothing in this class calls it.
	 */
	public void nativeShutdown() {
	}

	public int nativeGetNoiseLevel(byte[] samples, int bytes,
			int sampleRate, int channels) {
		return LibGnmcFpx.noiseLevel(samples, bytes, sampleRate, channels);
	}

	public int nativeGetLoudnessLevel(byte[] samples, int bytes,
			int sampleRate, int channels) {
		return LibGnmcFpx.loudnessLevel(samples, bytes, sampleRate, channels);
	}

	/**
	 * Reset to null at the start of each fingerprinting method and set by them or their helpers;
	 * getError puts it in index 0 of their results, so it describes only the latest call.
	 */
	private String error;

	FPXJNI() {
		nativeInitialize();
	}

	// for fingerprinting mid file
	String[] fingerprintMIDFileFromFile(File mediaFile, FPXCallback fpxCallback, GNConfig config) {

		error = null;
		DECODERJNI decoder = new DECODERJNI();
		fpxCallback.fpxDebugMsg("\n<<<<<Decoding " + mediaFile.getName()
				+ ">>>>>");

		if (!mediaFile.exists()) {
			error = "Could not find " + mediaFile.getName();
			fpxCallback.fpxDebugMsg(error);
			return new String[] {getError(), null, null};
		}

		if (!decoder.setSource(mediaFile.getAbsolutePath())) {
			error = "Unsupported file format. Please check the file.";
			fpxCallback.fpxDebugMsg(error);
			return new String[] {getError(), null, null};
		}

		// For files the decoder makes the fingerprint itself, so the native fingerprinter cycle is
		// not used; a null result is explained by its error code, with -10 reported as too little
		// audio.
		String fingerprint = decoder.getFingerprint();
		if (fingerprint == null) {
			if (decoder.getErrorCode() == -10) {
				error = "Not enough audio in input stream.";
			} else {
				error = "Cannot generate fingerprint. error:"
						+ decoder.getErrorCode();
			}

			fpxCallback.fpxDebugMsg(error);
			return new String[] {getError(), null, null};
		}

		String[] results = new String[] {getError(), fingerprint};
		GNAssert.Assert(results != null, "results is null");

		return results;
	}

	// for fingerprinting mid file from pcm stream
	String[] fingerprintMIDFileFromPcm(InputStream pcmInputStream,
			int sampleRate, int nbChannels, int encoding,
			FPXCallback fpxCallback, GNConfig config) {

		error = null;

		String fingerprick = null;

		fpxCallback.fpxDebugMsg("\n<<<<<Fingerprinting pcm file>>>>>");

		if (pcmInputStream != null) {
			Fingerprint_info_t fingerprintInfo = new Fingerprint_info_t();
			// Both PCM file paths use GNFPALG_7; only fingerprintMIDStreamFromPcm uses GNFPALG_1.
			fingerprintInfo.alg_name = "GNFPALG_7";
			fingerprintInfo.alg_version = "1.1";
			fingerprintInfo.sample_rate = sampleRate;
			fingerprintInfo.channels = nbChannels;
			// Here the caller's encoding value is divided by the channel count, e.g. 4 over 2
			// channels gives 2, which maps to code 1.
			fingerprintInfo.encoding = getEncodingFromPcm(nbChannels, encoding);

			fingerprick = calculateFingerPrintFromStream(pcmInputStream,
					fpxCallback, config, fingerprintInfo);
		}

		String[] results = new String[] {getError(), fingerprick};
		return results;
	}

	// for fingerprinting from whole stream.
	String[] fingerprintMIDFileFromPcm(GNSampleBuffer mirMixSampleBuffer,
			FPXCallback fpxCallback, GNConfig config) {

		error = null;
		String fingerprick = null;
		fpxCallback.fpxDebugMsg("Reading pcm stream");
    byte[] mirmixStream = mirMixSampleBuffer.samples;
    int bytesPerSample = mirMixSampleBuffer.getBytesPerSample();
    int sampleRate = mirMixSampleBuffer.getSampleRate();
    int nbChannels = mirMixSampleBuffer.getNumChannels();

    // At least 20 seconds is required: at 8000 Hz and 2 bytes per sample, minSize = 20 * 8000 * 2
    // = 320000 bytes, and a shorter buffer returns {error, null} without creating a fingerprinter.
    double sec = 20.0;
		double minSizeInBytes = sec * sampleRate * bytesPerSample;
		int minSize = (int) minSizeInBytes;

		if (mirmixStream.length < minSize) {
			error = "Not enough audio in input stream.  Need at least " + minSize + " bytes of pcm samples,"
					+ " got " + mirmixStream.length + " bytes";
			fpxCallback.fpxDebugMsg(error);
			return new String[] {getError(), null};
		}

		if (mirmixStream != null) {
			Fingerprint_info_t fingerprintInfo = new Fingerprint_info_t();
			fingerprintInfo.alg_name = "GNFPALG_7";
			fingerprintInfo.alg_version = "1.1";
			fingerprintInfo.sample_rate = sampleRate;
			fingerprintInfo.channels = nbChannels;
			fingerprintInfo.encoding = getEncodingFromPcm(nbChannels, bytesPerSample);

			// The whole buffer goes in with one add call, so the fingerprinter must report full
			// after it or the helper sets an error.
			fingerprick = calculateFingerPrint(mirmixStream, fpxCallback,
					config, fingerprintInfo);
		}

		return new String[] {getError(), fingerprick};
	}


	// for fingerprinting a recorded stream, truncated to the max fingerprint length
	String[] fingerprintMIDStreamFromPcm(GNSampleBuffer mirMixSampleBuffer,
																			 FPXCallback fpxCallback, GNConfig config) {
		error = null;
		String fingerprick = null;
		fpxCallback.fpxDebugMsg("\n<<<<<Fingerprinting pcm stream>>>>>");
    byte[] mirmixStream = mirMixSampleBuffer.samples;
    int bytesPerSample = mirMixSampleBuffer.getBytesPerSample();
    int sampleRate = mirMixSampleBuffer.getSampleRate();
    int nbChannels = mirMixSampleBuffer.getNumChannels();

		// The property must hold an integer string, since Integer.valueOf throws
		// NumberFormatException otherwise, null included; 1 to 4 select 3.5 to 12.5 seconds and
		// any other value keeps 15.5.
		int minBlockRequired = Integer.valueOf(
			config.getProperty("content.musicid.querypreference.minfingerprintblockrequired"));
		double minSec = 15.5; // min fp length is default.
		switch (minBlockRequired) {
			case  1: minSec = 3.5;  break;
			case  2: minSec = 6.5;  break;
			case  3: minSec = 9.5; break;
			case  4: minSec = 12.5; break;
		}

		// Example: setting 2 at 8000 Hz and 2 bytes per sample needs 6.5 * 16000 = 104000 bytes;
		// the int cast drops any fraction.
		double minSizeInBytes = minSec * sampleRate * bytesPerSample;
		int minSize = (int) minSizeInBytes;


		if (mirmixStream.length < minSize) {
			error = "Not enough audio in input stream.  Need at least " + minSize + " bytes of pcm samples,"
					+ " got " + mirmixStream.length + " bytes";
			fpxCallback.fpxDebugMsg(error);
			return new String[] {getError(), null};
		}
		// chop the mirmix buffer if more than max fingerprint size
		double maxSec = 15.5;
		// The 15.5-second cap is never below minSec, so a buffer that passes the minimum is used
		// as is or cut to its first maxSize bytes, e.g. 248000 bytes at 8000 Hz and 2 bytes per
		// sample.
		double maxSizeInBytes = maxSec * sampleRate * bytesPerSample;
		int maxSize = (int) maxSizeInBytes;
		byte[] finalStream;
    if (mirmixStream.length > maxSize) {
			finalStream = new byte[maxSize];
			System.arraycopy(mirmixStream, 0, finalStream, 0, maxSize);
    } else {
			finalStream = mirmixStream;
		}

		Fingerprint_info_t fingerprintInfo = new Fingerprint_info_t();
		fingerprintInfo.alg_name = "GNFPALG_1";
		fingerprintInfo.alg_version = "1.1";
		fingerprintInfo.channels = nbChannels;
		fingerprintInfo.encoding = getEncodingFromPcm(nbChannels, bytesPerSample);
		fingerprintInfo.sample_rate = sampleRate;

		if (finalStream != null) {
			fingerprick = calculateFingerPrint(finalStream, fpxCallback,
					config, fingerprintInfo);
		}

		return new String[] {getError(), fingerprick};
	}

	// for audio type check
	String[] classifyMIDStreamFromPcm(GNSampleBuffer mirMixSampleBuffer,
			FPXCallback fpxCallback, GNConfig config) {

		// This method neither resets nor sets the error field; its own message or null goes in
		// index 0.
		byte[] mirmixStream = mirMixSampleBuffer.samples;

		int noiseLevelValue = nativeGetNoiseLevel(mirmixStream, mirmixStream.length,
				mirMixSampleBuffer.sampleRate, mirMixSampleBuffer.numChannels);
		int loudnessLevelValue = nativeGetLoudnessLevel(mirmixStream,
				mirmixStream.length, mirMixSampleBuffer.sampleRate,
				mirMixSampleBuffer.numChannels);

		// Loudness is inverted, so a lower level gives a higher rate and levels above 999 clamp to
		// 0; loudness 30 gives 969.
		int loudnessRate = (loudnessLevelValue > 999) ? 0
				: (999 - loudnessLevelValue);

		// reject audio that is both too quiet and too noisy
		if (config.getBooleanProperty("audioChecking")
				&& (loudnessRate > 950 && noiseLevelValue > 90)) {
			// Both limits are strict: rate 969 with noise 95 is rejected, while rate 950 or noise
			// 90 goes on to the classification below.
			Log.e("Unsuitable Audio", Integer.toString(loudnessRate) + "/"
					+ Integer.toString(noiseLevelValue));
			return new String[] {
					"Audio unsuitable for recognition. Please re-record.",
					null };
		}

		// The noise level is written under type 1001 and loudnessRate under type 2001, both as
		// plain decimal integers.
		String classificationContent = "<CLASSIFIER VERSION=\"1.2\">\n" +
				"\t<CLASSIFICATION TYPE=\"1001\" APPLY=\"True\">"
				+ Integer.toString(noiseLevelValue)
				+ "</CLASSIFICATION>\n"
				+ "\t<CLASSIFICATION TYPE=\"2001\" APPLY=\"True\">"
				+ Integer.toString(loudnessRate)
				+ "</CLASSIFICATION>\n"
				+ "  </CLASSIFIER>\n  ";

		return new String[] { null, classificationContent };
	}

	/**
	 * Returns the fingerprint, or null after setting error; once creation succeeds, the blob is
	 * destroyed on every later path.
	 */
	private String calculateFingerPrintFromStream(InputStream audioStream,
			FPXCallback fpxCallback, GNConfig config, Fingerprint_info_t fingerprintInfo) {

		long fpTime = System.currentTimeMillis();

		fpxCallback.fpxDebugMsg(nativeGetVersion());
		BlobHolder fingerprinterHolder = new BlobHolder();
		BlobHolder fingerprickHolder;

		// create fingerprinter
		int fpResult = nativeCreateFingerprinter(fingerprintInfo, fingerprinterHolder);

		if (fpResult != 0) {
			error = "An error occurred while creating the native fingerprinter. Please check the audio format.";
			fpxCallback.fpxDebugMsg(error);
			return null;
		}

		boolean isBufferFullAlready = false;

		// feed the stream to the fpx until it has enough samples
		try {
			// Samples are fed in 4096-byte reads; a read returning 0 or -1 ends the loop, as does
			// a full fingerprinter.
			int fpBufferSize = 4096;

			byte[] fpxBuffer = new byte[fpBufferSize];
			int len = 0;
			while ((len = audioStream.read(fpxBuffer, 0, fpBufferSize)) > 0) {

				isBufferFullAlready = nativeAddSamples(
						fingerprinterHolder.blob, fpxBuffer, len);

				// stop feeding samples once the fingerprinter is full
				if (isBufferFullAlready)
					break;
			}
		} catch (IOException e) {
		}

		// End of stream or a read error before the fingerprinter is full both land here and are
		// reported as not enough audio.
		if (!isBufferFullAlready) {
			nativeDestroyFingerprinter(fingerprinterHolder.blob);
			error = "Not enough audio in input stream.";
			fpxCallback.fpxDebugMsg(error);
			return null;
		}

		fingerprickHolder = new BlobHolder();
		fpResult = nativeGetFingerprint(fingerprinterHolder.blob,
				fingerprickHolder);
		if (fpResult != 0) {
			nativeDestroyFingerprinter(fingerprinterHolder.blob);
			error = "An error occurred while getting the fingerprint from the native fpx.";
			fpxCallback.fpxDebugMsg(error);
			return null;
		}

		// The fingerprint bytes are decoded with the platform default charset.
		String fingerprick = new String(fingerprickHolder.blob);

		fpxCallback.fpxStatusUpdate(GNStatusEnum.FINGERPRINTING,
				"Fingerprinting Complete", 100);

		fpTime = System.currentTimeMillis() - fpTime;
		fpxCallback.fpxDebugMsg("Fingerprint Time: " + fpTime);

		nativeDestroyFingerprinter(fingerprinterHolder.blob);

		return fingerprick;
	}


	/**
	 * Same cycle as calculateFingerPrintFromStream, but the whole array is added at once, and a
	 * fingerprinter that is not full after that call is an error rather than a reason to read
	 * more.
	 */
	private String calculateFingerPrint(byte[] audioStream,
			FPXCallback fpxCallback, GNConfig config, Fingerprint_info_t fingerprintInfo) {

		long fpTime = System.currentTimeMillis();

		fpxCallback.fpxDebugMsg(nativeGetVersion());
		BlobHolder fingerprinterHolder = new BlobHolder();
		BlobHolder fingerprickHolder;
		String fingerprick = null;

		// create fingerprinter
		int fpResult = nativeCreateFingerprinter(fingerprintInfo, fingerprinterHolder);

		if (fpResult != 0) {
			error = "An error occurred while creating the native fingerprinter.";
			fpxCallback.fpxDebugMsg(error);
		} else {

			boolean isBufferFullAlready = nativeAddSamples(
					fingerprinterHolder.blob, audioStream, audioStream.length);
			if (!isBufferFullAlready) {
				nativeDestroyFingerprinter(fingerprinterHolder.blob);
				error = "An error occurred while adding samples to the native fpx.";
				fpxCallback.fpxDebugMsg(error);
			} else {

				fingerprickHolder = new BlobHolder();
				fpResult = nativeGetFingerprint(fingerprinterHolder.blob,
						fingerprickHolder);
				if (fpResult != 0) {
					nativeDestroyFingerprinter(fingerprinterHolder.blob);
					error = "An error occurred while getting the fingerprint from the native fpx.";
					fpxCallback.fpxDebugMsg(error);

				} else {
					fingerprick = new String(fingerprickHolder.blob);

					fpxCallback.fpxStatusUpdate(GNStatusEnum.FINGERPRINTING,
							"Fingerprinting Complete", 100);

					fpTime = System.currentTimeMillis() - fpTime;
					fpxCallback.fpxDebugMsg("Fingerprint Time: " + fpTime);

					nativeDestroyFingerprinter(fingerprinterHolder.blob);
				}
			}
		}
		return fingerprick;
	}

	/**
	 * Maps bytes per channel to the format code: 2 gives 1, 1 gives 2, anything else 0; e.g. 4
	 * bytes over 2 channels is 2, so 1. A channel count of 0 throws ArithmeticException.
	 */
	private int getEncodingFromPcm(int nbChannels, int encoding) {
		int rtn = 0; // for UNKNOWN constant

		encoding = encoding / nbChannels;

		switch (encoding) {
		case 2:
			rtn = 1;
			break; // for 16bit
		case 1:
			rtn = 2;
			break; // for 8bit
		}
		return rtn;
	}

	public String getError() {
		return error;
	}

}
