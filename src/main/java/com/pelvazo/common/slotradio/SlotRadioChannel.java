package com.pelvazo.common.slotradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvazo.common.AlbumArt;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.model.Song;

import java.io.File;

/**
 * Wrapper for all of the details that make up an available slot-radio channel
 * which is on the device.
 */
public class SlotRadioChannel {
    /** Index of the channel, used to identify the channel */
    public final int channel_index;
    /** Display name of the channel */
    public final String channel_name;
    
    /**
     * These values are the pos column values used to pick a channel's current or next song.
     */
    public static final int SONG_CURRENT = 0;
    public static final int SONG_NEXT = 1;

    public SlotRadioChannel(int index, String name) {
        this.channel_index = index;
        this.channel_name = name;
    }
    
    /**
     * Fetches the current or next album art of this channel.
     * Sampling is only applied when both width and height are positive.
     */
    public Bitmap getAlbumArt(Context ctx, int which, int width, int height) throws LibraryInvalidException {
        return getAlbumArt(ctx, channel_index, which, width, height);
    }

    /**
     * Fetches the current or next album art of the given channel.
     * Sampling is only applied when both width and height are positive.
     */
    public static Bitmap getAlbumArt(Context ctx, int channel_idx, int which, int width, int height) throws LibraryInvalidException {
        // Only positions 0 and 1 exist per channel; anything else is a caller error, not a library
        // problem.
        if (which > 1 || which < 0) { throw new IllegalArgumentException("which must be 0 or 1"); }
        
        Song s = SlotLibraryDataUtil.getSong(ctx, channel_idx, which);
        if (s == null) {
            // A missing song row means the library is incomplete, so the caller is told to repair
            // it.
            throw new LibraryInvalidException();
        }
        
        File f = new File(SlotRadioLibrary.getAlbumArtFolder(ctx), AlbumArt.getFileName(s, null));
        // Missing art also signals a library needing repair rather than returning a null bitmap.
        if (!f.exists()) {
            throw new LibraryInvalidException();
        }
        String fileName = f.getAbsolutePath();
        final BitmapFactory.Options bitmapReadOptions = AndroidUtils.getBitmapOptionsDecode();
        if (width > 0 && height > 0) {
            // First pass reads only the image bounds so the sample size can be computed before
            // decoding pixels.
            bitmapReadOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, bitmapReadOptions);
            AndroidUtils.calcBitmapSampleSize(bitmapReadOptions, width, height);
            // Must be reset, or the second decode would return no bitmap.
            bitmapReadOptions.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(fileName, bitmapReadOptions);
    }

    /**
     * Fetches the current or next song.
     */
    public Song getSong(Context ctx, int which) throws LibraryInvalidException {
        // Same 0 or 1 rule as getAlbumArt, matching SONG_CURRENT and SONG_NEXT.
        if (which > 1 || which < 0) { throw new IllegalArgumentException("which must be 0 or 1"); }
        Song s = SlotLibraryDataUtil.getSong(ctx, channel_index, which);
        if (s == null) {
            throw new LibraryInvalidException();
        }
        return s;
    }

    // =================================================================
    // Public override methods

    @Override
    public String toString() {
        return "(" + channel_index + ") " + channel_name;
    }
}
