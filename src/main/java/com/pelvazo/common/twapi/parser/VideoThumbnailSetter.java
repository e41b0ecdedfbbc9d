/*
 * SAX end-of-text callback that stores an element's text, unchanged, as the thumbnail url of the
 * video the shared holder currently returns.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoThumbnailSetter implements EndTextElementListener {
   private final VideoHolder holder;

   VideoThumbnailSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      final YouTubeVideo video = (YouTubeVideo) this.holder.getVideo();

      video.thumbnailUrl = content;
   }
}
