/*
 * SAX end-of-text callback that parses an element's text as an integer view count and stores it on
 * the holder's current video.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoViewCountSetter implements EndTextElementListener {
   private final VideoHolder holder;

   VideoViewCountSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      // Unlike duration and rating, failure gives 0 rather than -1; text beyond int range such as
      // "3000000000" also fails parseInt and gives 0.
      int intValue = 0;
      try {
         intValue = content != null ? Integer.parseInt(content) : 0;
      } catch (final Exception e) {
         // unparseable text keeps the default of 0
      }

      ((YouTubeVideo) this.holder.getVideo()).viewCount = intValue;
   }
}
