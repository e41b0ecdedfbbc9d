/*
 * SAX end-of-text callback that writes an element's text as the title of the holder's current
 * video, replacing any title already set there.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoTitleSetter implements EndTextElementListener {
   private final VideoHolder holder;

   VideoTitleSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      final YouTubeVideo video = (YouTubeVideo) this.holder.getVideo();

      video.title = content;
   }
}
