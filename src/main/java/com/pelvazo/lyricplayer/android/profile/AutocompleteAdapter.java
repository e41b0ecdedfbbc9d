/*
 * Backs a drop-down list of handle suggestions for an auto-complete text view. It combines two
 * sources: a MentionsSet of locally known handles and a sorted set of handles fetched from the
 * network. Both sources are guarded by lock, because AutocompleteFilter reads them while
 * filtering. The filter puts its matches into results, which getCount, getEntry and getView then
 * read. Each row shows the handle with an @ prefix.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.cache.MentionsSet;

public final class AutocompleteAdapter extends BaseAdapter implements Filterable {
    private Filter filter = null;

    /**
     * Guards cache and candidateNames; results is not guarded and is rewritten in
     * AutocompleteFilter.publishResults.
     */
    final Object lock;
    MentionsSet cache;
    TreeSet<String> candidateNames;
    ArrayList<String> results;
    private LayoutInflater inflater;

    /**
     * Constructor
     *
     * @param inflater The inflater used to inflate the views that will be displayed
     *        in the ListView containing the results of the autocompletion.
     */
    public AutocompleteAdapter(LayoutInflater inflater) {
        cache = new MentionsSet();
        // CASE_INSENSITIVE_ORDER makes names that differ only in case count as duplicates, so
        // adding "Bob" and then "bob" keeps a single entry.
        candidateNames = new TreeSet<>(
            String.CASE_INSENSITIVE_ORDER);
        results = new ArrayList<>();

        this.inflater = inflater;
        lock = new Object();
    }

    /**
     * Replaces the whole local set, so entries added earlier through addEntry are discarded unless
     * the new set holds them.
     */
    public final void setCache(MentionsSet cache) {
        synchronized (lock) {
            this.cache = cache;
        }
    }

    public final void addEntry(String handle) {
        synchronized (lock) {
            cache.add(handle);
        }
    }

    public final void setCandidates(Collection<String> list) {
        synchronized (lock) {
            candidateNames.clear();
            candidateNames.addAll(list);
        }
    }

    /**
     * Provides an autocomplete filter.
     *
     * @return An autocomplete filter.
     */
    @Override
    public final Filter getFilter() {
        // Created lazily and then reused, so every call returns the same filter instance.
        if (this.filter == null) {
            this.filter = new AutocompleteFilter(this);
        }
        return filter;
    }

    @Override
    public final int getCount() {
        return results.size();
    }

    /**
     * Returns the entry at the given position.
     *
     * @param position The position of the entry.
     */
    public final String getEntry(int position) {
        return results.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so ids shift whenever results are refiltered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        // Recycled rows already carry a ViewHolder tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            view = inflater.inflate(R.layout.mention_autocomplete, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.label.setText(withAtPrefix(results.get(position)));
        return view;
    }

    final static String withAtPrefix(final String s) {
        return '@' + s;
    }
}
