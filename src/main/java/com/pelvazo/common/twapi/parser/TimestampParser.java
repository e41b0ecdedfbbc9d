/*
 * End-of-text callback that stores a timestamp element's raw text on the current user and,
 * converted from seconds to milliseconds, on the current feed item.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

final class TimestampParser implements EndTextElementListener {
   private final ProfileFeedParser parser;

   TimestampParser(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      this.parser.user.setTimestamp(content);
      // For example, "1500" becomes 1500000 ms; null or non-numeric text makes Long.valueOf throw,
      // which is logged and replaced by the current time.
      try {
         this.parser.feed.setTimestamp(Long.valueOf(content) * 1000L); // Convert to ms
      } catch (final Exception e) {
         Log.verboseWithThrowable(
               "Active Songbox Feed Parser: Could not parse timestamp "
                     + content, e);
         this.parser.feed.setTimestamp(System.currentTimeMillis());
      }
   }
}
