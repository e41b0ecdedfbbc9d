/*
 * Element listener for a user block: start puts a new CommentUser in the parser's shared user
 * field for the nested user setters to fill, and end attaches it to the current feed item.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.twapi.model.CommentUser;

import org.xml.sax.Attributes;

final class CommentUserListener implements ElementListener {
   private final ProfileFeedParser parser;

   CommentUserListener(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end() {
      this.parser.feed.setUser(this.parser.user);
   }

   @Override
   public final void start(final Attributes attrs) {
      this.parser.user = new CommentUser();
   }
}
