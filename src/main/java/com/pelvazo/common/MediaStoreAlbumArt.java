package com.pelvazo.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 
 * Utilities for {@link MediaStore} album art.
 */
@Deprecated
public class MediaStoreAlbumArt {

    /**
     * Fetches original album art image file for the given album ID. Returns null if art is not present
     * in the {@link MediaStore}.
     * @param aCtx The <code>Context</code> to use.
     * @param aAlbumId The album ID.
     * @return The image or null.
     */
    public static Bitmap getAlbumArt(Context aCtx, int aAlbumId) {
        // Passing -1 for both bounds asks the decoder for the image at its stored size.
        return getAlbumArt(aCtx, aAlbumId, -1, -1);
    }
    /**
     * Fetches album art image file for the given album ID, scaled down to the provided size. Returns null if art is not present
     * in the {@link MediaStore}.
     * @param aCtx The <code>Context</code> to use.
     * @param aAlbumId The album ID.
     * @param aMaxWidth The maximum width, or -1 if no scaling is needed.
     * @param aMaxHeight The maximum height, or -1 if no scaling is needed.
     * @return The image or null.
     */
    public static Bitmap getAlbumArt(Context aCtx, int aAlbumId, int aMaxWidth, int aMaxHeight) {
        Bitmap result = null;
        // The path comes from the album row's ALBUM_ART column; null means the row is missing, has
        // no art, or the query failed.
        String fileName = getAlbumArtFileName(aCtx, aAlbumId);
        // The art file is checked for existence, readability and a JPEG start marker before
        // decoding, so a stale or non-JPEG path yields null instead of a decode attempt.
        if(fileName != null && albumArtExists(aCtx, fileName)) {
            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(fileName, "r");
                // Decoding goes through the file descriptor of the open file, which must stay open
                // until the decode returns; it is closed only in the finally block below.
                result = AndroidUtils.decodeFileDescriptor(file.getFD(), aMaxWidth, aMaxHeight);
            }
            catch(Exception e) {
                // Any read or decode failure is logged and turns into a null result; callers never
                // see the exception.
                Log.e("PelvaZo", "MediaStoreAlbumArt: Failed to read album art, id = " + aAlbumId, e);
            }
            finally {
                if(file != null) {
                    try {
                        file.close();
                    }
                    catch(Exception e) {
                        Log.e("PelvaZo", "MediaStoreAlbumArt: Failed to close file: " + fileName, e);
                    }
                }
            }
        }
        return result;
    }
    /**
     * Examines the {@link MediaStore} for whether the album art data is present.
     * @param aCtx The <code>Context</code> to use.
     * @param aAlbumId The album ID.
     * @return Whether the data is present.
     */
    public static boolean albumArtExists(Context aCtx, int aAlbumId) {
        // A null file name from the lookup makes the private overload return false.
        return albumArtExists(aCtx, getAlbumArtFileName(aCtx, aAlbumId));
    }
    /**
     * Removes album art from media store. This includes deleting the file and clearing the album art
     * entry of the album in the {@link MediaStore}.
     * @param aCtx The <code>Context</code> to use.
     * @param aAlbumId The album ID.
     */
    public static void removeAlbumArt(Context aCtx, int aAlbumId) {
        String fileName = getAlbumArtFileName(aCtx, aAlbumId);
        if(fileName != null) {
            try {
                // Kill the file
                File artFile = new File(fileName);
                if(artFile.exists()) {
                    // The delete result is not checked, so the media store entry is cleared below
                    // even if the file could not be removed.
                    artFile.delete();
                }
                // Kill media store entry
                ContentResolver resolver = aCtx.getContentResolver();
                ContentValues values = new ContentValues();
                // The cast to String selects the String overload of put so the column is stored as
                // null.
                values.put(MediaStore.Audio.AlbumColumns.ALBUM_ART, (String)null);
                // Clearing the column makes later lookups for this album return null, so
                // getAlbumArt and albumArtExists report no art.
                resolver.update(ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, aAlbumId), values, null, null);
            }
            catch(Exception e) {
                Log.e("PelvaZo", "MediaStoreAlbumArt: Failed to remove album art, id = " + aAlbumId, e);
            }
        } 
    }
    
    /**
     * Returns true only for an existing, readable file whose first two bytes are 0xFF 0xD8; a
     * shorter file, a different header or any I/O error gives false.
     */
    private static boolean albumArtExists(Context aCtx, String aFileName) {
        if(aFileName != null) {
            try {
                File f = new File(aFileName);
                if(f.exists() && f.canRead()) {
                    RandomAccessFile file = null;
                    try {
                        // Verify magic signature
                        file = new RandomAccessFile(aFileName, "r");
                        final int magicByteCount = 2;
                        byte[] buf = new byte[magicByteCount];
                        if(file.read(buf) == magicByteCount) {
                            // Masking with 0xFF undoes sign extension of the bytes, e.g. buf =
                            // {-1, -40} gives 0xFF00 | 0xD8 = 0xFFD8.
                            int twoByteMagic = (((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF));
                            return twoByteMagic == 0xFFD8;
                        }
                    }
                    finally {
                        if(file != null) {
                            try {
                                file.close();
                            }
                            catch(Exception e) {
                                Log.e("PelvaZo", "MediaStoreAlbumArt: Failed to close file: " + aFileName, e);
                            }
                        }
                    }
                }
            }
            catch(Exception e) {
                Log.e("PelvaZo", "MediaStoreAlbumArt: Failed to get album art presence, file name: " + aFileName, e);
            }
        }
        return false;
    }

    private static String getAlbumArtFileName(Context aCtx, int aAlbumId) {
        // Read in the info from the media store
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, aAlbumId);
        ContentResolver resolver = aCtx.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] {MediaStore.Audio.AlbumColumns.ALBUM_ART}, null, null, null);
            // Only the first row is read; an empty cursor or a null cursor gives null.
            if(cursor != null && cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the column is absent, which the catch below
                // turns into a null result.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
            }
        }
        catch(Exception e) {
            Log.e("PelvaZo", "MediaStoreAlbumArt: Failed to read album art, id = " + aAlbumId, e);
        }
        finally {
            if(cursor != null) {
                try {
                    cursor.close();
                }
                catch(Exception e) {
                    Log.e("PelvaZo", "MediaStoreAlbumArt: Failed to close cursor", e);
                }
            }
        }
        return null;
    }
    
}
