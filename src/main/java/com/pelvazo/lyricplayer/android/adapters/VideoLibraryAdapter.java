/*
 * Variant of the cursor adapter for the video library. The row at position 0 is drawn in bold with
 * the youtube_sm icon, and every other row uses the default typeface and the empty drawable.
 * Positions map to text exactly as in CustomCursorAdapter.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

public class VideoLibraryAdapter extends CustomCursorAdapter {
    
    public VideoLibraryAdapter(Context ctx, Cursor c, String column) {
        super(ctx, c, column);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        
        String value = (String) getItem(position);
        
        // Typeface and icon are set in both branches because a recycled view may come from
        // position 0 and would otherwise keep its bold text and icon.
        if (convertView == null) {
            // Inflated directly rather than through newView, so the list_item layout has to
            // contain both text1 and img_indicator.
            v = mInflator.inflate(R.layout.list_item, parent, false);
            TextView txt = (TextView)v.findViewById(R.id.text1);
            txt.setTypeface(position == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            txt.setText(value);
            ImageView indicator = (ImageView)v.findViewById(R.id.img_indicator);
            indicator.setImageResource(position == 0 ? R.drawable.youtube_sm : R.drawable.empty);
        }
        else {
            TextView txt = (TextView)convertView.findViewById(R.id.text1);
            txt.setText(value);
            txt.setTypeface(position == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            ImageView indicator = (ImageView)convertView.findViewById(R.id.img_indicator);
            indicator.setImageResource(position == 0 ? R.drawable.youtube_sm : R.drawable.empty);
            v = convertView;
        }
        
        return v;
    }
}
