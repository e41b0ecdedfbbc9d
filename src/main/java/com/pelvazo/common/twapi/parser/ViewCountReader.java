/*
 * Start-element callback that parses the "count" attribute and passes it to setLikeCount on the
 * feed item the parser is filling.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ViewCountReader implements StartElementListener {

   private final ProfileFeedParser parser;

   ViewCountReader(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void start(final Attributes attrs) {
      final String countStr = attrs.getValue("count");
      // A missing or non-numeric attribute makes parseInt throw, and 0 is then stored through the
      // same setter.
      try {
         this.parser.feed.setLikeCount(Integer.parseInt(countStr));
      } catch (final NumberFormatException e) {
         this.parser.feed.setLikeCount(0);
      }
   }
}
