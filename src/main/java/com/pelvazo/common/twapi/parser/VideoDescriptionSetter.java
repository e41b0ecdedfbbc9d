/*
 * SAX end-of-text callback that copies an element's text into the description of the video the
 * shared holder currently returns; null text is stored as is.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoDescriptionSetter implements EndTextElementListener {

   private final VideoHolder holder;

   VideoDescriptionSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      ((YouTubeVideo) this.holder.getVideo()).description = content;
   }
}
