/*
 * SAX end-of-text callback that stores an element's text as the id of the video the shared holder
 * currently returns.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;

final class VideoIdSetter implements EndTextElementListener {

   private final VideoHolder holder;

   VideoIdSetter(final VideoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void end(final String content) {
      ((YouTubeVideo) this.holder.getVideo()).id = content;
   }
}
