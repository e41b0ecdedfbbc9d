/*
 * Start-element callback that reads the "count" attribute and stores it through setCommentCount on
 * the feed item the parser is filling.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class ReplyCountReader implements StartElementListener {
   private final ProfileFeedParser parser;

   ReplyCountReader(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void start(final Attributes attrs) {
      final String count = attrs.getValue("count");
      // Null or non-numeric text makes parseInt throw NumberFormatException; the previous count
      // then stays and a warning with the raw text is logged.
      try {
         this.parser.feed.setCommentCount(Integer.parseInt(count));
      } catch (final NumberFormatException e) {
         Log.warningWithThrowable("API reported a wierd like count: "
               + count, e);
      }
   }
}
