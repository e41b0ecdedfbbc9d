// Stand-in for the song-ID SDK's native fingerprinter, libgnmc_fpx (loaded by FPXJNI; the vendor's
// .so files are not in the first commit and no registry serves them). Written in Java: it takes
// 16- or 8-bit PCM, mixes it to mono, and once it holds FULL_SECONDS of audio gives a fingerprint
// in the Haitsma-Kalker manner: per frame of FRAME samples (hop HOP), the energies of BANDS
// log-spaced bands between 300 and 2000 Hz, and one bit per neighbouring band pair telling whether
// their energy difference grew since the previous frame; each frame's bits as 4 hex digits, in up
// to MAX_BLOCKS FP_BLOCKs of an XML fingerprint. It also rates noise (0..100, from the zero-crossing
// rate) and loudness (0..999, from the RMS level).
package com.ixdavan.mmid.MobileSDK;

import java.util.HashMap;
import java.util.Map;

final class LibGnmcFpx {
	static final String VERSION = "gnmc_fpx stand-in 1.0";
	static final float FULL_SECONDS = 3.0f;
	private static final int FRAME = 1024;
	private static final int HOP = 256;
	private static final int BANDS = 17;
	private static final int FRAMES_PER_BLOCK = 128;
	private static final int MAX_BLOCKS = 5;

	private static final class Fingerprinter {
		final Fingerprint_info_t info;
		float[] mono = new float[0];
		int count;

		Fingerprinter(Fingerprint_info_t info) { this.info = info; }
	}

	private static final Map<Integer, Fingerprinter> FINGERPRINTERS = new HashMap<Integer, Fingerprinter>();
	private static int sNextHandle = 1;

	private LibGnmcFpx() { }

	private static byte[] handleBytes(int handle) {
		return new byte[] { (byte) (handle >> 24), (byte) (handle >> 16), (byte) (handle >> 8), (byte) handle };
	}

	private static int handleOf(byte[] blob) {
		return ((blob[0] & 0xff) << 24) | ((blob[1] & 0xff) << 16) | ((blob[2] & 0xff) << 8) | (blob[3] & 0xff);
	}

	/** Encoding 1 is 16-bit little-endian, 2 is 8-bit unsigned. */
	static float[] toMono(byte[] samples, int bytes, int channels, int encoding) {
		int bytesPerSample = encoding == 2 ? 1 : 2;
		int frames = bytes / (bytesPerSample * channels);
		float[] mono = new float[frames];
		for (int f = 0, i = 0; f < frames; f++) {
			float sum = 0;
			for (int c = 0; c < channels; c++, i += bytesPerSample) {
				sum += bytesPerSample == 2 ? (short) ((samples[i] & 0xff) | (samples[i + 1] << 8)) / 32768f
						: ((samples[i] & 0xff) - 128) / 128f;
			}
			mono[f] = sum / channels;
		}
		return mono;
	}

	static synchronized int createFingerprinter(Fingerprint_info_t info, BlobHolder fingerprinter) {
		if (info.sample_rate <= 0 || info.channels < 1 || info.channels > 2 || (info.encoding != 1 && info.encoding != 2)) {
			return -1;
		}
		int handle = sNextHandle++;
		FINGERPRINTERS.put(handle, new Fingerprinter(info));
		fingerprinter.blob = handleBytes(handle);
		return 0;
	}

	/** Adds samples; true once the fingerprinter holds enough audio. */
	static synchronized boolean addSamples(byte[] fingerprinter, byte[] samples, int bytes) {
		Fingerprinter fp = FINGERPRINTERS.get(handleOf(fingerprinter));
		float[] more = toMono(samples, bytes, fp.info.channels, fp.info.encoding);
		if (fp.count + more.length > fp.mono.length) {
			float[] grown = new float[Math.max(fp.count + more.length, fp.mono.length * 2)];
			System.arraycopy(fp.mono, 0, grown, 0, fp.count);
			fp.mono = grown;
		}
		System.arraycopy(more, 0, fp.mono, fp.count, more.length);
		fp.count += more.length;
		return fp.count >= FULL_SECONDS * fp.info.sample_rate;
	}

	private static double bandEnergy(float[] x, int start, double frequency, int sampleRate) {
		double coefficient = 2 * Math.cos(2 * Math.PI * frequency / sampleRate);
		double s1 = 0, s2 = 0;
		for (int i = 0; i < FRAME; i++) {
			double window = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FRAME - 1));
			double s = x[start + i] * window + coefficient * s1 - s2;
			s2 = s1;
			s1 = s;
		}
		return s1 * s1 + s2 * s2 - coefficient * s1 * s2;
	}

	static synchronized int getFingerprint(byte[] fingerprinter, BlobHolder fingerprint) {
		Fingerprinter fp = FINGERPRINTERS.get(handleOf(fingerprinter));
		int rate = fp.info.sample_rate;
		if (fp.count < FULL_SECONDS * rate) return -10;
		double top = Math.min(2000, rate / 2.0 - 1);
		int frames = Math.min((fp.count - FRAME) / HOP + 1, FRAMES_PER_BLOCK * MAX_BLOCKS + 1);
		double[] previous = null;
		StringBuilder[] blocks = new StringBuilder[(frames - 2) / FRAMES_PER_BLOCK + 1];
		for (int n = 0; n < frames; n++) {
			double[] energy = new double[BANDS];
			for (int b = 0; b < BANDS; b++) {
				energy[b] = bandEnergy(fp.mono, n * HOP, 300 * Math.pow(top / 300, b / (BANDS - 1.0)), rate);
			}
			if (previous != null) {
				int bits = 0;
				for (int b = 0; b < BANDS - 1; b++) {
					double difference = (energy[b] - energy[b + 1]) - (previous[b] - previous[b + 1]);
					if (difference > 0) bits |= 1 << b;
				}
				int block = (n - 1) / FRAMES_PER_BLOCK;
				if (blocks[block] == null) blocks[block] = new StringBuilder();
				blocks[block].append(String.format("%04x", bits));
			}
			previous = energy;
		}
		String algorithm = "GNFPALG_1".equals(fp.info.alg_name) ? "Philips" : "Cantametrix";
		StringBuilder xml = new StringBuilder("<FINGERPRINT ALGORITHM=\"" + algorithm + "\" VERSION=\"" + fp.info.alg_version + "\">\n  <AUDIO>\n");
		for (StringBuilder block : blocks) {
			xml.append("    <FP_BLOCK TYPE=\"").append(algorithm).append("\" SAMPLE_RATE=\"").append(rate).append("\">")
					.append(block).append("</FP_BLOCK>\n");
		}
		xml.append("  </AUDIO>\n</FINGERPRINT>\n");
		fingerprint.blob = xml.toString().getBytes();
		return 0;
	}

	static synchronized void destroyFingerprinter(byte[] fingerprinter) {
		FINGERPRINTERS.remove(handleOf(fingerprinter));
	}

	/** 0..100: the zero-crossing rate, where white noise gives 100. */
	static int noiseLevel(byte[] samples, int bytes, int sampleRate, int channels) {
		float[] mono = toMono(samples, bytes, channels, 1);
		int crossings = 0;
		for (int i = 1; i < mono.length; i++) {
			if ((mono[i - 1] < 0) != (mono[i] < 0)) crossings++;
		}
		return mono.length < 2 ? 0 : Math.min(100, Math.round(200f * crossings / (mono.length - 1)));
	}

	/** 0..999: the RMS level of the samples against full scale. */
	static int loudnessLevel(byte[] samples, int bytes, int sampleRate, int channels) {
		float[] mono = toMono(samples, bytes, channels, 1);
		double sum = 0;
		for (float v : mono) sum += v * v;
		return mono.length == 0 ? 0 : (int) Math.min(999, Math.round(999 * Math.sqrt(sum / mono.length)));
	}
}
