/*
 * Shows one row per RssItem, with its title and, when the item has a thumbnail URL, a remotely
 * loaded image. Rows are reused through convertView. Each row's tag is set to its item, which the
 * list fragment reads back on click.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;

import java.util.List;

final class RssItemAdapter extends BaseAdapter {

	List<RssItem> items;
	LayoutInflater inflater;
	RemoteImageLoader imageCache;;
	
	public RssItemAdapter(LayoutInflater inflater, List<RssItem> items, RemoteImageLoader imageCache) {
		this.items = items;
		this.inflater = inflater;
		this.imageCache = imageCache;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		// items must not be null; RssLoadTask only builds this adapter for a non-empty list.
		return items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int position) {
		// Ids are simply positions, from 0 to getCount() - 1.
		return position;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		// If convertView is null then we'll need to create our view
        if (convertView == null) {
            // A new row is inflated only when there is no view to reuse; a reused row is rebound
            // below instead.
            convertView = inflater.inflate(R.layout.big_pond_list_item, parent, false);
        }
        
        // Bind our data to the view
        RssItem item = (RssItem)getItem(position);
        
        // Set image
        if(item.thumbnailUrl != null && item.thumbnailUrl.length() > 0) {
            // Skipped for a null or empty thumbnailUrl, for example when an item's thumbnail
            // element had no url attribute. setImageLoader comes before setUrl, so the view has
            // its loader when the URL arrives.
            RemoteImageView2 artImg = (RemoteImageView2)convertView.findViewById(R.id.icon);
            artImg.setImageLoader(imageCache, BitmapCache.BitmapType.URL);
            artImg.setUrl( item.thumbnailUrl);
            artImg.setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.icon).setVisibility(View.GONE);
        }

        TextView title = (TextView)convertView.findViewById(R.id.title);
        title.setText(item.title);
        title.setVisibility(View.VISIBLE);
        
        // onListItemClick reads this tag back to find the clicked item.
        convertView.setTag(item);

        // Return the completed view to render on screen
        return convertView;
	}
}
