/*
 * Resolves an image request to a bitmap by looking at the scheme of its URL. "albumart" URLs go to
 * the album art cache. "avatar" and "artistart" URLs are turned into real image URLs through the
 * protocol object and then fetched by the remote loader. Every other URL goes straight to the
 * remote loader. Each wrapper request keeps the caller's original request and passes its
 * completion back to that request's listener, so callers only ever see their own request object.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.media.album.AlbumArtCache2;
import com.pelvazo.common.media.album.AlbumArtCacheTaskType;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.AlbumArtSource;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.view.BitmapCache;

public class GenericImageLoaderImpl implements GenericImageLoader
{
  
  private RemoteImageLoader mRemoteImageLoader;
  private AlbumArtCache2 mAlbumArtCache;
  private PelvaZoProtocol mProtocol;
  
  public GenericImageLoaderImpl(RemoteImageLoader remoteImageLoader, AlbumArtCache2 albumArtCache, PelvaZoProtocol protocol)
  {
    mRemoteImageLoader = remoteImageLoader;
    mAlbumArtCache = albumArtCache;
    mProtocol = protocol;
  }
  
  @Override
  public Bitmap postRequest(Request request)
  {
    Bitmap out = null;
    
    // A null request or an empty URL is a caller error, so it is logged and rejected with
    // IllegalArgumentException rather than answered with a null bitmap.
    if (request == null)
    {
      Log.d("GenericImageLoaderImpl::postRequest: no request");
      throw new IllegalArgumentException("no request");
    }
    
    String uriS = request.getUrl();
    if (TextUtils.isEmpty(uriS))
    {
      Log.d("GenericImageLoaderImpl::postRequest: no URI");
      throw new IllegalArgumentException("no URI");
    }
    
    Uri uri = Uri.parse(uriS);
    String scheme = uri.getScheme();
    if ("albumart".equals(scheme))
    {
      RequestAlbumArtImpl req = new RequestAlbumArtImpl(this, request);
      out = req.execute();
    }
    else if ("avatar".equals(scheme))
    {
      RequestAvatarImpl req = new RequestAvatarImpl(this, request, uri);
      out = req.execute();
    }
    else if ("artistart".equals(scheme))
    {
      RequestAristArtImpl req = new RequestAristArtImpl(this, request, uri);
      out = req.execute();
    }
    else
    {
      out = mRemoteImageLoader.postRequest(request);
    }
    
    return out;
  }
  
  /**
   * Bridges the album art cache's completion callback to the generic listener, so an asynchronous
   * album art result reaches whoever posted the original request.
   */
  private static class RequestAlbumArtImpl implements AlbumArtRequest.OnRequestCompletedListener
  {
    private GenericImageLoaderImpl mOwner;
    private Request mOriginal;
    private AlbumArtRequest mAlbumArt;
    
    public RequestAlbumArtImpl(GenericImageLoaderImpl owner, Request original)
    {
      mOwner = owner;
      mOriginal = original;
      // The album art request is built from the original URL string with this wrapper as its
      // listener, so the cache can report back later.
      mAlbumArt = AlbumArtRequest.fromUri(original.getUrl(), this);
    }
    
    public Bitmap execute()
    {
      // Returns whatever the cache yields right now, possibly null; any later result arrives
      // through onRequestComplete.
      return mOwner.mAlbumArtCache.get(mAlbumArt);
    }
    
    @Override
    public void onRequestComplete(AlbumArtRequest request, AlbumArtCacheTaskType taskType, boolean succeeded, Bitmap image, AlbumArtSource artSource, String path)
    {
      // The image is forwarded even when succeeded is false, so the listener may receive a null
      // bitmap.
      Listener listener = mOriginal.getListener();
      if (listener != null)
        listener.onRequestComplete(mOriginal, image);
    }
    
  }
  
  private static class RequestAristArtImpl extends RequestRemoteBaseImpl
  {
    public RequestAristArtImpl(GenericImageLoaderImpl owner, Request original, Uri uri)
    {
      super(owner, original, uri);
      
      // A missing "title" parameter passes null to the protocol.
      String title = uri.getQueryParameter("title");
      
      AvatarSize size = null;
      String sizeS = uri.getQueryParameter("size");
      // An absent or unparsable "size" leaves size null, and null is handed to the protocol
      // unchanged. If valueOf throws, the error is logged and the request still proceeds.
      if (!TextUtils.isEmpty(sizeS))
      {
        try
        {
          size = AvatarSize.valueOf(sizeS);
        }
        catch (Exception exception)
        {
          Log.e("GenericImageLoaderImpl::RequestAristArtImpl::RequestAristArtImpl: valueOf failed", exception);
        }
      }
      
      String artistUrl = mOwner.mProtocol.getArtistImageUrl(title, size);
      // This wrapper is the listener of the rebuilt request, so the remote loader's callback comes
      // back here and is relayed to the original request.
      mRequest = new Request(artistUrl, BitmapCache.BitmapType.ARTIST_IMAGE, 604800000L, this);
    }
  }
  
  private static class RequestAvatarImpl extends RequestRemoteBaseImpl
  {
    public RequestAvatarImpl(GenericImageLoaderImpl owner, Request original, Uri uri)
    {
      super(owner, original, uri);
      
      String uuid = uri.getQueryParameter("uuid");
      
      AvatarSize size = null;
      String sizeS = uri.getQueryParameter("size");
      if (!TextUtils.isEmpty(sizeS))
      {
        try
        {
          size = AvatarSize.valueOf(sizeS);
        }
        catch (Exception exception)
        {
          Log.e("GenericImageLoaderImpl::RequestAvatarImpl::RequestAvatarImpl: valueOf failed", exception);
        }
      }
      
      String avatarUrl = mOwner.mProtocol.getAvatarUrl(uuid, size);
      // Same rebuild as the artist case, keyed by the "uuid" parameter and cached as the
      // AVATAR_OTHER bitmap type.
      mRequest = new Request(avatarUrl, BitmapCache.BitmapType.AVATAR_OTHER, 604800000L, this);
    }
  }
  
  /**
   * Subclass constructors must assign mRequest after calling super. execute posts mRequest as is,
   * and this constructor leaves it null.
   */
  private static class RequestRemoteBaseImpl implements Listener
  {
    
    protected GenericImageLoaderImpl mOwner;
    protected Request mOriginal;
    protected Request mRequest;
    
    public RequestRemoteBaseImpl(GenericImageLoaderImpl owner, Request original, Uri uri)
    {
      mOwner = owner;
      mOriginal = original;
    }
    
    public Bitmap execute()
    {
      return mOwner.mRemoteImageLoader.postRequest(mRequest);
    }
    
    @Override
    public void onRequestComplete(Request request, Bitmap bitmap)
    {
      Listener listener = mOriginal.getListener();
      if (listener != null)
        listener.onRequestComplete(mOriginal, bitmap);
    }
    
  }
}
