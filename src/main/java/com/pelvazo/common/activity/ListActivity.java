/*
 * List screen base that forwards the Back, Menu and Search keys and search requests to an
 * enclosing ActivityController when there is one. It also keeps a PaginalAdapter wrapper out of
 * sight behind getListAdapter.
 */
package com.pelvazo.common.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.pelvazo.common.Log;
import com.pelvazo.common.adapters.PaginalAdapter;
import com.pelvazo.common.tabs.ActivityController;

public abstract class ListActivity extends android.app.ListActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH: {
            Log.v("ListActivity: onKeyDown, key catched: " +keyCode);
            Activity parent = getParent();
            // With an ActivityController parent, the key still falls through to default handling
            // unless the controller consumes it, and any other kind of parent also falls through.
            if (parent != null) {
                if (parent instanceof ActivityController) {
                    if (((ActivityController) parent).onKeyDown(keyCode,
                            event)) 
                        return true;	/* catched here */
                }
            } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                /* If there is no parent (e.g. ActivityController),
                 * the search key is eaten here. */
                return true;
            }
            break;
        }
        }
        return super.onKeyDown(keyCode, event);
    };

    @Override
    public boolean onSearchRequested() {
        Log.v("AbsActivity: onSearchRequested");
        Activity parent = getParent();
        // Without a controller parent, returning false means no search is started.
        if (parent != null && parent instanceof ActivityController) 
            return ((ActivityController) parent).appSearch();
        return false;
    }

    @Override
	public ListAdapter getListAdapter() {
		final ListAdapter adapter = super.getListAdapter();
		// When pagination is used, callers get the wrapped data adapter instead of the
		// PaginalAdapter itself.
		return (adapter instanceof PaginalAdapter) ?
				((PaginalAdapter) adapter).getDataAdapter() : adapter;
	}

	public PaginalAdapter getPaginatedAdapter() {
		final ListAdapter adapter = super.getListAdapter();
		// Returns null when the installed adapter is not a PaginalAdapter, and also when no
		// adapter is set, because instanceof is false for null.
		return (PaginalAdapter) ((adapter instanceof PaginalAdapter) ? adapter : null);
	}
}
