/*
 * SAX end-of-text callback that also writes the title field of the holder's current video, so
 * whichever title element ends last decides the stored title.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoAltTitleSetter implements EndTextElementListener {
   private final VideoHolder holder;

   VideoAltTitleSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      ((YouTubeVideo) this.holder.getVideo()).title = content;
   }
}
