/*
 * Base list screen for when there is no music to show: it inflates an empty-player layout and
 * fills its list with two fixed rows. Row 0 is a disabled row whose text comes from getDescription
 * in each subclass, and row 1 shows a fixed text. Tapping the enabled row opens the artists list
 * through the screen navigator.
 */
package com.pelvazo.lyricplayer.android.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public abstract class EmptyPlaylistFragment extends AbsListFragment {

    public static final String FLAG = "no_music_flag";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.empty_player, container, false);
		return root;	
	}
	
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	setListAdapter(new Adapter());
    }


    
    @Override 
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
    	return null;
    } 

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	getScreenNavigator().show(new ArtistsListActivity());
	}

	public abstract String getDescription();

	private class Adapter extends BaseAdapter {

    	@Override
		public int getCount() {
			return 2;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean isEnabled(int position) {
			// Row 0 is disabled, so only row 1 reacts to clicks.
			return position != 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position == 0) {
				// A new view is inflated on every call and convertView is not reused; with two
				// rows this costs little.
				view = getLayoutInflater(null).inflate(R.layout.empty_player_list_item_description, null);
				TextView txt = (TextView) view;
				txt.setText(getDescription());
			}
			else {
				view = getLayoutInflater(null).inflate(R.layout.empty_player_list_item, null);
				// Any other position would keep the layout's default text, but getCount limits the
				// list to rows 0 and 1.
				if (1 == position) {
					TextView txt = (TextView) view.findViewById(R.id.text);
					txt.setText(getString(R.string.no_songs_text1));
				}
			}
			return view;
		}
		
    }
}
