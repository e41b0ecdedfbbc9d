/*
 * Holds the outcome of one image upload: on success the identifier is the server's, and on failure
 * it is the raw reply body.
 */
package com.pelvazo.common.twapi.task;

/**
 * The result of an upload image task.
 *
 */
public final class UploadResult {
	private String identifier;
	private boolean success;
	
	public UploadResult(String identifier, boolean success) {
		this.identifier = identifier;
		this.success = success;
	}
	
	public final String getIdentifier() {
		return identifier;
	}
	
	public final boolean getSuccess() {
		return success;
	}
}
