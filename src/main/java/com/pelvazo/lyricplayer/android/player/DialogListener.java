/*
 * Declares the callbacks a player dialog uses: favorite, repeat and shuffle each pair an action
 * with a resource id getter, alongside navigation, transport, progress-touch and long-click
 * handlers.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.MotionEvent;
import android.view.View;

interface DialogListener {
	void setStatusListener(StatusListener listener);
	
	int getFavoriteResId();
	void onFavorite();
	int getRepeatResId();
	void onRepeat();
	int getShuffleResId();
	void onShuffle();
	void onMyMusic();
	void onMenu(View anchorView);
	void onMap();
	void onHome();
	
	void onBlip();
	void onLongPrev();
	void onLongNext();
	void onPrev();
	void onNext();
	void onPlay();
	
	void onProgress(MotionEvent event, long delta);
	
	void removeLongClickCallbacks();
}
