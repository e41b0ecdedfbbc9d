package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelvazo.common.Log;
import com.pelvazo.common.loader.LoaderProvider;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.media.album.AlbumArtCacheTaskType;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.AlbumArtSource;
import com.pelvazo.common.media.album.GenericAlbumArtLoader;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.util.BitmapUtil;

import java.lang.ref.WeakReference;

/**
 * Implementation provides display of Generic and Custom album covers. 
 */
public abstract class AbsAlbumView extends AbsImageView
{
    private static final String DEF_ALBUM_ART_KEY_PREFIX = "albumart_";
    
	private int mDataMode = 15;
	private boolean mShowReflection = false;
	private GenericAlbumArtLoader mAlbumArtLoader;
    private AlbumArt mAlbumArt = null;          //song the cover is built from
    private AlbumArtRequest mRequest = null;
    private RequestCompletedListener mRequestListener = null;
    private Bitmap mDefaultImageReflected;
    private boolean mShowNothingWhileLoading;
    private boolean mSaveToCache = true;
	
	/**
	 * @param context in which this image view appears
     */
	public AbsAlbumView(Context context)
	{
		super(context);
		init(context, null);
	}
	
	/**
	 * This constructor is used typically when the inflater creates the view
     *
     * @param context in which this image view appears
     * @param attrs specified in the layout xml
     */
	public AbsAlbumView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public AbsAlbumView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs)
	{
	    if (context instanceof LoaderProvider)
        {
            LoaderProvider provider = (LoaderProvider)context;
            mAlbumArtLoader = provider.getGenericAlbumArtLoader();
        }
	}

    /**
     * Not to be called
     *
     * @param bitmapCache not used
     */
    @Override
    public void initialize(BitmapCache bitmapCache)
    {
        // This view gets its bitmaps from the album art loader, so the generic initialize entry
        // point is refused.
        throw new IllegalArgumentException("don't call initialize(BitmapCache) method");
    }

    public void setSong(Song song)
    {
        setSong(song, false);
    }

    public void setSong(Song song, boolean forceReload)
    {
        // If there is no song and no current art, nothing changes, so no reload happens.
        if ((song != null) || (mAlbumArt != null))
        {
            // A reload happens when the view is cleared, when it shows no art yet, when the song's
            // album id, artist, album or title differ, or when forced.
            if ((song == null) || (mAlbumArt == null) || (!mAlbumArt.equalsToSong(song)) || (forceReload))
            {
                if (song != null)
                {
                    boolean artistSet = MediaStoreUtils.isStringValidMetaData(song.artist);
                    boolean titleSet = MediaStoreUtils.isStringValidMetaData(song.title);
                    boolean albumSet = MediaStoreUtils.isStringValidMetaData(song.album);

                    // If none of artist, title or album is valid metadata, there is nothing to
                    // request, so the view falls back to no art.
                    if (!artistSet && !albumSet && !titleSet)
                    {
                        setAlbumArt(null);
                    }
                    else
                    {
                        setAlbumArt(new AlbumArt(song), forceReload);
                    }
                }
                else
                {
                    setAlbumArt(null);
                }
            }
        }
    }


    private void setAlbumArt (AlbumArt albumArt)
    {
        setAlbumArt(albumArt, false);
    }

    private void setAlbumArt (AlbumArt albumArt, boolean forceReload)
    {
        // The check compares references. A new AlbumArt made from an equal song still reloads, but
        // setSong filters that case out first.
        if (mAlbumArt != albumArt || forceReload)
        {
            mAlbumArt = albumArt;
            reloadImage();
        }
    }

    /**
	 * Sets whether to show reflection on images
     *
     * @param showReflection <b>true</b> to show reflection
     */
	public void setShowReflection(boolean showReflection)
	{
		if (mShowReflection != showReflection)
		{
			mShowReflection = showReflection;
	        postImageReload();
		}
	}

    public boolean getShowReflection()
    {
        return mShowReflection;
    }
	
	/**
     * Sets source of loaded cover
	 *
     * @param dataMode data mode passed to the album art request
	 */
	public void setDataMode (int dataMode)
	{
		if (mDataMode != dataMode)
		{
			mDataMode = dataMode;
			postImageReload();
		}
	}
	
	/**
	 * Returns the data mode used for loading
	 *
     * @return source of where cover is loaded
	 */
	public int getDataMode()
	{
		return mDataMode;
	}

    /**
     * Override allows to reflect the image
     *
     * @return cover image to be used while loading is happening
     */
    @Override
    public Bitmap getDefaultImage()
    {
        Bitmap out = super.getDefaultImage();
        if (out != null && mShowReflection)
        {
            // The reflected default is cached until the size, the default image or the attachment
            // changes. Each of those overrides nulls it.
            if (mDefaultImageReflected != null)
            {
                out = mDefaultImageReflected;
            }
            else
            {
                int w = getWidth();
                // Reflection needs a laid-out size. Until width and height are both positive, the
                // plain default is returned and the reflection is not cached yet.
                if (w > 0)
                {
                    int h = getHeight();
                    if (h > 0)
                    {
                        try
                        {
                            mDefaultImageReflected = BitmapUtil.getReflectedBitmap(out, w, h);
                        }
                        catch (Throwable exception)
                        {
                            Log.e("AbsAlbumView::getDefaultImage: getReflectedBitmap failed", exception);
                        }
                        if (mDefaultImageReflected != null)
                        {
                            out = mDefaultImageReflected;
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Implementation returns "albumart_" prefix + default image key + image reflected flag
     *
     * @return key that is used to reuse default images with same size across multiple cover views
     */
    @Override
    protected String getDefaultImageKey()
    {
        // The reflection flag is part of the key, so reflected and plain defaults of the same size
        // are cached as separate entries. For example, "albumart_" + key + "true".
        return DEF_ALBUM_ART_KEY_PREFIX + super.getDefaultImageKey() + mShowReflection;
    }

    /**
     * AlbumView overrides cover type
     * 
     * @return related image type category (AlbumView == BitmapCache.BitmapType.COVER)
     */
    @Override
    protected BitmapCache.BitmapType getDefaultImageType()
    {
        return BitmapCache.BitmapType.COVER;
    }

    /**
     * Assigns default or loaded bitmap. Default bitmaps are created or assigned immediately.
     * Loaded bitmaps are retrieved or queued for loading.
     */
    @Override
    protected void startImageLoading()
    {
        boolean needsDefault = true;
        Bitmap img = null;
        if (mAlbumArtLoader != null)
        {
            // The new request replaces the field. A callback for the earlier request then fails
            // the identity check in the listener and is dropped.
            mRequest = createImageLoadingRequest();
            if (mRequest != null)
            {
                img = mAlbumArtLoader.get(mRequest);
                if (img != null)
                {
                    needsDefault = false;
                }
                else
                {
                    setLoading(true);
                    // set defaultImage or leave old image for now...
                    needsDefault =
                            isDefault() // was previously the default image or never got the chance to load a valid image yet
                                    || !isShowNothingWhileLoading();
                }
            }
        }

        if (!needsDefault)
        {
            applyImage(img);
        }
        else
        {
            applyDefaultImage();
        }
    }

    private AlbumArtRequest createImageLoadingRequest()
    {
        AlbumArtRequest ret = null;
        if (mAlbumArt != null)
        {
            // Without a visible image there is no request, so startImageLoading shows the default.
            if (isImageVisible())
            {
                // A fresh listener per request lets stopImageLoading cut off only the listener of
                // the cancelled request.
                mRequestListener = new RequestCompletedListener(this);

                ret = new AlbumArtRequest(
                        mAlbumArt.mAlbumId,
                        mAlbumArt.mArtist,
                        mAlbumArt.mAlbum,
                        mAlbumArt.mTitle,
                        getImageWidth(),
                        getImageHeight(),
                        mShowReflection,
                        mDataMode,
                        mRequestListener,
                        isShowNothingWhileLoading());
            }
        }
        return ret;
    }

    @Override
    protected void stopImageLoading()
    {
        // Locks on the view, the same monitor the listener takes, so a completion cannot post
        // after the request is cleared.
        synchronized(this)
        {
            if (mRequest != null)
            {
                mRequest.cancel();
                mRequest = null;
            }
            if (mRequestListener != null)
            {
                // Dropping the view reference makes any late completion from this listener a
                // no-op.
                mRequestListener.reset();
            }
        }
    }

    /**
     * Whether remote images are to be kept in the cache; the album art loader keeps every image it
     * fetches, so this only records the view's setting.
     */
    public void setSaveToCache(boolean saveToCache)
    {
        mSaveToCache = saveToCache;
    }

    public boolean isShowNothingWhileLoading()
    {
        return mShowNothingWhileLoading;
    }

    /**
     * While loading keep the current image instead of showing the default cover.
     * This option only matters when a non-default image is already shown
     *
     * @param value if <b>true</b> the default cover is not shown during loading
     */
    protected void setShowNothingWhileLoading(boolean value)
    {
        mShowNothingWhileLoading = value;
    }

    /**
     * A snapshot of the song fields used to build and compare cover requests.
     */
    private static class AlbumArt
    {
        public final int mAlbumId;
        public final String mArtist;
        public final String mAlbum;
        public final String mTitle;

        public AlbumArt (Song song)
        {
            mAlbumId = song.album_id;
            mArtist = song.artist;
            mAlbum = song.album;
            mTitle = song.title;
        }

        public boolean equalsToSong(Song song)
        {
            // Album ids are compared by value. The strings are compared null-safely, so two nulls
            // count as equal.
            return mAlbumId == song.album_id &&
                    TextUtils.equals(mArtist, song.artist) &&
                    TextUtils.equals(mAlbum, song.album) &&
                    TextUtils.equals(mTitle, song.title);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        mDefaultImageReflected = null;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        mDefaultImageReflected = null;
        super.onDetachedFromWindow();
    }

    // override methods that change the default image, so that default image reflected image is also nulled out
    @Override
    public void setDefaultImgResId(int resourceId)
    {
        mDefaultImageReflected = null;
        super.setDefaultImgResId(resourceId);
    }

    @Override
    public void setDefaultImage(Bitmap img)
    {
        mDefaultImageReflected = null;
        super.setDefaultImage(img);
    }

    private static class RequestCompletedListener implements AlbumArtRequest.OnRequestCompletedListener
    {
        /**
         * A weak reference, so a pending request does not keep a discarded view alive.
         */
        private WeakReference<AbsAlbumView> mAlbumViewRef = null;
        public RequestCompletedListener(AbsAlbumView albumView)
        {
            mAlbumViewRef = new WeakReference<AbsAlbumView>(albumView);
        }

        @Override
        public void onRequestComplete(AlbumArtRequest request,
                                      AlbumArtCacheTaskType taskType, boolean wasLocallyCached,
                                      Bitmap bitmap, AlbumArtSource albumArtSource, String imageFilePath)
        {
            AbsAlbumView albumView = null;
            if (mAlbumViewRef != null)
            {
                albumView = mAlbumViewRef.get();
            }
            if (albumView != null)
            {
                synchronized (albumView)
                {
                    // Only the view's current request may post its bitmap. Requests that were
                    // replaced or cancelled are ignored.
                    if (request == albumView.mRequest)
                    {
                        // completed ok; post the bitmap
                        albumView.postLoadComplete(bitmap);
                    }
                }
            }
        }

        public void reset()
        {
            mAlbumViewRef = null;
        }
    }
}
