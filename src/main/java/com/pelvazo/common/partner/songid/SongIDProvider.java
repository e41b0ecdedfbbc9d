/*
 * Contract for a song identification backend: it provides the AudioRecorder, returns SearchResults
 * for a search id or for a retry of an earlier search, lists past searches, accepts a listener for
 * deleted results and supplies a brand logo and progress View.
 */
package com.pelvazo.common.partner.songid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface SongIDProvider {
	public AudioRecorder getRecorder();
	public SearchResults getSearchResults(Context context, String searchUID, boolean topResultOnly);
	public SearchResults retryPreviousSearch(Context context, SearchResults mPreviousSearch, boolean topResultOnly);
	public SearchResults[] getSearchHistory(Context context);
	public void setOnResultDeletedListener (OnResultDeletedListener listener);
	public Drawable getBrandLogoDrawable(Context context);
	public View getProgressView(Context context);
}
