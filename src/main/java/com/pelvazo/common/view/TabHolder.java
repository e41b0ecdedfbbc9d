/*
 * A horizontal or vertical strip of tab indicator views that reports clicks by tab index and marks
 * one tab as selected. addTab places each tab's indicator view in the layout and records the tab
 * in mTabs, so a tab's index in the list matches its position among the added views. One shared
 * click listener turns a clicked view back into that index. Selection and tag lookups walk the
 * same list in order.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvazo.common.tabs.Tab;

import java.util.ArrayList;
import java.util.List;

public class TabHolder extends LinearLayout
{
	private List<Tab> mTabs=new ArrayList<Tab>();
	
	
	private OnTabClickedListener mListener;

	/**
	 * All indicators share this listener; it finds the clicked tab by comparing view references,
	 * reports the first match, and does nothing when no listener is set.
	 */
	private OnClickListener mClickListener=new OnClickListener()
	{
		public void onClick(View v)
		{
			if (mListener!=null)
			{
				for (int i=0; i<mTabs.size(); i++)
				{
					if (mTabs.get(i).getIndicator()==v)
					{
						mListener.OnTabClicked(v, i);
						return;
					}
				}
			}
		}
	};

	public TabHolder(Context ctx)
	{
		super(ctx);
	}
	
	public TabHolder(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
	}
	
	@Deprecated
	public void setSeparatorResource(int resId)
	{		
		
	}
	
	public void setOnTabClickedListener(OnTabClickedListener l)
	{
		mListener=l;
	}
	
	public void addTab(Tab t)
	{
		View v=t.getIndicator();
		
		// Only indicators without layout params get defaults: zero width with weight 1 splits the
		// row evenly, so three tabs each take a third.
		if (v.getLayoutParams()==null)
		{
			LinearLayout.LayoutParams lp;
			
			if (v instanceof ImageView)
			{
				((ImageView)v).setScaleType(ImageView.ScaleType.CENTER);
				
				lp=new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1f);
			}
			else
			{
				lp=new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			}
			
			lp.setMargins(0, 0, 0, 0);
			v.setLayoutParams(lp);
		}		

		v.setClickable(true);
		v.setFocusable(true);
		v.setOnClickListener(mClickListener);
		addView(v);
		
		mTabs.add(t);
	}
	
	/**
	 * Unlike addTab, this replaces the params of every indicator, and it follows the current
	 * orientation: in vertical mode the height is zero and the weight spreads the tabs down the
	 * column.
	 */
	public void invalidateIndicators()
	{
		LinearLayout.LayoutParams lp;

		for (Tab t : mTabs)
		{
			if (t.getIndicator() instanceof ImageView)
			{
				((ImageView)t.getIndicator()).setScaleType(ImageView.ScaleType.CENTER);
				
				if (getOrientation()==HORIZONTAL)
				{
					lp=new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1f);
				}
				else
				{
					lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1f);
				}
			}
			else
			{
				if (getOrientation()==HORIZONTAL)
				{
					lp=new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
				}
				else
				{
					lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f);
				}
			}
			
			lp.setMargins(0, 0, 0, 0);
			t.getIndicator().setLayoutParams(lp);			
		}
	}
	
	public void setSelectedTab(String tag)
	{
		setSelectedTab(getTab(tag));
	}
	
	public void setSelectedTab(int i)
	{
		setSelectedTab(getTab(i));
	}
	
	/**
	 * A null tab, as getTab(String) returns for an unknown tag, fails on getIndicator after every
	 * tab has already been unselected.
	 */
	public void setSelectedTab(Tab t)
	{
		setAllUnselected();
		t.getIndicator().setSelected(true);
	}		
	private void setAllUnselected()
	{
		for (Tab t : mTabs)
		{
			t.getIndicator().setSelected(false);
		}
	}
	
	public Tab getTab(int i)
	{
		return mTabs.get(i);
	}
	
	/**
	 * This overrides View.getTag(int) with a tab index in place of a resource key, and returns the
	 * tab's first tag. A key outside the tab range is looked up as a View tag.
	 */
	@Override
	public String getTag(int i)
	{
		if (i < 0 || i >= mTabs.size())
		{
			Object tag = super.getTag(i);
			return tag instanceof String ? (String) tag : null;
		}
		return mTabs.get(i).getTags()[0];
	}
	
	public Tab getTab(String tag)
	{
		int i=getTabIndex(tag);
		
		if (i>=0)
			return mTabs.get(i);
		else
			return null;
	}
	
	/**
	 * The first tab whose isTagValid accepts the tag wins; -1 means no match, which getTab(String)
	 * turns into null.
	 */
	public int getTabIndex(String tag)
	{
		for (int i=0; i<mTabs.size(); i++)
		{
			if (mTabs.get(i).isTagValid(tag))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public static interface OnTabClickedListener
	{
		void OnTabClicked(View view, int tabNumber);
	}
}
