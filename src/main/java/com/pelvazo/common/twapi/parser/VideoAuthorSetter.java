/*
 * SAX end-of-text callback that stores an element's text, unchanged, as the author of the video
 * the shared holder currently returns.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoAuthorSetter implements EndTextElementListener {
   private final VideoHolder holder;

   VideoAuthorSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      final YouTubeVideo video = (YouTubeVideo) this.holder.getVideo();

      video.author = content;
   }
}
