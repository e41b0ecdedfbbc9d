/*
 * End-of-text callback that stores an element's text as the author of the feed item the profile
 * feed parser is currently filling.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentAuthorSetter implements EndTextElementListener {
   private final ProfileFeedParser parser;

   CommentAuthorSetter(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      this.parser.feed.setAuthor(content);
   }
}
