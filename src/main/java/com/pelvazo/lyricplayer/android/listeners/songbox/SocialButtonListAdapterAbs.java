package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;

/**
 * Base adapter for lists whose items are SongboxListItemInfo, so a 'like' button can be refreshed
 * by server-side ID.
 */
public abstract class SocialButtonListAdapterAbs extends BaseAdapter {
	/**
	 * Updates a list item's 'Like' button state.
	 * 
	 * @param aView Root view of the list item that has the button
	 * @param aSelected Sets the selected (true) vs normal (false) state
	 */
	protected abstract void updateLikeButtonState(View aView, boolean aSelected);
	
	/**
	 * Finds the adapter item with the given ID.
	 * 
	 * @param aId ID of the item to look for
	 * @return Index of the item with role-specific ID set to the given aId
	 * or -1 if no such item could be found.
	 */
	public int indexOfItemById(String aId) {
		int idx = -1;
		
		if (aId != null) {
			int cnt = this.getCount();
		
			for(int i = 0; i < cnt; ++i) {
				// getItem must return a SongboxListItemInfo or null, otherwise this cast fails.
				SongboxListItemInfo item = (SongboxListItemInfo)this.getItem(i);
			
				// The first match wins; any later items with the same ID are ignored.
				if ((item != null) && aId.equals(item.getItemId())) {
					idx = i;
					break;
				}
			}
		}
	
		return idx;
	}

	/**
	 * Finds a view by its adapter index.
	 * 
	 * @param aList list holding the item views
	 * @param aIdx adapter index of the item
	 * @return the item's view, or null if it is not found
	 */
	public View getItemViewByIndex(ListView aList, int aIdx) {
		View view = null;
		
		if (aList != null) {
			// This assumes that item indices and view indices match one-to-one, 
			// which is OK as long as list headers have not been added
			view = aList.getChildAt(aIdx - aList.getFirstVisiblePosition());
		}
		
		return view;
	}
	
	/**
	 * Updates list item's 'like' button state based on the item's ID.
	 * 
	 * @param aListView list holding the item views
	 * @param aServerSideId ID of the item
	 * @param aLike new 'like' state
	 */
	public void updateLikeButtonStateByItemId(ListView aListView, String aServerSideId, boolean aLike) {
		if (aListView != null) {
			int itemIdx = this.indexOfItemById(aServerSideId);
			
			// Items that are not found or not currently on screen are skipped without error.
			if (itemIdx >= 0) {
				View view = getItemViewByIndex(aListView, itemIdx);				
				if (view != null) {
					updateLikeButtonState(view, aLike);
				}
			}
		}
	}
}
