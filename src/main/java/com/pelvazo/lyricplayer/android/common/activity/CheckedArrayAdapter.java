/*
 * ArrayAdapter for multi-choice rows. Each CharSequence is shown in the text1 view of the given
 * resource. While a row is built, its check state is copied from the fragment's checkedItems array
 * into the list view.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class CheckedArrayAdapter extends ArrayAdapter<CharSequence> {
    final AlertDialogForFragment fragment;
    private final AlertDialogForFragment$RecycleListView listView;
    
    CheckedArrayAdapter(final AlertDialogForFragment fragment, final Context context,
            final int resource, final CharSequence[] objects,
            final AlertDialogForFragment$RecycleListView listView) {
        super(context, resource, android.R.id.text1, objects);
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // This only checks rows and never unchecks them. checkedItems, when set, must have an
        // entry for every position.
        if (fragment.checkedItems != null && this.fragment.checkedItems[position]) {
            listView.setItemChecked(position, true);
        }
        return view;
    }
}
