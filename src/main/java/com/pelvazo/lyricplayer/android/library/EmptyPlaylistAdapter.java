/*
 * Supplies the two fixed rows of an empty-playlist list for an EmptyPlaylistFragment. Row 0 is a
 * description whose text comes from the fragment, and row 1 shows the no_songs_text1 string. Views
 * are inflated fresh on every call, ignoring convertView.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.R;

final class EmptyPlaylistAdapter extends BaseAdapter {
		final EmptyPlaylistFragment fragment;
		
		EmptyPlaylistAdapter(EmptyPlaylistFragment fragment) {
			this.fragment = fragment;
		}

        @Override
        public final int getCount() {
                return 2;
        }

        @Override
        public final Object getItem(final int location) {
                // The position serves as both item and id, since the rows carry no data.
                return location;
        }

        @Override
        public final long getItemId(final int location) {
                return location;
        }

        @Override
        public final View getView(final int location, View convertView,final  ViewGroup parent) {
                View rv = null;
                switch (location) {
                case 0:
                        rv = fragment.getLayoutInflater(null).inflate(
                                R.layout.empty_player_list_item_description, null);
                        // The description layout's root view must be a TextView for this cast to
                        // work.
                        final TextView description = (TextView)rv;
                        description.setText(fragment.getDescriptionText());
                        break;
                default:
                        rv = fragment.getLayoutInflater(null).inflate(
                                R.layout.empty_player_list_item, null);
                        if (1 == location) {
                                final TextView text = (TextView)rv.findViewById(R.id.text);
                                text.setText(fragment.getString(R.string.no_songs_text1));
                        }
                        break;
                }

                return rv;
        }

        @Override
        public final boolean isEnabled(final int position) {
                // Only the description row is disabled, so it can't be clicked while row 1 can.
                switch (position) {
                case 0:
                        return false;
                default:
                        return true;
                }
        }
		
}
