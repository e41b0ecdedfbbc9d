package com.ixdavan.mmid.MobileSDK;

/**
 * Keeps the latest audio of a continuous recognition: at most the full length (two fingerprint
 * blocks) of bytes, the oldest dropped first. The clear calls start a new collection; there is no
 * timer of its own to cancel.
 */
class CircularBuffer {
	private final int oneBlockLength;
	private final byte[] data;
	private int length;

	CircularBuffer(int oneBlockLength, int fullLength) {
		this.oneBlockLength = oneBlockLength;
		this.data = new byte[fullLength];
	}

	synchronized void insertData(byte[] bytes) {
		if (bytes.length >= data.length) {
			System.arraycopy(bytes, bytes.length - data.length, data, 0, data.length);
			length = data.length;
			return;
		}
		int overflow = length + bytes.length - data.length;
		if (overflow > 0) {
			System.arraycopy(data, overflow, data, 0, length - overflow);
			length -= overflow;
		}
		System.arraycopy(bytes, 0, data, length, bytes.length);
		length += bytes.length;
	}

	/** The bytes held, oldest first, or null when there are none. */
	synchronized byte[] getData() {
		if (length == 0) return null;
		byte[] out = new byte[length];
		System.arraycopy(data, 0, out, 0, length);
		return out;
	}

	synchronized void clearBuffer() {
		length = 0;
	}

	void clearBufferAndResetTimer() {
		clearBuffer();
	}

	/** Drops the oldest fingerprint block's worth of bytes. */
	synchronized void clearFirstFpBlockBufferAndResetTimer() {
		int drop = Math.min(oneBlockLength, length);
		System.arraycopy(data, drop, data, 0, length - drop);
		length -= drop;
	}

	void clearBufferTimerCancel() {
	}
}
