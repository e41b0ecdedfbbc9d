/*
 * End-of-text callback that stores an element's text as the location of the parser's current user,
 * which must already exist when it runs.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class UserLocationSetter implements EndTextElementListener {

   private final ProfileFeedParser parser;

   UserLocationSetter(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      this.parser.user.setLocation(content);
   }
}
