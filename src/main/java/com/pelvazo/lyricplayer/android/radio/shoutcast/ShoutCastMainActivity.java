/*
 * Shows the radio start screen as a list fragment with fixed header rows (search, last played,
 * favorites, popular), a body of genre names laid out two per row, and footer rows (all genres,
 * optional FM radio, about). Tapped rows are matched by view identity in onListItemClick and each
 * opens another screen, starts playback or launches an outside activity. A genre tap bypasses list
 * clicks and travels from the row's button tag through ShoutcastMainListAdapter to
 * mGenreClickListener. The search row opens a text dialog whose answer comes back through
 * onFragmentResult and opens a station search. Header and footer views are kept in fields so each
 * view rebuild can remove the previous ones first.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.DialogGetText;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShoutCastMainActivity extends AbsListFragment implements GoUpMarker, FragmentResultHandler
{
    /**
     * Argument key for a station to start playing as soon as the fragment's activity is created.
     */
    public static final String KEY_SHOUTCAST_STATION = "shoutcast_station";
    private static final int REQUEST_SEARCH_QUERY = 1;

    /**
     * First entry of the recent-stations list, captured when the last-played header is built and
     * replayed when that header is tapped.
     */
    private ShoutCastStation mStation;

    private View mFavoriteStationsHeaderView;
    private View mLastPlayedHeaderView;
    private View mSearchHeaderView;
    private View mTopStationsHeaderView;
    private View mAboutShoutcastFooterView;
    private View mAllGenresFooterView;
    private View mFMRadioFooterView;
    private View mMainHeaderView;

    /**
     * First visible row saved in onPause and restored in onResume, so the scroll position survives
     * leaving and returning.
     */
    private int mListPosition;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The arguments bundle outlives this call, so the key is removed after playback starts;
        // without that a later re-creation of the fragment would start the same station again.
        Bundle b = getArguments();
        if( b != null && b.containsKey(KEY_SHOUTCAST_STATION) ) 
        {
            ShoutCastStation station = (ShoutCastStation)b.getParcelable(KEY_SHOUTCAST_STATION);
            getFragmentActivity().getMediaPlayerHelper().startPlayingShoutCast(station);
            b.remove(KEY_SHOUTCAST_STATION);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.list_shoutcast, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // The fragment object can outlive its view, so these fields may still hold the views added
        // last time; removing them first keeps a rebuilt view from showing duplicated headers and
        // footers.
        if( mMainHeaderView != null ) getListView().removeHeaderView(mMainHeaderView);
        if( mSearchHeaderView != null ) getListView().removeHeaderView(mSearchHeaderView);
        if( mLastPlayedHeaderView != null ) getListView().removeHeaderView(mLastPlayedHeaderView);
        if( mFavoriteStationsHeaderView != null ) getListView().removeHeaderView(mFavoriteStationsHeaderView);
        if( mTopStationsHeaderView != null ) getListView().removeHeaderView(mTopStationsHeaderView);
        if( mAllGenresFooterView != null ) getListView().removeFooterView(mAllGenresFooterView);
        if( mAboutShoutcastFooterView != null ) getListView().removeFooterView(mAboutShoutcastFooterView);
        // mFMRadioFooterView is added with addFooterView, so it has to be removed as a footer.
        if( mFMRadioFooterView != null ) getListView().removeFooterView(mFMRadioFooterView);
        
        // The adapter is cleared here and set again only at the end, because older platform
        // versions reject header and footer views added to a ListView that already has an adapter.
        if( getListAdapter() != null ) setListAdapter(null);

        mMainHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shoutcast_header, null);
        getListView().addHeaderView(mMainHeaderView);
        // The listener lets the decorative header consume its own taps, so they never reach
        // onListItemClick as an item click.
        ViewUtil.setOnClickListener(mMainHeaderView, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // do nothing - just to eat up clicks
            }
        });

        mSearchHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shoutcast_header_item, null);
        ((ImageView)mSearchHeaderView.findViewById(R.id.image)).setImageResource(R.drawable.icon_search);
        ((TextView)mSearchHeaderView.findViewById(R.id.text)).setText(R.string.sc_menu_search);
        getListView().addHeaderView(mSearchHeaderView);

        // The last-played row exists only when there is at least one recent station; with an empty
        // or null list both the row and mStation are left as before.
        ArrayList<ShoutCastStation> stations = ShoutCastData.getRecent(getActivity().getApplicationContext());
        if( stations != null && stations.size() > 0 ) {
            mStation = stations.get(0);

            mLastPlayedHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shoutcast_header_item, null);
            ((ImageView)mLastPlayedHeaderView.findViewById(R.id.image)).setImageResource(R.drawable.icon_last_played);
            ((TextView)mLastPlayedHeaderView.findViewById(R.id.text)).setText(R.string.sc_menu_last_played);

            TextView stationName = ((TextView)mLastPlayedHeaderView.findViewById(R.id.subtext));
            stationName.setText(mStation.name);
            stationName.setVisibility(View.VISIBLE);

            getListView().addHeaderView(mLastPlayedHeaderView);
        }
        
        mFavoriteStationsHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shoutcast_header_item, null);
        ((ImageView)mFavoriteStationsHeaderView.findViewById(R.id.image)).setImageResource(R.drawable.icon_star);
        ((TextView)mFavoriteStationsHeaderView.findViewById(R.id.text)).setText(R.string.favorite_stations);
        getListView().addHeaderView(mFavoriteStationsHeaderView);

        mTopStationsHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shoutcast_header_item, null);
        ((ImageView)mTopStationsHeaderView.findViewById(R.id.image)).setImageResource(R.drawable.icon_top_stations);
        ((TextView)mTopStationsHeaderView.findViewById(R.id.text)).setText(R.string.sc_menu_popular);
        getListView().addHeaderView(mTopStationsHeaderView);
        // The popular row is the last header, so its divider is hidden to avoid a line directly
        // above the genre rows.
        mTopStationsHeaderView.findViewById(R.id.divider).setVisibility(View.GONE);

        mAllGenresFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shoutcast_header_item, null);
        ((TextView)mAllGenresFooterView.findViewById(R.id.text)).setText(R.string.sc_menu_genres);
        getListView().addFooterView(mAllGenresFooterView);
        
        final AbsAppConfigSettings config = getFragmentActivity().getAppConfig();
        // The FM footer is added when either external or internal FM is enabled; onListItemClick
        // then checks external first to decide which one to launch.
        if( config.isExternalFMEnabled() || config.isInternalFMEnabled() ) {
            mFMRadioFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shoutcast_header_item, null);
            ((TextView)mFMRadioFooterView.findViewById(R.id.text)).setText(R.string.fm_radio);
            getListView().addFooterView(mFMRadioFooterView);
        }

        mAboutShoutcastFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shoutcast_header_item, null);
        ((TextView)mAboutShoutcastFooterView.findViewById(R.id.text)).setText(R.string.about_sc);
        getListView().addFooterView(mAboutShoutcastFooterView);
        // The about row is the last footer, so its divider is hidden.
        mAboutShoutcastFooterView.findViewById(R.id.divider).setVisibility(View.GONE);

        List<String> items = Arrays.asList(getResources().getStringArray(R.array.shoutcast_genres));
        // Genre rows route their clicks through mGenreClickListener rather than onListItemClick,
        // since the adapter returns no item objects.
        setListAdapter(new ShoutcastMainListAdapter(getApplicationContext(), items, mGenreClickListener ));
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        mListPosition = getListView().getFirstVisiblePosition();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ListView list = getListView();
        if( list != null ) {
            list.setSelection(mListPosition);
        }
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        setListAdapter(null);
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id)
    {
        // Rows are identified by comparing the clicked view with the stored header and footer
        // views; genre rows match none of them and fall through without effect.
        if( view == mSearchHeaderView ) 
        {
            DialogGetText dialog = new DialogGetText();
            // Opens a text-entry dialog, 80 being passed as the third argument; its result is
            // delivered to onFragmentResult under REQUEST_SEARCH_QUERY.
            dialog.setArguments(R.string.sc_search, null, 80, R.string.search, null, false, 0);
            getScreenNavigator().showForResult(dialog, this, REQUEST_SEARCH_QUERY);
        } 
        else if( view == mLastPlayedHeaderView ) 
        {
            if( mStation != null ) getFragmentActivity().getMediaPlayerHelper().startPlayingShoutCast(mStation);
        } 
        else if( view == mFavoriteStationsHeaderView ) 
        {
            getScreenNavigator().show(new FavoritesListActivity());
        }
        else if( view == mTopStationsHeaderView ) 
        {
            ShoutCastStationsActivity activity = new ShoutCastStationsActivity();
            // The popular list is requested as genre "Top500" with a limit of 100;
            // ShoutCastStationsActivity recognises that genre name for its title.
            activity.setArguments("Top500", 100, null);
            getScreenNavigator().show(activity);
        }
        else if( view == mAllGenresFooterView )
        {
            ShoutCastGenresActivity activity = new ShoutCastGenresActivity();
            activity.setArguments(false);
            getScreenNavigator().show(activity);
        }
        else if( view == mAboutShoutcastFooterView ) 
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://www.shoutcast.com/"));
            startActivity(i);
        } 
        else if( view == mFMRadioFooterView )
        {
            final AbsAppConfigSettings config = getFragmentActivity().getAppConfig();
            // External FM launches a fixed activity by component name; otherwise the helper is
            // given a package name to launch or look up in the store.
            if( config.isExternalFMEnabled() ) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.motorola.fmradio", "com.motorola.fmradio.FMRadioMain"));
                startActivity(intent);            
            } else {
                TwUtils.launchActivityOrGoToMarket(getApplicationContext(), config, "com.pelvazo.fmplayer.android");
            }
        }
    }

    /**
     * Opens a station list for the tapped genre with a limit of 0 and no search text.
     */
    private ShoutcastGenreClickListener mGenreClickListener = new ShoutcastGenreClickListener()
    {
        @Override
        public void onGenreClicked(String genre)
        {
            ShoutCastStationsActivity activity = new ShoutCastStationsActivity();
            activity.setArguments(genre, 0, null);
            getScreenNavigator().show(activity);
        }
    };

    interface ShoutcastGenreClickListener {
        void onGenreClicked(String genre);
    }

    /**
     * Packs the genre names two to a row: row n shows genres 2n and 2n+1, and each half is a
     * separate button carrying its genre as a tag.
     */
    static class ShoutcastMainListAdapter extends BaseAdapter {
        private List<String> mGenres;
        private LayoutInflater mInflater;
        ShoutcastGenreClickListener mClickListener;

        public ShoutcastMainListAdapter(Context context, List<String> genres, ShoutcastGenreClickListener clickListener) {
            mGenres = genres;
            mInflater = LayoutInflater.from(context);
            mClickListener = clickListener;
        }

        @Override
        public int getCount()
        {
            // Rounds up so an odd count still gets a final row; for example 7 genres give (7+1)/2
            // = 4 rows, and an empty list gives 0.
            return ((mGenres.size() + 1) / 2);
        }

        @Override
        public Object getItem(int position)
        {
            // Returns no objects; clicks are resolved from the button tags instead.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled row views are reused as they are, so every field is reset below, including
            // the tag and listener of the second slot.
            if( convertView == null ) {
                convertView = mInflater.inflate(R.layout.shoutcast_genre_pair_item, null);
            }

            final int idx = position * 2;

            String s = mGenres.get(idx);
            View viewBtn = convertView.findViewById(R.id.first);
            viewBtn.setTag(s);
            ViewUtil.setOnClickListener(viewBtn, mOnGenreClicked);
            ((TextView)convertView.findViewById(R.id.firstText)).setText(s);

            // For the last row of an odd list there is no second genre; with 7 genres, row 3 has
            // idx 6 and idx + 1 = 7 is out of range, so the second slot gets a null tag and text
            // and no click listener.
            if( (idx + 1) < mGenres.size() ) {
                s = mGenres.get(idx + 1);
            }
            else {
                s = null;
            }

            viewBtn = convertView.findViewById(R.id.second);
            viewBtn.setTag(s);
            ViewUtil.setOnClickListener(viewBtn, (s != null) ? mOnGenreClicked : null);
            ((TextView)convertView.findViewById(R.id.secondText)).setText(s);

            return convertView;
        }

        private final View.OnClickListener mOnGenreClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag from an empty second slot fails the instanceof test, so nothing is
                // reported.
                final Object tag = v.getTag();
                if( tag instanceof String ) {
                    mClickListener.onGenreClicked((String)tag);
                }
            }
        };
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment)
    {
        return getString(R.string.radio);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle resultData)
    {
        Log.d("ShoutCastMainActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);
        if( requestCode == REQUEST_SEARCH_QUERY ) 
        {
            // A cancelled dialog or an empty entry is only logged; a non-empty query opens a
            // station list with no genre, a limit of 0 and the query text.
            if( resultCode != Activity.RESULT_OK ) {
                Log.d("ShoutCastMainActivity::onFragmentResult: sq - declined");
            } 
            else 
            {
                String q = DialogGetText.getResultText(resultData);
                if( TextUtils.isEmpty(q) ) {
                    Log.d("ShoutCastMainActivity::onFragmentResult: sq - no query");
                } else {
                    Log.d("ShoutCastMainActivity::onFragmentResult: sq - will search for[" + q + "]");
                    ShoutCastStationsActivity activity = new ShoutCastStationsActivity();
                    activity.setArguments(null, 0, q);
                    getScreenNavigator().show(activity);
                }
            }
        }
    }

    @Override
    public boolean goUpToMe()
    {
        // Marks this screen as a target for up-navigation.
        return true;
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
    {
        return PelvaZoAnalytics.TwAnalyticScreen.SHOUTCAST;
    }
}
