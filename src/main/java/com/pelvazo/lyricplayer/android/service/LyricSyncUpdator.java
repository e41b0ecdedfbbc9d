/*
 * uploadLyric is the entry point. It stores the lyrics in the local cache when the song uses it,
 * then starts this service with the lyrics as an extra. onStart launches a LyricSubmitTask tagged
 * with its start id, and the task calls stopSelf with that id whether the upload succeeds or
 * fails.
 */
package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.db.LyricsCache;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.common.server.LyricsUploader;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.User;

import java.util.ArrayList;

/**
 * Started service that uploads each SongLyrics passed in its start intent on a background task,
 * and stops once the task of its latest start has ended.
 */
public class LyricSyncUpdator extends Service {

   public static String KEY_SONG_LYRICS = "lyrics";

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null means clients cannot bind; the service is used only through startService.
      return null;
   }

   @Override
   public void onStart(Intent intent, int startId) {
      super.onStart(intent, startId);
      FlurryAgent.getInstance().onStartSession(getApplicationContext(), getString(R.string.flurry_api_key));
      // With no intent there is nothing to upload, so this start is stopped straight away.
      if (intent == null) {
         stopSelf(startId);
         return;
      }
      SongLyrics sl = (SongLyrics) intent.getParcelableExtra(KEY_SONG_LYRICS);
      if (sl != null) {
         LyricSubmitTask editTask = new LyricSubmitTask(startId);
         editTask.execute(sl);
         Toast.makeText(this, R.string.sync_submitted, Toast.LENGTH_LONG).show();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Ends the FlurryAgent session that onStart opened.
      FlurryAgent.getInstance().onEndSession(getApplicationContext());
   }

   public static void uploadLyric(Context context, SongLyrics lyrics) {
      
      // if the song uses the local cache, store the lyrics locally as well
      if (lyrics.getSong().useDB) {
         // Next version: a song at version 3 is stored as 4, and a version of zero or below starts
         // at 1.
         int version = 1;
         if (lyrics.getSong().current_db_lyric_version > 0) {
            version = lyrics.getSong().current_db_lyric_version + 1; 
         }
         LyricsCache.storeLyrics(context, lyrics.getSong(), (ArrayList)lyrics.getAllLyrics(), version);
      }
      else {
         Log.d("PelvaZo", "Not caching lyrics for song:" + lyrics.getSong().toString());
      }

      Intent eventIntent = new Intent(context, LyricSyncUpdator.class);
      eventIntent.putExtra(LyricSyncUpdator.KEY_SONG_LYRICS, lyrics);
      context.startService(eventIntent);
   }

   private class LyricSubmitTask extends UserTask<SongLyrics, Integer, Boolean> {
      private final int mStartId;

      LyricSubmitTask(int startId) {
         mStartId = startId;
      }

      @Override
      protected Boolean doInBackground(SongLyrics... params) {
         SongLyrics lyrics = params[0];
         PelvaZoUser user = User.getInstance(getApplicationContext());
         Song res = LyricsUploader.sendLyricsToServer(getApplicationContext(), lyrics.getSong(),
               lyrics.getAllLyrics(), lyrics.getLanguage(), user);
         // True when the server returned a song; onResults ignores this value.
         return res != null;
      }

      @Override
      protected void onResults(Boolean result) {
         // stopSelf(startId) stops the service only when this is its most recent start. With
         // starts 1 and 2 in flight, task 1 finishing leaves the service running for task 2.
         stopSelf(mStartId);
      }

      @Override
      protected void onError(Throwable exp, SongLyrics... values) {
         stopSelf(mStartId);
      }
   }
}
