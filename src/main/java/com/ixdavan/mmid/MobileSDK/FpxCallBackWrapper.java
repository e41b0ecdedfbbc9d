/*
 * Adapts FPXCallback so debug messages are appended to the GNConfig debug log, while status
 * updates reach the result callback only when it also implements GNOperationStatusChanged and are
 * otherwise dropped.
 */
package com.ixdavan.mmid.MobileSDK;

class FpxCallBackWrapper implements FPXCallback {

	GNSearchResultReady gnSearchResultReady;
	GNConfig config;

	FpxCallBackWrapper(GNSearchResultReady gnSearchResultReady, GNConfig config) {

		this.gnSearchResultReady = gnSearchResultReady;
		this.config = config;
	}

	public void fpxStatusUpdate(GNStatusEnum processStatus,
			String statusMessage, int percentComplete) {
		if (gnSearchResultReady instanceof GNOperationStatusChanged) {
			GNStatus theStatus = new GNStatus(processStatus, statusMessage,
					percentComplete);
			((GNOperationStatusChanged)(gnSearchResultReady)).
			GNStatusChanged(theStatus);
		}
	}

	public void fpxDebugMsg(String msg) {
		config.appendToDebugLog(msg);
	}
}
