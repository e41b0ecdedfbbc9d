/*
 * Stores a caller's bitmap as custom art for a request's song or album, then tells every pending
 * request whether that worked. putArt writes it through AlbumArtCustomOperation.specialize and
 * chooses song art when the request has a song. a() casts its argument to TaskResult<Boolean> and
 * notifies listeners without a bitmap.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.view.BitmapCache.BitmapType;

/** Background task that stores a bitmap as custom album art for a request */
final class AlbumArtPutCustomTask extends AlbumArtCacheTask {

    /** bitmap to store as custom art */
    private final Bitmap bitmap;
    
    @Override protected final Object b() {
        return putArt();
    }

    @Override protected final void a(Object result_) {
        TaskResult<Boolean> result = (TaskResult<Boolean>)result_;

        if(!c()) {
            manager.onOperationDone(this);
        
            if(!isComplete()) {
                // Success needs a non-null result holding Boolean true; a false, thrown or missing
                // result all count as failure.
                final boolean success = result != null && result.result != null && result.result;
                
                bitmapCache.removeStartWith(BitmapType.COVER, requestInfo.request.getCacheId(requestInfo.hasSong, 0, true));
                
                // Unlike the get task, every request is notified regardless of notifyIfEmpty, with
                // a null bitmap and CUSTOM as the source.
                for(AlbumArtRequest done : pendingRequests) {
                    AlbumArtCache.notifyListener(done, taskType, success, null, AlbumArtSource.CUSTOM, null);
                }
            }
        }
    }
    
    public AlbumArtPutCustomTask(TaskQueue manager, AlbumArtRequest request, Bitmap bitmap) {
        super(manager, AlbumArtCacheTaskType.PUT_CUSTOM, request);
        
        this.bitmap = bitmap;
    }

    private TaskResult<Boolean> putArt() {
        boolean success = false;
        try {
            if(isComplete()) {
                Log.debug("AlbumArtCache2::TaskPutCustom::doInBackground: ["+requestInfo.request+"] canceled before start");
            } else {
                // hasSong chooses between song-level and album-level custom art, so a request with
                // both stores only song art.
                boolean forSong = requestInfo.hasSong;
                success = new AlbumArtCustomOperation(this, forSong).specialize(bitmap);
                if(!success) {
                    Log.debug("AlbumArtCache2::TaskPutCustom::doInBackground: ["+requestInfo.request+"] put failed");
                }
            }
        } catch(Throwable e) {
            Log.verboseWithThrowable("AlbumArtCache2::TaskPutCustom::doInBackground: ["+requestInfo.request+"] failed", e);
            return new TaskResult<Boolean>(e);
        }
        return new TaskResult<Boolean>(success);
    }
}
