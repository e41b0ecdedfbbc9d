/*
 * Single-method callback with no arguments or result, invoked through onComplete.
 */
package com.pelvazo.lyricplayer.android.player.module;

public interface CompletionListener {
    
    public void onComplete();
    
}
