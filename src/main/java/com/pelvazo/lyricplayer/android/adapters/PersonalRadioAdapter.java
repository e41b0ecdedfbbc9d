/*
 * Shows personal radio results as single-line text rows and answers the fast-scroll queries.
 * Results come from a HomeServerResults object that setResults can swap out. Count and items are
 * read from it directly, so a null result set shows as empty. Alphabet jumping is turned off, and
 * the fast scroller is offered only for longer lists, labelled by the first character of each
 * entry's displayName.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.view.FastScrollView;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.radio.personal.HomeServerResults;
import com.pelvazo.lyricplayer.android.radio.personal.ResultEntry;

/**
 * An adapter for listing personal radio results
 */
public class PersonalRadioAdapter extends BaseAdapter implements FastScrollView.FastScrollableAdapter {
    protected LayoutInflater mInflator;
    private HomeServerResults mResults;
    
    public PersonalRadioAdapter(Context context, HomeServerResults results) {
        mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setResults(results);
    }
    
    /**
     * Set the results for this adapter to get info from.
     */
    public void setResults(HomeServerResults results) {
        // Does not call notifyDataSetChanged, so callers must do that for the list to redraw.
        mResults = results;
    }

    public int getCount() {
        return mResults == null ? 0 : mResults.getCount();
    }

    public Object getItem(int i) {
        return mResults == null ? null : mResults.get(i);
    }

    public long getItemId(int i) {
        return i;
    }
    
    /**
     * Holds the row's text view in the view tag, so a reused row skips findViewById.
     */
    public class ViewHolder {
        public TextView text;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        ResultEntry res = (ResultEntry) getItem(index);
        
        // create from layout?
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        }
        ((ViewHolder) convertView.getTag()).text.setText(res.displayName);
        return convertView;
    }
    
    /**
     * If we don't have many items, then we don't need to bother with a
     * fast scroller.
     */
    public boolean useFastScroller() {
        // With 26 results the scroller is used; with 25 or fewer it is not.
        return getCount() > 25;
    }

    @Override
    public int getTopOffset() { return 0; }

    @Override
    public int getAlphaIndex(char c) { return 0; }

    @Override
    public boolean supportsAlphaJumping() { return false; }

    @Override
    public char getFirstLetter(int index) {
        ResultEntry res = (ResultEntry) getItem(index);
        // A null entry, null name or empty name falls back to 'A', so the scroller always has a
        // label.
        if((res != null) && (res.displayName != null) && res.displayName.length() > 0) {
            return res.displayName.charAt(0);
        }
        
        return 'A';
    }
}
