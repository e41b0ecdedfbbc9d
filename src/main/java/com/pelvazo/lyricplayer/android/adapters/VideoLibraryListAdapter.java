/*
 * Binds rows from a cursor of saved videos. Column 1 holds a frozen Video blob that FreezerE
 * thaws, and column 0 holds the row id, which is copied into the Video's mylibrary_id. newView
 * inflates the row once and caches its child views in a ViewHolder tag. bindView fills them with
 * artist and song title when both exist, otherwise with the video title and an optional
 * description, plus the thumbnail. Each row's menu button reports the cursor position to the
 * ContextMenuClickListener.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.FreezerE;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.Video;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.library.R;

public class VideoLibraryListAdapter extends CursorAdapter {
    
    private RemoteImageLoader mImageLoader;
    protected LayoutInflater mInflator;
    private ContextMenuClickListener mContextMenuClickListener = null;
    public interface ContextMenuClickListener {
        public void onClick(View v, int pos);
    }
    
    
    public VideoLibraryListAdapter(Context ctx, RemoteImageLoader loader, Cursor c, 
            ContextMenuClickListener contextMenuClickListener) {
        // The true argument turns on CursorAdapter's auto-requery when the cursor's content
        // changes.
        super(ctx, c, true);
        mImageLoader = loader;
        mInflator = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mFreezer = new FreezerE<Video>();
        mContextMenuClickListener = contextMenuClickListener;
    }
    
    /**
     * One freezer is created in the constructor and shared by every bind.
     */
    private FreezerE<Video> mFreezer;
    
    private static class ViewHolder {
        TextView text1;
        TextView text2;
        RemoteImageView2 imageView;
        ImageView contextMenu;
    }
    
    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        Video result = null;
        final ViewHolder holder = (ViewHolder) view.getTag();
        
        try {
            // On a thaw failure or a null result, bindView logs the problem and returns before
            // touching any views, so the row keeps whatever it last showed.
            result = mFreezer.thaw(cursor.getBlob(1));
            if (result == null) {
                throw new Exception(String.format("Thawing null at [%1$d]!", cursor.getPosition()));
            }
            
            //	get the correct _id from the database
            result.mylibrary_id = cursor.getInt(0);

        } catch (Exception e) {
            Log.e("ddd", "Error thawing video", e);
            return;
        }
        
        // Both fields need characters; if either is empty, the row falls back to the video title
        // and description.
        if (StringUtils.hasChars(result.artist) && StringUtils.hasChars(result.song_title)) {
        	holder.text1.setText(result.artist);
        	holder.text2.setText(result.song_title);
        	holder.text2.setVisibility(View.VISIBLE);
        }
        
        else {
        	holder.text1.setText(result.video_title);
        	if (result.video_description != null && result.video_description.length() > 0) {
        		holder.text2.setVisibility(View.VISIBLE);
        		holder.text2.setText(result.video_description);
        	} else {
        		holder.text2.setVisibility(View.GONE);
        	}
        }
        
        // An empty or null URL leaves the image view as it was.
        if (result.thumb_url != null && result.thumb_url.length() > 0)
            holder.imageView.setUrl(result.thumb_url);
        
        // The position is captured at bind time, and the listener is replaced on every bind so a
        // recycled row reports its new position.
        final int pos = cursor.getPosition();
        ViewUtil.setOnClickListener(holder.contextMenu, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContextMenuClickListener != null) {
                    mContextMenuClickListener.onClick(v, pos);
                }
            }
        });
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = mInflator.inflate(R.layout.video_row,  parent, false);
  
        holder.text1 = (TextView)view.findViewById(R.id.text1);
        holder.text2 = (TextView)view.findViewById(R.id.text2);
        holder.imageView = (RemoteImageView2)view.findViewById(R.id.img_thumb);
        // Thumbnails use the COVER bitmap cache and are also saved to the file-system cache.
        holder.imageView.initialize(mImageLoader, BitmapCache.BitmapType.COVER);
        holder.imageView.setSaveToFSCache(true);
        holder.contextMenu = (ImageView) view.findViewById(R.id.btn_item_menu);
        view.setTag(holder);
        
        //hide ratingbar
        view.findViewById(R.id.ratingbar).setVisibility(View.GONE);
        
        return view;
    }
}
