/*
 * Result listener that receives each finished video object, casts it to YouTubeVideo and appends
 * it to the list returned by the owning parser's getResult.
 */
package com.pelvazo.common.twapi.parser;

import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.ResultListener;

import java.util.ArrayList;

final class VideoCollector implements ResultListener {
   private final VideoListParser owner;

   VideoCollector(final VideoListParser owner) {
      this.owner = owner;
   }

   @Override
   public final void onResult(final Object data) {
      final YouTubeVideo video = (YouTubeVideo) data;
      ((ArrayList) this.owner.getResult()).add(video);
   }
}
