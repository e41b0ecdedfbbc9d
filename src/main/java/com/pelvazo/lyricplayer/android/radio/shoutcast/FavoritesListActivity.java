/*
 * Shows the stations marked as favorite in the local ShoutCast database as a list; tapping a row
 * plays the station and records the listen, and each row's menu button offers removal. Stations
 * are read through ShoutCastData into mStations, which backs the adapter. mPosition carries the
 * row index from the menu button to the chosen menu action, so a row's button must be pressed
 * before its action runs. After a removal the whole list is reloaded from the database.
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

public class FavoritesListActivity extends AbsListFragment {

    private static final int MENU_REMOVE = 1;

    private ArrayList<ShoutCastStation> mStations;
    /**
     * Index into mStations of the row whose menu button was last pressed; set before the popup
     * opens and read when an item is chosen.
     */
    private int mPosition;
    private ShoutCastStationsAdapter.ContextMenuButtonCilckListener mContextButtonClickListener = new ShoutCastStationsAdapter.ContextMenuButtonCilckListener() {

        @Override
        public void onClick(View view, int position) {
            mPosition = position;
            showContextMenuForView(new TwMenuHandler() {

                @Override
                public void onTwMenuItemClicked(int id) {
                    FavoritesListActivity.this.onContextItemSelected(id);
                }

                @Override
                public ArrayList<PopupMenuItem> getTwMenuItems() {
                    ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
                    items.add(new PopupMenuItem(MENU_REMOVE, R.string.remove));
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
        // Both empty-state texts are filled in here, before initList, because initList only
        // toggles their visibility.
        TextView emptyMessage = (TextView) getView().findViewById(R.id.text_no_results);
        emptyMessage.setText(getString(R.string.sc_favorites_empty));
        emptyMessage = (TextView) getView().findViewById(R.id.text_no_results_2);
        emptyMessage.setText(getString(R.string.sc_favorites_empty_2));
        initList(savedInstanceState);
    }

    private void initList(Bundle savedInstanceState) {
        // getFavorites returns null rather than an empty list when no station is marked, and that
        // null selects the empty branch below.
        mStations = ShoutCastData.getFavorites(getActivity().getApplicationContext());
        if (mStations != null) {
            ShoutCastStationsAdapter adapter = new ShoutCastStationsAdapter(getActivity().getApplicationContext(),
                    getLayoutInflater(savedInstanceState), mStations, mContextButtonClickListener);
            setListAdapter(adapter);
        } else {
            setListAdapter(null);
            getView().findViewById(R.id.text_no_results).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.text_no_results_2).setVisibility(View.VISIBLE);
            // Hides the default empty view so only the two custom messages show.
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ShoutCastStation station = mStations.get(position);
        getFragmentActivity().getMediaPlayerHelper().startPlayingShoutCast(station);
        // Passing favorite false and listened_to true updates only last_listen_date on the stored
        // row; the shown list is not reloaded, so any new order by listen date appears on the next
        // load.
        ShoutCastData.addStation(getApplicationContext(), station, false, true);
    }

    private void onContextItemSelected(int item) {
        if (item == MENU_REMOVE) {
            ShoutCastData.removeFromFavorites(getActivity().getApplicationContext(), mStations.get(mPosition));
            // Reloads from the database so the removed station disappears; a null Bundle is passed
            // because there is no saved state here.
            initList(null);
        }
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getApplicationContext().getString(R.string.favorite_stations);
    }
}
