/*
 * Base query element holding fingerprint XML, checked non-null only when Java assertions are
 * enabled.
 */
package com.ixdavan.mmid.MobileSDK;

abstract class GNFingerprintQueryElement extends GNQueryElement {
	private String fingerprintXML;

	GNFingerprintQueryElement(String fingerprintXML) {
		assert fingerprintXML != null; // logical error
		this.fingerprintXML = fingerprintXML;
	}

	String getFingerprintXML() {
		return fingerprintXML;
	}
}
