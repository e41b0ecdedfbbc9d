package com.ixdavan.mmid.MobileSDK;

/**
 * Receives the fingerprinter's progress and debug messages.
 */
interface FPXCallback {
	void fpxStatusUpdate(GNStatusEnum processStatus, String statusMessage, int percentComplete);

	void fpxDebugMsg(String msg);
}
