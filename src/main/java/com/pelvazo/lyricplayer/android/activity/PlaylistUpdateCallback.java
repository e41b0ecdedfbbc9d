/*
 * Applies a successful network result as xAuth credentials on the owning LoginHelper's activity.
 * The result is cast to an AccessToken: its user id and token go to the TumblrXAuthConsumer, which
 * is then validated, and its secret goes to the session. Error, not-modified and completion
 * callbacks do nothing, so a failed request leaves the existing credentials as they were.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.oauth.consumer.TumblrXAuthConsumer;
import com.pelvazo.common.twapi.model.AccessToken;

final class PlaylistUpdateCallback implements NetworkDataCallback {
    final LoginHelper owner;

    PlaylistUpdateCallback(LoginHelper paramLoginHelper) {
        this.owner = paramLoginHelper;
    }

    @Override
    public final void onError(NetworkDataError paramNetworkDataError, int paramInt) {
    }

    @Override
    public final void onNotModified() {
    }

    @Override
    public final void onSuccess(Object paramObject, String paramString) {
        // The cast assumes the request always yields an AccessToken; any other result type throws
        // ClassCastException here.
        AccessToken localAccessToken = (AccessToken) paramObject;
        TumblrXAuthConsumer localTumblrXAuthConsumer = this.owner.activity.getConsumer();
        localTumblrXAuthConsumer.setCredentials(localAccessToken.getUserId(), localAccessToken.getToken());
        localTumblrXAuthConsumer.validate();
        this.owner.activity.getSession().setSessionSecret(localAccessToken.getSecret());
    }

    @Override
    public final void onComplete() {
    }
}
