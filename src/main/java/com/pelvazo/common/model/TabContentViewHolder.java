/*
 * Looks up the views of a tabbed screen once, from the root layout it is given, and keeps them in
 * fields so callers avoid repeated searches. The public fields expose the four minor tabs, their
 * side margins and the menu button directly. The private fields back the helpers that hide the tab
 * strip, push the content down and repaint the active tab. The layout passed in must contain these
 * ids, because findViewById returns null for a missing id and that null is stored in the field.
 */
package com.pelvazo.common.model;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.TabRelativeLayout;

public class TabContentViewHolder {
	public final RelativeLayout main;

	private final View tabsLayout;
	
	public final TextView minorTab1;
	public final TextView minorTab2;
	public final TextView minorTab3;
	public final TextView minorTab4;
	public final View minorTabMarginLeft;
	public final View minorTabMarginRight;
	private final TabRelativeLayout tabRelativeLayout;
	private final View tabsContent;
	public final ImageButton menuButton;
	private boolean mTabsAreaVisible = true;
	
	public TabContentViewHolder(RelativeLayout main) {
		this.main = main;
		tabsLayout = main.findViewById(R.id.tabs_layout);
		tabsContent = main.findViewById(R.id.tabbed_content);
		tabRelativeLayout = (TabRelativeLayout) main.findViewById(R.id.tab_relative_layout);
		
		this.minorTab1 = (TextView) main.findViewById(R.id.minorTab1);
		this.minorTab2 = (TextView) main.findViewById(R.id.minorTab2);
		this.minorTab3 = (TextView) main.findViewById(R.id.minorTab3);
		this.minorTab4 = (TextView) main.findViewById(R.id.minorTab4);
		this.minorTabMarginLeft = main.findViewById(R.id.minorTabsMarginLeft);
		this.minorTabMarginRight = main.findViewById(R.id.minorTabsMarginRight);
		this.menuButton = (ImageButton) main.findViewById(R.id.menu_button);
	}

	/**
	 * Makes it so that tabs are completely hidden from view
	 * @param value - true to hide the tabs
	 */
	public void setTabsHidden(boolean value) {
		this.tabsLayout.setVisibility(value ? View.GONE : View.VISIBLE);
		// Visibility is tracked in a field, so isTabsAreaVisible reports the last value set here
		// (starting as visible) rather than asking the view.
		mTabsAreaVisible = !value;
	}
	
	/**
	 * Is the area that includes the tabs visible?
	 */
	public boolean isTabsAreaVisible() {
		return mTabsAreaVisible;
	}
	
	/**
	 * Adjust the top padding of the tabs content section.
	 * @param pixels - number of pixels to adjust top padding
	 */
	public void setTabsContentTopPadding(int pixels) {
		// Keeps the left, right and bottom padding as they are and replaces only the top.
		this.tabsContent.setPadding(this.tabsContent.getPaddingLeft(),
				pixels,
				this.tabsContent.getPaddingRight(),
				this.tabsContent.getPaddingBottom());
	}
	
	public void updateSelectedTab() {
		tabRelativeLayout.setActiveTabBackground();
	}
		
}
