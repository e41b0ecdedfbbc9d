package com.pelvazo.common.twapi;

/**
 * Callback for request timing; timestamps are in milliseconds.
 */
public interface WebAnalytics {
    public void onRequestBegin(String request, long start_ms);
    
    public void onRequestEnd(String request, long end_ms);
    
    public void onRequestCancelled(String request);
    
    /**
     * Tracks that the song has been played and should be counted as a play.
     */
    public void logMetricSongPlay(long songId);
}
