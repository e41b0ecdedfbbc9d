/*
 * Feeds a list of AlbumInfo entries to AlbumSlideView rows that show either a preview or a buy
 * button, chosen by the mode given at construction. The click listeners set through the setters
 * are passed into each row when it is bound. They should therefore be set before rows are drawn,
 * since a later change reaches only rows bound afterwards.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.AlbumSlideView;

import java.util.List;

/**
 * An adapter for showing a bunch of albums.
 */
public class MediaStoreAlbumsAdapter extends BaseAdapter {
    
    /**
     * MODE_PREVIEW shows only the preview button and MODE_BUY only the buy button. Any other value
     * hides both.
     */
    public static final int MODE_PREVIEW = 0;
    public static final int MODE_BUY = 1;
    
    private Context mContext;
    /**
     * May be null, which gives a count of zero.
     */
    private List<AlbumInfo> mAlbums;
    private View.OnClickListener mOnPreviewClickListener;
    private View.OnClickListener mOnBuyClickListener;
    private int mMode = MODE_PREVIEW;
    
    public MediaStoreAlbumsAdapter(Context context, List<AlbumInfo> albums, int mode) {
        mContext = context;
        mAlbums = albums;
        mMode = mode;
    }

    public int getCount() {
        return mAlbums == null ? 0 : mAlbums.size();
    }

    public Object getItem(int position) {
        return position; // the position serves as the item
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumSlideView v;
        if (convertView == null) {
            v = new AlbumSlideView(mContext, parent);
        } else {
            v = (AlbumSlideView) convertView;
        }
        // Both visibilities are set on every bind, so a recycled view always matches the mode.
        v.findViewById(R.id.preview).setVisibility(mMode == MODE_PREVIEW ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.buy).setVisibility(mMode == MODE_BUY ? View.VISIBLE : View.GONE);
        // The row also receives its index and the total count, for example position 2 of 5.
        v.setData(mAlbums.get(position), position, mAlbums.size(), mOnPreviewClickListener, mOnBuyClickListener);
        return v;
    }
    
    public void setOnPreviewClickListener(View.OnClickListener onPreviewClickListener) {
        mOnPreviewClickListener = onPreviewClickListener;
    }
    
    public void setOnBuyClickListener(View.OnClickListener onBuyClickListener) {
        mOnBuyClickListener = onBuyClickListener;
    }

}
