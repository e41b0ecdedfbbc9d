/*
 * Supplies "@handle" autocomplete suggestions by merging two sources: an LRU of handles chosen
 * before and a set of handles returned by a network lookup. The setters replace or extend these
 * sources under one lock. The Filter's background pass snapshots both under that same lock and
 * keeps the entries that start, ignoring case, with the text after the '@': cache entries first,
 * then network entries not already keyed in the cache. publishResults swaps in the list that
 * getCount, getItem and getView read, and both rows and the completed text carry a leading '@'.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.cache.CacheMentions;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Implements a previous-choice cache with an LRU and a network list as autocomplete items.
 */
public class MentionArrayAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Built lazily on the first getFilter call and reused afterwards, so every filtering pass
	 * shares one Filter instance.
	 */
	private Filter mFilter = null;
	
	private LayoutInflater mInflater;
	
	private CacheMentions.Lru mItemsCache = new CacheMentions.Lru();
	
	/**
	 * The case-insensitive comparator collapses handles that differ only in case into one entry
	 * and iterates them alphabetically, ignoring case.
	 */
	private TreeSet<String> mItemsNetwork = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	
	/**
	 * Written only in publishResults and read by the adapter getters, so it always holds the last
	 * published result.
	 */
	private ArrayList<String> mItemsFiltered = new ArrayList<String>();
	
	/**
	 * Guards mItemsCache and mItemsNetwork, which the setters change while performFiltering reads
	 * them on the Filter's worker thread.
	 */
	private final Object mLock;;
	
	
	public MentionArrayAdapter(LayoutInflater inflater) {
		mInflater = inflater;
		mLock = new Object();
	}
	
	public void setItemsCache(CacheMentions.Lru items) {
		synchronized (mLock) {
			mItemsCache = items;
		}
	}
	
	public void putItemToCache(String item) {
		synchronized (mLock) {
			mItemsCache.put(item);
		}
	}

	public void setItemsNetwork(Collection<String> items) {
		synchronized (mLock) {
			mItemsNetwork.clear();
			mItemsNetwork.addAll(items);
		}
	}
	
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					ArrayList<String> filteredNames = new ArrayList<String>();
					
					// An empty constraint, or one without a leading '@', leaves filteredNames
					// empty, so publishResults invalidates the list.
					if (!TextUtils.isEmpty(constraint))
						if (constraint.charAt(0) == '@') {
							Map<String, String> itemsCache;
							ArrayList<String> itemsNetwork;
							
							// Copies are taken under the lock so the matching below runs without
							// holding it and is not disturbed by a concurrent setItemsNetwork
							// clear.
							synchronized (mLock) {
								itemsCache = mItemsCache.snapshot();
								itemsNetwork = new ArrayList<String>(mItemsNetwork);
							}
							
							// For example, "@jo" becomes "jo", and a lone "@" becomes "", which
							// matches every entry.
							String sContraint = constraint.subSequence(1, constraint.length()).toString(); //Without the @

							// Quoting makes any regex characters in the typed text literal, and
							// the trailing ".*" used with matches() turns this into a prefix test:
							// "jo" matches "John" but not "MaJo".
							Pattern constraintPattern = Pattern.compile(Pattern.quote(sContraint)+".*", Pattern.CASE_INSENSITIVE);
							
							//First check in the cache
							filteredNames.ensureCapacity(itemsCache.size() + itemsNetwork.size());
							for (String s : itemsCache.values())
								if (constraintPattern.matcher(s).matches())
									filteredNames.add(s);
							
							//Then check in the network root result, but only accept the ones not found in the cache.
							Set<String> cacheSet = itemsCache.keySet();
							// A network handle that is also a cache key is listed once, at its
							// earlier cache position.
							for (String s : itemsNetwork)
								if (!cacheSet.contains(s)) //Optimization to avoid using the regex matcher.
									if (constraintPattern.matcher(s).matches())
										filteredNames.add(s);
						}

						
					results.count = filteredNames.size();
					results.values = filteredNames;
					
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mItemsFiltered.clear();
					
					// An empty result invalidates the list rather than just refreshing it.
					if (results.count > 0) {
						mItemsFiltered.addAll((Collection<? extends String>) results.values);
						notifyDataSetChanged();
					}
					else
						notifyDataSetInvalidated();
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					CharSequence out = null;
					
					if (resultValue instanceof String) {
						String s = (String)resultValue;
						out = itemToView(s);
					}
					
					if (out == null)
						out = "";
					
					return out;
				};

			};
		}
		return mFilter;
	}

	@Override
	public int getCount() {
		return mItemsFiltered.size();
	}

	@Override
	public String getItem(int pos) {
		return mItemsFiltered.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position, so ids change whenever a new filter result is published.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its TextView; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mention_autocomplete, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView)convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
			
		holder.textView.setText(itemToView(mItemsFiltered.get(pos)));
		
		return convertView;
	}
	
	private static String itemToView(String item) {
		return '@' + item;
	}
	
	private static class ViewHolder {
		private TextView textView;
	}

}
