/*
 * Base adapter for lists of media search results, built on ArrayBaseAdapter from either an array
 * or an ArrayList; the list form is first copied into a new array of the same size.
 */
package com.pelvazo.common.media.search;

import android.content.Context;

import com.pelvazo.common.adapters.ArrayBaseAdapter;
import com.pelvazo.common.media.search.MediaSearchItems.AbsItem;

import java.util.ArrayList;

public abstract class AbsMediaSearchAdapter extends ArrayBaseAdapter<AbsItem>
{
	public AbsMediaSearchAdapter(Context cx, AbsItem[] items) {
		super(cx, items);
	}
	
	public AbsMediaSearchAdapter(Context cx, ArrayList<AbsItem> items) {
		this(cx, items.toArray(new AbsItem[items.size()]));
	}
}
