/*
 * SAX end-of-text callback that parses an element's text as a float rating and stores it on the
 * video the shared holder currently returns.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoRatingSetter implements EndTextElementListener {
   private final VideoHolder holder;

   VideoRatingSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      // -1 marks a missing or unparseable rating; text "4.5" stores 4.5f, while text "n/a" stores
      // -1.
      float floatValue = -1f;
      try {
         floatValue = content != null ? Float.parseFloat(content) : -1f;
      } catch (final Exception e) {
         // unparseable text keeps the default of -1
      }

      ((YouTubeVideo) this.holder.getVideo()).rating = floatValue;
   }
}
