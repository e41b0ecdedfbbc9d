package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.DesCrypto;
import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.VersionCompare;
import com.pelvazo.common.legacy.SQLDataHelper;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.VersionCheckInfo;
import com.pelvazo.common.twapi.task.VersionCheckTask;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.gcm.GcmRegistrationService;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs one-time data migrations when the stored app version differs from the running one.
 */
public class UpdateManager {

   /** False when the version check found a newer build; set by getInstance. */
   public boolean isCurrent = true;
   private String mUpgradeUri;

   /**
    * Runs the version check and waits for its answer, so it is called off the main thread (whose
    * looper delivers the answer). A failed or unanswered check counts as current.
    */
   public static UpdateManager getInstance( final Context ctx ) {
      final UpdateManager result = new UpdateManager();
      final CountDownLatch done = new CountDownLatch( 1 );
      final Configuration cfg = ctx.getResources().getConfiguration();
      new VersionCheckTask( new NetworkDataHandler<VersionCheckInfo>() {
         @Override
         public void onDataReady( VersionCheckInfo data, String etag ) {
            result.isCurrent = !data.mHasUpdate;
            result.mUpgradeUri = data.mUri;
         }
         @Override
         public void onError( NetworkDataError error, int errorCode ) { }
         @Override
         public void onDataNotModified() { }
         @Override
         public void onStopLoad() {
            done.countDown();
         }
      }, ( (LyricPlayerLib) ctx.getApplicationContext() ).getPelvaZoProtocol(), cfg.mcc, cfg.mnc ).execute();
      try {
         done.await( 30, TimeUnit.SECONDS );
      } catch ( InterruptedException e ) {
         Thread.currentThread().interrupt();
      }
      return result;
   }

   /** Where the newer build is got, as the version check gave it; null when it gave none. */
   public String getUpgradeUri() {
      return mUpgradeUri;
   }

   /**
    * Check to see if we have updated, and update if needed; return a boolean indicating if the change log should be shown
    * @param ctx
    * @param prefs
    */
   public static boolean checkAndUpdate( final MainTabbedActivity ctx, final PreferenceTools prefs ) {
      String oldVer = prefs.getLastVersion();
      // First installs run no migrations and never show the change log.
      final boolean isFirstRun = prefs.isFirstRun();
      final String curVer = ctx.getAppVersion();
      final AbsAppConfigSettings config = ctx.getAppConfig();

      boolean showChangeLog = false;
      
      if ( isFirstRun ) {
         if ( config.isBuildForPro() ) {
            ctx.getAnalyticsWrapper().logKissEvent("Bought Ad Free", null);
         }
      } else if ( oldVer.equals( curVer ) == false ) {
         Log.d( "UpdateManager::checkAndUpdate: show change log [" + oldVer + " > " + curVer + "]" );

         showChangeLog = true;
         // SMPM builds upgrading from 3.x still get migrated but do not see the change log.
         if ( config.isBuildForSMPM() && oldVer.startsWith( "3." ) == true ) {
            //if we are SMPM and coming from 3.x, don't show the change log
            showChangeLog = false;
         }
         
         //handle larger updates here...
         handleUpdate( ctx.getLyricPlayer(), oldVer );
      }//end if first run or not...
      //update version and return whether to show the change log
      prefs.setLastVersion( curVer );
      return showChangeLog;
   }

   /**
    * Updates from last version to current version
    * @param ctx
    */
   public static void handleUpdate( final LyricPlayerLib ctx, final String oldVersion ) {

      //to upgrade the module counter since upgrade, we reset it to 0 here.
      ctx.getPreferences().setModulesSinceUpgrade( 0 );

      // Each migration has its own try block, so one failure does not block the ones after it.
      try {
         //web view cache cleaning on API < 9
         if (AndroidUtils.getAPINumber()<9) {
            Log.v("Something bad happened to the web view database.  Deleting.");
            if( ctx.deleteDatabase("webviewCache.db") ) {
               Log.v( "Successfully deleted cache" );
            } else {
               Log.v( "Failed to delete web view cache" );
            }
            if( ctx.deleteDatabase("webview.db") ) {
               Log.v( "Successfully deleted general db" );
            } else {
               Log.v( "Failed to delete general db" );
            }
            // The path is the "webviewCache" file inside the cache directory.
            final File cacheFile = new File( ctx.getCacheDir(), "webviewCache" );
            if( cacheFile != null && cacheFile.delete() ) {
               Log.v( "Successfully deleted web view cache.  Cache File is " + cacheFile + " " + cacheFile.getAbsolutePath() );
            } else {
               Log.v( "Failed to delete web view cache.  Cache File is " + cacheFile + " " + ( cacheFile != null ? cacheFile.getAbsolutePath() : " null " ) );
            }
         }
      } catch (Exception x) {
         Log.e("Exception during upgrade: ", x);
      }
      

      try {
        // if previous version was <= 2.0, then move data over to new database
         if ( VersionCompare.isNewer( "2.0", oldVersion ) == true ) {
           SQLDataHelper oldDb = new SQLDataHelper( ctx, true );
           Cursor oldPlaylists = null;
           Cursor plSongs = null;
           Cursor legacyVideos = null;
           try {

           //move legacy user playlists (type 2) to native playlists
           oldPlaylists = oldDb.getPlaylists( 2 );

           while ( oldPlaylists.moveToNext() == true ) {
              int playlistId = oldPlaylists.getInt( oldPlaylists.getColumnIndexOrThrow( "_id" ) );
              String playlistName = oldPlaylists.getString( oldPlaylists.getColumnIndexOrThrow( "playlist_name" ) );
              plSongs = oldDb.getSongsFromPlaylist( playlistId );
              ArrayList<Song> songsOnPl = new ArrayList<Song>();
              while ( plSongs.moveToNext() == true ) {
                 Song s = Song.initLegacyPlaylistSong( plSongs );
                 songsOnPl.add( s );
              }//end looping over cursor
              // Cursors are closed inside the loop to avoid keeping one open per playlist.
              plSongs.close();

              //convert the playlist to have native ids and create a playlist out of it
              int[] playlistIds = MediaCursorFetcher.getNativeSongIds( ctx, songsOnPl.toArray( new Song[songsOnPl.size()] ) );

              int newPlaylistId = MediaStoreUtils.createPlaylist( ctx, playlistName );

              //now add these songs to the new playlist
              MediaStoreUtils.addSongsToPlaylist( ctx, playlistIds, newPlaylistId );
           }//end looping over playlists
           oldPlaylists.close();
           // Legacy playlists are deleted only after all of them were copied; an exception before
           // this point leaves them in place.
           oldDb.deletePlaylistsByType( 2 );
            
            //move songs with a legacy type of 4 into our new video library

            legacyVideos = oldDb.getSongsByType( 4 );

            while ( legacyVideos.moveToNext() == true ) {
               Song s = Song.initLegacySong( legacyVideos, 4 );
               YouTubeVideo yt = new YouTubeVideo( s );
               VideoLibraryDB.addVideo( ctx, yt );
            }
            //close that cursor
            legacyVideos.close();



           // Tables are dropped last, after playlists and videos have been read from them.
           oldDb.dropTable( "songs" );
           oldDb.dropTable( "albums" );
           oldDb.dropTable( "lyrics" );
           oldDb.dropTable( "artist" );
           } finally {
              if ( plSongs != null ) {
                 plSongs.close();
              }
              if ( oldPlaylists != null ) {
                 oldPlaylists.close();
              }
              if ( legacyVideos != null ) {
                 legacyVideos.close();
              }
              oldDb.close();
           }
         }
      } catch (Exception x) {
         Log.e("Exception during upgrade: ", x);
      }
      

      try {
         if (VersionCompare.isNewer("3.0", oldVersion) == true){
            Log.d("Updating user credentials...");
            PreferenceTools tools = new PreferenceTools(ctx);
            String email = tools.getUserEmail();
            // The email is re-stored in the encoded form that User.getEmail decodes.
            email = DesCrypto.encryptString(email);
            tools.updateUserName(email);
         }
      } catch (Exception x) {
         Log.e("Exception during upgrade: ", x);
      }

      //Go to version 3.2.6
      try {
         if (VersionCompare.isNewer("3.2.6", oldVersion) == true){
            PreferenceTools tools = new PreferenceTools( ctx );
            tools.removeUserPass();
            Log.v( "Update: Deleted password" );  
            SQLiteDatabase db = null;
            try {
               db = ScrobbleQueue.getDB(ctx, false );
               // The where clause "1" matches every row, so the whole queue is cleared. The same
               // clear is repeated for 3.3 and 3.3.4.
               int total = db.delete( "scrobbling", "1", null );
               Log.v( "Update: Deleted twobble queue elements: " + total );
            } finally {
               if ( db != null ) {
                  db.close();
               }
            }
         }
      } catch (Exception x) {
         Log.e("Exception during upgrade: ", x);
      }

      //Go to version 3.3
      try {
         if (VersionCompare.isNewer("3.3", oldVersion) == true){
            SQLiteDatabase db = null;
            try {
               db = ScrobbleQueue.getDB(ctx, false );
               int total = db.delete( "scrobbling", "1", null );
               Log.v( "Update: Deleted twobble queue elements: " + total );
            } finally {
               if ( db != null ) {
                  db.close();
               }
            }
         }
      } catch (Exception x) {
         Log.e("Could not complete update to 3.3", x);
      }

      //Go to version 3.3.4
      try {
         if (VersionCompare.isNewer("3.3.4", oldVersion) == true){
            SQLiteDatabase db = null;
            try {
               db = ScrobbleQueue.getDB(ctx, false );
               int total = db.delete( "scrobbling", "1", null );
               Log.v( "Update: Deleted twobble queue elements: " + total );
            } finally {
               if ( db != null ) {
                  db.close();
               }
            }
         }
      } catch (Exception x) {
         Log.e("Could not complete update to 3.3.4", x);
      }

      //Go to version 4.0.5
      try {
         if (VersionCompare.isNewer("4.0.5", oldVersion) == true){
            User user = new User( ctx.getApplicationContext() );
            // Unverified non-temporary users get a fresh temporary uuid and verification status 2.
            if( !user.isTemp() && !user.isVerified() ) {
               user.resetTempUUID();
               user.setVerificationStatus( 2 );
            }
         }
      } catch (Exception x) {
         Log.e("Could not update to 4.0.5");
      }
      
      //Go to version 4.0.12
      try {
         if (VersionCompare.isNewer("4.0.12", oldVersion) == true){
            ctx.getDataCache().getUserCache().clear();
         }
      } catch (Exception x) {
         Log.e("Could not update to 4.0.12");
      }
      
      //Go to version 4.2
      if (VersionCompare.isNewer("4.2", oldVersion) == true){
         //Initialize the Facebook share pref to true
         ctx.getPreferences().setShareSelected( SocialProvider.FACEBOOK.getName(), true );
      }

      //re-push the GCM registration
      GcmRegistrationService.notifyUuidChanged( ctx );
   }
}
