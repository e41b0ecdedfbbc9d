package com.ixdavan.mmid.MobileSDK;

import java.util.ArrayList;

/**
 * One item of a local-lookup bundle: its id, version and revision, whether it deletes the item,
 * its time span, and its fingerprint and metadata chunks.
 */
class BundleItem {
	private final String id;
	private final int version;
	private final int revision;
	private final boolean delete;
	private final DateChunk startTime;
	private final DateChunk endTime;
	private final ArrayList<FPChunk> fpChunks;
	private final ArrayList<MetadataChunk> metadataChunks;

	BundleItem(String id, int version, int revision, boolean delete, DateChunk startTime, DateChunk endTime,
			ArrayList<FPChunk> fpChunks, ArrayList<MetadataChunk> metadataChunks) {
		this.id = id;
		this.version = version;
		this.revision = revision;
		this.delete = delete;
		this.startTime = startTime;
		this.endTime = endTime;
		this.fpChunks = fpChunks;
		this.metadataChunks = metadataChunks;
	}

	String getId() { return id; }
	int getVersion() { return version; }
	int getRevision() { return revision; }
	boolean isDelete() { return delete; }
	DateChunk getStartDate() { return startTime; }
	DateChunk getEndDate() { return endTime; }
	ArrayList<FPChunk> getFpChunks() { return fpChunks; }
	ArrayList<MetadataChunk> getMetadataChunks() { return metadataChunks; }
}
