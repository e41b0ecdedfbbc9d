/*
 * Reads cover art embedded in audio-file tags with the entagged library and decodes it into a
 * bitmap of the requested width and height. A song can be given by file path or by media-store id,
 * which is first turned into a path. Any failure along the way gives null rather than an
 * exception.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.AndroidUtils;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileFilter;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;
import entagged.audioformats.generic.TagField;
import entagged.audioformats.mp3.util.id3frames.ApicId3Frame;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;

/**
 * Helpers for reading embedded tags and album art with the entagged library.
 *
 */
public class TagUtils {
	private static final AudioFileFilter cExtFilter = new AudioFileFilter();
	
	public static Bitmap getEmbedded(Context ctx, int songId, int width, int height) {
		return getEmbedded(getPathFromSongId(ctx, songId), width, height);
	}

	public static Bitmap getEmbedded(String path, int width, int height) {

		Bitmap ret = null;
		// Empty paths, and files the entagged extension filter rejects, return null without
		// opening the file.
		if(!TextUtils.isEmpty(path) && isAlbumArtReadAllowed(path)) {
			// Extract ART if found
			ApicId3Frame apic = getArtFrameFromPath(path);
			if(apic != null && !apic.isEmpty()) {
				// Create Bitmap here
				try {
    				// First decode with inJustDecodeBounds=true to check dimensions
    			    BitmapFactory.Options mBitmapOptions = AndroidUtils.getBitmapOptionsDecode();
    			    // The first pass reads only the image size, so the sample size can be chosen
    			    // for the target size before the full decode, keeping memory use down.
    			    mBitmapOptions.inJustDecodeBounds = true;
    		        BitmapFactory.decodeStream(new BufferedInputStream(new ByteArrayInputStream(apic.getData())), null, mBitmapOptions);
    			    AndroidUtils.calcBitmapSampleSize(mBitmapOptions, width, height);
    			    mBitmapOptions.inJustDecodeBounds = false;
    			    ret = BitmapFactory.decodeStream(new BufferedInputStream(new ByteArrayInputStream(apic.getData())), null, mBitmapOptions);
    			    // The result is stretched to exactly width by height without keeping the
    			    // aspect ratio. If decoding gave null, this call throws, the catch below logs
    			    // it, and null is returned.
    			    ret = Bitmap.createScaledBitmap(ret, width, height, true);
				}
				catch(Exception e) {
					Log.e("BitmapUtil", "Error decoding bitmap", e);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the first picture frame among the tag fields. Any further pictures are ignored, and
	 * null is returned when there is no tag or no picture.
	 */
	private static ApicId3Frame getArtFrameFromPath(String path) {
		Tag tag = getTagsFromFile(path);
		if(tag != null) {
			for (Iterator<?> it = tag.getFields(); it.hasNext();) {
				TagField f = (TagField) it.next();
				if(f instanceof ApicId3Frame) {
						return (ApicId3Frame)f;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the data column of the first row only; the cursor is closed on every path by the
	 * finally block.
	 */
	public static String getPathFromSongId(Context ctx, int songId) {
		Cursor c = MediaCursorFetcher.getSongById(ctx, songId);
		if(c != null) {
			try {
    			if(c.moveToFirst()) {
    				return c.getString(c.getColumnIndexOrThrow(MediaColumns.DATA));
    			}
			} finally {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Read errors are logged and give null, and a file with no tag also gives null.
	 */
	public static Tag getTagsFromFile(String path) {
		Tag tag = null;
		File f = new File(path);
		AudioFile audio = null;
		try {
			audio = AudioFileIO.read(f);
			if(audio == null) return null;
		} catch (Exception e) {
			Log.e("Cannot read tags", e);
			return null;
		}
		tag = audio.getTag();
		return tag;
	}
	
	public static boolean isAlbumArtReadAllowed(String path) {
		return TagUtils.cExtFilter.accept(new File(path));
	}
	
}
