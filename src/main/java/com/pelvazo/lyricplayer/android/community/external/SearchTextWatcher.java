/*
 * Text watcher on the search field. After each change, while the field is shown, it clears the
 * selected song and calls b on the loader manager with shareScreenId and the fragment. The before
 * and during hooks do nothing.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final PostFragment fragment;

    SearchTextWatcher(PostFragment outerInst) {
        this.fragment = outerInst;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only react while the search field is visible
        if (fragment.searchField.isShown()) {
            fragment.changeSong(null);
            fragment.getLoaderManager().b(PostFragment.shareScreenId, fragment);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        //no op

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        //no op
    }
}
