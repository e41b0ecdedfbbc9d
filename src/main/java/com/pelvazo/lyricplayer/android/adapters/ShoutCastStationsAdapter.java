/*
 * Shows SHOUTcast stations as list rows with the name, an optional current title, and a listener
 * and bitrate line. Rows can be filtered by a case-insensitive substring match against each
 * station's toString. On its first run the filter snapshots the full list into mOrigStations.
 * performFiltering then builds the matches on Filter's worker thread, and publishResults swaps
 * them into the visible list that getView reads. The fast-scroll hooks report no alphabet index
 * and enable the scroller only for long lists. Menu button taps go to the supplied listener
 * together with the row position.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.view.FastScrollView;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Locale;

public class ShoutCastStationsAdapter extends BaseAdapter implements FastScrollView.FastScrollableAdapter, Filterable{

	/**
	 * Visible stations. Starts as a copy of the constructor's list and is replaced by each filter
	 * result.
	 */
	private ArrayList<ShoutCastStation> mStations = new ArrayList<ShoutCastStation>();
	private ContextMenuButtonCilckListener mContextButtonClickListener = null;
	private final Context mCtx;
	
    /**
     * Full unfiltered list, null until the first filter pass. An empty prefix restores a copy of
     * it.
     */
    private ArrayList<ShoutCastStation> mOrigStations;
    /**
     * Guards creating the snapshot and copying it for the empty-prefix case.
     */
    private final Object mLock = new Object();
	private StationFilter mFilter;
    
	public static interface ContextMenuButtonCilckListener {
		public void onClick(View btn, int pos); 
	}
	
	public class ViewHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		ImageView menuButton;
	}
	
	protected LayoutInflater mInflator;
	
	public ShoutCastStationsAdapter(Context ctx, LayoutInflater inflator, ArrayList<ShoutCastStation> stations, ContextMenuButtonCilckListener listener) {
		mStations.addAll(stations);
		mInflator = inflator;
		mCtx = ctx;
		mContextButtonClickListener = listener; 
	}
	
	
	@Override
	public int getCount() {
		return mStations.size();
	}

	@Override
	public Object getItem(int pos) {
		return mStations.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids come from the station's own id field rather than its position, so they follow the
		// station through filtering.
		return mStations.get(pos).id;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ShoutCastStation track = (ShoutCastStation)getItem(pos);
		
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the ViewHolder kept on the
		// row's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflator.inflate(R.layout.shoutcast_row, parent, false);
			
			holder.text1 = (TextView)convertView.findViewById(R.id.text1);
			holder.text2 = (TextView)convertView.findViewById(R.id.text2);
			holder.text3 = (TextView)convertView.findViewById(R.id.text3);
			holder.menuButton = (ImageView)convertView.findViewById(R.id.btn_item_menu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.text1.setText(track.name);
		// text2 is hidden when there is no current title, so a recycled row does not show the
		// previous station's title.
		if(null != track.currentTitle){
			holder.text2.setVisibility(View.VISIBLE);
			holder.text2.setText(track.currentTitle);
		}else{
			holder.text2.setVisibility(View.GONE);
		}
		// With listener_count 120 and bitrate 128, the line reads 120, a space, the listeners
		// string, a comma, then 128 and the kbps string. With a count of 0, only the bitrate part
		// is shown.
		if(track.listener_count > 0)
			holder.text3.setText(new StringBuilder().append(track.listener_count)
													.append(" ")
													.append(mCtx.getString(R.string.listeners))
													.append(", ")
													.append(track.bitrate)
													.append(" ")
													.append(mCtx.getString(R.string.kbps))
													.toString());
		else
			holder.text3.setText(new StringBuilder().append(track.bitrate)
										        	 	.append(" ")
										        	 	.append(mCtx.getString(R.string.kbps))
										        	 	.toString());
		
		// The listener captures this bind's pos and is set again on every bind, so a recycled
		// button reports its current row. The callback's null check happens at click time.
		ViewUtil.setOnClickListener(holder.menuButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=mContextButtonClickListener)
					mContextButtonClickListener.onClick(v, pos);
			}
		});
		
		return convertView;
	}

	@Override
	public int getAlphaIndex(char c) {
		return 0;
	}

	@Override
	public char getFirstLetter(int pos) {
		return 0;
	}

	@Override
	public int getTopOffset() {
		return 0;
	}

	@Override
	public boolean supportsAlphaJumping() {
		return false;
	}

	@Override
	public boolean useFastScroller() {
		// For example, 24 stations give false and 25 give true.
		return null != mStations && mStations.size()>=25;
	}

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new StationFilter();
        }
        return mFilter;
    }
    
	private class StationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first pass copies mStations while it still holds every station. Later passes
            // filter from this copy, not from the previous result.
            if (mOrigStations == null) {
                synchronized (mLock) {
                    mOrigStations = new ArrayList<ShoutCastStation>(mStations);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<ShoutCastStation> list = new ArrayList<ShoutCastStation>(mOrigStations);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both sides are lower-cased with the default locale and matched anywhere in the
                // text. For example, the prefix "Jazz" keeps a station whose toString contains
                // "SMOOTH JAZZ".
                String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

                ArrayList<ShoutCastStation> values = mOrigStations;
                int count = values.size();

                // Sized to the full count, so adding matches never grows the array.
                ArrayList<ShoutCastStation> newValues = new ArrayList<ShoutCastStation>(count);

                for (int i = 0; i < count; i++) {
                    ShoutCastStation value = values.get(i);
                    String valueText = value.toString().toLowerCase(Locale.getDefault());

                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    } 
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches of performFiltering store a fresh ArrayList in values, which is what
            // makes this cast hold. An empty result invalidates the data set instead of reporting
            // a change.
            mStations = (ArrayList<ShoutCastStation>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();		
            }
        }
    }
}
