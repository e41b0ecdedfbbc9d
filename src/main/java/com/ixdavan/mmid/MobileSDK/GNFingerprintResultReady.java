package com.ixdavan.mmid.MobileSDK;

/**
 * Implemented by callers to receive a fingerprint query result.
 */
public interface GNFingerprintResultReady {

	/** 
	Called when a GNManager has received a response from a fingerprint query.
	@param result reference to fingerprint result.
	*/  
	public void GNResultReady(GNFingerprintResult result);
}
