/*
 * Maps a response status string onto the enum.
 */
package com.ixdavan.mmid.MobileSDK;

/** @exclude */
class GNResponse {

	enum GNResponseStatus {
		OK,
		ERROR,
		NO_MATCH
	}

	private GNResponseStatus status;

	GNResponse(String status) {
		// Matching is exact and case-sensitive. Any other string throws RuntimeException, and a
		// null status throws NullPointerException.
		if (status.equals("OK")) {
			this.status = GNResponseStatus.OK;
		} else if (status.equals("ERROR")) {
			this.status = GNResponseStatus.ERROR;
		} else if (status.equals("NO_MATCH")) {
			this.status = GNResponseStatus.NO_MATCH;
		} else {
			throw new RuntimeException("unmatched status: " + status);
		}
	}

	GNResponseStatus getStatus() {
		return this.status;
	}
}
