/*
 * Backs a list of song search results that can carry one extra trailing row at index mList.size(),
 * showing either a retry row or an append-wait row. When the list binds that trailing row while an
 * append is pending and not yet started, getView hands the stored request to the RequestRunner, so
 * reaching the end of the list drives loading of the next page. append then adds the results and
 * clears the pending flags. Callers pass a clicked position to isRetryElementClicked or
 * isAppendElementClicked to tell the trailing row apart from data rows.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.community.AbsSongSearchResultsActivity.SongSearchResult;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SongSearchResultsAdapter extends BaseAdapter {
    
    public static interface ContextMenuButtonClickListener {
        public void onClick(View view, int pos);
    }
    
    public static interface RequestRunner {
        public void executeSearchRequest(SearchRequest request);
    }

    /**
     * Data rows only; the trailing row, when shown, sits just past the last of these.
     */
    private List<SongSearchResult> mList = new ArrayList<SongSearchResult>();
    private RequestRunner mRunner;
    
    private SearchRequest mAppendRequest;
    /**
     * True while the trailing wait row is shown.
     */
    private boolean mAppendWaiting = false;
    private View mAppendWaitView = null;
    
    private LayoutInflater mInflator;
    /**
     * Set once the pending append request has been handed to the runner, so repeated binds of the
     * same wait row do not fire it again.
     */
    private boolean mAppending = false;
    private boolean mRetryWaiting = false;
    private String mRetryCauseText;
    private SearchRequest mRetryRequest = null;
    private View mRetryWaitView = null;
    
    public SongSearchResultsAdapter(Context ctx, RequestRunner runner) {
        mInflator = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);  
        mRunner = runner;
    }
    
    /**
     * Leaves mAppendWaiting untouched, but getView checks retry first, so the retry row wins the
     * trailing slot while both are set.
     */
    public void startWaitingForRetry(SearchRequest pRetry, String causeText) {
        mRetryCauseText = causeText;
        mRetryWaiting = true;
        mRetryRequest  = pRetry; 
        notifyDataSetChanged();
    }
    
    /**
     * With 20 results and a retry row showing, only position 20 returns true.
     */
    public boolean isRetryElementClicked(int position) {
        return position == mList.size() && mRetryWaiting;
    }
    
    public void cancelRetryWait() {
        if (mRetryWaiting) {
            mRetryWaiting = false;
            notifyDataSetChanged();
        }
    }

    
    private View getRetryWaitView(ViewGroup parent) {
        // The retry view is inflated once and reused, and the cause text is written only at that
        // first inflation; each call refreshes just the tag.
        if (mRetryWaitView == null) {
            mRetryWaitView = mInflator.inflate(R.layout.song_item_retry, parent, false);
            TextView tv = (TextView) mRetryWaitView.findViewById(R.id.text);
            tv.setText(mRetryCauseText);
        }       
        mRetryWaitView.setTag(mRetryRequest);      
        return mRetryWaitView;
    }
    
    public boolean isWaitingAppend() {
        return mAppendWaiting;
    }
    
    /**
     * A null collection adds nothing but still clears both flags, which removes the wait row.
     */
    public void append(Collection<SongSearchResult> results) {
        if (results != null) {
            mList.addAll(results);
        }
        mAppendWaiting = false;
        mAppending = false;
        this.notifyDataSetChanged();
    }
    
    public void cancelAppendWaiting() {
        mAppendWaiting = false;
        notifyDataSetChanged();
    }
    
    /**
     * Clears mAppending so the next bind of the trailing row runs r.
     */
    public void startWaitingForAppend(SearchRequest r) {
        mAppendRequest = r;
        mAppendWaiting = true;
        mAppending = false;
        this.notifyDataSetChanged();
    }
    
    public boolean isAppendElementClicked(int position) {
        return position == mList.size() && mAppendWaiting;
    }
    
    protected View getAppendWaitView(ViewGroup parent) {
        if (mAppendWaitView == null) {
            mAppendWaitView = mInflator.inflate(R.layout.song_item_wait, parent, false);
        }       
        mAppendWaitView.setTag(mAppendRequest);      
        return mAppendWaitView;
    }

    @Override
    public int getCount() {      
        // Adds at most one row even when both flags are set; 20 results plus a pending append
        // gives 21.
        return mList.size() + (mAppendWaiting || mRetryWaiting ? 1 : 0);
    }
    
    public int getCountData() {
        return mList.size();
    }

    @Override
    public SongSearchResult getItem(int position) {
        // The trailing position has no data item and yields null.
        return position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
                
        if (position == mList.size()) {   
            if (mRetryWaiting) {
                ret = getRetryWaitView(parent);
            }      
            else {
                //start our search request
                if (mAppendWaiting && mAppendRequest != null && !mAppending) {
                    // Set before the call, so that an append made during executeSearchRequest can
                    // reset it and is not overwritten afterwards.
                    mAppending = true;
                    mRunner.executeSearchRequest(mAppendRequest);
                }
                
                ret = getAppendWaitView(parent);
            }
        }
        else {
            // Retry and wait views are tagged with a SearchRequest, so this check keeps them from
            // being reused as data rows.
            if (convertView == null || !(convertView.getTag() instanceof SongSearchResult)) {
                convertView = mInflator.inflate(R.layout.my_music_list_item_2_lite, parent, false);  
                convertView.findViewById(R.id.extra_btn).setVisibility(View.GONE);
            }
            
            SongSearchResult result = getItem(position);           
            bindView(result, convertView);
            convertView.setTag(result);
            ret = convertView;
        }

        return ret;
    }
    
    protected void bindView(SongSearchResult data, View view) {
        TextView txView1 = (TextView) view.findViewById(R.id.text1);
        TextView txView2 = (TextView) view.findViewById(R.id.text2);          
        
        txView1.setText(data.Title);
        txView2.setText(data.Artist);
    }
    
}
