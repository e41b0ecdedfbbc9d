package com.pelvazo.lyricplayer.android.obvefen;

/** 
 * A listener for the ObveFen events.
 */
public interface ObveFenListener {
	/** Called when the session is started */
	public abstract void onStarted();
		
	/** Called when the session is stopped */
	public abstract void onStopped();
	
	/** Called when the number of unclaimed achievements changes */
	public abstract void onUnclaimedAchievementCountChanged(int previousCount, int unclaimedCount);
}
