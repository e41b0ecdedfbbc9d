/*
 * CursorAdapter for multi-choice rows backed by a cursor. Each row is inflated from the fragment's
 * multiChoiceItemLayout, and its text1 CheckedTextView gets the label column. The list view's
 * check state follows the fragment's isCheckedColumn.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

final class CheckedCursorAdapter extends CursorAdapter {
    final AlertDialogForFragment fragment;
    private final AlertDialogForFragment$RecycleListView listView;
    private final int titleColumn;
    private final int checkedColumn;
    
    CheckedCursorAdapter(final AlertDialogForFragment fragment, final Context context, final Cursor cursor,
            final AlertDialogForFragment$RecycleListView listView) {
        // false turns off auto-requery for this cursor.
        super(context, cursor, false);
        this.fragment = fragment;
        this.listView = listView;

        final Cursor c = getCursor();
        // Column indexes are resolved once. The cursor must be non-null here, and a cursor lacking
        // either column makes getColumnIndexOrThrow throw IllegalArgumentException.
        titleColumn = c.getColumnIndexOrThrow(fragment.labelColumn);
        checkedColumn = c.getColumnIndexOrThrow(fragment.isCheckedColumn);
    }

    @Override
    public final void bindView(final View view, final Context context,
            final Cursor cursor) {
        final CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        text.setText(cursor.getString(titleColumn));
        // Only the integer 1 counts as checked; 0, 2 or -1 leave the row unchecked.
        listView.setItemChecked(cursor.getPosition(), cursor.getInt(checkedColumn) == 1);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor,
            final ViewGroup parent) {
        // The layout must contain a CheckedTextView with id text1, because bindView casts to it.
        return fragment.inflater.inflate(fragment.multiChoiceItemLayout, parent, false);
    }

}
