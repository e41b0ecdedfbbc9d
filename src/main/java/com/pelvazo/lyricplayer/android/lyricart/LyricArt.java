/*
 * Holds the whole state of one lyric art: the song, artist and album image descriptions, lyrics,
 * text lines, the chosen image with its scale, crop origin and filter, the settings, the list of
 * shown images and a result file path. Most setters copy into objects this class owns instead of
 * storing the caller's. The reset methods clear groups of fields; resetResult and resetSong first
 * delete the files named by their paths through recycleImageFileName, and cleanup runs the resets
 * in turn.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import android.graphics.Point;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.CacheUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.twapi.model.Lyric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LyricArt implements Parcelable
{
	private ContextSong mSong;
	/**
	 * Both may be null; their setters keep a private copy rather than the caller's object.
	 */
	private ImageDesc mImageArtistDesc;
	private ImageDesc mImageAlbumDesc;
	private String mLyricLanguageCode;
	private Lyric mLyrics;
	/**
	 * Owned list, never replaced; setLines and apply copy references to the ArtText elements, so
	 * the elements are shared with the source list.
	 */
	private ArrayList<ArtText> mLines;
	private String mImageOriginalUri;
	private ImageScale mImageScale;
	private Point mImageCropOrigin;
	private FilterDesc mFilterDesc;
	private Settings mSettings;
	private ArrayList<ImageDesc> mShownImages;

	private String mResultPath;

	public LyricArt()
	{
		mLines = new ArrayList<ArtText>();
		mImageScale = new ImageScale(Config.IMAGE_SCALE_DEFAULT);
		mImageCropOrigin = new Point();
		mFilterDesc = new FilterDesc();
		mSettings = new Settings();
		mShownImages = new ArrayList<ImageDesc>();
	}

	/**
	 * Reads fields in the same order writeToParcel writes them, so adding or moving a field means
	 * changing both places. The image descriptions come back null when null was written.
	 */
	public LyricArt(Parcel in)
	{
		mSong = (ContextSong)in.readSerializable();
		mImageArtistDesc = in.readParcelable(ImageDesc.class.getClassLoader());
		mImageAlbumDesc = in.readParcelable(ImageDesc.class.getClassLoader());
		mLyricLanguageCode = in.readString();
		mLyrics = (Lyric)in.readSerializable();
		mLines = new ArrayList<ArtText>();
		in.readTypedList(mLines, ArtText.CREATOR);
		mImageOriginalUri = in.readString();
		mImageScale = in.readParcelable(ImageScale.class.getClassLoader());
		mImageCropOrigin = new Point();
		mImageCropOrigin.x = in.readInt();
		mImageCropOrigin.y = in.readInt();
		mFilterDesc = in.readParcelable(FilterDesc.class.getClassLoader());
		mSettings = in.readParcelable(Settings.class.getClassLoader());
		mResultPath = in.readString();
		mShownImages = new ArrayList<ImageDesc>();
		in.readTypedList(mShownImages, ImageDesc.CREATOR);
	}

	public ContextSong getSong()
	{
		return mSong;
	}
	public void setSong(ContextSong song)
	{
		mSong = song;
	}
	
	public ImageDesc getImageArtistDesc()
	{
		return mImageArtistDesc;
	}
	/**
	 * Null clears the field; otherwise the value is copied into an ImageDesc created on first use,
	 * so later changes to the caller's object do not reach this art. Passing the current object
	 * does nothing.
	 */
	public void setImageArtistDesc(ImageDesc value)
	{
		if (value == null)
		{
			mImageArtistDesc = null;
		}
		else if (mImageArtistDesc != value)
		{
			if (mImageArtistDesc == null)
			{
				mImageArtistDesc = new ImageDesc();
			}
			mImageArtistDesc.apply(value);
		}
	}

	public ImageDesc getImageAlbumDesc()
	{
		return mImageAlbumDesc;
	}
	public void setImageAlbumDesc(ImageDesc value)
	{
		if (value == null)
		{
			mImageAlbumDesc = null;
		}
		else if (mImageAlbumDesc != value)
		{
			if (mImageAlbumDesc == null)
			{
				mImageAlbumDesc = new ImageDesc();
			}
			mImageAlbumDesc.apply(value);
		}
	}

	public String getLyricLanguageCode()
	{
		return mLyricLanguageCode;
	}
	public void setLyricLanguageCode(String value)
	{
		mLyricLanguageCode = value;
	}

	public Lyric getLyrics()
	{
		return mLyrics;
	}
	public void setLyrics(Lyric value)
	{
		mLyrics = value;
	}

	public ArrayList<ArtText> getLines()
	{
		return mLines;
	}
	/**
	 * Without the identity check, passing the list from getLines would clear it before addAll and
	 * leave it empty. Null just empties the list.
	 */
	public void setLines(List<ArtText> lines)
	{
		if (mLines != lines)
		{
			mLines.clear();
			if (lines != null)
			{
				mLines.addAll(lines);
			}
		}
	}

	public String getImageOriginalUri()
	{
		return mImageOriginalUri;
	}
	public void setImageOriginalUri(String value)
	{
		mImageOriginalUri = value;
	}

	public ImageScale getImageScale()
	{
		return mImageScale;
	}
	/**
	 * ImageScale.apply ignores null, so null keeps the current scale.
	 */
	public void setImageScale(ImageScale value)
	{
		mImageScale.apply(value);
	}

	public Point getImageCropOrigin()
	{
		return mImageCropOrigin;
	}
	public void setImageCropOrigin(Point value)
	{
		if (value != null)
		{
			mImageCropOrigin.set(value.x, value.y);
		}
	}
	
	public FilterDesc getFilterDesc()
	{
		return mFilterDesc;
	}
	/**
	 * FilterDesc.apply ignores null and clones the parameters bundle.
	 */
	public void setFilterDesc(FilterDesc value)
	{
		mFilterDesc.apply(value);
	}
	
	public Settings getSettings()
	{
		return mSettings;
	}

	public String getResultPath()
	{
		return mResultPath;
	}
	public void setResultPath(String value)
	{
		mResultPath = value;
	}

	public ArrayList<ImageDesc> getShownImages()
	{
		return mShownImages;
	}
	/**
	 * Same identity check as setLines, for the same reason.
	 */
	public void setShownImages(List<ImageDesc> list)
	{
		if (mShownImages != list)
		{
			mShownImages.clear();
			if (list != null)
			{
				mShownImages.addAll(list);
			}
		}
	}

	public void resetResult()
	{
		recycleImageFileName(mResultPath);
		mResultPath = null;
	}

	public void resetImage()
	{
		mImageOriginalUri = null;
		// Unlike the other owned fields, this one is replaced by a new object, so a reference
		// taken earlier from getImageScale no longer follows this art.
		mImageScale = new ImageScale(Config.IMAGE_SCALE_DEFAULT);
		mImageCropOrigin.set(0, 0);
		setFilterDesc(new FilterDesc());
	}

	public void resetSong()
	{
		// The files are deleted before the descriptions are nulled, because their URIs are lost
		// afterwards.
		if (mImageArtistDesc != null)
		{
			recycleImageFileName(mImageArtistDesc.getUri());
		}
		if (mImageAlbumDesc != null)
		{
			recycleImageFileName(mImageAlbumDesc.getUri());
		}
		
		mSong = null;
		mImageArtistDesc = null;
		mImageAlbumDesc = null;
		mLyricLanguageCode = null;
		mLyrics = null;
	}

	public void cleanup()
	{
		cleanup(true);
	}
	/**
	 * Runs resetResult, unless deleteResult is false, which keeps the result file and path; it
	 * then runs resetImage and resetSong. Lines, settings and shown images are left as they are.
	 */
	public void cleanup(boolean deleteResult)
	{
		if (deleteResult)
		{
			resetResult();
		}
		resetImage();
		resetSong();
	}

	public boolean hasInfoToRender()
	{
		return hasInfoToRender(mLines.size());
	}

	public boolean hasInfoToRender(int lineCount)
	{
		// True when an image URI is set or the count is at least one; for example, no URI and a
		// count of 0 give false.
		return !TextUtils.isEmpty(mImageOriginalUri) || lineCount > 0;
	}

	/**
	 * Creates an empty file with prefix "dat" and suffix "zqq" in the images cache folder and
	 * returns its absolute path. If the folder or the file cannot be created, it logs the error
	 * and returns null.
	 */
	public String allocateImageFileName()
	{
		String filename = null;
		File dir;
		try
		{
			dir = CacheUtils.getCacheFolder(Config.CACHE_FOLDER_IMAGES);
		}
		catch (IOException exception)
		{
			Log.e("LyricArt::allocateImageFileName: getCacheFolder failed", exception);
			return filename;
		}
		try
		{
			File file = File.createTempFile("dat", "zqq", dir);
			filename = file.getAbsolutePath();
		}
		catch (IOException exception)
		{
			Log.e("LyricArt::allocateImageFileName: createTempFile failed", exception);
		}
		return filename;
	}

	public void recycleImageFileName(String filename)
	{
		if (!TextUtils.isEmpty(filename))
		{
			if (filename.startsWith("file"))
			{
				Uri uri = Uri.parse(filename);
				filename = uri.getPath();
				if (TextUtils.isEmpty(filename))
				{
					return;
				}
			}
			new File(filename).delete();
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(mSong);
		dest.writeParcelable(mImageArtistDesc, 0);
		dest.writeParcelable(mImageAlbumDesc, 0);
		dest.writeString(mLyricLanguageCode);
		dest.writeSerializable(mLyrics);
		dest.writeTypedList(mLines);
		dest.writeString(mImageOriginalUri);
		dest.writeParcelable(mImageScale, 0);
		dest.writeInt(mImageCropOrigin.x);
		dest.writeInt(mImageCropOrigin.y);
		dest.writeParcelable(mFilterDesc, 0);
		dest.writeParcelable(mSettings, 0);
		dest.writeString(mResultPath);
		dest.writeTypedList(mShownImages);
	}

	/**
	 * Copies every field from obj. The song, lyrics and list elements are shared by reference,
	 * while the image descriptions, scale, crop origin, filter and settings go through this
	 * object's own instances.
	 */
	public void apply(LyricArt obj)
	{
		if (obj != null)
		{
			if (this != obj)
			{
				mSong = obj.mSong;
				setImageArtistDesc(obj.mImageArtistDesc);
				setImageAlbumDesc(obj.mImageAlbumDesc);
				mLyricLanguageCode = obj.mLyricLanguageCode;
				mLyrics = obj.mLyrics;
				mLines.clear();
				mLines.addAll(obj.mLines);
				mImageOriginalUri = obj.mImageOriginalUri;
				mImageScale.apply(obj.mImageScale);
				mImageCropOrigin.set(obj.mImageCropOrigin.x, obj.mImageCropOrigin.y);
				setFilterDesc(obj.mFilterDesc);
				mSettings.apply(obj.mSettings);
				mResultPath = obj.mResultPath;
				mShownImages.clear();
				mShownImages.addAll(obj.mShownImages);
			}
		}
	}
	/**
	 * Compares every field except the lines, the crop origin and the filter parameters; for the
	 * filter, only the type is compared, by reference. equals builds on this by adding those three
	 * checks.
	 */
	public boolean equalsButLinesCropOriginFilterParams(LyricArt art)
	{
		boolean eq = false;
		if (art == this)
		{
			eq = true;
		}
		else
		{
			if (art != null)
			{
				if (ContextSong.equals(mSong, art.mSong) &&
					ImageDesc.equals(mImageArtistDesc, art.mImageArtistDesc) &&
					ImageDesc.equals(mImageAlbumDesc, art.mImageAlbumDesc) &&
					TextUtils.equals(mLyricLanguageCode, art.mLyricLanguageCode) &&
					Lyric.equals(mLyrics, art.mLyrics) &&
					TextUtils.equals(mImageOriginalUri, art.mImageOriginalUri) &&
					mImageScale.equals(art.mImageScale) &&
					mFilterDesc.getType() == art.mFilterDesc.getType() &&
					mSettings.equals(art.mSettings) &&
					TextUtils.equals(mResultPath, art.mResultPath) &&
					mShownImages.equals(art.mShownImages))
				{
					eq = true;
				}
			}
		}
		return eq;
	}
	@Override
	public boolean equals(Object obj)
	{
		boolean eq = false;
		if (obj == this)
		{
			eq = true;
		}
		else
		{
			if (obj instanceof LyricArt)
			{
				LyricArt objArt = (LyricArt)obj;
				if (equalsButLinesCropOriginFilterParams(objArt) &&
					mLines.equals(objArt.mLines) &&
					mImageCropOrigin.equals(objArt.mImageCropOrigin) &&
					AndroidUtils.bundleEquals(mFilterDesc.getParams(), objArt.mFilterDesc.getParams()))
				{
					eq = true;
				}
			}
		}
		return eq;
	}


	public static final Parcelable.Creator<LyricArt> CREATOR =
		new Parcelable.Creator<LyricArt>()
	{
		@Override
		public LyricArt createFromParcel(Parcel in)
		{
			return new LyricArt(in);
		}
		public LyricArt[] newArray(int size)
		{
			return new LyricArt[size];
		}
	};
}
