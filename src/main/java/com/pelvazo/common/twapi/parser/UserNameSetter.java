/*
 * End-of-text callback that stores an element's text as the name of the parser's current user,
 * which must already exist when it runs.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class UserNameSetter implements EndTextElementListener {
   private final ProfileFeedParser parser;

   UserNameSetter(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      this.parser.user.setName(content);
   }
}
