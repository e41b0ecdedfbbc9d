/*
 * Lists lyric lines as text rows and highlights the one line chosen by setSelected. Whether rows
 * are enabled depends on whether the lyrics carry timing data.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

public class ShoutcastLyricAdapter extends ArrayAdapter<String> {

    /**
     * -1 means no line is highlighted.
     */
    private int mSelected = -1;
    private boolean mHasTiming;
    
    public ShoutcastLyricAdapter(Context context, int resource,
            int textViewResourceId, Object[] objects, boolean has_timing) {
        // The array must really be a String[]; any other Object[] fails this cast with
        // ClassCastException.
        super(context, resource, textViewResourceId, (String[]) objects);
        mHasTiming = has_timing;
    }
    
    public void setSelected(int pos) {
        mSelected = pos;
    }
    
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        // Every other row is enabled only when timing data exists.
        if (position == 0) { // we always disable first title
            return false;
        }
        return mHasTiming;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        // Style is reapplied on every call, so a recycled view that was highlighted loses its
        // highlight.
        if (position == mSelected) {
            v.setTextAppearance(getContext(), R.style.lyricHighlightText);
        } else if (mSelected > 0) {
            v.setTextAppearance(getContext(), R.style.lyricViewText);
        } else {
            v.setTextAppearance(getContext(), R.style.lyricViewText);
        }
        return v;
    }
}
