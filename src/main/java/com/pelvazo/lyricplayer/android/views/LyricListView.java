/*
 * Lyric list that reacts to the controller's lyric state by showing the lyric list, a progress
 * indicator or an error message. Each state change goes through updateView, which picks one of the
 * three display paths; each path sets the list, progress and empty views' visibility together.
 * When a new lyric arrives while the list already holds rows, the list's saved state is carried
 * over to the new adapter to keep the scroll position.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Assert;
import com.pelvazo.common.model.AbsLyricViewController;
import com.pelvazo.common.view.AbsLyricListView;
import com.pelvazo.lyricplayer.library.R;

public class LyricListView extends AbsLyricListView {

    public LyricListView(Context context) {
        super(context);
    }

    public LyricListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LyricListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(int listLayout, AbsLyricViewController controller,
            AdapterFactory adapterFactory, PositionProvider positionProvider,
            SyncListener syncListener) {
        super.initialize(listLayout, controller, adapterFactory, positionProvider,
                syncListener);
        // Starts in the progress state until the controller reports its first state.
        showProgress();
    }

    @Override
    protected int getScrollMode() {
        // Normal transcript mode scrolls to new rows only when the list is already at the bottom.
        return ListView.TRANSCRIPT_MODE_NORMAL;
    }

    public void resetSelection() {
        // Clears the current line selection.
        setCurrentLineByPosition(-1, false, false);
    }

    @Override
    protected void onLyricStateChanged() {
        super.onLyricStateChanged();
        // Runs after the base class has handled the change, then redraws from the controller's
        // current state.
        updateView();
    }

    protected void updateView() {
        final AbsLyricViewController.State state = getController().getState();
        // Lyric states show the lyric, the fetching state shows progress, others a message.
        switch (state.getState()) {
            case AbsLyricViewController.State.STATE_LYRIC_AVAILABLE:
            case AbsLyricViewController.State.STATE_LYRIC_NO_TIMING:
                // Both timed and untimed lyrics go to showLyric; every other non-searching state,
                // including the error states, ends in showMessage.
                showLyric(state.getState(), state.getLyric());
                break;
            case AbsLyricViewController.State.STATE_SEARCHING:
                showProgress();
                break;
            default:
                showMessage(state.getState());
                break;
        }
    }

    @Override
    protected void onLyricExtraInfoUpdated() {
        super.onLyricExtraInfoUpdated();
        // Only BaseAdapter exposes notifyDataSetChanged, so other adapter types are left to
        // refresh on their own.
        if (getListView().getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
        }
    }

    protected void showLyric(int state, AbsLyricViewController.SongLyric songLyric) {
        ListView listView = getListView();
        View progressView = getProgressView();
        View emptyView = getListEmptyView();

        listView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        // The list is made visible before this check, so on a missing lyric, factory or extra info
        // it stays visible with whatever adapter it had.
        if (songLyric == null || getAdapterFactory() == null
                || getLyricExtraInfo() == null) {
            Assert.ASSERT();
            return;
        }
        ListAdapter adapter = getAdapterFactory().createListAdapter(songLyric, getLyricExtraInfo());
        // A non-empty adapter means a lyric is already shown; its scroll state is saved and
        // restored around setAdapter so the new adapter keeps the position.
        if (listView.getAdapter() != null && !listView.getAdapter().isEmpty()) {
            // Swap in the new adapter while keeping the current list position.
            if (listView.getChildCount() == 0) {
                // With no child rows the list is given a 1x1 layout and a new layout is requested
                // before its state is saved.
                listView.layout(0, 0, 1, 1);
                requestLayout();
            }
            Parcelable oldState = listView.onSaveInstanceState();
            listView.setAdapter(adapter);
            listView.onRestoreInstanceState(oldState);
        } else {
            listView.setAdapter(adapter);
        }
    }

    protected void showProgress() {
        ListView listView = getListView();
        View progressView = getProgressView();
        View emptyView = getListEmptyView();

        // Clearing the adapter removes any earlier lyric rows behind the progress indicator.
        listView.setAdapter(null);
        listView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    protected void showMessage(int state) {
        ListView listView = getListView();
        View progressView = getProgressView();
        View emptyView = getListEmptyView();
        TextView messageView = getMessageTextView();

        listView.setAdapter(null);
        listView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        // Default message for states not listed below, such as the searching state if it ever
        // reaches here.
        int msg = R.string.no_lyrics_found;
        switch (state) {
            case AbsLyricViewController.State.STATE_ERROR_NO_CONNECTION:
                msg = R.string.user_communications_error2;
                break;
            case AbsLyricViewController.State.STATE_ERROR_INVALID_FORMAT:
            case AbsLyricViewController.State.STATE_ERROR_UNKNOWN:
            case AbsLyricViewController.State.STATE_LYRIC_UNAVAILABLE:
                msg = R.string.no_lyrics_found;
                break;
            case AbsLyricViewController.State.STATE_LYRIC_BLOCKED_BY_PUBLISHER:
                msg = R.string.blocked_lyrics;
                break;
        }
        messageView.setText(msg);
    }

    @Override
    protected int getSyncSelectorAnimation() {
        // -1 is the value returned for the sync selector animation.
        return -1;
    }
}
