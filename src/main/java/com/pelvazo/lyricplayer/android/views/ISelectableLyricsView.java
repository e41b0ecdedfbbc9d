/*
 * Contract for a lyric view that switches between a normal and a select mode and reports the
 * selected lines as text and as row indices.
 */
package com.pelvazo.lyricplayer.android.views;

import java.util.List;

/**
 * Lyric view whose lines can be selected.
 */
public interface ISelectableLyricsView {
    static enum LyricMode {LYRIC_MODE_NORMAL, LYRIC_MODE_SELECT};
    
    public void setMode(LyricMode mode);
    public LyricMode getMode();
    public List<String> getSelectedLyrics();
    public List<Integer> getSelectedRows();

}
