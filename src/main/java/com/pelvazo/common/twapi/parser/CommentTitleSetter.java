/*
 * End-of-text callback that stores an element's text as the title of the feed item the profile
 * feed parser is currently filling.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentTitleSetter implements EndTextElementListener {
   private final ProfileFeedParser parser;

   CommentTitleSetter(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      this.parser.feed.setTitle(content);
   }
}
