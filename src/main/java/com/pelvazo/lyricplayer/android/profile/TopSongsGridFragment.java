/*
 * Shows a user's top songs as a grid list with 2 columns on phones and 4 on tablets. The caller
 * passes the user uuid and the initial song list through setArguments. onActivityCreated sets the
 * empty-state text, reads those arguments and builds a UserProfileAdapter. A configuration change
 * rebuilds the adapter for the new column count and restores the scroll position, converting the
 * top row index by the ratio of old to new columns.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class TopSongsGridFragment extends AbsListFragment {
    /**
     * Each rebuilt adapter is handed this same list.
     */
    private ArrayList<ListenerSong> mData;
    private String mUserUuid;
    /**
     * Column count of the current adapter; it stays 0 until setAdapter first runs, which lets
     * onConfigurationChanged skip the row conversion.
     */
    private int mColCount;
    private static final String KEY_INITIAL_INFO = "initial info";
    private static final String KEY_USER_ID = "user uuid";

    public void setArguments(String userId, ArrayList<ListenerSong> info) {
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, userId);
        args.putParcelableArrayList(KEY_INITIAL_INFO, info);
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.listeners_list_scrollable, parent, false);
    }

    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(R.string.message_empty_top_songs);

        initFromArgs();

        setAdapter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ListScrolledState scrollState = getListScrolledState();
        if (scrollState != null) {
            int newColCount = getFragmentActivity().isTablet() ? 4 : 2;
            // Multiplying before dividing keeps precision, but integer division still truncates:
            // row 5 at 2 columns (songs 10 and 11) becomes 5*2/4 = 2, the 4-column row that holds
            // songs 8 to 11.
            if (mColCount > 0 && mColCount != newColCount) {
                // The top row index is scaled by the change in songs per row; e.g. row 6 at 2
                // columns becomes row 3 at 4 columns.
                scrollState.mTopItemPos = (scrollState.mTopItemPos * mColCount / newColCount);
            }
            // The column count is fixed when the adapter is constructed, so a new adapter is
            // needed before the saved scroll state is reapplied.
            setAdapter();
            setListScrolledState(scrollState);
        }
    }

    /**
     * Sets up the adapter for the number of columns based on whether or not the activity is being rendered by a tablet
     */
    private void setAdapter() {
        int colCount = 2;
        if (getFragmentActivity().isTablet()) {
            colCount = 4;
        }
        mColCount = colCount;
        // Passing a null click listener makes UserProfileAdapter clear each cell's click handler,
        // so the songs are not clickable here.
        UserProfileAdapter adapter = new UserProfileAdapter(mData, colCount, getLayoutInflater(null), null, getFragmentActivity()
                .getDataCache().getRemoteImageLoader());
        setListAdapter(adapter);
    }

    /**
     * Initializes internal member variables based on saved bundle arguments
     */
    private void initFromArgs() {
        Bundle args = getArguments();
        mUserUuid = args.getString(KEY_USER_ID);
        // A missing uuid fails at once with a NullPointerException, while a missing song list
        // falls back to an empty one.
        if (mUserUuid == null)
            throw new NullPointerException("Must have a user UUID");
        mData = args.getParcelableArrayList(KEY_INITIAL_INFO);
        if (mData == null)
            mData = new ArrayList<ListenerSong>();
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.TOP_SONGS;
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.top_songs);
    }
}
