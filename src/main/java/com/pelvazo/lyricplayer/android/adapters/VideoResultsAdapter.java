/*
 * Shows a fixed array of YouTube videos as rows with a thumbnail, a title, a second line and a
 * star rating. The second line is the artist when mShowArtist is set and a formatted view count
 * otherwise. Child views are cached per row in a ViewHolder, and each row's menu button reports
 * its position to the ContextMenuViewClickListener.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.library.R;

import java.text.DecimalFormat;

public class VideoResultsAdapter extends BaseAdapter {
    
    protected LayoutInflater mInflater; 
    /**
     * Used as given; getCount and getItem index it directly, so it must be non-null.
     */
    protected YouTubeVideo[] mVideos;
    private RemoteImageLoader mImageLoader;
    private boolean mShowArtist;
    private ContextMenuViewClickListener mContextClickListener;
    
    public static interface ContextMenuViewClickListener {
        public void onClick(View view, int pos);
    }
    
    public VideoResultsAdapter(
            RemoteImageLoader imageLoader, LayoutInflater inflater, YouTubeVideo[] v,
            boolean pShowArtist, ContextMenuViewClickListener listener) {
        
        mImageLoader = imageLoader;
        mVideos = v;
        mInflater = inflater;
        mShowArtist = pShowArtist;
        mContextClickListener = listener;
    }
    
    /**
     * Built once per inflated row and stored as the row's tag, so rebinding skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        RatingBar ratingbar;
        TextView text1, text2;
        RemoteImageView2 thumb;
        ImageView contextMenuButton;
    }
    
    public int getCount() {
        return mVideos.length;
    }
    
    public Object getItem(int position) {
        return mVideos[position];
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) 
            {
        ViewHolder holder;
        final YouTubeVideo video = (YouTubeVideo)getItem(position);
        
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.video_row,parent,false);
            holder = new ViewHolder();
            holder.ratingbar = (RatingBar)convertView.findViewById(R.id.ratingbar);
            holder.text1 = (TextView)convertView.findViewById(R.id.text1);
            holder.text2 = (TextView)convertView.findViewById(R.id.text2);
            holder.thumb = (RemoteImageView2)convertView.findViewById(R.id.img_thumb);
            holder.thumb.initialize(mImageLoader, BitmapCache.BitmapType.COVER);
            holder.contextMenuButton = (ImageView)convertView.findViewById(R.id.btn_item_menu);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Without a URL, null is passed so a recycled row does not keep the previous thumbnail.
        if (StringUtils.hasChars(video.thumb_url))
        	holder.thumb.setUrl(video.thumb_url);
        else 
        	holder.thumb.setUrl(null);
        holder.text1.setText(video.video_title);
        holder.text2.setText(mShowArtist ? video.artist : getViewsText(position));
        
        // A negative star count means there is no rating. INVISIBLE rather than GONE keeps the
        // bar's space, so rows stay aligned.
        if(mVideos[position].stars < 0){
            holder.ratingbar.setVisibility(View.INVISIBLE);
        } else {
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.ratingbar.setRating(video.stars);
        }
        
        final int pos = position;
        // Replaced on every bind because a recycled button must report the position it now shows.
        ViewUtil.setOnClickListener(holder.contextMenuButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContextClickListener != null) {
                    mContextClickListener.onClick(v, pos);
                }
            }
        });
        
        return convertView;
    }
    
    /**
     * A negative count yields an empty string. Otherwise the count is grouped by thousands and
     * followed by the localized "views" string, for example 1234567 becomes "1,234,567 views" in
     * an English locale.
     */
    protected String getViewsText(int position) {
        String viewsStr;
        if(mVideos[position].views < 0){
            viewsStr = "";
        } else {
            DecimalFormat f = new DecimalFormat("###,###,###");
            viewsStr = f.format(mVideos[position].views) + " " + mInflater.getContext().getString(R.string.views);
        }

        return viewsStr;
    }
}
