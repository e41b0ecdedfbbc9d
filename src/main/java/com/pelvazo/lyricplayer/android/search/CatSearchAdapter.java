/*
 * Shows search results grouped by category in a list, using two row kinds: ordinary result rows
 * and header rows. The static helpers build the list the adapter displays. insertCategoryHeaders
 * adds a header wherever the category changes. insertSpecificBackHeader puts a single back header
 * in front of the results. getView recycles rows per view type, hides every part of a row and then
 * shows only the parts the item has text or art for. The header classes are Parcelable, and each
 * writes and reads its fields in a matching order.
 */
package com.pelvazo.lyricplayer.android.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable.Creator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache.BitmapType;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest.Category;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.BaseResult;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class CatSearchAdapter extends BaseAdapter {
	
	private List<BaseResult> mData;
	private LayoutInflater mInflater;
	private RemoteImageLoader mImgLoader;
	
	public CatSearchAdapter(List<BaseResult> result, LayoutInflater inflater, RemoteImageLoader ril) {
		mData = result;
		mInflater = inflater;
		mImgLoader = ril;
	}

	public int getCount()
	{
		return mData.size();
	}

	public Object getItem(int position)
	{
		return mData.get(position);
	}
	
	public long getItemId(int position)
	{
		// The id is just the position, so it changes when the list contents change.
		return (long)position;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// These are the two values that getItemViewType returns. ListView then hands getView only
		// recycled rows of the same type.
		return 2;
	}
	
	@Override
	public int getItemViewType(int pos) {
		Object o = getItem(pos);
		int out = 0;
		// BackHeader extends CategoryHeader, so it also gets type 1 and the header layout.
		if (o instanceof CategoryHeader) {
			out = 1;
		}
		return out;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// Inflation and icon initialisation happen once per row view. A recycled view already has
		// the right layout for its type.
		if (convertView == null) {
			if(this.getItemViewType(position) == 0) {
				convertView = mInflater.inflate(R.layout.category_search_item, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.category_search_header, parent, false);
			}
			((RemoteImageView2) convertView.findViewById(R.id.icon)).initialize(mImgLoader, BitmapType.URL);
		}
		
		ImageView backBtn = (ImageView)convertView.findViewById(R.id.back_arrow);
		RemoteImageView2 icon = (RemoteImageView2)convertView.findViewById(R.id.icon);
        TextView titleText = (TextView)convertView.findViewById(R.id.title_text);
        TextView subText = (TextView)convertView.findViewById(R.id.sub_text);
        ImageView forwardBtn = (ImageView)convertView.findViewById(R.id.forward);
        
        // start by hiding all the representations
        backBtn.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        subText.setVisibility(View.GONE);
        // forwardBtn will be handled at bottom
        
		BaseResult result = (BaseResult) this.getItem(position);

		
		if (StringUtils.hasChars(result.getArt())) {
			icon.setVisibility(View.VISIBLE);
			icon.setUrl(result.getArt());
		} else {
			icon.setUrl(null);
			icon.setVisibility(View.GONE);
		}
		
		if (StringUtils.hasChars(result.getFirstLineText())) {
			titleText.setText(result.getFirstLineText());
			titleText.setVisibility(View.VISIBLE); 
		} 
		
		if (StringUtils.hasChars(result.getSecondLineText())) {
			subText.setText(result.getSecondLineText());
			subText.setVisibility(View.VISIBLE);
		} 
		
		// BackHeader must be tested first because it is also a CategoryHeader. Otherwise it would
		// take the forward-arrow branch.
		if(result instanceof BackHeader) {
			backBtn.setVisibility(View.VISIBLE);
			forwardBtn.setVisibility(View.GONE);
		} else if(result instanceof CategoryHeader) {
			forwardBtn.setVisibility(View.VISIBLE);
		} 
		
        return convertView;
	}
	
	
	/**
	 * Expects items ordered by category and compares categories by reference. For categories
	 * [ARTISTS, ARTISTS, SONGS] the result is [header ARTISTS, a1, a2, header SONGS, s1]. A null
	 * or empty list gives a new empty list.
	 */
	public static List<BaseResult> insertCategoryHeaders(Context ctx, List<BaseResult> list, String originalQuery) {
		if (list == null || list.isEmpty()) {
			Log.w("Empty list.  Bad! Bad!");
			return new ArrayList<BaseResult>();
		}
		List<BaseResult> ret = new ArrayList<BaseResult>();
		
		Category lastCategory;
		lastCategory = list.get(0).getCategory();
		CategoryHeader headerToInsert = new CategoryHeader(lastCategory,getCategoryText(ctx, lastCategory, originalQuery));

		// The first header is added before the loop. Item 0 matches lastCategory, so the loop does
		// not add it a second time.
		ret.add(0, headerToInsert); // insert the first one
		for (int i=0; i < list.size(); ++i) {
			if (list.get(i).getCategory() != lastCategory) {

				Category cat = list.get(i).getCategory();
				CategoryHeader nextHeader = new CategoryHeader(cat, getCategoryText(ctx, cat, originalQuery));
				
				ret.add(nextHeader);
			}
			lastCategory = list.get(i).getCategory();	
			ret.add(list.get(i));
		}

		return ret;
	}
	
	/**
	 * A null or empty list gives an empty list. Otherwise the result is one BackHeader with a null
	 * subtitle, using the first item's category, followed by every item unchanged.
	 */
	public static List<BaseResult> insertSpecificBackHeader(Context ctx, List<BaseResult> list, String originalQuery) {
		ArrayList<BaseResult> ret = new ArrayList<BaseResult>();
		if(list==null || list.isEmpty()) {
			Log.w("CatSearchAdapter.insertBackHeader: Empty list.  Not doing anything");
		} else {
			Category cat = list.get(0).getCategory();
			BackHeader header = new BackHeader(cat, getCategoryText(ctx, cat, originalQuery), null);
			ret.add(header);
			ret.addAll(list);
		}
		
		return ret;
	}
	
	

	
	
	/**
	 * Maps a category to its header label. ALBUMS gives the same string whether the query is null
	 * or not. ARTISTSONGS formats the songs label together with the query. Any category not listed
	 * gives null.
	 */
	private static String getCategoryText(Context ctx, Category cat, String query) {
		return cat == Category.ARTISTS ? ctx.getString(R.string.artists) : 
			cat == Category.ALBUMS && query == null ? ctx.getString(R.string.albums) : 
			cat == Category.SONGS ? ctx.getString(R.string.tracks) : 
			cat == Category.HASHTAGS ? ctx.getString(R.string.hashtags) : 
			cat == Category.USERS ? ctx.getString(R.string.users) : 
			cat == Category.LYRICS ? ctx.getString(R.string.lyrics) : 
			cat == Category.LOCAL ? ctx.getString(R.string.local_files) : 
			cat == Category.ARTISTSONGS ? ctx.getString(R.string.format_str_by_str, ctx.getString(R.string.songs), query) : 
			cat == Category.ALBUMS && query!= null ? ctx.getString(R.string.albums) : 
			null;
	}
	
	public static class CategoryHeader extends CatSearchResult.BaseResult {
		private String mText;
		private Category mCat;
		
		public CategoryHeader(Category category, String headerText) {
			mText = headerText;
			mCat = category;
		}

		/**
		 * The reads must follow the writeToParcel order: the text first, then the category.
		 */
		protected CategoryHeader(Parcel src) {
			mText = src.readString();
			mCat = src.readParcelable(CatSearchRequest.Category.class.getClassLoader());
		}

		@Override
		public String getFirstLineText() {
			return mText;
		}

		@Override
		public String getSecondLineText() {
			return null;
		}

		@Override
		public Category getCategory() {
			return mCat;
		}
		
		
		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mText);
			dest.writeParcelable(mCat, 0);
		}
		
		public static final Creator<CategoryHeader> CREATOR = new Creator<CategoryHeader>() {

			public CategoryHeader createFromParcel(Parcel source) {
				return new CategoryHeader(source);
			}

			public CategoryHeader[] newArray(int size) {
				return new CategoryHeader[size];
			}
			
		};
	}
	
	/**
	 * Header row shown with a back arrow in place of the forward arrow, plus an optional subtitle
	 * as its second line.
	 */
	public static class BackHeader extends CategoryHeader {
		private String mSubText;
		
		public BackHeader(Category cat, String headerText, String subtitleText) {
			super(cat, headerText);
			mSubText = subtitleText;
		}
		@Override
		public String getSecondLineText() {
			return mSubText;
		}
		
	    protected BackHeader(Parcel src) {
	    	// Java evaluates arguments left to right, so the reads happen in the order category,
	    	// header text, subtitle. That is the same order writeToParcel uses.
	    	this(src.readParcelable(CatSearchRequest.Category.class.getClassLoader()), 
	    			src.readString(), // header text 
	    			src.readString() // subtitle string
	    			);
		}

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	    	dest.writeParcelable(getCategory(), 0);
	    	dest.writeString(getFirstLineText()); // category header text
	    	dest.writeString(mSubText); 
	    }
	    
	    /**
	     * This field hides the parent's CREATOR, so a parcelled back header is rebuilt as a
	     * BackHeader with its subtitle.
	     */
	    public static final Creator<CategoryHeader> CREATOR = new Creator<CategoryHeader>() {

	    	public CategoryHeader createFromParcel(Parcel source) {
	    		return new BackHeader(source);
	    	}

	    	public CategoryHeader[] newArray(int size) {
	    		return new CategoryHeader[size];
	    	}

	    };
	}
	
}
