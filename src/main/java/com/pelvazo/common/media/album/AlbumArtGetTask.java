/*
 * Loads album art for one request from a chain of sources and, for an export task, writes the
 * found image to a file. fetchArt tries the memory cache (export only), then custom art for the
 * song and then the album, then the media library, then the network, and stops at the first bitmap
 * or whenever isComplete() turns true. a() casts its argument to the TaskResult type fetchArt
 * returns. It then reports to the manager, caches the bitmap for 60000 ms under the request's
 * default URI and notifies every pending request, recycling a bitmap that no one will receive.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.twapi.AlbumArtSize;
import com.pelvazo.common.view.BitmapCache.BitmapType;

/** Background task that fetches album art for a request, optionally exporting it to a file */
final class AlbumArtGetTask extends AlbumArtCacheTask {

    /** bitmap held in the memory cache for export; it is not recycled afterwards */
    private Bitmap memoryBitmap;

    /**
     * Delegates straight to fetchArt.
     */
    @Override protected final Object b() {
        return fetchArt();
    }

    @Override protected final void a(Object result_) {
        // The cast is unchecked, so an argument of any other type fails here with
        // ClassCastException.
        TaskResult<AlbumArtResult> result = (TaskResult<AlbumArtResult>)result_;

        // Nothing below runs when c() returns true, not even the manager callback.
        if(!c()) {
            // The manager is told before any cache write or listener call, so this happens even
            // when the task is complete and the bitmap is dropped.
            manager.onOperationDone(this);
            
            AlbumArtResult r = null;
            Bitmap bmp = null;
            String path = null;
            AlbumArtSource source = null;
            // A null result or a null payload leaves bitmap, source and path all null, and
            // listeners then receive an empty answer.
            if(result != null && result.result != null) {
                r = result.result;
                bmp = r.bitmap;
                source = r.source;
                path = r.path;
            }

            // When the task is complete no listener takes the bitmap, so its pixels are freed
            // here unless the memory cache holds it; for an export the bitmap is already null.
            if(isComplete()) {
                if(bmp != null && bmp != memoryBitmap)
                    bmp.recycle();
            } else {
                // The bitmap, which may be null, is cached with a 60000 ms expiry under
                // buildDefaultUri, the same key the export path reads from memory.
                bitmapCache.putWithExpiry(BitmapType.COVER, requestInfo.request.buildDefaultUri(), bmp, 60000L);
                for(AlbumArtRequest done : pendingRequests) {
                    // Every merged request gets the same bitmap, and a null bitmap reaches only
                    // requests with notifyIfEmpty set; success is passed as true even when nothing
                    // was found.
                    if(bmp != null || done.notifyIfEmpty) {
                        AlbumArtCache.notifyListener(done, taskType, true, bmp, source, path);
                    }
                }
            }
        }
    }

    /**
     * export selects the EXPORT type, which makes fetchArt check the memory cache first and write
     * the image to a file instead of returning it.
     */
    public AlbumArtGetTask(TaskQueue manager, AlbumArtRequest request, boolean export) {
        super(manager, export ? AlbumArtCacheTaskType.EXPORT : AlbumArtCacheTaskType.GET, request);
    }
    
    private TaskResult<AlbumArtResult> fetchArt() {
        
        // ret collects bitmap and source; break fetch jumps past all later sources straight to the
        // export step with whatever ret holds.
        AlbumArtResult ret = new AlbumArtResult();
        try {
            
            fetch: {

                // Cancelled before any work, so ret stays empty.
                if(isComplete()) {
                    Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] canceled before start");
                } else {

                    // Bit 0 of dataMode gates both memory-cache lookups: the default-URI one for
                    // export and the network-URI one further down.
                    boolean checkMemoryCache = 0 != (requestInfo.request.dataMode&1);
    
                    if(taskType == AlbumArtCacheTaskType.EXPORT && checkMemoryCache) {
                        // A hit skips every other source, and the bitmap is kept in memoryBitmap
                        // so it is not recycled after export.
                        memoryBitmap = bitmapCache.get(BitmapType.COVER, requestInfo.request.buildDefaultUri());
                        if(memoryBitmap != null) {
                            Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] export got image from memory cache");
                            ret.bitmap = memoryBitmap;
                            break fetch;
                        }
                    }
    
                    // ret.source is set on entering each stage, so a result without a bitmap still
                    // names the last source tried; custom art is tried for the song first, then
                    // the album, each only if the request has that part.
                    if(0 != (requestInfo.request.dataMode&AlbumArtSource.CUSTOM.bit)) {
                        ret.source = AlbumArtSource.CUSTOM;
                        if(requestInfo.hasSong) {
                            // A null bitmap falls through to the next lookup unless the task
                            // completed meanwhile; the same check after every source stops work as
                            // soon as isComplete() is true.
                            ret.bitmap = new AlbumArtCustomOperation(this, true).execute();
                            if(ret.bitmap != null) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] got custom art for song");
                                break fetch;
                            } else if(isComplete()) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] canceled after custom.song");
                                break fetch;
                            }
                        }
                        if(requestInfo.hasAlbum) {
                            ret.bitmap = new AlbumArtCustomOperation(this, false).execute();
                            if(ret.bitmap != null) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] got custom art for album");
                                break fetch;
                            } else if(isComplete()) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] canceled after custom.album");
                                break fetch;
                            }
                        }
                    }
    
                    if(0 != (requestInfo.request.dataMode&AlbumArtSource.LIBRARY.bit)) {
                        ret.source = AlbumArtSource.LIBRARY;
                        // The library stage needs a positive albumId, and requests built from
                        // artist, album and title alone have 0 and skip it.
                        if(requestInfo.request.albumId > 0) {
                            ret.bitmap = new AlbumArtLibraryOperation(this).execute();
                            if(ret.bitmap != null) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] got art from media library");
                                break fetch;
                            } else if(isComplete()) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] canceled after library");
                                break fetch;
                            }
                        }
                    }
    
                    if(0 != (requestInfo.request.dataMode&AlbumArtSource.NETWORK.bit)) {
                        ret.source = AlbumArtSource.NETWORK;

                        // With no album the network is asked for song art, and buildUri then
                        // includes the title in the key.
                        boolean forSong = !requestInfo.hasAlbum;
                        
                        // The key includes width, height and reflect, so each requested size has
                        // its own network cache entry.
                        String uri = requestInfo.request.buildUri(forSong, AlbumArtSource.NETWORK.bit, false);
                        if(checkMemoryCache) {
                            ret.bitmap = bitmapCache.get(BitmapType.COVER, uri);
                            if(ret.bitmap != null) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] got network image from memory cache");
                                memoryBitmap = ret.bitmap;
                                break fetch;
                            }
                        }

                        final AlbumArtSize[] ALL_SIZES = AlbumArtSize.values();

                        // first is the first constant, in declaration order, whose pixels reach
                        // max(width, height); with no size, or none large enough, it stays LARGE.
                        // For example, width 200 and height 300 give sz 300.
                        AlbumArtSize first = AlbumArtSize.LARGE;
                        if(!requestInfo.hasNoSize) {
                            int sz = Math.max(requestInfo.request.width, requestInfo.request.height);
                            for(AlbumArtSize test : ALL_SIZES) {
                                if(test.pixels >= sz) {
                                    first = test;
                                    break;
                                }
                            }
                        }

                        // Each constant is placed exactly once: for first's ordinal o that is 1 +
                        // (len-1-o) + o = len slots. With four constants and o = 1 the order tried
                        // is 1, 2, 3, 0.
                        AlbumArtSize[] sizes = new AlbumArtSize[ALL_SIZES.length];
                        
                        // first requested size is always first
                        int n = 0;
                        sizes[n++] = first;

                        // then bigger sizes, if any
                        for(int p = first.ordinal()+1; p < ALL_SIZES.length; p++)
                            sizes[n++] = ALL_SIZES[p];

                        // then smaller sizes, if any
                        for(int p = first.ordinal()-1; p >= 0; p--)
                            sizes[n++] = ALL_SIZES[p];
                        
                        // Sizes are fetched one at a time and the loop stops at the first bitmap;
                        // a completed task ends the whole fetch without caching. The last argument
                        // is true for GET and false for EXPORT.
                        for(int p = 0; p < sizes.length; p++) {
                            ret.bitmap = new AlbumArtNetworkOperation(this, sizes[p], forSong, taskType != AlbumArtCacheTaskType.EXPORT).execute();
                            if(ret.bitmap != null) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] got art for "+(forSong?"song":"album")+" from network sz="+sizes[p]);
                                break;
                            } else if(isComplete()) {
                                Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] canceled after network."+(forSong?"song":"album")+" sz="+sizes[p]);
                                break fetch;
                            }
                        }

                        // Reached once a size returned a bitmap or all sizes ran out with
                        // ret.bitmap null.
                        if(isComplete()) {
                            break fetch;
                        } else {
                            // a null result is cached too, with an expiry, so the network is not queried again right away
                            bitmapCache.putWithExpiry(BitmapType.COVER, uri, ret.bitmap, 60000L);
                            if(ret.bitmap != null) {
                                memoryBitmap = ret.bitmap;
                                break fetch; 
                            }
                        }
                    }
    
                    // Every enabled source came back empty: ret.bitmap is null and ret.source
                    // holds the last stage entered, or null if dataMode enabled none.
                    Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] not found");
                }
            }

            if(taskType == AlbumArtCacheTaskType.EXPORT) {
                final Bitmap bitmap = ret.bitmap;
                // Export swaps ret for a fresh result, so an EXPORT result carries only path, with
                // bitmap and source always null.
                ret = new AlbumArtResult();

                if(isComplete()) {
                    Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] canceled after get");
                } else if(bitmap == null) {
                    Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] got no art for export");
                } else {
                    // A null or empty path from exportImage counts as failure and leaves path
                    // null.
                    String path = new AlbumArtCustomOperation(this, true).exportImage(bitmap);
                    if(TextUtils.isEmpty(path)) {
                        Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] export failed");
                    } else {
                        Log.debug("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] exported to["+path+"]");
                        ret.path = path;
                    }
                }

                // The loaded bitmap is recycled after export whether or not it succeeded, unless
                // it is the memory-cache bitmap.
                if(bitmap != null && bitmap != memoryBitmap)
                    bitmap.recycle();
            }
        } catch(Throwable e) {
            // Any Throwable, OutOfMemoryError included, is logged and returned in place of ret.
            Log.verboseWithThrowable("AlbumArtCache2::TaskGet::doInBackground: ["+requestInfo.request+"] failed", e);
            return new TaskResult<AlbumArtResult>(e);
        }

        return new TaskResult<AlbumArtResult>(ret);
    }
}
