/*
 * Cover art image, built either from a URL or from raw bytes with a size label and MIME type.
 */
package com.ixdavan.mmid.MobileSDK;

public class GNCoverArt extends GNImage {
	
	GNCoverArt(String url) {
		super(url);
	}
	
	GNCoverArt(String size, byte[] data, String mimeType) {
		super(data, size, mimeType);
	}

	@Override
	public String toString() {
		return "GNCoverArt => size:" + getSize() + " mimeType:" + getMimeType() + " data: " + getData().length + " bytes";
	}
}
