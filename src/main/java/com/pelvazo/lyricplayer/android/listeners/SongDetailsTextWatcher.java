/*
 * Recomputes the fragment's comment state on every change to the watched text, such as each
 * keystroke or a setText call. Only onTextChanged does any work; the before and after callbacks
 * are empty.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.text.Editable;
import android.text.TextWatcher;

final class SongDetailsTextWatcher implements TextWatcher {
    final SongDetailsFragment owner;

    SongDetailsTextWatcher(final SongDetailsFragment detailsView) {
        this.owner = detailsView;
    }

    @Override
    public final void afterTextChanged(final Editable s) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {

    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {
        owner.updateCommentState();
    }
}
