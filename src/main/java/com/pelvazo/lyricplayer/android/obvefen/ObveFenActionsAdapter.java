/*
 * Backs the action list with a list of ObveFenAction values, rendering each as a single text row
 * from the shared simple_list_item layout. Item ids are enum ordinals, which the fragment's click
 * handler uses to look the constant up again.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.R;

import java.util.List;

final class ObveFenActionsAdapter extends BaseAdapter {
    public List<ObveFenAction> actions;
    final ObveFenActionsFragment fragment;

    public ObveFenActionsAdapter(final ObveFenActionsFragment fragment, final List<ObveFenAction> actions) {
        this.fragment = fragment;
        this.actions = actions;
    }

    @Override
    public final int getCount() {
        return actions.size();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = convertView;
        final ObveFenAction action = actions.get(position);

        // A recycled row is reused as is. Only a fresh row is inflated, and it is not attached to
        // parent because the list view attaches it itself.
        if (result == null) {
            final LayoutInflater inflater = fragment.getLayoutInflater(null);
            result = inflater.inflate(R.layout.simple_list_item, parent, false);
        }
        // The cast requires the root view of simple_list_item to be a TextView.
        final TextView textView = (TextView)result;
        textView.setText(action.toString());

        return result;
    }

    @Override
    public final Object getItem(final int position) {
        return actions.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Returns the ordinal, not the position, so an id stays tied to its constant even if the
        // list were reordered.
        return actions.get(position).ordinal();
    }

}
