/*
 * Holds one fingerprint chunk's type, version, size and bytes, all fixed when built; getFp returns
 * the stored array itself.
 */
package com.ixdavan.mmid.MobileSDK;

/**
 * A fingerprint chunk of a bundle item.
 */
class FPChunk {
	private final int type;
	private final int version;
	private final int size;
	private final byte[] fp;

	FPChunk(int type, int version, int size, byte[] fp) {
		this.type = type;
		this.version = version;
		this.size = size;
		this.fp = fp;
	}

	int getType() { return type; }
	int getVersion() { return version; }
	int getSize() { return size; }
	byte[] getFp() { return fp; }
}
