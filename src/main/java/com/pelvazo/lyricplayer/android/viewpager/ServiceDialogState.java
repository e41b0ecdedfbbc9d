package com.pelvazo.lyricplayer.android.viewpager;

/**
 * State of service dialog provider when requestServiceDialog is called
 * and after FragmentManager is scanned.
 * 
 */
public enum ServiceDialogState {
    /**
     * Dialog was shown successfully after allowing request.
     */
    NONE,
    /**
     * Service dialog is set to be shown when UI is in visible state. 
     */
    SET_TO_SHOW,
    /**
     * Application UI is not visible. We are waiting until UI becomes
     * shown before showing the dialog.
     */
    QUEUED,
    /**
     * Dialog is now currently shown.
     */
    SHOWN,
}
