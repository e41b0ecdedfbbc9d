/*
 * Supplies the Save and Cancel buttons shown below the tag editor pages. Each click asks the
 * screen navigator for the current view-pager page and, only when that page is a
 * TagEditorFragment, calls its onSaveClick or onCancelClick. On any other page a click does
 * nothing.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.library.R;

public class TagEditorControlFragment extends AbsFragment {

	@Override
	public String getFragmentTitle(boolean singleFragment) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tag_editor_controls, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtil.setOnClickListener(findViewById(R.id.tagSave), new View.OnClickListener() {
			public void onClick(View v) {
				// The target page is looked up at click time rather than when the listener is set,
				// so the buttons act on whichever page is showing.
				ViewPagerFragment current = getScreenNavigator().getCurrentViewPager();
				if (current instanceof TagEditorFragment) {
					((TagEditorFragment)current).onSaveClick();
				}
			}
		});
		ViewUtil.setOnClickListener(findViewById(R.id.tagCancel), new View.OnClickListener() {
			public void onClick(View v) {
				ViewPagerFragment current = getScreenNavigator().getCurrentViewPager();
				if (current instanceof TagEditorFragment) {
					((TagEditorFragment)current).onCancelClick();
				}
			}
		});
	}	
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}
}
