/*
 * Receives the UploadResult from UploadImageTask when its upload finishes and the task was not
 * cancelled.
 */
package com.pelvazo.common.twapi.task;

public interface UploadCallback {
	void onUploadResult(UploadResult result);
}
