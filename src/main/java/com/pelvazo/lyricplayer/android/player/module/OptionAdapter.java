/*
 * Feeds a list of NoMusicFragment options to a list view, inflating each row from the option's own
 * layout or a shared captioned item layout, and disabling header rows.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.player.module.NoMusicFragment.Option;
import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;

final class OptionAdapter extends BaseAdapter {
	final NoMusicFragment fragment;
    private ArrayList<Option> options;

    public OptionAdapter(NoMusicFragment fragment, ArrayList<Option> options) {
		this.fragment = fragment;
		this.options = options;
	}
    
    @Override
    public final int getCount() {
        return options.size();
    }

    @Override
    public final Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are enum ordinals, so duplicate options share an id.
        return options.get(position).ordinal();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Option option = options.get(position);

        View row;

        // A positive mLayout selects a custom row layout; zero or less falls back to the generic
        // item whose text comes from the mCaption string resource.
        if (option.mLayout > 0) {
            row = fragment.getLayoutInflater(null).inflate(option.mLayout, null);
        } else {
            row = fragment.getLayoutInflater(null).inflate(R.layout.empty_player_list_item, null);
            ((TextView)row.findViewById(R.id.text)).setText(fragment.getString(option.mCaption));
        }

        return row;
    }

    @Override
    public final boolean isEnabled(int position) {
        // HEADER rows return false, so they cannot be selected or clicked.
        return options.get(position) != Option.HEADER;
    }
}
