/*
 * Start-element callback that reads the "count" attribute and sets it as the comment count of the
 * feed item the parser is filling.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class CommentCountReader implements StartElementListener {
   private final ProfileFeedParser parser;

   CommentCountReader(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void start(final Attributes attrs) {
      final String commentCount = attrs.getValue("count");
      // A missing attribute gives null, and parseInt throws NumberFormatException for null or
      // non-numeric text; the count then keeps its previous value and a warning is logged.
      try {
         this.parser.feed.setCommentCount(Integer.parseInt(commentCount));
      } catch (final NumberFormatException e) {
         Log.warningWithThrowable(
               "API reported a wierd like count: " + commentCount, e);
      }
   }
}
