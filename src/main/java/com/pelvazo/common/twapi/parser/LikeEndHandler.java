/*
 * End-of-text callback that names the like opened by LikeStarter, adds it to the current feed item
 * and clears the shared like field.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LikeEndHandler implements EndTextElementListener {
   private final ProfileFeedParser parser;

   LikeEndHandler(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      this.parser.like.setName(content);
      this.parser.feed.addLike(this.parser.like);
      this.parser.like = null;
   }
}
