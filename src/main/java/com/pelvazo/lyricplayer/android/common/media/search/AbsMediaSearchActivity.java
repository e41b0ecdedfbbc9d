/*
 * Runs a phrase search for a list screen and shows the results. When the fragment is recreated,
 * the query comes from saved state; otherwise it comes from the arguments' SearchManager.QUERY.
 * search() starts a MediaSearchTask, which reports back through onMediaSearchResult, and setItems
 * wraps the results in the adapter a subclass builds. mQuery, mSearchTask and mItems are the
 * shared state: onSaveInstanceState writes them, so a restore either reruns an unfinished search
 * or puts back the finished results. Subclasses supply the layout, which must hold the progress
 * and no-results views, and handle item clicks.
 */
package com.pelvazo.lyricplayer.android.common.media.search;

import android.app.SearchManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.search.AbsMediaSearchAdapter;
import com.pelvazo.common.media.search.MediaSearchItems;
import com.pelvazo.common.media.search.MediaSearchTask;
import com.pelvazo.common.media.search.MediaSearchTaskParams;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;

public abstract class AbsMediaSearchActivity extends AbsListFragment implements
		MediaSearchTask.SearchResultListener {
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
        getListView().setTextFilterEnabled(true);

        // Saved state wins over the arguments, so a screen recreated after a finished search shows
        // its stored results instead of querying again.
        if (savedInstanceState != null) {
            // Restore the saved state
            restoreStateFromBundle(savedInstanceState);
        } else {
            // No saved state, get the state from the arguments
            Bundle args = getArguments();
            if(args != null){
                parseIntentBundle(args);
            }
        }
    }
    
    protected void parseIntentBundle(Bundle b) {
    	
    	// The subclass hears about the new query before the search starts, and search() does
    	// nothing when the query has no characters.
    	mQuery = b.getString(SearchManager.QUERY);
    	
    	onSearchQueryChanged();
    	
    	// start the search
    	search();
    }
    
    protected abstract void onSearchQueryChanged();

    protected void restoreStateFromBundle(Bundle bundle) {
        if (bundle != null) {
            // The query is restored first because the rerun below reads mQuery.
            if (bundle.containsKey(KEY_QUERY)) {
            	mQuery =  bundle.getString(KEY_QUERY);
            	onSearchQueryChanged();
            }
            
            // if we didn't finish the search, redo it
            if (bundle.getBoolean(KEY_DO_SEARCH, false) && mQuery != null) {
                // KEY_DO_SEARCH is only written while a task was still pending at save time, so
                // this reruns a search that never delivered its results.
                search();
            } else {
	        	if (bundle.containsKey(KEY_ITEMS)) {
	        		// restore the search results
	        		Parcelable[] array = bundle.getParcelableArray(KEY_ITEMS);
	        		if (array != null) {
	        			// The bundle returns a plain Parcelable[], which can't be cast to the item
	        			// array type, so the elements are copied into a typed array;
	        			// System.arraycopy throws ArrayStoreException if one is not an AbsItem.
	        			MediaSearchItems.AbsItem[] items = new MediaSearchItems.AbsItem[array.length];
	        			System.arraycopy(array, 0, items, 0, items.length);
	        			setItems(items);
	        		} else {
	        			setItems(null);
	        		}
	        	} else {
	        		setItems(null);
	        	}
            }
        }
    }
    
    protected void search() {
        Log.e("In search method of AbsMediaSearchActivity");
    	if (StringUtils.hasChars(mQuery)) {
    		// Clearing the adapter keeps old results from showing while the new search runs.
    		setListAdapter(null);			
			MediaSearchTaskParams.PhraseParams p = new MediaSearchTaskParams.PhraseParams();
			p.mContext = getApplicationContext();
			p.mListener = this;
			p.mPhrase = (mQuery != null ? mQuery : "");
			
			// Only one task is tracked, so the previous one is cancelled before mSearchTask is
			// replaced.
			if (mSearchTask != null)
				mSearchTask.cancel(true);
			
			mSearchTask = new MediaSearchTask();
			mSearchTask.execute(p);		
			
			// The progress view stays visible and the no-results text stays hidden until setItems
			// runs for the result.
			View v = findViewById(getProgressResId());
			v.setVisibility(View.VISIBLE);
			
			v = findViewById(getNoResultsTextResId());
			v.setVisibility(View.GONE);
		}
    }

    @Override
    public void onDestroyView() {        
        super.onDestroyView();                

        // A late result would reach setItems, which looks up views that are gone once the view is
        // destroyed.
        if (mSearchTask != null)
            mSearchTask.cancel(true);        
    }
    
    // SearchResultListener
    @Override
    public void onMediaSearchResult(MediaSearchTask task, MediaSearchItems.AbsItem[] items) {
    	// Dropping the reference means onSaveInstanceState no longer marks the search as
    	// unfinished.
    	mSearchTask = null;
    	
    	// A null result becomes an empty array, so the screen still shows the no-results text and
    	// an empty array is saved rather than no items at all.
    	if (items == null)
    		items = new MediaSearchItems.AbsItem[0];
    	
    	setItems(items);    	
    }
    
    private void setItems(MediaSearchItems.AbsItem[] items) {
    	
    	// Always hides the progress view; a null or empty array shows the no-results text, and
    	// only null leaves the list without an adapter.
    	mItems = items;
    	
    	if (mItems == null) {
    		setListAdapter(null);
    	} else {
	    	AbsMediaSearchAdapter a = createMediaSearchAdapter(mItems);
	    	setListAdapter(a);
    	}
    	
    	View v = findViewById(getProgressResId());
    	v.setVisibility(View.GONE);
    	
    	v = findViewById(getNoResultsTextResId());
		v.setVisibility(mItems == null || mItems.length == 0 ? View.VISIBLE : View.GONE);
    	
		Log.v("MediaSearch setItems finished");
    }
    
    @Override
    public void onSaveInstanceState(Bundle state) {
    	super.onSaveInstanceState(state);
    	// Example: rotating while a search runs saves do_search as true, and
    	// restoreStateFromBundle starts the search again.
    	if (mSearchTask != null && !mSearchTask.isCancelled())
    		state.putBoolean(AbsMediaSearchActivity.KEY_DO_SEARCH, true);
    	if (mQuery != null)
    		state.putString(AbsMediaSearchActivity.KEY_QUERY, mQuery);
		if (mItems != null)
			state.putParcelableArray(AbsMediaSearchActivity.KEY_ITEMS, mItems);
    }
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		if (mItems != null) {
			// position indexes mItems directly, so the adapter must show exactly one row per item,
			// in the same order.
			onItemClick(position, mItems[position]);
		}
	}
	
	protected abstract void onItemClick(int position, MediaSearchItems.AbsItem item);
    
    protected abstract int getLayoutResId();
    protected abstract int getNoResultsTextResId();
    protected abstract int getProgressResId();
    
    protected abstract AbsMediaSearchAdapter createMediaSearchAdapter(MediaSearchItems.AbsItem[] items);	
    
    protected String getQuery() {
    	return mQuery;
    }
    
    private MediaSearchTask mSearchTask = null;
	private String mQuery = null;
	private MediaSearchItems.AbsItem[] mItems = null;
	
    private static String KEY_DO_SEARCH = "do_search";
    private static String KEY_QUERY = "query";
    private static String KEY_ITEMS = "items";
}
