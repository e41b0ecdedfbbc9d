/*
 * Start-element callback that parses the "count" attribute and stores it as the like count of the
 * feed item the parser is filling.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class LikeCountReader implements StartElementListener {
   private final ProfileFeedParser parser;

   LikeCountReader(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void start(final Attributes attrs) {
      final String countStr = attrs.getValue("count");
      // Unlike the comment count readers, a failed parse overwrites the previous value and logs
      // nothing.
      try {
         this.parser.feed.setLikeCount(Integer.parseInt(countStr));
      } catch (final NumberFormatException e) {
         // a missing or malformed count means 0
         this.parser.feed.setLikeCount(0);
      }
   }
}
