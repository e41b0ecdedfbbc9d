/*
 * End-of-text callback that stores an element's text as the profile picture of the parser's
 * current user, which must already exist when it runs.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class UserProfilePicSetter implements EndTextElementListener {
   private final ProfileFeedParser parser;

   UserProfilePicSetter(final ProfileFeedParser parser) {
      this.parser = parser;
   }

   @Override
   public final void end(final String content) {
      this.parser.user.setProfilePic(content);
   }
}
