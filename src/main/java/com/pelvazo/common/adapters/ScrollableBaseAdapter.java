/*
 * Gives adapters that manage their own data the same fast-scroll behaviour as the array-based
 * variant. The subclass supplies the items and the prefixes to skip, and the context passed in is
 * kept for it to read back through getContext.
 */
package com.pelvazo.common.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.view.FastScrollView;

public abstract class ScrollableBaseAdapter extends BaseAdapter implements FastScrollView.FastScrollableAdapter {

    private static final int FAST_SCROLL_ITEMS_COUNT = 25;
    
    private Context mContext;
    
    
    public ScrollableBaseAdapter(Context context){
    	mContext = context;
    }
    
    @Override
    public boolean useFastScroller() {
        return getCount() >= FAST_SCROLL_ITEMS_COUNT;
    }
    
    @Override
    public boolean supportsAlphaJumping() {
        return false;
    }
    

    @Override
    public char getFirstLetter(int pos){
        // getItem must return a non-null item here, since the letter is taken from its toString
        // text.
        return StringUtils.getFastScrollLetter(getItem(pos).toString(), getFastScrollPrefixes());
	}
    
    @Override
    public int getTopOffset(){
    	return 0;
    }

    @Override
    public int getAlphaIndex(char letter) {
        return 0;
    }
    
    protected Context getContext(){
    	return mContext;
    }
    
    /**
     * 
     * @return prefixes to skip in a string before looking for the first letter
     * used by the fast scroller.
     * 
     */
    protected abstract String getFastScrollPrefixes();
}
