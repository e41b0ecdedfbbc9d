/*
 * Starts a song preview and moves songs into and out of Bundles. An instance wraps the main
 * activity, reads the preferred app from its preferences, and passes SEVEN_DIGITAL previews to the
 * activity's media store screen helper. The static methods store and read a ContextSong as a
 * Serializable under one key; the selection dialog uses them both for its arguments and for its
 * result.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

public class SongPreviewHelper {

   /**
    * The single key used by all three bundle methods, so a song written by either put method is
    * found by getSongFromBundle.
    */
   private static final String STATE_SONG = "song";

   private static final boolean DISABLE_SPOTIFY = true;

   /**
    * Dereferenced by hasSavedPreferredApp and by startPreviewWith for SEVEN_DIGITAL.
    */
   private MainTabbedActivity mMainActivity;

   public SongPreviewHelper(MainTabbedActivity mainActivity) {
      mMainActivity = mainActivity;
   }

   public boolean hasSavedPreferredApp() {
      PreferenceTools.SongPreviewAppId appId = mMainActivity.getPreferences().getPreferredAppId();
      // UNKNOWN means no app was saved; any other id counts as saved.
      return  appId != PreferenceTools.SongPreviewAppId.UNKNOWN;
   }

   /** @return True - if application switch operation was successful */
   public boolean startPreviewWith(PreferenceTools.SongPreviewAppId appId, ContextSong song) {
      boolean canSwitch = true;

      // Only SEVEN_DIGITAL is handled. Every other id logs an error and returns false.
      switch (appId) {
         case SEVEN_DIGITAL:
            mMainActivity.getMediaStoreScreenHelper().showSongPreview(song, "caller_songbox");
            break;

         default:
            Log.e("SongPreviewHelper - startPreview - implement playing with spotify");
            canSwitch = false;
      }

      return canSwitch;
   }

   /**
    * Ignores any saved preferred app and never shows the dialog; it always starts SEVEN_DIGITAL.
    */
   public boolean startPreviewOrShowSelectionDialog(ContextSong song) {
      //just start 7 digital without choosing
      return  startPreviewWith(PreferenceTools.SongPreviewAppId.SEVEN_DIGITAL, song);
   }

   /**
    * Put the song to the bundle
    */
   public static void putSongToBunde(Bundle bundle, ContextSong song) {
      // Does nothing if either argument is null, so any value already under the key is left as it
      // was.
      if (bundle == null || song == null) {
         return;
      }
      bundle.putSerializable(STATE_SONG, song);
   }

   /**
    * Put the song to a new bundle
    */
   public static Bundle putSongToBunde(ContextSong song) {
      // Always returns a bundle. It is empty when the song is null, so getSongFromBundle then
      // returns null.
      Bundle result = new Bundle();
      if (song != null) {
         result.putSerializable(STATE_SONG, song);
      }
      return result;
   }

   /**
    * Pulls the song from bundle
    */
   public static ContextSong getSongFromBundle(Bundle bundle) {
      if (bundle != null) {
         return (ContextSong) bundle.getSerializable(STATE_SONG);
      }
      return null;
   }
}
