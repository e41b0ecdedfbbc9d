package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListAdapter;

import com.pelvazo.common.view.StaggeredGridViewExt;

/**
 * Base for screens with a staggered grid, the way AbsListFragment is for lists: the grid is the
 * view with id android.R.id.list in the screen's layout, the adapter may be set before or after
 * the view exists, and the grid's view state is kept while the screen is on the back stack.
 */
public abstract class AbsStaggeredGridFragment extends AbsFragment {

	private static final String STATEBUNDLE_KEY_GRIDVIEW = "AbsStaggeredGridFragment.grid_view";

	/** Read by FocusRunnable when it runs. */
	StaggeredGridViewExt gridView;
	private ListAdapter mAdapter;
	private SparseArray<Parcelable> mGridViewState;
	private final Handler mHandler = new Handler();
	private final Runnable mRequestFocus = new FocusRunnable(this);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (StaggeredGridViewExt) view.findViewById(android.R.id.list);
		if (gridView != null) {
			if (mAdapter != null) {
				gridView.setAdapter(mAdapter);
			}
			if (mGridViewState != null) {
				gridView.restoreHierarchyState(mGridViewState);
				mGridViewState = null;
			}
			mHandler.post(mRequestFocus);
		}
	}

	public StaggeredGridViewExt getListView() {
		return gridView;
	}

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (gridView != null) {
			gridView.setAdapter(adapter);
		}
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	/** Restores only the grid's view state saved in the bundle. */
	protected void restoreListViewState(Bundle savedInstanceState) {
		SparseArray<Parcelable> state = savedInstanceState != null
				? savedInstanceState.<Parcelable>getSparseParcelableArray(STATEBUNDLE_KEY_GRIDVIEW) : null;
		if (state != null && gridView != null) {
			gridView.restoreHierarchyState(state);
		}
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacks(mRequestFocus);
		if (gridView != null) {
			// Taken here: a screen on the back stack has no view when onSaveInstanceState runs.
			mGridViewState = new SparseArray<Parcelable>();
			gridView.saveHierarchyState(mGridViewState);
			gridView.setAdapter(null);
			gridView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mGridViewState != null) {
			outState.putSparseParcelableArray(STATEBUNDLE_KEY_GRIDVIEW, mGridViewState);
		}
	}
}
