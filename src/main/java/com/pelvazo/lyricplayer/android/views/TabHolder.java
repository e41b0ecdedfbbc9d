/*
 * A LinearLayout that shows each Tab's indicator view in add order, with an optional separator
 * image between neighbouring indicators. mTabs records the tabs in the same order. A click on an
 * indicator is mapped back to its tab's position and passed to the listener. Selection methods
 * mark exactly one indicator as selected. Tab positions count only tabs, so they differ from child
 * view indexes whenever separators are present.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvazo.lyricplayer.android.tabs.Tab;

import java.util.ArrayList;
import java.util.List;

public class TabHolder extends LinearLayout {
	
	public interface OnTabClickedListener {
		public void OnTabClicked(View view, int num);		
	}
	/**
	 * A tab's position in this list is the index passed to OnTabClicked and used by getTab(int).
	 */
	private List<Tab> mTabs = new ArrayList<Tab>();
	/**
	 * A value of 0 or less means no separators. It affects only tabs added after it is set,
	 * because separators are inserted only inside addTab.
	 */
	private int mSepRes;
	private OnTabClickedListener mListener;
	
	/**
	 * This one listener is shared by every indicator. It finds the clicked tab by identity
	 * comparison with each indicator, and clicks on views that are not indicators do nothing.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (mListener == null)
				return;
			
			for (int i = 0; i < mTabs.size(); ++i)
				if (mTabs.get(i).getIndicator() == view) {
					mListener.OnTabClicked(view, i);
					return;
				}
		}
	};
	
	public TabHolder(Context context) {
		super(context);
	}

	public TabHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSeparatorResource(int resourceId) {
		mSepRes = resourceId;
	}
	
	public void setOnTabClickedListener(OnTabClickedListener l) {
		mListener = l;
	}
	
	public void addTab(Tab tab) {
		View indicator = tab.getIndicator();
		
		// Layout params the caller has already set are kept. Otherwise width 0 with weight 1 gives
		// each tab an equal share of a horizontal row.
		if (indicator.getLayoutParams() == null) {
			LinearLayout.LayoutParams params;
			if (indicator instanceof ImageView) {
				ImageView img = (ImageView)indicator;
				img.setScaleType(ImageView.ScaleType.CENTER);
				params = new LinearLayout.LayoutParams(
						0, LayoutParams.FILL_PARENT, 1.0f);
			}
			else
				params = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1.0f);
			
			params.setMargins(0, 0, 0, 0);
			indicator.setLayoutParams(params);
		}
		indicator.setClickable(true);
		indicator.setFocusable(true);
		indicator.setOnClickListener(mClickListener);
		
		// if not first tab add separator
		int sz = mTabs.size();
		// Separators go before every tab except the first. For example, three tabs give five
		// children, and tab 2 is child 4.
		if (sz > 0)
			addSeparator();
		
		// add the tab indicator to the view
		this.addView(indicator);
		mTabs.add(tab);
	}
	
	private void addSeparator() {
		if (mSepRes <= 0)
			return;
		
		ImageView img = new ImageView(getContext());
		img.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		img.setImageResource(mSepRes);
		this.addView(img);
	}
	
	/**
	 * Unlike addTab, this replaces any existing params and follows the current orientation. In a
	 * vertical layout the height is 0 and the weight is 1.
	 */
	public void invalidateIndicators() {
		for (Tab tab : mTabs) {
			View indicator = tab.getIndicator();
			LinearLayout.LayoutParams params;
			if (indicator instanceof ImageView) {
				ImageView img = (ImageView)indicator;
				img.setScaleType(ImageView.ScaleType.CENTER);
				if (getOrientation() == LinearLayout.HORIZONTAL) {
					params = new LinearLayout.LayoutParams(
							0, LayoutParams.FILL_PARENT, 1.0f);
				}
				else
					params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 0, 1.0f);
			}
			else {
				if (getOrientation() == LinearLayout.HORIZONTAL)
					params = new LinearLayout.LayoutParams(
							0, LayoutParams.WRAP_CONTENT, 1.0f);
				else
					params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, 0,  1.0f);
			}
			params.setMargins(0, 0, 0, 0);
			tab.getIndicator().setLayoutParams(params);
		}
	}
	
	public void setSelectedTab(String tag) {
		setSelectedTab(getTab(tag));
	}
	
	public void setSelectedTab(int index) {
		setSelectedTab(getTab(index));
	}
	
	/**
	 * tab must not be null, but getTab(String) returns null for an unknown tag. Clearing every
	 * indicator first leaves only this tab selected.
	 */
	public void setSelectedTab(Tab tab) {
		setAllUnselected();
		tab.getIndicator().setSelected(true);
	}
	
	private void setAllUnselected() {
		for (Tab tab : mTabs)
			tab.getIndicator().setSelected(false);
	}
	
	public Tab getTab(int index) {
		return mTabs.get(index);
	}
	
	/**
	 * Returns the first tag of the tab at index; a key outside the tab range is looked up as a View
	 * tag.
	 */
	@Override
	public String getTag(int index) {
		if (index < 0 || index >= mTabs.size()) {
			Object tag = super.getTag(index);
			return tag instanceof String ? (String) tag : null;
		}
		return mTabs.get(index).getTags()[0];
	}
	
	public Tab getTab(String tag) {
		int i = getTabIndex(tag);
		return i >= 0 ? mTabs.get(i) : null;
	}
	
	/**
	 * Returns the position of the first tab whose isTagValid accepts tag, or -1 when none does.
	 */
	public int getTabIndex(String tag) {
		for (int i = 0; i < mTabs.size(); ++i)
			if (mTabs.get(i).isTagValid(tag))
				return i;
		
		return -1;
	}
}
