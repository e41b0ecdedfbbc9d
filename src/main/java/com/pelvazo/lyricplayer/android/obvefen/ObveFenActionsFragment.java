/*
 * Lists every ObveFenAction and logs the tapped one through the host activity's ObveFen helper.
 * onCreate gives the adapter all enum values in declaration order. The adapter reports each item's
 * ordinal as its row id, and the click handler maps that id back to the constant.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

import java.util.Arrays;
import java.util.List;

/**
 * A fragment for testing the obvefen actions.
 * Lists them all and allows to log them.
 *
 */
public class ObveFenActionsFragment extends AbsListFragment {
	
	Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new Adapter(Arrays.asList(ObveFenAction.values()));
		setListAdapter(mAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The id comes from getItemId, which is the ordinal, so indexing values() by it yields the
		// tapped constant; e.g. id 2 gives LOGIN_FACEBOOK.
		ObveFenAction action = ObveFenAction.values()[(int) id];
		getFragmentActivity().getObveFen().logAction(action);
	}
	
	@Override
	public String getFragmentTitle(boolean showInMenu) {
		return "ObveFen Actions";
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}
	
	private class Adapter extends BaseAdapter {
		
		public List<ObveFenAction> mItems;

		public Adapter(List<ObveFenAction> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).ordinal();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ObveFenAction item = mItems.get(position);
			
			View result;
			// Reuses a recycled row when the list offers one; the TextView cast below relies on
			// simple_list_item's root being a TextView.
			if (convertView == null) {
				result = getLayoutInflater(null).inflate(R.layout.simple_list_item, parent, false);
			} else {
				result = convertView;
			}
			TextView label = (TextView)result;
			label.setText(item.toString());
			return result;
		}		
	}

}
