/*
 * Lyric view that waits for the user to pick the current line before scrolling along with
 * playback. Each song starts in SELECT_LINE mode, where lyric movement is suppressed and a toast
 * asks for a line. Calling setScrollMode with LINE_SELECTED lets the inherited scrolling run.
 * Positions given to setPosition are shifted by a settable timing offset before reaching the base
 * view.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.lyricplayer.library.R;

public class ShoutcastAnimatedLyricView extends AnimatedLyricView {

   private int mTimingOffset;

   public ShoutcastAnimatedLyricView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setShowSyncIndicator(false);
      setSyncable(false);
   }

   public int getTimingOffset() {
      return mTimingOffset;
   }

   public void setTimingOffset(int pos) {
      mTimingOffset = pos;
   }
   
   /**
    * Supplies an empty TextView as the sync header; the inflater goes unused.
    */
   protected View createSyncHeader(LayoutInflater inflater) {
      TextView ret = new TextView(getContext());
      return ret;
   }

   public enum ScrollMode {
      SELECT_LINE, LINE_SELECTED
   }

   /**
    * Reset to SELECT_LINE on every setSong call.
    */
   private ScrollMode mScrollMode = ScrollMode.SELECT_LINE;

   @Override
   protected void moveLyrics(int current, int next, boolean animate) {
      // In SELECT_LINE the list stays put so the user can choose a line; the base class moves it
      // only in LINE_SELECTED.
      if (mScrollMode == ScrollMode.LINE_SELECTED) {
         super.moveLyrics(current, next, animate);
      }
   }

   @Override
   public void setPosition(long position, boolean force) {
      // Example: an offset of 1500 and a position of 20000 reach the base view as 21500; a
      // negative offset shifts the position earlier.
      super.setPosition(mTimingOffset + position, force);
   }

   private void processScrollMode(ScrollMode mode) {
      switch (mode) {
      case SELECT_LINE:
         setShowSyncIndicator(true);
         // While waiting for a choice, the adapter's active line is set to -1.
         getLyricListAdapter().setActiveLine(-1);
         break;
      case LINE_SELECTED:
         setShowSyncIndicator(false);
         break;
      }
   }

   @Override
   public void setSong(Song s, String langCode, boolean force) {
      // Always reset mode back to SELECT_LINE on song change!
      mScrollMode = ScrollMode.SELECT_LINE;
      super.setSong(s, langCode, force);
      // Runs after super so the lyricsValid check inside the toast logic sees the new song.
      processScrollMode(mScrollMode);
   }

   @Override
   protected void onLyricsStatusChanged(SongLyrics lyrics) {
      // Captured before super so the change from invalid to valid lyrics can be detected.
      boolean wasValid = lyricsValid();
      super.onLyricsStatusChanged(lyrics);
      // A new song's lyrics arrive after setSong, so the toast is decided once they become valid.
      if (!wasValid && mScrollMode == ScrollMode.SELECT_LINE) {
         setShowSyncIndicator(true);
      }
   }
   
   @Override
   public void setShowSyncIndicator(boolean show) {
      // When showing the indicator, it really means the user needs to select a line from 
      // the lyrics.
      if ( show ) {
         if ( lyricsValid() ) {
            Toast selectLineToast = Toast.makeText(getContext(), R.string.sc_synced_msg, Toast.LENGTH_LONG);
            // The toast keeps its default gravity and x offset, and its y offset is set to the
            // lyric list's height.
            int toastYOffset = getLyricListView().getHeight();
            selectLineToast.setGravity(selectLineToast.getGravity(), selectLineToast.getXOffset(), toastYOffset);
            selectLineToast.show();
         }
      }
   }

   public void setScrollMode(ScrollMode mode) {
      mScrollMode = mode;
      processScrollMode(mode);
   }
   
   public ScrollMode getScrollMode() {
      return mScrollMode;
   }

}
