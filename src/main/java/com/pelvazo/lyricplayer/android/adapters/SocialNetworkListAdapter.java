/*
 * Shows each social network as a row with its summary text and an optional status icon that
 * reflects whether sharing is on. Rows come from the item layout given at construction, which must
 * contain text1 and img_indicator. setListItemTextAppearence can override the text style;
 * otherwise a default list style is used.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.model.SocialNetworkInfo;
import com.pelvazo.lyricplayer.android.R;

import java.util.List;

/**
 * The main goal for this adapter is to show the sharing status
 */
public class SocialNetworkListAdapter extends ArrayAdapter<SocialNetworkInfo> 
{
    private LayoutInflater mInflater;
    /**
     * The list passed to the constructor, read directly by getView and getItemId.
     */
    private List<SocialNetworkInfo> mNetworks;
    private int mItemResId;
    /**
     * -1 means no override; only positive values are applied.
     */
    private int mTextStyleRes = -1;
    
    public SocialNetworkListAdapter(Context context, int itemResId,
            List<SocialNetworkInfo> objects) {
        super(context, itemResId, objects);
        // A null list is rejected with NullPointerException.
        if(objects == null) {
            throw new NullPointerException("Must supply a non-null list");
        }
        mNetworks = objects;
        mItemResId = itemResId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public long getItemId(int pos) {
        // Returns the network id rather than the position. A position past the end gives -1, for
        // example pos 3 in a list of 3.
        return mNetworks != null && mNetworks.size() > pos ? mNetworks.get(pos).getNetworkId() : -1;
    } 
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        if( convertView == null ) {
            ret = mInflater.inflate(mItemResId, parent, false); // create new
        } else {
            ret = convertView; // existing object, just update it
        }
        SocialNetworkInfo info = mNetworks.get(position);
        
        // set title
        TextView txt = (TextView) ret.findViewById(R.id.text1);
        txt.setText(info.getNetworkSummary()); 
        // Style is set on every bind, so reused rows pick up the current override.
        if(mTextStyleRes > 0) {
            txt.setTextAppearance(getContext(), mTextStyleRes);
        } else { 
            txt.setTextAppearance(getContext(), R.style.textListMajor);
        }
        
        // status icon
        ImageView icon = (ImageView)ret.findViewById(R.id.img_indicator);
        // With neither icon id set the indicator is hidden. Otherwise isEnabled picks the active
        // or the inactive icon.
        if(info.getActiveIconResId() == 0 && info.getInactiveIconResId() == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource( info.isEnabled() ? 
                    info.getActiveIconResId() : info.getInactiveIconResId() );
            icon.setVisibility(View.VISIBLE);
        }
        return ret;
    }
    
    /**
     * Takes a style resource id that is applied to the row text; a change reaches only rows bound
     * afterwards.
     */
    public void setListItemTextAppearence(int textItemColor) {
        mTextStyleRes = textItemColor;
    }
}
