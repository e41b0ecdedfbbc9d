/*
 * Parses a video list response: createResult starts an empty list wrapped in an ApiResult, and
 * onRootElement binds a fresh holder to the root's "video" children and routes every finished
 * video to a VideoCollector.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;

import java.util.ArrayList;

public final class VideoListParser extends ApiResultParser {

   @Override
   protected final Object createResult() {
      return new ApiResult<>(new ArrayList<>());
   }

   @Override
   protected final void onRootElement(final RootElement root) {
      final VideoHolder holder = new VideoHolder();
      holder.bindElement(root.getChild("video"));

      holder.setListener(new VideoCollector(VideoListParser.this));
   }
}
