/*
 * Item click listener for a dialog list. It reports the tapped position to the fragment's
 * onClickListener, passing the fragment itself as the dialog.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickDismissListener implements AdapterView.OnItemClickListener {
    final AlertDialogForFragment fragment;
    
    ItemClickDismissListener(final AlertDialogForFragment fragment) {
        this.fragment = fragment;
    }

    /*
     * Forwards the click, then dismisses the dialog unless it is single choice.
     */
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // onClickListener must be set before clicks arrive; the row position is passed as the
        // which argument.
        fragment.onClickListener.onClick(fragment, position);
        if (!fragment.isSingleChoice) {
            AlertDialogForFragment.access$2800(fragment);
        }
    }
}
