/*
 * When a suggestion is picked, records that handle both in the owner's MentionsCache and in the
 * adapter's local MentionsSet, so later filtering lists it among the local entries first.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;
import android.widget.AdapterView;

final class AutocompleteItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileAutocompleter owner;

    AutocompleteItemClickListener(ProfileAutocompleter owner) {
        this.owner=owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String s=owner.adapter.getEntry(position);
        owner.cache.addMention(s);
        owner.adapter.addEntry(s);
    }
}
