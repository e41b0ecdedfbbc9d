/*
 * Start-element callback that opens a new Like in the parser's shared like field from the uuid and
 * profile_pic attributes; LikeEndHandler later names it and adds it to the feed item.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.twapi.model.Like;

import org.xml.sax.Attributes;

final class LikeStarter implements StartElementListener {
   private final ProfileFeedParser parser;

   LikeStarter(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void start(final Attributes attrs) {
      this.parser.like = new Like();
      this.parser.like.setUuid(attrs.getValue("uuid"));
      this.parser.like.setProfilePic(attrs.getValue("profile_pic"));
      // A null viewerId never matches, and a like from anyone else leaves the liked-by-viewer flag
      // as it was rather than clearing it.
      if (this.parser.viewerId != null
            && this.parser.viewerId.equals(attrs.getValue("uuid"))) {
         this.parser.feed.setLikedByViewer(true);
      }
   }
}
