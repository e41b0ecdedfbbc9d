/*
 * Backs the user account with stored preferences: each getter reads a preference on every call,
 * and the single-field setters rewrite the whole stored record through store, carrying the other
 * fields over unchanged. The email is lowercased and encrypted when the server sets it, and
 * decrypted when read. Profile, listener and id objects are built from the stored uuid and screen
 * name, and their avatar urls come from the app's protocol object.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.location.Location;

import com.pelvazo.common.DesCrypto;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.util.Locale;

/**
 * PelvaZoUser whose state is stored in PreferenceTools; instances are cheap views over
 * preferences.
 */
public class User extends PelvaZoUser {
   /**
    * Every field lives here; this object keeps no copies of its own, so each getter reads the
    * preference afresh.
    */
   private PreferenceTools mPreferences;

   /**
    * Builds its own PreferenceTools over the given context.
    */
   public User(final Context ctx) {
      this(new PreferenceTools(ctx));
   }
   
   
   public User( final PreferenceTools preferences ) {
      mPreferences = preferences;
   }
   
   /**
    * @deprecated use new User(ctx)
    */
   @Deprecated
   public static User getSavedInstance( final Context ctx ) {
      return new User(ctx.getApplicationContext());
   }

   @Deprecated
   public static User getInstance( final Context ctx ) {
      return getSavedInstance(ctx);
   }

   @Override
   protected String getUuidStored() {
      return mPreferences.getUserUuid();
   }

   @Override
   public String getEmail() {
      // setFromServer stores the email encrypted, so it is decrypted on every read.
      return DesCrypto.decryptString(mPreferences.getUserEmail() );
   }

   public String getScreenName() {
      return mPreferences.getUserScreenName();
   }

   public boolean isSSOUser() {
      return mPreferences.isUserSSO();
   }

   /**
    * Like the other single-field setters, this passes one new value to store along with the
    * current values of the rest, so the whole stored user is rewritten each time.
    */
   public void setSSOUser( boolean sso ) {
      store( mPreferences.getUserFullName(), getScreenName(), getProfileUrl(), sso );
   }

   public void setFullName( String fullName ) {
      store( fullName, getScreenName(), getProfileUrl(), isSSOUser() );
   }

   public void setScreenName( String screenName ) {
      store( mPreferences.getUserFullName(), screenName, getProfileUrl(), isSSOUser() );
   }

   /** The avatar is kept where setFromServer keeps it, as the profile url. */
   public void setAvatarUrl( String avatarUrl ) {
      store( mPreferences.getUserFullName(), getScreenName(), avatarUrl, isSSOUser() );
   }

   /** Rewrites the stored user with these values and the others as they are. */
   private void store( String fullName, String screenName, String profileUrl, boolean sso ) {
      // Email and gender go back exactly as stored, so the email stays encrypted. The temporary id
      // is kept in its own preference and is not among the values passed here.
      mPreferences.setUser( mPreferences.getUserEmail(), mPreferences.getUserGender(), getBirthday(), getAuthLevel(),
            fullName, screenName, getUuidStored(), profileUrl, sso, getVerificationStatus() );
   }

   /** Has the API session verify this user again against the server (the stored uuid, SSO as stored). */
   public void invalidateCredentials( final Context ctx ) {
      ( (LyricPlayerLib) ctx.getApplicationContext() ).getPelvaZoProtocol().invalidateCredentials( getUuidStored(), "", null, isSSOUser(), null );
   }

   public String getProfileUrl() {
      return mPreferences.getUserProfileUrl();
   }
   
   public String getAuthLevel() {
      return mPreferences.getUserAuthLevel();
   }

   public String getBirthday() {
      return mPreferences.getUserBirthday();
   }

   public String getGender() {
      return mPreferences.getUserGender();
   }

   @Override
   protected void setFromServer( String email, String gender, String birthday, String authLevel, 
         String userName, String anonym, String userUuid, String avatarUrl, boolean authWithTw, int verificationStatus ) {

      Log.d("User:setFromserver gender="+gender+" authLevel="+authLevel+
            " fullName="+userName+" screenName="+ anonym+ " uuid="+userUuid +" prof="+avatarUrl +  " sso=" + authWithTw +"vs="+verificationStatus );
      
      // Lowercasing with Locale.ROOT keeps the stored email independent of the device language,
      // such as the Turkish dotted and dotless i; null stays null.
      email = email != null ? email.toLowerCase( Locale.ROOT ) : null;
      // Encrypted before storage; getEmail reverses this.
      email = DesCrypto.encryptString( email );
      
      mPreferences.setUser( email, gender, birthday, authLevel, userName, anonym, userUuid, avatarUrl, authWithTw, verificationStatus );
   }

   @Override
   public int getVerificationStatus() {
      // Passes 2 to the preference read; logout writes the same value 2 as the stored status.
      return mPreferences.getUserVerificationStatus( 2 );
   }

   @Override
   public void setVerificationStatus( int status ) {
      mPreferences.setUserVerificationStatus(status);
   }

   @Override
   public String getTemporaryId() {
      return mPreferences.getUserTemporaryId();
   }

   public void resetTempUUID() {
      mPreferences.resetUserTempUUID();
   }
   
   @Override
   public void setTemporaryId( String uuid ) {
      mPreferences.setUserTemporaryId(uuid);
   }

   @Override
   protected void logout() {
      // Clears every field that setUser takes, leaving SSO off and the status at 2.
      mPreferences.setUser("", "", "", "", "", "", "", "", false, 2 );
      // The ad-free flag is cleared along with the account.
      mPreferences.setUserAdFree(false);
   }

   @Override
   public String toString() {
      return super.toString() + "\r\n\t IS SSO USER " + isSSOUser();
   }

   public UserId getUserId() {
      return new UserId( getUuid(), getScreenName() );
   }

   public UserProfile getUserProfile( final PelvaZoProtocol proto ) {
      final String uuid = getUuid();
      // The avatar url is computed by the protocol from the uuid rather than read from the stored
      // profile url.
      final String avatarUrl = proto.getAvatarUrl( uuid, AvatarSize.SMALL );
      return new UserProfile( getUuid(), getScreenName(), avatarUrl );
   }

   /** The user's full name, as setFullName stores it. */
   public String getFullName() {
      return mPreferences.getUserFullName();
   }

   /** Signs the user out through the app's service session, as the main screen does. */
   public void logout(final Context ctx) {
      ( (LyricPlayerLib) ctx.getApplicationContext() ).getPelvaZoProtocol().logout();
   }

   /**
    * This user as a listener on the map: uuid, handle and avatar, placed where the device last
    * had a fix (no place without one). The callers add the song it plays.
    */
   public ListenerProfileInfo getListenerProfile( final Context ctx ) {
      final ListenerProfileInfo profile = new ListenerProfileInfo();
      profile.setUuid( getUuid() );
      profile.setUserName( getScreenName() );
      profile.setThumbnailUrl( ( (LyricPlayerLib) ctx.getApplicationContext() ).getPelvaZoProtocol().getAvatarUrl( getUuid(), AvatarSize.SMALL ) );
      // The location is read through the common PreferenceTools, not this app's class of the same
      // name; when it is null, the profile's location is left untouched.
      final Location location = com.pelvazo.common.preferences.PreferenceTools.getDeviceLastKnownLocation( ctx );
      if ( location != null ) {
         // Only latitude and longitude are taken from the fix; its other data is not used.
         profile.getLocation().prepareGeoPoint( location.getLatitude(), location.getLongitude() );
      }
      return profile;
   }
}
