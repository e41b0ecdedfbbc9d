/*
 * The contract the activity uses to drive the rewards session. Lifecycle callbacks mirror the
 * hosting activity, listeners hear when the session becomes ready, and the log and show calls
 * request session work.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;

public interface ObveFenController {
    /**
     * Must be called before the lifecycle methods, because the implementation reads the activity
     * and saved state set here.
     */
    public void setup(MainTabbedActivity activity, Bundle savedState);
    public void onStart();
    public void onResume();
    public void onPause();
    public void onStop();
    public void onUiShown();
    public void saveState(Bundle outState);

    public void addListener(ObveFenListener listener);
    public void removeListener(ObveFenListener listener);
    public void onFragmentShown(Fragment fragment);

    public void logAction(ObveFenAction action);
    public void logCustomAction(String action);
    public void showAchievementActivity();
    public void showIntroductionActivity();
    public void showPortalActivity();
}
