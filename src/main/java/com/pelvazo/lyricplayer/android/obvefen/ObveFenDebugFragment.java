/*
 * Lists ObveFen debug options and runs the tapped one. ACTIONS opens the action-logging list
 * through the screen navigator, and the other three ask the host activity's ObveFen helper to show
 * a screen. Rows appear in enum order, and each row's id is its ordinal, which onListItemClick
 * turns back into an Option.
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

/** A fragment with debugging tools related to ObveFen. */
public class ObveFenDebugFragment extends AbsListFragment {
	
	Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new Adapter(Arrays.asList(Option.values()));
		setListAdapter(mAdapter);
	}
	
	/**
	 * Declaration order sets row order and toString supplies each row's label, so a new constant
	 * adds a row but does nothing on click until the switch below gets a case for it.
	 */
	static enum Option {
		ACTIONS("Actions"),
		SHOW_INTRODUCTION("Show Introduction"),
		SHOW_PORTAL("Show Portal"),
		SHOW_ACHIEVEMENT("Show Achievement"),
		;
		
		private final String mTitle;
		private Option(String title) {
			mTitle = title;
		}
		@Override
		public String toString() {
			return mTitle;
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ObveFenHelper obveFen = getFragmentActivity().getObveFen();
		// The id equals the Option's ordinal because getItemId returns it; e.g. id 3 selects
		// SHOW_ACHIEVEMENT.
		Option item = Option.values()[(int) id];
		switch (item) {
		case ACTIONS:
			getScreenNavigator().show(new ObveFenActionsFragment());
			break;
		case SHOW_INTRODUCTION:
			obveFen.showIntroductionActivity();
			break;
		case SHOW_PORTAL:
			obveFen.showPortalActivity();
			break;
		case SHOW_ACHIEVEMENT:
			obveFen.showAchievementActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public String getFragmentTitle(boolean showInMenu) {
		return "ObveFen Debug";
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}
	
	private class Adapter extends BaseAdapter {
		
		public List<Option> mItems;

		public Adapter(List<Option> items) {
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
			Option item = mItems.get(position);
			
			View result;
			if (convertView == null) {
				// New rows are inflated from simple_list_item without being attached to the
				// parent; the TextView cast below depends on that layout's root type.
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
