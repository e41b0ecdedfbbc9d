/*
 * Shows a list of ShoutCast genre names, either all genres or only top ones as chosen by a
 * fragment argument, and opens a station list for the genre tapped. On first creation the names
 * are fetched from the network in a background task and kept in mItems. They are also saved to the
 * instance state, so a recreated fragment reuses them instead of fetching again. A failed or empty
 * fetch shows a dialog whose result, routed back through onFragmentResult, closes this screen.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.adapters.ScrollableArrayAdapter;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.request.GenreRequest;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class ShoutCastGenresActivity extends AbsListFragment implements FragmentResultHandler {

    private static final String STATE_ITEMS = "items";
    private static final String STATE_TOP_GENRES = "topGenres";

    private static final int REQUEST_GO_BACK = 1;

    private ArrayList<String> mItems;
    private AbsAsyncTask<Void, Void, TaskResult<ArrayList<String>>> mLoader;
    private boolean mTopGenres;

    /**
     * Must be called before the fragment reaches onActivityCreated, which reads this argument from
     * getArguments().
     */
    public void setArguments(boolean topGenres) {
        Bundle b = new Bundle();
        b.putBoolean(STATE_TOP_GENRES, topGenres);
        setArguments(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_shoutcast, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Whether only the top genres are shown
        mTopGenres = getArguments().getBoolean(STATE_TOP_GENRES);

        // mItems is null both on first creation and when state was saved before loading finished,
        // and either case triggers a new fetch.
        if (savedInstanceState != null) {
            mItems = savedInstanceState.getStringArrayList(STATE_ITEMS);
        }
        if (mItems == null) {
            startLoading();
        } else {
            setItems(mItems);
            // Restores the list's scroll position only on the path where saved items were reused.
            restoreListViewState(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        // Asks any fetch still running to cancel and drops the reference when the view goes away.
        if (mLoader != null) {
            mLoader.cancel();
            mLoader = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_ITEMS, mItems);
    }

    private void setItems(ArrayList<String> items) {
        mItems = items;
        ScrollableArrayAdapter<String> adapter = new ScrollableArrayAdapter<String>(getContext(), R.layout.list_item,
                R.id.text1, mItems) {

            @Override
            protected String getFastScrollPrefixes() {
                return getContext().getString(R.string.fastscroll_stop_prefixes);
            }

        };
        setListAdapter(adapter);
        // Text filtering lets typed characters narrow the genre list.
        getListView().setTextFilterEnabled(true);

        getListView().requestFocus();
        getListView().setLayoutAnimation(null);
    }

    private void startLoading() {
        // Copied into a final local so the background work reads a fixed value rather than the
        // field.
        final boolean topGenres = mTopGenres;
        mLoader = new AbsAsyncTask<Void, Void, TaskResult<ArrayList<String>>>() {
            private PelvaZoProtocol mProtocol;

            @Override
            protected void onPreExecute() {
                // The protocol is taken from the hosting activity here, before doInBackground
                // runs.
                mProtocol = getFragmentActivity().getPelvaZoProtocol();
            }

            @Override
            protected TaskResult<ArrayList<String>> doInBackground(Void... params) {
                TaskResult<ArrayList<String>> result;
                try {
                    GenreRequest genreRequest = new GenreRequest(mProtocol);
                    result = new TaskResult<ArrayList<String>>(genreRequest.getGenres(getApplicationContext(),
                            topGenres));
                } catch (Exception exception) {
                    Log.e("ShoutcastGenresActivity", "ShoutcastGenresActivity::startLoading::doInBackground: failed",
                            exception);
                    result = new TaskResult<ArrayList<String>>(exception);
                }
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<ArrayList<String>> result) {
                getListView().setLayoutAnimation(null);
                // Three outcomes: an exception shows the network error dialog, a null or empty
                // list shows a no-results dialog, and otherwise the list is filled; dialogs appear
                // only while the fragment is visible.
                if (result.mException != null) {
                    if (isVisible()) {
                        NetworkErrorDialog dialog = new NetworkErrorDialog();
                        dialog.setArgumentsForOk();
                        getScreenNavigator().showForResult(dialog, ShoutCastGenresActivity.this, REQUEST_GO_BACK);
                    }
                } else if (result.mData == null || result.mData.size() <= 0) {
                    if (isVisible()) {
                        DialogConfirmation dialog = new DialogConfirmation();
                        dialog.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, R.string.no_results, true);
                        getScreenNavigator().showForResult(dialog, ShoutCastGenresActivity.this, REQUEST_GO_BACK);
                    }
                } else {
                    setItems(result.mData);
                }
                // Cleared in every branch so onDestroyView does not cancel a finished task.
                mLoader = null;
            }
        };
        mLoader.execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String g = (String) getListAdapter().getItem(position);
        ShoutCastStationsActivity activity = new ShoutCastStationsActivity();
        // Passes 100 when showing top genres and 0 otherwise, along with the genre name and a null
        // third argument.
        activity.setArguments(g, mTopGenres ? 100 : 0, null);
        getScreenNavigator().show(activity);
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(mTopGenres ? R.string.sc_menu_top_genres : R.string.sc_menu_genres);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
        Log.d("ShoutCastGenresActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);

        // Both error dialogs use REQUEST_GO_BACK, so any result from either, whatever its code,
        // leaves this screen.
        if (requestCode == REQUEST_GO_BACK) {
            Log.d("ShoutCastGenresActivity::onFragmentResult: back - will do");
            goBack();
        }
    }

}
