/*
 * Supplies spinner rows that show a bare label while the spinner is closed and an icon plus label
 * in the open dropdown. getView and getDropDownView both inflate the inherited mLayoutId row or
 * reuse convertView, then read the ListItem at the position from the inherited item list. The one
 * layout must therefore hold both the img_icon and text1 views.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

/**
 * This class is used for providing spinner dropdown views with custom icons
 * getView() allows for customizing the non-dropdown area
 * getDropDownView() allows for customizing the dropdown area
 */
public class IconifiedSpinnerListAdapter extends IconifiedListAdapter {
    
    @SuppressWarnings("unused")
    private Context mCtx;

    public IconifiedSpinnerListAdapter(Context ctx) {
        super(ctx);
        mCtx = ctx;
    }

    /**
     * Builds the closed-spinner view. The row is shrunk to wrap its content and the icon is
     * hidden, so only the label stays visible.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = (ListItem) getItem(position);
        View ret;
        if(convertView == null) {
            ret = mInflator.inflate(mLayoutId, parent, false); // create new
        } else {
            ret = convertView;
        }
        
        // in the selected view, we wrap content. we also do not show the icon image.
        ViewGroup.LayoutParams params = ret.getLayoutParams();
        // Height is forced on every call, so a recycled row is always sized to its text rather
        // than its inflated height.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ret.setLayoutParams(params);
        
        // hide the icon
        ImageView img = (ImageView) ret.findViewById(R.id.img_icon);
        img.setVisibility(View.GONE);
        
        // set title
        TextView txt = (TextView) ret.findViewById(R.id.text1);
        txt.setText(item.label);
        return ret;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows show the item's icon.
        ListItem item = (ListItem) getItem(position);
        View ret;
        if(convertView == null) {
            ret = mInflator.inflate(mLayoutId, parent, false); // create new
        } else {
            ret = convertView;
        }
        
        // set image
        ImageView img = (ImageView) ret.findViewById(R.id.img_icon);
        // A missing image gets a transparent placeholder, so a recycled row never keeps the icon
        // of the item it showed before.
        if(item.image != null) {
            img.setImageDrawable(item.image);
        } else {
            img.setImageResource(R.drawable.empty_transparent);
        }
        
        // set title
        TextView txt = (TextView) ret.findViewById(R.id.text1);
        txt.setText(item.label); 
        return ret;
    }

}
