/*
 * Fast-scroll support for cursor-backed lists, where a row's index letter is read from one named
 * column of the cursor rather than from the item's text. The scroll bar appears from 25 rows on
 * and alphabet jumping is off. Invalidation is logged together with the call stack that triggered
 * it before the normal cursor adapter handling runs.
 */
package com.pelvazo.common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.view.FastScrollView;

public abstract class ScrollableCursorAdapter extends CursorAdapter implements FastScrollView.FastScrollableAdapter {

    private static final int FAST_SCROLL_ITEMS_COUNT = 25;
    
    private String mCol;
    private Context mContext;
    
    /**
     * @param context
     * @param c
     * @param autoRequery
     * @param filterCol column whose value gives the fast scroll letter
     */
    public ScrollableCursorAdapter(Context context, Cursor c, boolean autoRequery, String filterCol) {
        super(context, c, autoRequery);
        mCol = filterCol;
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
    	// getItem moves the adapter's cursor to this position and returns it, so the column read
    	// below comes from this row.
    	Cursor c = (Cursor)getItem(pos);
    	// A missing or closed cursor cannot be read, so 'A' is returned instead of failing.
    	if (c == null || c.isClosed()){
    		return 'A';
    	}
    	// getColumnIndexOrThrow throws if the column named at construction is absent from the
    	// cursor.
    	String artistName = c.getString( c.getColumnIndexOrThrow(mCol) );
        return StringUtils.getFastScrollLetter(artistName, getFastScrollPrefixes());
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
    
    protected Context getContext(){
    	return mContext;
    }
    
    @Override
    public void notifyDataSetInvalidated() {
    	Log.d("ScrollableCursorAdapter::["+getClass().getName()+"]::notifyDataSetInvalidated:");
    	// The error is never thrown; it only captures the current call stack so the log shows what
    	// invalidated the data.
    	IllegalAccessError stack = new IllegalAccessError("");
    	stack.fillInStackTrace();
    	Log.d("ScrollableCursorAdapter::["+getClass().getName()+"]::notifyDataSetInvalidated: called from\n" +
    	Log.getStackTraceString(stack));
		super.notifyDataSetInvalidated();
	}    
}
