/*
 * Wraps one remote image load for the composer and sends the loaded bitmap to a composer method
 * chosen by its target. Each constructor builds the ImageRequest for its case and passes itself as
 * the load listener, so the same object receives the result. cancel breaks the link so that a late
 * load changes nothing.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvazo.common.image.ImageLoadListener;
import com.pelvazo.common.image.ImageRequest;
import com.pelvazo.common.image.ImageUrls;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.view.BitmapCache$BitmapType;

final class LyricArtComposer$RemoteImageRequest implements ImageLoadListener {

    private LyricArtComposer composer;
    private LyricArtComposer$RemoteImageRequest$Target target;
    private String url;
    private ImageRequest imageRequest;
    private boolean cancelled;

    /**
     * Loads the large artist image for the given name, cached as an artist image.
     */
    public LyricArtComposer$RemoteImageRequest(LyricArtComposer composer, String artistName) {
        this.composer = composer;
        this.target = LyricArtComposer$RemoteImageRequest$Target.ARTIST;
        this.imageRequest = new ImageRequest(ImageUrls.getArtistImageUrl(artistName, AvatarSize.LARGE), BitmapCache$BitmapType.ARTIST_IMAGE, 0L, this);
    }
    

    public LyricArtComposer$RemoteImageRequest(LyricArtComposer composer, ContextSong song) {
        this.composer = composer;
        this.target = LyricArtComposer$RemoteImageRequest$Target.ALBUM;
        // Asks for album art at 480 by 480 using the song's artist, album and title.
        AlbumArtRequest albumRequest = new AlbumArtRequest(song.getArtist(), song.getAlbum(), song.getTitle(), 480, 480, null);
        this.imageRequest = new ImageRequest(albumRequest.toFullUri(), BitmapCache$BitmapType.URL, 0L, this);
    }

    /**
     * Used for the PARQUET and PRELOAD targets with caller-supplied decode options; only this
     * constructor sets url.
     */
    public LyricArtComposer$RemoteImageRequest(LyricArtComposer composer, String url, LyricArtComposer$RemoteImageRequest$Target target, BitmapFactory.Options options) {
        this.composer = composer;
        this.target = target;
        this.url = url;
        // The fourth argument here is 60 * 60 * 24 * 1000 = 86,400,000, a day in milliseconds,
        // where the other two constructors pass 0.
        this.imageRequest = new ImageRequest(this.url, BitmapCache$BitmapType.LYRICART_GENERIC, 60L * 60 * 24 * 1000, this);
        this.imageRequest.setOptions(options);
    }

    public final ImageRequest getImageRequest() {
        return this.imageRequest;
    }

    /**
     * After cancel, getImageRequest returns null, and onImageLoaded ignores any later callback
     * because cancelled is set and composer is null.
     */
    public final void cancel() {
        this.cancelled = true;
        if (this.imageRequest != null) {
            this.imageRequest.cancel();
            this.imageRequest = null;
        }
        this.composer = null;
    }

    @Override
    public final void onImageLoaded(ImageRequest imageRequest, Bitmap bitmap) {
        // The load is ignored once cancelled or when there is no composer or target.
        if(!this.cancelled  && this.composer != null && this.target != null) {
            switch(this.target) {
                case ALBUM:
                case ARTIST:
                    // ALBUM and ARTIST share one composer method; the flag is true only for
                    // ARTIST.
                    LyricArtComposer.applyRemoteBitmap(this.composer, bitmap, this.target == LyricArtComposer$RemoteImageRequest$Target.ARTIST);
                    break;
            	case PARQUET:
				// The url is passed along so the composer can tell which requested image this
				// bitmap belongs to.
				LyricArtComposer.applyUrlBitmap(this.composer, this.url, bitmap);
				break;
            	case PRELOAD:
				LyricArtComposer.applyPreloadBitmap(this.composer, bitmap);
				break;
            	default:
				break;
            }
        }
    }
}
