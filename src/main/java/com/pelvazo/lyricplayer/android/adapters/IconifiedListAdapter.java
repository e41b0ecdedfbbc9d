package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListAdapter implementation which can be used for iconified menu ItemoViews.
 *
 */
public class IconifiedListAdapter extends BaseAdapter {

	/**
	 * Model object for individual list items.  A tag field can hold an arbitrary object reference.
	 */
	public static class ListItem {
		/**
		 * The tag is copied onto the row view in getView, so click handlers can read it from the
		 * view.
		 */
		private Object mTag;
		public Drawable image;
		public String label;
		/**
		 * A value of -1 means no id was given. getItemId then falls back to the position.
		 */
		public long id = -1;
		public boolean enabled;

		/**
		 * A menu list item consisting of a label and icon
		 * @param image the icon to show in the view's left column
		 * @param label the menu item's label
		 * @param selectable should the item be selectable or not.
		 * @param theId an id value
		 */
		public ListItem(Drawable image, String label, boolean selectable, long theId) {
			this.image = image;
			this.label = label;
			enabled = selectable;
			this.id = theId;
		}

		public String getLabel() {
			return label;
		}

		public ListItem(Drawable image, String label, boolean selectable) {
			this(image, label, selectable, -1);
		}

		public ListItem(Drawable image, String label) {
			this(image, label, true);
		}

		public ListItem(Context ctx, int drawableId, String label, long id) {
			this(ctx.getResources().getDrawable(drawableId), label, true, id);
		}

		public ListItem(Context ctx, int drawableId, String label) {
			this(ctx, drawableId, label, -1);
		}

		public ListItem(Context ctx, int drawableId, int stringId, long id) {
			this(ctx.getResources().getDrawable(drawableId), ctx.getString(stringId),
				 true, id);
		}

		public ListItem(Context ctx, int drawableId, int stringId) {
			this(ctx, drawableId, stringId, -1);
		}

		public void setTag(Object tag) {
			mTag = tag;
		}
	}

	private List<ListItem> mItems = new ArrayList<ListItem>();
	private boolean mHideImagesIfEmpty;
	protected LayoutInflater mInflator;


	protected int mLayoutId = R.layout.menu_list_item;

	public IconifiedListAdapter(Context context) {
		mInflator = LayoutInflater.from(context);
	}

	/**
	 * Returning false makes the list call isEnabled for each row, which honors each item's enabled
	 * flag.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position){
	    return ((ListItem)getItem(position)).enabled;
	}

	public void addItem(ListItem it) {
		mItems.add(it);
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// A non-negative id is used as it is; otherwise the position is returned.
		return ((ListItem)getItem(position)).id >= 0 ? ((ListItem)getItem(position)).id : position;
	}

	public void setLayoutId(int id) {
		mLayoutId = id;
	}

	/**
	 * There will be only one type of view produced.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Since there will be only one type of view.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	public void setHideImagesIfEmpty(boolean hide){
		mHideImagesIfEmpty = hide;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem)getItem(position);
		if(convertView == null){
			convertView = mInflator.inflate(mLayoutId, parent, false);
		}
		ImageView img = (ImageView)convertView.findViewById(R.id.img_icon);
		TextView txt = (TextView)convertView.findViewById(R.id.text1);
		txt.setText(item.label);
		if(item.image != null){
			// When hiding is enabled, the container is set visible again here, because a recycled
			// row may have been hidden for an item with no image.
			if(mHideImagesIfEmpty){
				View iconContainer = convertView.findViewById(R.id.icon_container);
				iconContainer.setVisibility(View.VISIBLE);
			}
			img.setImageDrawable(item.image);
		}else{
			if(mHideImagesIfEmpty){
				View iconContainer = convertView.findViewById(R.id.icon_container);
				iconContainer.setVisibility(View.GONE);
			}else{
				// Without hiding, a transparent image keeps the icon column's width and clears any
				// icon left from a recycled row.
				img.setImageResource(R.drawable.empty_transparent);
			}
		}
		
		convertView.setTag(item.mTag);
		
		return convertView;
	}
	
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		Log.d("PelvaZo", "drop down view called");
		// Drop-down rows use the same layout and binding as normal rows.
		return getView(position, convertView, parent);
	}

}
