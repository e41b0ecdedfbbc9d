/*
 * Receives the network handle list for ProfileAutocompleter. On success it replaces the adapter's
 * candidates and reruns the filter on the view's current word so the drop-down shows them. Errors
 * are ignored. onComplete clears owner.task so the next identical query is fetched again rather
 * than treated as a duplicate.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.model.StringListHolder;

final class AutocompleteCallback implements NetworkDataCallback<StringListHolder> {
    final ProfileAutocompleter owner;

    AutocompleteCallback(ProfileAutocompleter owner) {
        this.owner=owner;
    }

    @Override
    public final void onSuccess(final StringListHolder response, String message) {
        owner.adapter.setCandidates(response.getValues());
        owner.adapter.getFilter().filter(owner.view.getCurrentWord());
    }

    @Override
    public final void onError(NetworkDataError error, int errorMessageResId) {
    }

    @Override
    public final void onComplete() {
        owner.task = null;
    }

    @Override
    public final void onNotModified() {
    }
}
