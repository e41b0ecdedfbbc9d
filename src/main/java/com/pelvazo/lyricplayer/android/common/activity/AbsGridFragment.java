package com.pelvazo.lyricplayer.android.common.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.pelvazo.common.Log;

/**
 * Base class for fragments with a GridView.
 */
public abstract class AbsGridFragment extends AbsFragment {

	private GridView mGridView;

	protected GridView getGridView() {
		return mGridView;
	}

	public AbsGridFragment() {
		super();
	}

	protected void setGridView(GridView listView) {
		mGridView = listView;
	}

	@Override
	public void onDestroyView() {

		if (mGridView != null) {
			// The returned state is discarded. The adapter is cleared so the grid stops
			// referencing adapter data after the view is gone.
			mGridView.onSaveInstanceState();
			mGridView.setAdapter(null);
			mGridView = null;
		}

		super.onDestroyView();
	}

	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
	}

	/**
	 * Returns the grid scroll state so it can be restored later with
	 * setListScrolledState().
	 */
	public AbsListFragment.ListScrolledState getListScrolledState() {
		// Always returns a state object. A default one, with top position 0 presumably, means
		// nothing worth restoring; callers need not check for null.
		AbsListFragment.ListScrolledState state = null;

		GridView gridView = getGridView();
		// Throws if the grid was never set or the view is destroyed, because getGridView() is then
		// null.
		ListAdapter adapter = gridView.getAdapter();
		if (adapter != null) {
			int itemCount = adapter.getCount();
			if (itemCount > 0) {
				View topView = gridView.getChildAt(0);
				if (topView != null) {
					int topItem = gridView.getFirstVisiblePosition();
					// Position 0 is not saved; being at the top is the same as the default state.
					if (topItem > 0 && topItem < itemCount) {
						// save top item, and offset of top item from top of
						// list
						state = new AbsListFragment.ListScrolledState();
						state.mTopItemPos = topItem;
						// The offset is measured from the content top, past the list padding. For
						// example, top 10 with list padding 4 gives 6.
						// setListScrolledState does not use it; it restores only the position.
						state.mTopItemOffset = topView.getTop() - gridView.getListPaddingTop();
					}
				}
			}
		}
		if (state == null) {
			state = new AbsListFragment.ListScrolledState();
		}

		return state;
	}

	public void setListScrolledState(AbsListFragment.ListScrolledState state) {
		// restore list position
		if (state != null && state.mTopItemPos > 0) {
			GridView gridView = getGridView();
			ListAdapter adapter = gridView.getAdapter();
			if (adapter == null) {
				Log.v(this.getClass().getSimpleName()
					+ "AbsListFragment::setListScrolledState, state not restored, adapter is null");
			} else {
				int itemCount = adapter.getCount();
				// A saved position becomes invalid when the data shrank; restoring is skipped
				// instead of jumping out of range.
				if (itemCount <= 0) {
					Log.v(this.getClass().getSimpleName()
						+ "AbsListFragment::setListScrolledState, state not restored, no items");
				} else if (state.mTopItemPos >= itemCount) {
					Log.v(this.getClass().getSimpleName()
						+ "AbsListFragment::setListScrolledState, state not restored, position is more than count of items");
				} else {
					gridView.setSelection(state.mTopItemPos);
				}
			}
		}
	}

	/**
	 * check if a list is empty. if views do not exist for this element, it is
	 * considered empty
	 */
	protected final boolean isEmpty() {
		// A missing grid or adapter counts as empty, so callers can show an empty state before the
		// data is bound.
		boolean nonEmptyList = false;
		if (mGridView != null) {
			ListAdapter adapter = mGridView.getAdapter();
			if (adapter != null && adapter.isEmpty() == false) {
				nonEmptyList = true;
			}
		}
		return !nonEmptyList;
	}
}
