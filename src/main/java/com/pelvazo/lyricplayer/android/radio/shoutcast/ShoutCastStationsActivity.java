/*
 * Loads and lists radio stations for one genre, a search query or a size limit, all passed in
 * through setArguments. The station list is fetched on a background task that returns either the
 * stations or the exception it caught. On success the list is handed to a
 * ShoutCastStationsAdapter; on an error or an empty result a dialog is shown whose result sends
 * the user back. A tapped station starts playing and is stored through ShoutCastData, and each
 * row's context button offers add or remove as a favorite. The loaded list is saved with the
 * instance state so recreation does not load it again.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.radio.shoutcast.StationParser;
import com.pelvazo.lyricplayer.android.adapters.ShoutCastStationsAdapter;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ShoutCastStationsActivity extends AbsListFragment implements FragmentResultHandler
{
    private static final String STATE_ITEMS = "items";
    private static final String STATE_GENRE = "genre";
    private static final String STATE_SEARCH = "search";
    private static final String STATE_LIMIT = "limit";

    private static final int REQUEST_GO_BACK = 1;
    
    private String mGenre;
    private String mSearch;
    private int mLimit;

    private ArrayList<ShoutCastStation> mItems;
    
    private AbsAsyncTask<Void, Void, TaskResult<ArrayList<ShoutCastStation>>> mLoader;
    
    /**
     * Must be called before the fragment is shown; onActivityCreated reads these three values
     * back, and genre or query may be null.
     */
    public void setArguments(String genre, int limit, String query)
    {
        Bundle b = new Bundle();
        b.putString(STATE_GENRE, genre);
        b.putInt(STATE_LIMIT, limit);
        b.putString(STATE_SEARCH, query);
        
        setArguments(b);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.list_shoutcast, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        Bundle args = getArguments();
        mGenre = args.getString(STATE_GENRE);
        mSearch = args.getString(STATE_SEARCH);
        mLimit = args.getInt(STATE_LIMIT);
        
        // Items come from saved state after recreation, or from the field when the same fragment
        // object gets a new view; only when both are null is a new load started.
        if( savedInstanceState != null ) {
            mItems = savedInstanceState.getParcelableArrayList(STATE_ITEMS);
        }

        if( mItems == null ) {
            startLoading();
        } else {
            setItems(mItems);
            restoreListViewState(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Cancelling the task here makes onPostExecute skip its body, so a late result does not
        // touch the list view after it is gone.
        if( mLoader != null ) {
            mLoader.cancel();
            mLoader = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_ITEMS, mItems); // mItems can be null
    }

    /**
     * Stores the list and builds a new adapter over it; the context-button listener indexes the
     * same mItems list by position.
     */
    private void setItems(ArrayList<ShoutCastStation> items)
    {
        mItems = items;

        ShoutCastStationsAdapter adapter = new ShoutCastStationsAdapter(getContext(), getLayoutInflater(null), mItems, 
                mContextButtonClickListener);
        setListAdapter(adapter);
        getListView().setTextFilterEnabled(true);
        getListView().requestFocus();
        getListView().setLayoutAnimation(null);
    }

    private void startLoading() {
        // Field values are copied into finals for the background task, which reads only these
        // copies.
        final String genre = mGenre;
        final String query = mSearch;
        final int limit = mLimit;
        
        mLoader = new AbsAsyncTask<Void, Void, TaskResult<ArrayList<ShoutCastStation>>>()
        {
            @Override
            protected TaskResult<ArrayList<ShoutCastStation>> doInBackground(Void... params)
            {
                TaskResult<ArrayList<ShoutCastStation>> result;
                try {
                    StationParser p = new StationParser();
                    // The array from the parser is copied into an ArrayList so it can be saved as
                    // a parcelable list; any exception becomes an error result instead of reaching
                    // the UI thread.
                    result = new TaskResult<ArrayList<ShoutCastStation>>(new ArrayList<ShoutCastStation>(Arrays.asList(p.getStations(genre, query, limit))));
                } catch( Exception e) {
                    Log.e("ShoutcastStationsActivity", "ShoutcastStationsActivity::startLoading::doInBackground: failed", e);
                    result = new TaskResult<ArrayList<ShoutCastStation>>(e);
                }
                return result;
            }
            
            @Override
            protected void onPostExecute(TaskResult<ArrayList<ShoutCastStation>> result)
            {
                // Runs on the UI thread only for a task not cancelled by onDestroyView.
                if( !isCancelled() ) 
                {
                    mLoader = null;
                    getListView().setLayoutAnimation(null);
                    
                    // An error and an empty list each show a dialog only while the fragment is
                    // visible, and both use REQUEST_GO_BACK so that closing the dialog leaves this
                    // screen; in both cases mItems stays null, so a recreation loads again.
                    if( result.mException != null ) {
                        // network error
                        if( isVisible() ) {
                            NetworkErrorDialog dialog = new NetworkErrorDialog();
                            dialog.setArgumentsForOk();
                            getScreenNavigator().showForResult(dialog, ShoutCastStationsActivity.this, REQUEST_GO_BACK);
                        }
                    } else if( result.mData == null || result.mData.size() <= 0 ) {
                        // no results
                        if( isVisible() ) {
                            DialogConfirmation dialog = new DialogConfirmation();
                            dialog.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, R.string.no_results, true);
                            getScreenNavigator().showForResult(dialog, ShoutCastStationsActivity.this, REQUEST_GO_BACK);
                        }
                    } else {
                        setItems(result.mData);
                    }
                }
            }
        };
        mLoader.execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // Plays the station and then records it through ShoutCastData with a flag pair different
        // from the one the add-favorite menu item passes.
        ShoutCastStation station = (ShoutCastStation)getListAdapter().getItem(position);
        getFragmentActivity().getMediaPlayerHelper().startPlayingShoutCast(station);

        ShoutCastData.addStation(getActivity().getApplicationContext(), station, false, true);
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() { return null; }

    private ShoutCastStationsAdapter.ContextMenuButtonCilckListener mContextButtonClickListener = new ShoutCastStationsAdapter.ContextMenuButtonCilckListener()
    {
        @Override
        public void onClick(final View view, int position)
        {
            final ShoutCastStation station = mItems.get(position);
            
            showContextMenuForView(new TwMenuHandler()
            {
                @Override
                public void onTwMenuItemClicked(int item)
                {
                    // Menu ids 0 and 1 match the items built in getTwMenuItems, where only one of
                    // the two is offered, based on whether the station name is already a favorite.
                    if( item == 0 ) {
                        ShoutCastData.removeFromFavorites(getApplicationContext(), station );
                    }
                    else if( item == 1 ) {
                        ShoutCastData.addStation(getContext(), station, true, false);
                    }
                }
                
                @Override
                public ArrayList<PopupMenuItem> getTwMenuItems()
                {
                    ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
                    final boolean favorite = ShoutCastData.isFavorite(getApplicationContext(), station.name);
                    if( favorite ) {
                        items.add(new PopupMenuItem(0, R.string.remove_favorites));
                    } else {
                        items.add(new PopupMenuItem(1, R.string.add_favorites));
                    }
                    return items;
                }
            }, view);
        }
    };
    
    private static final String TOP_500 = "Top500";
    @Override
    public String getFragmentTitle(boolean isSingleFragment)
    {
        // A genre of "Top500" gets the popular title, any other non-empty genre is shown as is,
        // and a null or empty genre (the search case) gets the search-results title.
        return TOP_500.equals(mGenre) ? getApplicationContext().getString(R.string.sc_menu_popular) : 
            !TextUtils.isEmpty(mGenre) ? mGenre : getApplicationContext().getString(R.string.search_results);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle resultData)
    {
        Log.d("ShoutCastStationsActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);
        // Leaves the screen whatever the dialog's result code, since both error dialogs only offer
        // to go back.
        if( requestCode == REQUEST_GO_BACK ) {
            Log.d("ShoutCastStationsActivity::onFragmentResult: back - will do");
            goBack();
        }
    }
}
