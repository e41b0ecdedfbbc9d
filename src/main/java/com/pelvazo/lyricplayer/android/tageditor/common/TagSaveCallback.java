/*
 * Receives the outcome of saveTagsAsync on the thread owning the editor's Handler.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

/**
 * All callback methods will be posted to the handler of the tag editor
 */
public interface TagSaveCallback {
	public void onFailure();
	public void onSuccess();
}
