/*
 * Element listener that creates a Comment in the parser's shared comment field on start and, on
 * end, adds it to the current feed item and clears the field.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.twapi.model.Comment;

import org.xml.sax.Attributes;

final class CommentStarter implements ElementListener {
   private final ProfileFeedParser parser;

   CommentStarter(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void start(final Attributes attrs) {
      this.parser.comment = new Comment();
      // Both attributes are kept as raw strings; an absent attribute makes getValue return null,
      // and null is stored.
      this.parser.comment.setTimestamp(attrs.getValue("timestamp"));
      this.parser.comment.setId(attrs.getValue("id"));
   }

   @Override
   public final void end() {
      this.parser.feed.addComment(this.parser.comment);
      this.parser.comment = null;
   }
}
