/*
 * List adapter that shows a single text column from a cursor, framed by fixed rows added before
 * and after it. Each position lookup splits the index into three ranges: prepended rows, then
 * cursor rows offset by the prepended count, then appended rows. getCount, getItem, getItemId and
 * getItemString all use this mapping. getView renders the resulting text into the text1 view of
 * list_item.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.common.Log;

import java.util.ArrayList;
import java.util.List;

public class CustomCursorAdapter extends GCursorAdapter {
    
    /**
     * Labels of fixed rows; each has a matching id at the same index in mBeginId or mEndId.
     */
    protected List<String> mBegin = new ArrayList<String>();
    protected List<String> mEnd = new ArrayList<String>();
    
    protected List<Integer> mBeginId = new ArrayList<Integer>();
    protected List<Integer> mEndId = new ArrayList<Integer>();
    
    protected LayoutInflater mInflator;
    /**
     * Index of the displayed column, looked up once from the constructor's cursor.
     */
    protected int mCol;
        
    public CustomCursorAdapter(Context ctx, Cursor c, String column) {
        super(ctx, c);
        mInflator = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null cursor the column index stays 0 and only the prepended and appended items show.
        if (c != null) {
            mCol = c.getColumnIndexOrThrow(column);
        }
    }
    
    /**
     * Rows are kept in call order here and in prependItem, so the first prepended item sits at
     * position 0.
     */
    public void appendItem(String txt, int id) {
        mEnd.add(txt);
        mEndId.add(id);
    }
    
    public void prependItem(String txt, int id) {
        mBegin.add(txt);      
        mBeginId.add(id);
    }    
    
    @Override
    public int getCount() {
        // For example, 2 prepended rows, a 5-row cursor and 1 appended row give a count of 8.
        return cursorCount() + mBegin.size() + mEnd.size();
    }
    
    private int cursorCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }
    
    @Override
    public Object getItem(int position) {                
        try {        	
            // With the counts above, position 1 returns mBegin[1], position 4 reads cursor row 2,
            // and position 7 returns mEnd[(7 - 5) - 2], that is mEnd[0].
            if(position < mBegin.size()) {
                return mBegin.get(position);
            } else if (position >= (mBegin.size()+cursorCount())) {
                return mEnd.get((position-cursorCount())-mBegin.size());
            } else {
                return ((Cursor) super.getItem(position-mBegin.size())).getString(mCol);
            }
        } catch (Exception e) {
            // Any failure, such as a position past the end, is logged and yields null instead of
            // throwing.
            Log.e("PelvaZo", "CCA - getItem() - ", e);
        }
        return null;
    }
    
    @Override
    public long getItemId(int position) {        
        try {
            if(position < mBegin.size()) {
                return mBeginId.get(position);
            } else if (position >= (mBegin.size()+cursorCount())) {
                return mEndId.get((position-cursorCount())-mBegin.size());
            } else {
                // Cursor rows take their id from the _id column; a failed move gives 0, the same
                // value returned after a logged exception.
                boolean status = mCursor.moveToPosition(position-mBegin.size());
                if(!status) return 0;
                return mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
            }
        } catch (Exception e) {
            Log.e("PelvaZo", "CCA - getItemId() - ", e);
        }
        return 0;
    }    

    /**
     * Like getItem, but reads the named column for cursor rows; fixed rows ignore columnName and
     * return their label.
     */
    public String getItemString(int position, String columnName) {
        try {        	
            if(position < mBegin.size()) {
                return mBegin.get(position);
            } else if (position >= (mBegin.size()+cursorCount())) {
                return mEnd.get((position-cursorCount())-mBegin.size());
            } else {
                boolean status = mCursor.moveToPosition(position-mBegin.size());
                if(!status) return null;
                return mCursor.getString(mCursor.getColumnIndexOrThrow(columnName));
            }
        } catch (Exception e) {
            Log.e("PelvaZo", "CCA - getItemString() - ", e);
        }
        return null;
    }        
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        
        // A null result from getItem shows as empty text.
        String value = (String) getItem(position);
        
        // A new row is inflated only when there is no view to recycle; either way the text is
        // reset, so recycled rows never keep an old label.
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
            TextView txt = (TextView)v.findViewById(R.id.text1);
            txt.setText(value);
        }
        else {
            TextView txt = (TextView)convertView.findViewById(R.id.text1);
            txt.setText(value);
            v = convertView;
        }
        
        return v;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflator.inflate(R.layout.list_item, parent, false);
    }    
}
