/*
 * Bound service that downloads missing album art, with at most three queued network fetches
 * running at once. Requests arrive through the inner Binder, either for one album by id or for
 * every album lacking a thumbnail; the latter fill mDownloadQueue, which moveQueue drains into
 * mDloadTasks. Each finished or failed fetch posts a status through mHandler to the registered
 * listener, frees its slot and pulls the next queued album. It then tries to stop the service once
 * no task runs and no client is bound.
 */
package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.pelvazo.common.AlbumArt;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AlbumArtDownloader extends Service {

   public static final int STATUS_STARTED = 1;
   public static final int STATUS_FINISHED = 2;

   // constants
   private final static int MAX_DOWNLOAD_ONCE = 3;

   // internal members
   private ConcurrentHashMap<Integer, NetworkFetchTask> mDloadTasks;
   /**
    * Albums waiting for a free download slot; fetchAllAlbums fills it and moveQueue drains it.
    */
   private ConcurrentLinkedQueue<AlbumArt.AlbumInfo> mDownloadQueue;
   private IAlbumStatusChangedListener mListener;
   /**
    * Cleared on unbind so that tryStop can stop the service once the last task finishes.
    */
   private boolean mIsBinded = false;
   private Binder mBinder = null;

   /**
    * Forwards album status changes (arg1 = album id, arg2 = status) to the listener.
    */
   private Handler mHandler = new Handler() {
      // A Handler built with no looper argument is tied to the thread that constructed the
      // service, so status messages are delivered on that thread.
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (mListener != null) {
            try {
               mListener.onStatusChanged(msg.arg1, msg.arg2);
            } catch (RemoteException e) {
               Log.e("PelvaZo", "Could not alert listener: " + e.getMessage());
            }
         }
      }
   };

   // constructor
   public AlbumArtDownloader() {
      mDloadTasks = new ConcurrentHashMap<Integer, NetworkFetchTask>();
      mDownloadQueue = new ConcurrentLinkedQueue<AlbumArt.AlbumInfo>();
   }

   @Override
   public IBinder onBind(Intent intent) {
      mIsBinded = true;

      // One binder is kept for the life of the service and handed to every client.
      if (mBinder == null) {
         mBinder = new Binder(this);
      }
      return mBinder;
   }

   @Override
   public void onRebind(Intent intent) {
      super.onRebind(intent);
      mIsBinded = true;
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }

   @Override
   public void onDestroy() {
      if (mBinder != null) {
         mBinder.destroy();
      }
      super.onDestroy();
   }

   @Override
   public boolean onUnbind(Intent intent) {
      mIsBinded = false;
      tryStop();
      return super.onUnbind(intent);
   }

   /**
    * If the current download queue is empty and if
    * nobody is binded to this Service's Binder object,
    * stop the service.
    */
   private void tryStop() {
      if (mDloadTasks.size() == 0 && mIsBinded == false) {
         Log.v("PelvaZo", "AlbumArtDownloader stopSelf() called");
         stopSelf();
      }
   }

   private void fetchAllAlbums() {

      Cursor cursor = MediaCursorFetcher.getAlbums(getApplicationContext(), 0, null);
      // With no album cursor there is nothing to queue, so the service may stop right away.
      if (cursor == null) {
         tryStop();
         return;
      }

      try {
         if (cursor.moveToFirst()) {
            do {
               AlbumArt.AlbumInfo album = new AlbumArt.AlbumInfo(cursor);
               // Only albums without a cached thumbnail are queued.
               if (AlbumArt.albumArtExists(getApplicationContext(), album.artist, album.album, "thumb") == false) {
                  mDownloadQueue.offer(album);
               }
            } while(cursor.moveToNext());

            moveQueue();
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
   }

   private void fetchAlbum(int album_id) {
      // The album is launched directly rather than queued, so a single-album request is not held
      // back by the three-task limit.
      AlbumArt.AlbumInfo album = AlbumArt.loadAlbumInfo(getApplicationContext(), album_id);
      launchTask(album);
   }

   /**
    * This function launches the AlbumArt fetch tasks if there are available download threads
    * as well as dispatch the rest of the requests to the download queue.
    */
   private synchronized void moveQueue() {
      // Launch up to MAX_DOWNLOAD_ONCE AlbumArt downloads
      while(mDloadTasks.size() < MAX_DOWNLOAD_ONCE) {
         // Example: with one task running and five albums queued, the loop launches two and leaves
         // three queued. An empty queue ends the loop early.
         AlbumArt.AlbumInfo info = mDownloadQueue.poll();
         if (info == null) {
            return;
         }
         launchTask(info);
      }
   }

   /**
    * This function fetches the albumArt keyed by @info object, unless there already is
    * an entry for that object (network fetch in progress).
    */
   private void launchTask(AlbumArt.AlbumInfo info) {
      NetworkFetchTask nTask = new NetworkFetchTask(getApplicationContext(),
            new AlbumArt(info.getSong(), null),
            -1, -1, info.album_id);
      // putIfAbsent keys tasks by album id, so a second request for an album that is already
      // downloading drops its new task without running it.
      if (mDloadTasks.putIfAbsent(info.album_id, nTask) == null) {
         nTask.execute();
      }
   }

   private static class Binder extends IAlbumArtDownloader.Stub {
      private AlbumArtDownloader mService = null;

      public Binder(AlbumArtDownloader service) {
         mService = service;
      }

      public void destroy() {
         mService = null;
      }

      @Override
      public void setAlbumStatusChangeListener(IAlbumStatusChangedListener cb) throws RemoteException {
         // Replaces any earlier listener; only one is notified.
         mService.mListener = cb;
      }

      @Override
      public void fetchAlbum(int album_id) throws RemoteException {
         mService.fetchAlbum(album_id);
      }

      @Override
      public void fetchAllMissingArt() throws RemoteException {
         mService.fetchAllAlbums();
      }
   }

   protected class NetworkFetchTask extends AlbumArt.RetrieveNetworkTask {

      private int mAlbumId;

      public NetworkFetchTask(Context context, AlbumArt art, int targetW, int targetH, int albumId) {
         super(context, art, targetW, targetH);
         mAlbumId = albumId;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         mHandler.sendMessage(mHandler.obtainMessage(0, mAlbumId, STATUS_STARTED));
      }

      @Override
      protected void onCancelled() {
         super.onCancelled();
      }

      @Override
      protected void onResults(Bitmap result) {
         super.onResults(result);
         if (result != null) {
            // A null bitmap means nothing was found, so nothing is cached, but the task still
            // finishes.
            AlbumArt.putAlbumArtToCache(mContext, getTaskArt().getSong(), result);
         }
         finishTask();
      }

      private void finishTask() {
         // The order matters. Removing the task frees a slot before moveQueue refills it, and
         // tryStop runs last so the service stops only after the queue has had its chance to
         // launch more work.
         mHandler.sendMessage(mHandler.obtainMessage(0, mAlbumId, STATUS_FINISHED));

         mDloadTasks.remove(mAlbumId);
         moveQueue();
         tryStop();
      }

      @Override
      protected void onError(Throwable e, Void... params) {
         super.onError(e, params);
         // Failures finish the task too, so its slot is freed and the queue keeps moving.
         finishTask();
      }
   }

}
