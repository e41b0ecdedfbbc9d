/*
 * The same single-text-row adapter as the action list, but over the debug fragment's Option
 * values. Each row shows the option label and reports the option ordinal as its id, which
 * ObveFenDebugFragment decodes with Option.values().
 */
package com.pelvazo.lyricplayer.android.obvefen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenDebugFragment.Option;

import java.util.List;

final class ObveFenDebugAdapter extends BaseAdapter {
    public List<Option> options;
    final ObveFenDebugFragment fragment;

    public ObveFenDebugAdapter(final ObveFenDebugFragment fragment, final List<Option> options) {
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public final int getCount() {
        return options.size();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = convertView;
        final Option action = options.get(position);

        // Inflates from the owning fragment's inflater only when the list supplies no recycled
        // view; a recycled view just gets its text replaced.
        if (result == null) {
            final LayoutInflater inflater = fragment.getLayoutInflater(null);
            result = inflater.inflate(R.layout.simple_list_item, parent, false);
        }
        // The cast holds only while the root view of simple_list_item is a TextView.
        final TextView textView = (TextView)result;
        textView.setText(action.toString());

        return result;
    }

    @Override
    public final Object getItem(final int position) {
        return options.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Returning the ordinal rather than the position is the contract the fragment's click
        // handler relies on.
        return options.get(position).ordinal();
    }

}
