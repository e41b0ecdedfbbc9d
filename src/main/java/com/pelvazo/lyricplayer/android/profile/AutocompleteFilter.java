/*
 * Filters handle suggestions for AutocompleteAdapter. performFiltering takes a snapshot of the
 * adapter's local mentions and network candidates under the adapter lock. It keeps the handles
 * that start with the typed word minus its leading @, putting local matches first. publishResults
 * then replaces the adapter's results and notifies the list.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class AutocompleteFilter extends Filter {
    final AutocompleteAdapter adapter;

    /**
     * Constructor - stores pointer to containing Autocomplete object. Filter
     * needs this pointer in order to access results.
     *
     * @param adapter the adapter whose results are filtered
     */
    AutocompleteFilter(final AutocompleteAdapter adapter) {
        this.adapter=adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence s) {
        FilterResults results = new FilterResults();
        ArrayList<String> filteredList = new ArrayList<>();
        
        // Only a word that starts with @ produces suggestions; an empty word or any other word
        // yields an empty result, which clears the list.
        if (!TextUtils.isEmpty(s) && s.charAt(0) == '@') {
            Map<String, String> localEntries;
            List<String> networkEntries;

            synchronized (adapter.lock) {
                localEntries = adapter.cache.getEntries();
                // candidateNames is copied inside the lock so that a concurrent setCandidates
                // cannot change it during iteration.
                networkEntries = new ArrayList<>(adapter.candidateNames);
            }

            CharSequence query = s.subSequence(1, s.length());
            // Quoting makes characters such as . or * match literally, and the trailing .* turns
            // the test into a prefix match. For "@Bo", both "Bob" and "bobby" match, but "Abo"
            // does not.
            Pattern match = Pattern.compile(Pattern.quote(query.toString()) + ".*", Pattern.CASE_INSENSITIVE);

            /*
             * Presize the container
             */
            filteredList.ensureCapacity(localEntries.size() + networkEntries.size());
            /*
             * Go through local first, then network
             */
            for (String curr : localEntries.values()) {
                if (match.matcher(curr).matches()) {
                    filteredList.add(curr);
                }
            }

            // Network names that already appear as local keys are skipped so they are not listed
            // twice; note that this check uses the keys, while local matching uses the values.
            Set<String> keys = localEntries.keySet();
            for (String curr : networkEntries) {
                if (!keys.contains(curr)) {
                    if (match.matcher(curr).matches()) {
                        filteredList.add(curr);
                    }
                }
            }
        }

        results.count = filteredList.size();
        results.values = filteredList;

        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        adapter.results.clear();

        // An empty result invalidates the data set rather than reporting a change.
        if (results.count > 0) {
            adapter.results.addAll((Collection<String>) results.values);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        CharSequence result = null;
        if (resultValue instanceof String) {
            result=AutocompleteAdapter.withAtPrefix((String) resultValue);
        }
        // Values that are not strings convert to an empty string instead of null.
        return result == null ? "" : result;
    }
}
