/*
 * SAX end-of-text callback that parses an element's text as an integer duration and stores it on
 * the video the shared holder currently returns.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoDurationSetter implements EndTextElementListener {
   private final VideoHolder holder;

   VideoDurationSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      // -1 marks a missing or non-numeric duration; for example, text "3:15" fails parseInt and
      // the video gets -1.
      int intValue = -1;
      try {
         intValue = content != null ? Integer.parseInt(content) : -1;
      } catch (final Exception e) {
         // unparseable text keeps the default of -1
      }

      ((YouTubeVideo) this.holder.getVideo()).duration = intValue;
   }
}
