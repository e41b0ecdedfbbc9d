/*
 * End-of-text callback that appends each body element's text to the current feed item's body, so
 * several body elements accumulate into one string.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentBodyAppender implements EndTextElementListener {

   private final ProfileFeedParser parser;

   CommentBodyAppender(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      String oldBody = "";
      if (this.parser.feed.getBody() != null) {
         oldBody = this.parser.feed.getBody();
         // For example, "hi" followed by "there" becomes "hi\nthere", while a body already ending
         // in a newline gets no extra one.
         if (!this.parser.feed.getBody().endsWith("\n")) {
            oldBody += "\n"; // Join comment body
         }
      }

      final String newBody = oldBody + content;
      this.parser.feed.setBody(newBody);
   }
}
