package com.pelvazo.lyricplayer.android.viewpager;

/**
 * Applied to those fragments that want to display notifications on top of view.
 * 
 */
public interface NotificationProvider {
    /**
     * @return String with notification text mixed with HTML tags.
     */
    String getNotification();
    
    /**
     * Removes notification text.
     */
    void clearNotification();
}
