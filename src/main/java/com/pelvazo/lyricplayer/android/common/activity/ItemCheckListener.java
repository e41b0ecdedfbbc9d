/*
 * Multi-choice item click listener. It copies the list view's check state for the tapped row into
 * fragment.checkedItems and then reports that state to multiChoiceClickListener.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.view.View;
import android.widget.AdapterView;

final class ItemCheckListener implements AdapterView.OnItemClickListener {
    final AlertDialogForFragment fragment;
    private final AlertDialogForFragment$RecycleListView listView;
    
    ItemCheckListener(final AlertDialogForFragment fragment, final AlertDialogForFragment$RecycleListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Save all the values.
        if (fragment.checkedItems != null) {
            // checkedItems is optional; without it, only the listener hears the change.
            fragment.checkedItems[position] = listView.isItemChecked(position);
        }
        // isItemChecked is read again, so the listener gets the same state the array just stored.
        fragment.multiChoiceClickListener.onClick(fragment, position,
                listView.isItemChecked(position));
    }
}
