package com.ixdavan.mmid.MobileSDK;

/**
 * A date chunk of a bundle item: its start or end time.
 */
class DateChunk {
	private final int type;
	private final int size;
	private final int version;
	private final long time;

	DateChunk(int type, int size, int version, long time) {
		this.type = type;
		this.size = size;
		this.version = version;
		this.time = time;
	}

	int getType() { return type; }
	int getSize() { return size; }
	int getVersion() { return version; }
	long getTime() { return time; }
}
