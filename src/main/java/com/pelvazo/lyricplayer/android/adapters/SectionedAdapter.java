/*
 * Joins several child adapters into one list, each section optionally led by a header row. Every
 * position-based method walks mSections in order, subtracting each section's row count (its
 * adapter's count, plus one for a shown header) until the position falls inside a section, then
 * hands the section-local index to that child. View type 0 is kept for headers, child types are
 * shifted past it, and getView also sets divider views from the DividerConfig.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SectionedAdapter extends BaseAdapter {

	private List<AdapterSection> mSections = new ArrayList<AdapterSection>();
	private DividerConfig mDividerConfig = null;
	private HeaderProvider mHeaderProvider = null;

	public SectionedAdapter() {
		setConfig(null);
	}

	/**
	 * Null restores the default DividerConfig, so mDividerConfig is never null when getView reads
	 * it.
	 */
	public final void setConfig(DividerConfig config) {
		if (config != null) {
			mDividerConfig = config;
		} else {
			mDividerConfig = new DividerConfig();
		}
	}
	
	public final List<AdapterSection> getSections() {
		return mSections;
	}
	
	/**
	 * Without a HeaderProvider the section starts header-less and adds only its adapter's rows.
	 */
	public final void addSection(String title, Adapter adapter) {
		AdapterSection s = new AdapterSection(title, adapter);
		if (mHeaderProvider == null) {
			s.hideHeader();
		}
		mSections.add(s);
	}

	/**
	 * Example: section A has a shown header and 3 items, then section B is header-less with 2
	 * items. For position 4, A spans 4 rows, so 4 becomes 0 and B returns its item 0. A header row
	 * returns the AdapterSection, and a position past the end returns null.
	 */
	@Override
	public Object getItem(int position) {
		Object result = null;
		for (AdapterSection section : mSections) {
			if (position == 0 && section.getHeaderShown()) {
				return section;
			}
			int size = section.adapter.getCount();
			if (section.getHeaderShown()) {
				size++;
			}
			if (position < size) {
				int adapterPosition = section.getHeaderShown() ? position - 1 : position;
				return section.adapter.getItem(adapterPosition);
			}
			position -= size;
		}
		return result;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (AdapterSection section : mSections) {
			count += section.adapter.getCount();
			if (section.getHeaderShown()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Type 0 is counted once if any header shows; each adapter class adds its type count once, at
	 * the last section using it.
	 */
	@Override
	public int getViewTypeCount() {
		int typeCount = 0;
		for (AdapterSection section : mSections) {
			if (section.getHeaderShown()) {
				typeCount++;
				break;
			}
		}
		for (int i = 0; i < mSections.size(); i++) {
			AdapterSection a = mSections.get(i);
			boolean duplicate = false;
			for (int j = i + 1; j < mSections.size(); j++) {
				if (a.adapter.getClass().equals(mSections.get(j).adapter.getClass())) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				typeCount += a.adapter.getViewTypeCount();
			}
		}
		return typeCount < 1 ? 1 : typeCount;
	}
	
	/**
	 * Example with headers shown: typeOffset starts at 1, and a first section with 2 types raises
	 * it to 3, so a row of type 1 in the second section gets 4. A section whose adapter class
	 * recurs later adds nothing to the offset. Header rows get 0, and positions past the end get
	 * -1.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewtype = -1;
		int typeOffset = 0;
		for (AdapterSection section : mSections) {
			if (section.getHeaderShown()) {
				typeOffset++;
				break;
			}
		}
		for (int i = 0; i < mSections.size(); i++) {
			AdapterSection section = mSections.get(i);
			if (position == 0 && section.getHeaderShown()) {
				return 0;
			}
			int count = section.adapter.getCount();
			if (section.getHeaderShown()) {
				count++;
			}
			if (position < count) {
				int adapterPosition = section.getHeaderShown() ? position - 1 : position;
				return lastTypeOffset(i, typeOffset) + section.adapter.getItemViewType(adapterPosition);
			}
			position -= count;
			boolean duplicate = false;
			for (int j = i + 1; j < mSections.size(); j++) {
				if (section.adapter.getClass().equals(mSections.get(j).adapter.getClass())) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				typeOffset += section.adapter.getViewTypeCount();
			}
		}
		return viewtype;
	}

	private int lastTypeOffset(int index, int typeOffset) {
		Class<?> c = mSections.get(index).adapter.getClass();
		for (int k = index; k < mSections.size(); k++) {
			Adapter a = mSections.get(k).adapter;
			boolean duplicate = false;
			for (int j = k + 1; j < mSections.size(); j++) {
				if (a.getClass().equals(mSections.get(j).adapter.getClass())) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				if (a.getClass().equals(c)) {
					return typeOffset;
				}
				typeOffset += a.getViewTypeCount();
			}
		}
		return typeOffset;
	}
	
	/**
	 * When headers exist, child types start at 1, so type 0 marks exactly the header rows, which
	 * are disabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		boolean headersEnabled = false;
		for (AdapterSection section : mSections) {
			if (section.getHeaderShown()) {
				headersEnabled = true;
				break;
			}
		}
		return (!headersEnabled || getItemViewType(position) != 0);
	}
	
	/**
	 * Returns the first section with an equal title, or null; a null argument throws once any
	 * section exists.
	 */
	public final AdapterSection getSection(String string) {
		AdapterSection section = null;

        for (AdapterSection s : mSections) {
            if (string.equals(s.title))
            {
               section = s; 
               break;
            }
        }
		return section;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		for (AdapterSection section : mSections) {
			if (position == 0 && section.getHeaderShown()) {
				if (mHeaderProvider != null) {
					return mHeaderProvider.getHeaderView();
				} else {
					section.hideHeader();
				}
			}
			int count = section.adapter.getCount();
			if (section.getHeaderShown()) {
				count++;
			}
			if (position < count) {
				int adapterPosition = section.getHeaderShown() ? position - 1 : position;
				result = section.adapter.getView(adapterPosition, convertView, parent);
				
				// Here position is section-local and count includes the header, so 0 is a
				// header-less section's first row and count - 1 is its last row.
				if (mDividerConfig.dividersEnabled) {
					boolean hasBoldTopDivider = false;
					View dividerBoldTop = result.findViewById(R.id.list_item_divider_top_bold);
					if (dividerBoldTop != null) {
						hasBoldTopDivider = position == 0 && !section.getHeaderShown() && mDividerConfig.getBoldDivider() && !section.equals(mSections.get(0));
						dividerBoldTop.setVisibility(hasBoldTopDivider ? View.VISIBLE : View.GONE);
					}
					View dividerTop = result.findViewById(R.id.list_item_divider_top);
					if (dividerTop != null) {
						// In the first section topDividerFirst decides; later sections show the
						// top divider unless the bold divider took its place.
						if (position == 0 && !section.getHeaderShown()) {
							if (section.equals(mSections.get(0))) {
								dividerTop.setVisibility(mDividerConfig.topDividerFirst ? View.VISIBLE : View.GONE);
							} else {
								dividerTop.setVisibility(hasBoldTopDivider ? View.GONE : View.VISIBLE);
							}
						} else {
							dividerTop.setVisibility(View.GONE);
						}
					}
					View dividerBottom = result.findViewById(R.id.list_item_divider_bottom);
					if (dividerBottom != null) {
						// Bottom dividers separate rows inside a section; only the last section's
						// last row may keep one, as bottomDividerLast decides.
						if (position == count - 1) {
							if (section.equals(mSections.get(mSections.size() - 1))) {
								dividerBottom.setVisibility(mDividerConfig.bottomDividerLast ? View.VISIBLE : View.GONE);
							} else {
								dividerBottom.setVisibility(View.GONE);
							}
						} else {
							dividerBottom.setVisibility(View.VISIBLE);
						}
					}
				}
				return result;
			}
			position -= count;
		}
		return result;
	}
	

	/**
	 * Header rows and positions past the end return -1.
	 */
	@Override
	public long getItemId(int position) {
		long id = -1;
		for (AdapterSection section : mSections) {
			if (position == 0 && section.getHeaderShown()) {
				return -1;
			}
			int size = section.adapter.getCount();
			if (section.getHeaderShown()) {
				size++;
			}
			if (position < size) {
				int adapterPosition = section.getHeaderShown() ? position - 1 : position;
				return section.adapter.getItemId(adapterPosition);
			}
			position -= size;
		}
		return id;
	}

}
