/*
 * Wires handle auto-completion into a CurrentWordAutoCompleteTextView. The constructor attaches an
 * AutocompleteAdapter, registers itself for query changes, adds an item click listener, and starts
 * an asynchronous load of cached mentions whose handle is kept in request. Each new query that
 * starts with @ launches an AutocompleteTask after cancelling the previous one. The callbacks fill
 * the adapter and clear task or request when they finish. Call detach to unhook the view and stop
 * pending work.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.text.TextUtils;
import android.view.LayoutInflater;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.model.StringListHolder;
import com.pelvazo.common.twapi.task.AutocompleteTask;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.MentionsCache;
import com.pelvazo.lyricplayer.android.views.AutocompleteListener;
import com.pelvazo.lyricplayer.android.views.CurrentWordAutoCompleteTextView;

public final class ProfileAutocompleter implements AutocompleteListener {
    CurrentWordAutoCompleteTextView view;
    private LayoutInflater inflater;
    AutocompleteAdapter adapter;

    AutocompleteTask task;
    private UserSession2 apiClient;

    MentionsCache cache;
    Cancellable request;

    /**
     * A single callback instance is shared by every AutocompleteTask this object starts.
     */
    NetworkDataCallback<StringListHolder> callback = new AutocompleteCallback(this);

    public ProfileAutocompleter(final CurrentWordAutoCompleteTextView v, final LayoutInflater i,
            final UserSession2 s, final MentionsCache c) {
        view = v;
        inflater = i;
        apiClient = s;
        cache = c;

        adapter = new AutocompleteAdapter(inflater);

        view.setHelper(this);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AutocompleteItemClickListener(this));

        CacheLoadCallback listener = new CacheLoadCallback(this);
        // CacheLoadCallback.onFinish sets request back to null, so a non-null value means the load
        // is still pending and can be cancelled.
        request = cache.getMentionsAsync(listener);
    }

    public final void detach() {
        view.setHelper(null);
        view.setOnItemClickListener(null);
        cancelRequests();
    }

    /**
     * Both handles are set to null after cancelling, so a second call does nothing.
     */
    public final void cancelRequests() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        cancelTask();
    }

    private void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public final void onQueryChanged(String query) {
        /*
         * Ignore duplicate requests
         */
        if (task == null || !TextUtils.equals(query, task.getQuery())) {
            /*
             * Cancel outstanding query
             */
            cancelTask();

            /*
             * Hit the network to get a new list of names
             */
            if (!TextUtils.isEmpty(query)
                    && query.charAt(0) == '@') {
                // The running task is cancelled for any new query, but a new task starts only for
                // @ words, so results for an older query are never applied. task.getQuery lets a
                // repeated query be recognised while its task is still running.
                task = new AutocompleteTask(callback, apiClient,
                        AutocompleteTask.QueryType.HANDLE, query);
                task.start();
            }
        }
    }
}
