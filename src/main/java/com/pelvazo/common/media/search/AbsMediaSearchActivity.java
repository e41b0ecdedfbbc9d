/*
 * Runs a media search for the query carried by an ACTION_SEARCH intent and shows the results in a
 * list, while subclasses supply the layout, adapter and click handling. A query arrives through
 * onCreate or onNewIntent and passes through parseIntentBundle to search, which starts a
 * MediaSearchTask with this activity as its listener. onMediaSearchResult then hands the items to
 * setItems, which fills the list and toggles the progress and no-results views. mQuery, mItems and
 * mSearchTask are shared by these steps, and onSaveInstanceState and restoreStateFromBundle carry
 * them across recreation.
 */
package com.pelvazo.common.media.search;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.search.MediaSearchItems.AbsItem;
import com.pelvazo.common.media.search.MediaSearchTask.SearchResultListener;

public abstract class AbsMediaSearchActivity extends ListActivity implements SearchResultListener
{
    /**
     * Bundle keys shared by saveStateToBundle and restoreStateFromBundle; the query key is written
     * only while a search is running.
     */
    private static String KEY_QUERY = "query";
    private static String KEY_ITEMS = "items";
    
    /**
     * Non-null from the moment search starts a task until onMediaSearchResult clears it, so
     * saveStateToBundle sees a running search only in that window.
     */
    private MediaSearchTask mSearchTask = null;
    private String          mQuery = null;
    private AbsItem[]       mItems = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(getLayoutResId());

        getListView().setTextFilterEnabled(true);
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        
        // Saved state takes precedence, so a recreated activity does not parse the launch intent
        // again.
        if (savedInstanceState != null) 
        {
            // Resume previous state
            restoreStateFromBundle(savedInstanceState);
        } 
        else if (Intent.ACTION_SEARCH.equals(getIntent().getAction()))
        {
            parseIntentBundle(getIntent().getExtras());
        }
    }    
    
    @Override
    protected void onNewIntent(Intent intent){
        // Replaces the stored intent so later getIntent calls see the new search, then runs that
        // search at once.
        setIntent(intent);
    	parseIntentBundle(intent.getExtras());
    }
    
    protected void parseIntentBundle(Bundle intent){
    	mQuery = intent.getString(SearchManager.QUERY);
    	search();
    }
    
    protected void restoreStateFromBundle(Bundle bundle)
    {
        if (bundle != null) 
        {
            // A saved query wins over saved items, so a search interrupted by recreation is run
            // again instead of showing older results.
            if (bundle.containsKey(KEY_QUERY)) 
            {
                // The last state was reading data
                mQuery = bundle.getString(KEY_QUERY);
                search();
            } 
            else if (bundle.containsKey(KEY_ITEMS)) 
            {
                // The last state displayed data
                Parcelable[] items = bundle.getParcelableArray(KEY_ITEMS);
                if (items != null)
                {
                    AbsItem[] parsedItems = new AbsItem[items.length];
                    // The array comes back typed as Parcelable[], so its elements are copied into
                    // an AbsItem[]; each element must be an AbsItem or the copy throws
                    // ArrayStoreException.
                    System.arraycopy(items, 0, parsedItems, 0, parsedItems.length);
                    setItems(parsedItems);
                }
                else 
                {
                    setItems(null);
                }
            } 
            else 
            {
                // The last state displayed nothing
                setItems(null);
            }
        }
    }

    protected void saveStateToBundle(Bundle bundle)
    {
        // Save the query only while a search is running, so that it is restarted on restore
        if (mSearchTask != null && !mSearchTask.isCancelled())
        {
            bundle.putString(KEY_QUERY, mQuery);
        }
        
        if (mItems != null) 
        {
            bundle.putParcelableArray(KEY_ITEMS, mItems);
        }
    }
    
    private void search()
    {
        // When StringUtils.hasChars is false no task starts, and the current list and views stay
        // as they are.
        if (StringUtils.hasChars(mQuery))
        {
            // Clear list content
            setListAdapter(null);

            MediaSearchTaskParams.PhraseParams params = new MediaSearchTaskParams.PhraseParams();
            params.mContext = this;
            params.mListener = this;
            params.mPhrase = (mQuery != null) ? mQuery : "";

            // Cancel search if already executing
            if (mSearchTask != null)
            {
                mSearchTask.cancel(true);
            }

            // Start new search
            mSearchTask = new MediaSearchTask();
            mSearchTask.execute(params);

            // Show progress bar
            View progressView = findViewById(getProgressResId());
            // The layout must contain views with the progress and no-results ids, because
            // findViewById results here and in setItems are used without a null check.
            progressView.setVisibility(View.VISIBLE);

            // Hide no results text
            findViewById(getNoResultsTextResId()).setVisibility(View.GONE);   	
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mSearchTask != null)
        {
            mSearchTask.cancel(true);
        }
    }
    
    @Override
    public void onMediaSearchResult(MediaSearchTask task, AbsItem[] items)
    {
        // Search ended
        mSearchTask = null;

        // Set results
        if (items == null)
            items = new AbsItem[0];
        setItems(items);
    }
    
    private void setItems(AbsItem[] items)
    {
        mItems = items;
        
        // Show list
        if (mItems == null)
        {
            setListAdapter(null);
        }
        else 
        {
            setListAdapter(createMediaSearchAdapter(mItems));
        }

        // Hide progress bar
        View progressView = findViewById(getProgressResId());
        progressView.setVisibility(View.GONE);
        
        // Show no results text
        View noResultsView = findViewById(getNoResultsTextResId());
        // Shown only for a finished search with zero items; null items mean nothing was searched
        // or restored, so the text stays hidden.
        noResultsView.setVisibility(
        		mItems != null && mItems.length == 0 ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        saveStateToBundle(outState);
    }    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        super.onListItemClick(l, v, position, id);
        if (mItems != null)
        {
            // position indexes mItems directly, so the adapter's rows must map one to one, in
            // order, onto the array.
            AbsItem item = mItems[position];
            onItemClick(position, item);
        }
    }
    
    protected String getQuery()
    {
        return mQuery;
    }

    /***************************************************************************
     * Template Interface
     **************************************************************************/
    protected abstract int getLayoutResId();
    protected abstract int getProgressResId();
    protected abstract int getNoResultsTextResId();
    protected abstract AbsMediaSearchAdapter createMediaSearchAdapter(AbsItem[] items);
    protected abstract void onItemClick(int position, AbsItem item);
}
