/*
 * Lists every debug menu entry together with the label shown in its row. Declaration order sets
 * each constant's ordinal, and DebugToolsActivity uses that ordinal to map a clicked row's id back
 * to its constant. The enable/disable pairs are never listed together: only the constant matching
 * the current state is added.
 */
package com.pelvazo.lyricplayer.android.common.activity;

enum Option 
{
    LOGOUT("Logout"),
    
    MEMORY_LOGGER_ENABLE("Enable memory logger"),
    
    SET_API_TO_DEV("Set API host to DEV"),
    SET_API_TO_BETA("Set API host to BETA"),
    SET_API_TO_PROD("Set API host to PROD"),
    SET_API_TO_CUSTOM("Set API host..."),
    
    REQUEST_LOGGING_ENABLE("Enable request logging"),
    REQUEST_LOGGING_DISABLE("Disable request logging"),
    
    SONGID_LOGGING_ENABLE("Enable SongID logging"),
    SONGID_LOGGING_DISABLE("Disable SongID logging"),
    
    UNLINK_ALL_SOCIAL_ACCOUNTS("Unlink all social accounts for the logged-in user"),
    TOGGLE_TIPS("Toggle tips"),
    LOCALYTICS_QA_ENABLE("Toggle QA Localytics"),
    RESET_ALL_EXPERIMENTATION_GROUPS("Reset all Experimentation Groups"),
    URL_TEST_CASES("URL Test cases"),
    SET_SHOW_TIP_FOR_POST_ACTION_BAR_BUTTON("Set show tip for post action bar button"),
    NOTIFICATION_POLLING_1MIN("Set polling to 1 min (unregistered)"),
    NOTIFICATION_POLLING_1HOUR("Reset polling interval"),
    RESET_TEMP_UUID("Reset Temp UUID"),
    KILL_APP_SESSION("Kill app session"),
    RESET_TIPS_COUNTERS("Reset tips counters"),
    CLEAR_USER_CACHE("Clear user cache"),
    CRASH("Crash app"),
    DELETE_LAST_10_TRENDING_CACHE("Delete last 10 trending cache records"),
    CLEAR_PROFILE_CACHE("Clear profile cache"),
    LYRICART_TEST1("LyricArt test 1"),
    LYRICART_TEST2("LyricArt test 2"),
    LYRICART_TEST3("LyricArt test 3"),
    OBVEFEN("ObveFen"),
    OPEN_POST_RESULT("Open Post Result"),
    TUMBLR_LOGIN("Tumblr Login"),
    FAKE_APP_UPDATE("Fake ordinal app update"),
    FAKE_APP_UPDATE_MANDATORY("Fake mandatory app update"),
    OPEN_CHANGELOG("Open Changelog"),
    NOW_PLAYING_INDICATOR("Now Playing Indicator"),
    SERVICE_STORAGE_CACHE("Service storage cache"),
    STAGGERED_DASHBOARD("Staggered Dashboard");
    
    /**
     * The text displayed for this option's row in the debug list.
     */
    final String label;
    private Option(String label)
    {
        this.label = label;
    }
}
