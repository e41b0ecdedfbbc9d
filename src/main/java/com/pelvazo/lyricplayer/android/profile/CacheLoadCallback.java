/*
 * Receives the asynchronously loaded MentionsSet for ProfileAutocompleter. It installs the set in
 * the adapter and refilters the current word so local mentions appear straight away. onFinish
 * clears owner.request, which marks the load as done. Start and error events are ignored.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.android.cache.CacheListener;
import com.pelvazo.lyricplayer.android.cache.MentionsSet;

final class CacheLoadCallback implements CacheListener<MentionsSet> {
    final ProfileAutocompleter owner;

    CacheLoadCallback(ProfileAutocompleter owner) {
        this.owner=owner;
    }

    @Override
    public final void onLoaded(MentionsSet cache) {
        owner.adapter.setCache(cache);
        owner.adapter.getFilter().filter(owner.view.getCurrentWord());
    }

    @Override
    public final void onStart() {
        // do nothing
    }

    @Override
    public final void onFinish() {
        owner.request = null;
    }

    @Override
    public final void onError(NetworkDataError error, int errorMessageResId) {
    }
}
