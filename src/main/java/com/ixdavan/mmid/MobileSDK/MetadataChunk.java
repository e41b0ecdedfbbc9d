package com.ixdavan.mmid.MobileSDK;

/**
 * A metadata chunk of a bundle item: the album's metadata XML.
 */
class MetadataChunk {
	private final int type;
	private final int version;
	private final int size;
	private final String metadataXML;

	MetadataChunk(int type, int version, int size, String metadataXML) {
		this.type = type;
		this.version = version;
		this.size = size;
		this.metadataXML = metadataXML;
	}

	int getType() { return type; }
	int getVersion() { return version; }
	int getSize() { return size; }
	String getMetadataXML() { return metadataXML; }
}
