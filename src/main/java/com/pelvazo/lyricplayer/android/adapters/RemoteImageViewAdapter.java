/*
 * Supplies the image URL for each position by asking the UrlProvider item there for its own URL;
 * loading and list behaviour come from RemoteImageViewAdapterAbs.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;

import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.providers.UrlProvider;
import com.pelvazo.common.view.BitmapCache;

import java.util.List;

public class RemoteImageViewAdapter<T extends UrlProvider> extends RemoteImageViewAdapterAbs<T> {
    public RemoteImageViewAdapter(List<T> data, RemoteImageLoader imageLoader, BitmapCache.BitmapType bitmapType, Context context) {
        super(data, imageLoader, bitmapType, context);
    }

    @Override
    protected String getUrl(int position) {
        return getTypedItem(position).getUrl();
    }
}
