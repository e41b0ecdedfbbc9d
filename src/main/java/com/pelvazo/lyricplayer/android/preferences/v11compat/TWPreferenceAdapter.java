/*
 * Adapter that flattens a preference tree into list rows. Direct children of the root become rows.
 * Each category child is disabled and replaced by its own children, preceded by the category
 * itself when headers are visible. Categories use view type 1, and all other rows use type 0.
 */
package com.pelvazo.lyricplayer.android.preferences.v11compat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TWPreferenceAdapter extends BaseAdapter {
	
	private List<TWPreference> mDisplayedPrefs;
	private TWPreferenceGroup mPrefs;
	private boolean mCategoryHeadersVisible = true; 

	
	public TWPreferenceAdapter(TWPreferenceGroup root) {
		mPrefs = root;
		// Built with headers visible, which is the field's default.
		mDisplayedPrefs = createDisplayablePrefList(root, false);
		
	}
	
    @Override
    public boolean isEnabled(int position) {
        // Categories were disabled during flattening, so header rows are not clickable.
        return mDisplayedPrefs.get(position).isEnabled();
    }


    @Override
	public int getCount() {
		return mDisplayedPrefs != null ? mDisplayedPrefs.size() : -1;
	}

	@Override
	public Object getItem(int pos) {
		return mDisplayedPrefs != null ?  mDisplayedPrefs.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TWPreference p = mDisplayedPrefs.get(position);
		return p!= null? p.bindView(convertView, parent) : convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		int out = 0;
		TWPreference p = mDisplayedPrefs.get(position);
		if (p instanceof TWPreferenceCategory) {
			out = 1;
		}
		return out;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public void setCategoryHeadersVisible(boolean vis) {
		mCategoryHeadersVisible = vis;
		// The list is rebuilt because the flag is read only during flattening.
		// notifyDataSetChanged makes the list redraw.
		mDisplayedPrefs = createDisplayablePrefList(mPrefs, false);
		notifyDataSetChanged();
	}
	
	public boolean areCategoryHeadersVisbile() {
		return mCategoryHeadersVisible;
	}
	
    /**
     * Example: root {A, Cat {B, C}, D} gives A, Cat, B, C, D with headers visible and A, B, C, D
     * without them. Only categories are expanded; any other group stays a single row.
     */
    private List<TWPreference> createDisplayablePrefList(TWPreferenceGroup input, boolean addRootToListView) {
        ArrayList<TWPreference> ret;
        ret = new ArrayList<TWPreference>();
        if (input != null) {

            if (addRootToListView) {
                ret.add(input);
            }
            for (int i = 0; i < input.getChildCount(); i++) {
                TWPreference child = input.getPreference(i);
                if (child instanceof TWPreferenceCategory) {
                    child.setEnabled(false);
                    List<TWPreference> children = createDisplayablePrefList((TWPreferenceCategory)child, mCategoryHeadersVisible);
                    ret.addAll(children);
                }
                else {
                    ret.add(child);
                }

            }

        }
        return ret;
    }

}
