/*
 * Callback that receives the current position as an int through onProgress.
 */
package com.pelvazo.lyricplayer.android.player.module;

public interface ProgressListener {
    
    public void onProgress(int currentPosition);

}
