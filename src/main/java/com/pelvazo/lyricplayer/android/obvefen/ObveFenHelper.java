package com.pelvazo.lyricplayer.android.obvefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;

/**
 * Provides access to the ObveFen services.
 */
public interface ObveFenHelper {

	/** Called by the hosting activity. */
	public void onCreate(MainTabbedActivity mainActivity,
			Bundle savedInstanceState, boolean autoPresent);

	/** Called by the hosting activity. */
	public void onStart();

	/** Called by the hosting activity. */
	public void onResume();

	/** Called by the hosting activity. */
	public void onFragmentShown(Fragment fragment);

	/** Called by the hosting activity. */
	public void onUiShown();

	/** Called by the hosting activity. */
	public void onSaveInstanceState(Bundle bundleForState);

	/** Called by the hosting activity. */
	public void onPause();

	/** Called by the hosting activity. */
	public void onStop();

	/** Add a listener for session events. */
	public void addListener(ObveFenListener newListener);

	/** Remove a listener for session events. */
	public void removeListener(ObveFenListener oldListener);

	/** Shows the introduction activity. */
	public void showIntroductionActivity();

	/** Shows the portal activity. */
	public void showPortalActivity();

	/** Shows the achievements for this session */
	public void showAchievementActivity();

	/** Stops the current session. */
	public void stopSession();

	/** Returns the number of unclaimed achievements. */
	public int getUnclaimedAchievementCount();

	/** Logs one of the TW actions with obvefen.*/
	public void logAction(ObveFenAction action);
	
	/** Logs a custom action with obvefen. */
	public void logAction(String actionString);
	
	/**
	 * Enable or disable auto-presentation of automatic alerts.
	 * 
	 * @param autoPresent Set to true to enable auto presentation or false to
	 *            disable auto presentation.
	 */
	public void setAutoPresent(boolean autoPresent);
	
	/**
	 * Sets whether the running version is a release version.
	 * 
	 * @param isRelease Set to true if the current version is a release version.
	 */
	public void setReleaseVersion(boolean isRelease);
}
