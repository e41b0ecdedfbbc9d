/*
 * Parcelable record of a pager's pages: each page's tag and argument bundle in creation order, a
 * list mapping each display position to a creation index, and the selected display position.
 * Methods without InCreatedOrder in their name take a display position and go through that
 * mapping.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ViewPagerState implements Parcelable {
	/**
	 * Tag and arguments of one page, parcelled tag first, then bundle.
	 */
	private static class PageData implements Parcelable {
		private String mTag;
		private Bundle mArgs;

		public PageData(String tag, Bundle args) {
			mTag = tag;
			mArgs = args;
		}

		public PageData(Parcel in) {
			mTag = in.readString();
			mArgs = in.readBundle();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mTag);
			dest.writeBundle(mArgs);
		}

		public static final Parcelable.Creator<PageData> CREATOR = new Parcelable.Creator<PageData>() {
	        public PageData createFromParcel(Parcel in) {
	            return new PageData(in);
	        }

	        public PageData[] newArray(int size) {
	            return new PageData[size];
	        }
	    };
		
	}
	
	/**
	 * Pages in creation order; the list index is the creation index.
	 */
	private ArrayList<PageData> mPages;
	/**
	 * Display position to creation index; addPage appends the identity, so it only differs after
	 * setOrder.
	 */
	private ArrayList<Integer> mPageOrder;
	/**
	 * Display position of the selected page; 0 for a new state.
	 */
	private int mCurrentPageIndex;
	
	public ViewPagerState() {
		mPages = new ArrayList<ViewPagerState.PageData>();
		mPageOrder = new ArrayList<Integer>();
	}
	
	
	/**
	 * Reads fields in the order writeToParcel writes them: pages, order array, current index.
	 */
	public ViewPagerState(Parcel in) {
		mPages = in.createTypedArrayList(PageData.CREATOR);
		int[] data = in.createIntArray();
		mPageOrder = new ArrayList<Integer>(data.length);
		for(int i = 0; i < data.length; ++i) {
			mPageOrder.add(data[i]);
		}
		mCurrentPageIndex = in.readInt();
	}
	
	
	/**
	 * Ignored unless pageOrder has one entry per page, and its values must be a permutation of
	 * 0..cnt-1 for every slot to be filled. Each page keeps its display position but moves to
	 * creation index pageOrder[i]. Example: pages A,B,C with order 0,1,2 and pageOrder 2,0,1 give
	 * stored pages B,C,A and order 2,0,1, so position 0 still reads A.
	 */
	public void setOrder(Integer[] pageOrder) {
		// check it's okay
		int cnt = mPages.size();
		if(pageOrder.length == cnt) {
			ArrayList<PageData> newPages = new ArrayList<PageData>(cnt);
			for(int i = 0; i < cnt; ++i) {
				newPages.add(null);
			}
			
			// now re-set the order
			for(int i = 0; i < cnt; ++i) {
				newPages.set(pageOrder[i], mPages.get(mPageOrder.get(i)));
			}
			
			mPages = newPages;
			// also, re-base the mPageOrder
			mPageOrder = new ArrayList<Integer>(cnt);
			for(int i = 0; i < cnt; ++i) {
				mPageOrder.add(pageOrder[i]);
			}
		}

	}
	
	public boolean checkSizeAndOrder(ViewPagerState newPages) {
		int cnt = mPageOrder.size();
		if(cnt == newPages.mPageOrder.size()) {
			for(int i = 0; i < cnt; ++i) {
				if(mPageOrder.get(i).intValue() != newPages.mPageOrder.get(i).intValue()) {
					return false; // order has been changed
				}
			}
			return true;
		}
		
		return false;
	}
	
	
	public void addPage(String tag) {
		addPage(tag, null);
	}
	
	public void addPage(String tag, Bundle args) {
		mPageOrder.add(mPages.size());
		PageData pageData = new PageData(tag, args);
		mPages.add(pageData);
	}
	
	public int getPagesCount() {
		return mPages.size();
	}
	
	/**
	 * Gets the page's creation index, the index the page's fragment
	 * was created with.
	 */
	public int getCreatedIndex(int index) {
		return mPageOrder.get(index);
	}
	
	
	public String getPageTag(int pageIndex) {
		int orderIndex = mPageOrder.get(pageIndex);
		return mPages.get(orderIndex).mTag;
	}
	

	public String getPageTagInCreatedOrder(int pageIndex) {
		return mPages.get(pageIndex).mTag;
	}
	
	public Bundle getPageArgs(int pageIndex) {
		int orderIndex = mPageOrder.get(pageIndex);
		return mPages.get(orderIndex).mArgs;
	}
	

	public Bundle getPageArgsInCreatedOrder(int pageIndex) {
		return mPages.get(pageIndex).mArgs;
	}
	
	
	public void setCurrentPageIndex(int index) {
		mCurrentPageIndex = index;
	}
	
	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}
	

	/**
	 * Search runs in display order; a null tag leaves the index unchanged and an unknown tag
	 * selects 0.
	 */
	public void setCurrentPageIndexByTag(String pageTag) {
		if(pageTag != null) {
			mCurrentPageIndex = 0;
			for(int i = 0; i < mPages.size(); ++i) {
				String tag = getPageTag(i);
				if(tag.equals(pageTag)) {
					mCurrentPageIndex = i;
					break;
				}
			}
		}
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor's read order.
		dest.writeTypedList(mPages);
		
		int[] data = new int[mPageOrder.size()];
		for(int i = 0; i < mPageOrder.size(); ++i) {
			data[i] = mPageOrder.get(i);
		}
		dest.writeIntArray(data);
		dest.writeInt(mCurrentPageIndex);
	}


	public static final Parcelable.Creator<ViewPagerState> CREATOR = new Parcelable.Creator<ViewPagerState>() {
        public ViewPagerState createFromParcel(Parcel in) {
            return new ViewPagerState(in);
        }

        public ViewPagerState[] newArray(int size) {
            return new ViewPagerState[size];
        }
    };

    
	

}
