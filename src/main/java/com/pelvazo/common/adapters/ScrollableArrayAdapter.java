/*
 * Base for array-backed list adapters that plug into the fast scroller. The scroll bar is offered
 * once the list holds enough items, and each row's index letter comes from the item's toString
 * text after skipping the prefixes a subclass supplies. Alphabet jumping is turned off, so the top
 * offset and the letter index stay fixed at zero.
 */
package com.pelvazo.common.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.view.FastScrollView;

import java.util.List;

public abstract class ScrollableArrayAdapter<T> extends ArrayAdapter<T> implements FastScrollView.FastScrollableAdapter {

    private static final int FAST_SCROLL_ITEMS_COUNT = 25;
    
    public ScrollableArrayAdapter(Context context, int resource,
            int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);

    }

    public ScrollableArrayAdapter(final Context context, final int resource, final int textViewResourceId, final List<T> objects){
    	super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public boolean useFastScroller() {
        // With 25 as the threshold, a 24-item list shows no fast scroller and a 25-item list does.
        return getCount() >= FAST_SCROLL_ITEMS_COUNT;
    }
    
    @Override
    public boolean supportsAlphaJumping() {
        return false;
    }
    

    @Override
    public char getFirstLetter(int pos){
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
    /**
     * 
     * @return prefixes to skip in a string before looking for the first letter
     * used by the fast scroller.
     * 
     */
    protected abstract String getFastScrollPrefixes();
}
