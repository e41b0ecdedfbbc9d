/*
 * Lists up to 25 recently listened ShoutCast stations from the local database, newest first.
 * Tapping a row plays the station and stamps a new listen time. Each row's menu button can remove
 * the station from this list or mark it as a favorite. mPosition, set when a menu button is
 * pressed, tells the menu action which entry of mStations to act on.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.lyricplayer.android.adapters.ShoutCastStationsAdapter;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class RecentlyListenedListActivity extends AbsListFragment {

    private static final int MENU_REMOVE = 1;
    private static final int MENU_ADD_FAV = 2;

    private ArrayList<ShoutCastStation> mStations;
    /**
     * Row index of the last pressed menu button; must be set before onContextItemSelected reads
     * mStations at it.
     */
    private int mPosition;
    private ShoutCastStationsAdapter.ContextMenuButtonCilckListener mContextButtonClickListener = new ShoutCastStationsAdapter.ContextMenuButtonCilckListener() {

        @Override
        public void onClick(View view, int position) {
            mPosition = position;
            showContextMenuForView(new TwMenuHandler() {

                @Override
                public void onTwMenuItemClicked(int id) {
                    RecentlyListenedListActivity.this.onContextItemSelected(id);
                }

                @Override
                public ArrayList<PopupMenuItem> getTwMenuItems() {
                    ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
                    items.add(new PopupMenuItem(MENU_REMOVE, R.string.remove));
                    items.add(new PopupMenuItem(MENU_ADD_FAV, R.string.add_favorites));
                    return items;
                }
            }, view);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_shoutcast, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    private void initList() {
        // A null result means no row has a last_listen_date, which switches to the empty branch.
        mStations = ShoutCastData.getRecent(getActivity().getApplicationContext());
        if (mStations != null) {
            ShoutCastStationsAdapter adapter = new ShoutCastStationsAdapter(getActivity().getApplicationContext(),
                    getLayoutInflater(null), mStations, mContextButtonClickListener);
            setListAdapter(adapter);
        } else {
            setListAdapter(null);
            getView().findViewById(R.id.text_no_results).setVisibility(View.VISIBLE);
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        }
        TextView emptyText = (TextView) getView().findViewById(R.id.text_no_results);
        // The empty text is set after the visibility branch on every call, including reloads after
        // a removal.
        emptyText.setText(R.string.recently_shoutcast_list_empty);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ShoutCastStation station = mStations.get(position);
        getFragmentActivity().getMediaPlayerHelper().startPlayingShoutCast(station);
        // Records the listen by updating last_listen_date (favorite false, listened_to true); the
        // visible list is not refreshed until the next load.
        ShoutCastData.addStation(getApplicationContext(), station, false, true);
    }

    private void onContextItemSelected(int item) {
        if (item == MENU_REMOVE) {
            // Clearing last_listen_date keeps the row and its favorite flag but drops it from
            // getRecent, whose query requires a non-null date; the list is then rebuilt.
            ShoutCastData.removeFromRecent(getActivity().getApplicationContext(), mStations.get(mPosition));
            initList();
        } else if (item == MENU_ADD_FAV) {
            // The station already has a row, so addStation takes its update path and sets only
            // favorite=1; membership in this list is unchanged, so no reload is needed.
            ShoutCastData.addStation(getActivity().getApplicationContext(), mStations.get(mPosition), true, false);
        }
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getApplicationContext().getString(R.string.recent_stations);
    }
}
