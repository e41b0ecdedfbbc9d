/*
 * End-of-text callback that stores an element's text as the uuid of the parser's current user,
 * which must already exist when it runs.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class UserUuidSetter implements EndTextElementListener {
   private final ProfileFeedParser parser;

   UserUuidSetter(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      this.parser.user.setUuid(content);
   }
}
