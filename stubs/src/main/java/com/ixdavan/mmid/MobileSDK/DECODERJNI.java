// Stand-in for the song-ID SDK's audio file decoder, the JNI class of a native library (neither is
// in the first commit, and no registry serves them). It decodes RIFF WAVE files of 8- or 16-bit
// PCM and fingerprints them with LibGnmcFpx (algorithm GNFPALG_7); other files are refused. Error
// code -10: too little audio; -1: the file cannot be read.
package com.ixdavan.mmid.MobileSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class DECODERJNI {
	private byte[] pcm;
	private int sampleRate;
	private int channels;
	private int bitsPerSample;
	private int errorCode;

	/** Reads the WAVE file; false when it is no PCM WAVE file. */
	boolean setSource(String path) {
		pcm = null;
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			InputStream in = new FileInputStream(file);
			try {
				for (int off = 0, n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;) off += n;
			} finally {
				in.close();
			}
			ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			if (data.length < 12 || buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) return false;
			for (int pos = 12; pos + 8 <= data.length;) {
				int id = buffer.getInt(pos), size = buffer.getInt(pos + 4);
				if (id == 0x20746d66) { // "fmt "
					if (buffer.getShort(pos + 8) != 1) return false;
					channels = buffer.getShort(pos + 10);
					sampleRate = buffer.getInt(pos + 12);
					bitsPerSample = buffer.getShort(pos + 22);
				} else if (id == 0x61746164) { // "data"
					pcm = new byte[Math.min(size, data.length - pos - 8)];
					System.arraycopy(data, pos + 8, pcm, 0, pcm.length);
				}
				pos += 8 + size + (size & 1);
			}
			return pcm != null && sampleRate > 0 && (bitsPerSample == 8 || bitsPerSample == 16);
		} catch (IOException e) {
			errorCode = -1;
			return false;
		}
	}

	/** The fingerprint XML of the file, or null with the error code set. */
	String getFingerprint() {
		Fingerprint_info_t info = new Fingerprint_info_t();
		info.alg_name = "GNFPALG_7";
		info.alg_version = "1.1";
		info.sample_rate = sampleRate;
		info.channels = channels;
		info.encoding = bitsPerSample == 16 ? 1 : 2;
		BlobHolder fingerprinter = new BlobHolder();
		if (pcm == null || LibGnmcFpx.createFingerprinter(info, fingerprinter) != 0) {
			errorCode = -1;
			return null;
		}
		try {
			LibGnmcFpx.addSamples(fingerprinter.blob, pcm, pcm.length);
			BlobHolder fingerprint = new BlobHolder();
			errorCode = LibGnmcFpx.getFingerprint(fingerprinter.blob, fingerprint);
			return errorCode == 0 ? new String(fingerprint.blob) : null;
		} finally {
			LibGnmcFpx.destroyFingerprinter(fingerprinter.blob);
		}
	}

	int getErrorCode() { return errorCode; }
}
