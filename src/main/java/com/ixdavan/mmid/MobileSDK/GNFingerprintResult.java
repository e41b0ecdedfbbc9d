/*
 * Fingerprint query result carrying the fingerprint string, which can be read back or passed to
 * GNUtil.writeUTF8 with a path.
 */
package com.ixdavan.mmid.MobileSDK;

public class GNFingerprintResult extends GNResult {
	private String fingerprintData;

	GNFingerprintResult(GNConfig config) {
		super(config);
		fingerprintData = null;
	}

	/**
	 * This copy constructor leaves fingerprintData null.
	 */
	GNFingerprintResult(GNResult result) {
		super(result);
	}

	public void saveFingerprintAs(String fQFN) {
		GNUtil.writeUTF8(fQFN, fingerprintData); 
	}

	public String getFingerprintData() {
		return fingerprintData;
	}

	void setFingerprintData(String fingerprintData) {
		this.fingerprintData = fingerprintData;
	}
}
