/*
 * Specializes the remote-image adapter for items that supply a profile picture URL, using the
 * generic user icon as the default image and keeping that default visible.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;

import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.providers.ProfilePicProvider;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

public class UserAvatarAdapter extends RemoteImageViewAdapterAbs<ProfilePicProvider> {

    public <T extends ProfilePicProvider> UserAvatarAdapter(List<T> data,
            RemoteImageLoader imageLoader, BitmapCache.BitmapType cacheType, Context context) {
        super(data, imageLoader, cacheType, context);

        setDefaultImageVisible(true);
    }

    @Override
    protected int getDefaultImageResId() {
        return R.drawable.icon_generic_user_list_light;
    }

    @Override
    protected String getUrl(int position) {
        // The image URL is whatever the item at this position returns from getProfilePic.
        return getTypedItem(position).getProfilePic();
    }
}
