/*
 * Base for one album art lookup from a given source. execute gets a main image from the subclass's
 * loadImage and returns it directly, or builds a scaled, optionally reflected copy and writes it
 * back to the store under requestInfo.streamName. Store entries are keyed by an albumart URI built
 * from source, artist, album, optional title and uniqueId, memoized after the first build.
 * Intermediate bitmaps are recycled unless they are the returned result or the shared placeholder.
 * loadImage(true) may return the placeholder to signal that the main image is not modified.
 */
package com.pelvazo.common.media.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.store.ImageStore;
import com.pelvazo.common.store.ImageStoreEntry;
import com.pelvazo.common.util.BitmapUtil;

abstract class AlbumArtOperation {

    public final AlbumArtCacheTask<?> request;
    public final AlbumArtCache cache;
    public final Context context;
    public final ImageStore store;
    public final BitmapFactory.Options decodeOptions;
    public final AlbumArtSource source;
    public final AlbumArtRequestInfo requestInfo;
    public final boolean fromSongNameOnly;
    private String cachedUri;
    /**
     * Appended to the store key as "u" when non-empty.
     */
    protected String uniqueId;

    public AlbumArtOperation(AlbumArtCacheTask<?> request, AlbumArtSource source, boolean fromSongNameOnly) {
        this.request = request;
        this.cache = request.cacheConfig;
        this.context = this.cache.context;
        this.store = this.cache.store;
        this.decodeOptions = this.cache.decodeOptions;
        this.source = source;
        this.requestInfo = request.requestInfo;
        this.fromSongNameOnly = fromSongNameOnly;
    }

    protected final String describe() {
        return "src=" + this.source + " fsng=" + this.fromSongNameOnly + " req[" + this.requestInfo.request + "]";
    }

    public final Bitmap execute() {
        Bitmap result = null;
        Bitmap mainBitmap = null;
        
        try {
        // check if the image is not in the cache
        if (this.requestInfo.hasNoSize) {
            result = this.loadImage(false);
            if (result == null) {
                Log.debug("AlbumArtCache2::OperationBase::execute: " + describe() + " no main image(snn)"); return result;
            }
                 return result;
        }
        
        mainBitmap = this.loadImage(true);
        if (mainBitmap == null) {
            Log.debug("AlbumArtCache2::OperationBase::execute: " + describe() + " no main image"); return result;
        }
            
        // On a specialized-stream hit the result returns at once; otherwise the main image is
        // reloaded with loadImage(false) and specialized afresh.
        if (mainBitmap == AlbumArtCache.PLACEHOLDER_BITMAP) {
            Log.debug("AlbumArtCache2::OperationBase::execute: " + describe() + " main not modified");

            // the cache has not been modifed, so try specilaized image
            result = this.decodeFromCache(this.requestInfo.streamName);
            if (result != null) {
                mainBitmap = null;
                Log.debug("AlbumArtCache2::OperationBase::execute: " + describe() + " got specialized");
                     return result;
            }

            mainBitmap = this.loadImage(false);
            if (mainBitmap == null) {
                Log.debug("AlbumArtCache2::OperationBase::execute: " + describe() + " no main image yet");
                 return result;
            }
        }
        
        // the main image is used as is if no reflection is requested
        // and it already has the desired resolution
        if (!this.requestInfo.request.reflect
                && mainBitmap.getWidth() == this.requestInfo.request.width 
                && mainBitmap.getHeight() == this.requestInfo.request.height) {
            result = mainBitmap;
                 return result;
        }
        
        result = this.specialize(mainBitmap);
        if (result == null) {
            Log.debug("AlbumArtCache2::OperationBase::execute: " + describe() + " specialize failed");
                 return result;
        }
        
        // save the generated specilaized image
        saveSpecializedToCache(result);       
        
        } catch (Exception exc) {
            Log.verboseWithThrowable("AlbumArtCache2::OperationBase::execute: " + describe() + " failed", exc);
        } finally {
            
            // Early returns inside the try also pass through here. For example, a 500x500 main
            // image scaled to 200x200 is recycled while the scaled copy is returned.
            if (mainBitmap != null 
                    && mainBitmap != AlbumArtCache.PLACEHOLDER_BITMAP
                    && mainBitmap != result) {
                mainBitmap.recycle();
            }
        }
        
            return result;
    }

    protected abstract Bitmap loadImage(boolean download);

    protected final Bitmap decodeFromCache(String stream) {
        Bitmap data = null;
        // Missing or empty bytes give null and leave the store untouched.
        byte[] bytes = this.store.read(cacheKey(), stream);
        if (bytes != null && bytes.length > 0) {
            try {
                data = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, this.decodeOptions);
                if (data == null) {
                    Log.debug("AlbumArtCache2::OperationBase::decodeStreamFromCache: " 
                            + describe() + " stream["+ stream + "]  decodeByteArray failed");
                }
            } catch (Throwable ex) {
                Log.verboseWithThrowable("AlbumArtCache2::OperationBase::decodeStreamFromCache: " 
                        + describe() + " stream["+ stream + "]  decodeByteArray failed", ex);
            }

            // Undecodable bytes are overwritten with a null write for the same key and stream, so
            // later reads do not decode them again.
            if (data == null) {
                // bad data, so delete it
                Log.debug("AlbumArtCache2::OperationBase::decodeStreamFromCache: " + describe() + " stream["+ stream + "]  bad cache data will be deleted");
                final ImageStoreEntry entry = new ImageStoreEntry();
                entry.key = cacheKey();
                this.store.write(entry, stream, null);
            }
        } else {
            Log.debug("AlbumArtCache2::OperationBase::decodeStreamFromCache: " + describe() + " stream["+ stream + "] no data");
        }

        return data;
    }

    private Bitmap specialize(Bitmap bitmap) {
        Bitmap reflection = null;
        Bitmap result = null;

        try {
            Bitmap mainBitmap;
            // The reflection is built at the target size and then passed through
            // createScaledBitmap, which can return its input unchanged when the sizes already
            // match.
            if (this.requestInfo.request.reflect) {
                reflection = BitmapUtil.createReflection(bitmap, this.requestInfo.request.width, this.requestInfo.request.height);
                if (reflection == null) {
                    Log.debug("AlbumArtCache2::OperationBase::specialize: " + describe() + " getReflectedBitmap failed");
                }
                mainBitmap = reflection;
            } else {
                mainBitmap = bitmap;
            }

            if (mainBitmap != null) {
                result = Bitmap.createScaledBitmap(mainBitmap, this.requestInfo.request.width, this.requestInfo.request.height, true);
            }

        } catch (Throwable ex) {
            Log.verboseWithThrowable("AlbumArtCache2::OperationBase::specialize: " + describe() + " failed", ex);
            result = null;
        } finally {
            // clean up reflection result 
            if (reflection != null
                    && reflection !=  bitmap
                    && reflection !=  result) {
                reflection.recycle();
            }
        } 
        
        return result;
    }

    private void saveSpecializedToCache(Bitmap images) {
        try {
            if (images == null) {
                Log.debug("AlbumArtCache2::OperationBase::saveSpecializedToCache: " + describe() + " no image");
                return;
            }
            
            // The PNG bytes go to requestInfo.streamName, the same stream execute reads back when
            // the main image is not modified.
            byte[] data = AlbumArtCache.encodeImage(images);
            if (data == null) {
                Log.debug("AlbumArtCache2::OperationBase::saveSpecializedToCache: " 
                        + describe() + " encodeImage failed");
                return;
            }

            final ImageStoreEntry db = new ImageStoreEntry();
            db.key = cacheKey();
            this.store.write(db, this.requestInfo.streamName, data);
        } catch (Exception ex) {
            Log.verboseWithThrowable("AlbumArtCache2::OperationBase::saveSpecializedToCache: " 
                    + describe() + " failed", ex);
        }
    }

    protected final String cacheKey() {
        String key;
        // After the first build the key is memoized, so later changes to uniqueId do not change
        // it.
        if (this.cachedUri != null) {
            key = this.cachedUri;
        } else {
            Uri.Builder builder = Uri.parse("albumart:///").buildUpon();
            builder.appendQueryParameter("src", this.source.label);
            builder.appendQueryParameter("artist", this.requestInfo.request.artist);
            if (this.requestInfo.hasAlbum) {
                builder.appendQueryParameter("album", this.requestInfo.request.album);
            }
            // The title is added only for song-name-only operations, so album-based and song-based
            // lookups are stored under different keys.
            if (this.fromSongNameOnly && this.requestInfo.hasSong) {
                builder.appendQueryParameter("title", this.requestInfo.request.title);
            }
            if (!TextUtils.isEmpty(this.uniqueId)) {
                builder.appendQueryParameter("u", this.uniqueId);
            }
            key = builder.build().toString();
            this.cachedUri = key;
        }
        return key;
    }
    
}
