/*
 * Provides an abstract list fragment that shows a fallback panel on screens whose followers list
 * is empty. The panel is a three-row list: the first row is a description supplied by the subclass
 * through getDescriptionText, and the other two rows open an invite screen or a popular feed. The
 * mMode field records whether the panel is showing, so onConfigurationChanged can clear the
 * placeholder and then rebuild or hide it. The fragment's own list clicks are handled separately
 * in onListItemClick, where positions 1 and 2 open the radio screen or an external app.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Assert;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.home.DashboardPopularFeedFragment;
import com.pelvazo.lyricplayer.android.listeners.InviteActivity;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastMainActivity;
import com.pelvazo.lyricplayer.library.R;

/**
 * Common logic to handle empty followers lists for the screens that list followers.
 */
public abstract class NoFollowersFragment extends AbsListFragment {


    public static final String FLAG = "no_music_flag";
    
    protected static final int MODE_NORMAL = 0;
    protected static final int MODE_FRIEND_FINDER = 2;
    /**
     * Only MODE_NORMAL and MODE_FRIEND_FINDER are expected here; onConfigurationChanged hits
     * Assert on any other value.
     */
    private int mMode = MODE_NORMAL;
    
    public abstract String getDescriptionText();
    
    
    @Override 
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen(){
		return null;
    }
    /**
     * Sets the mode before the null check, so the panel is remembered as wanted even if the
     * placeholder is missing from this layout.
     */
    protected void showFriendFinderUi() {
        mMode = MODE_FRIEND_FINDER;
        ViewGroup friendFinderPlaceholder = (ViewGroup) findViewById(R.id.friend_finder_placeholder);
        
        if (friendFinderPlaceholder != null) {
            friendFinderPlaceholder.setVisibility(View.VISIBLE);
            View group = findViewById(R.id.friend_finder_group);
            
            // Inflates only when friend_finder_group is absent, so repeated calls do not add a
            // second copy; after onConfigurationChanged empties the placeholder, the group is gone
            // and is inflated again.
            if (group == null) {
                LayoutInflater inflater = getLayoutInflater(null);
                // Inflating with a root attaches the layout and returns that root, so the list
                // lookup below searches inside the placeholder.
                group = inflater.inflate(R.layout.empty_followers, friendFinderPlaceholder);
                
                ListView list = (ListView) group.findViewById(R.id.empty_followers_list);
                list.setAdapter(new Adapter());
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the description row, which Adapter.isEnabled disables, so
                        // only rows 1 and 2 react.
                        if (position == 1) {
                            getScreenNavigator().show(new InviteActivity());
                        } else if (position == 2) {
                            getScreenNavigator().show(new DashboardPopularFeedFragment());
                        }
                    }
                });
            }
        }
    }

    public void hideFriendFinderUi() {
    	
    }

    /**
     * Hides the placeholder but keeps its children, so a later showFriendFinderUi finds the
     * existing group and reuses it.
     */
    protected void hideFriendFinderAndLoginUi() {
        mMode = MODE_NORMAL;
        View placeHolder = findViewById(R.id.friend_finder_placeholder);
        
        if (placeHolder != null) {
            placeHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        ViewGroup placeHolder = (ViewGroup) findViewById(R.id.friend_finder_placeholder);
        
        if (placeHolder != null) {
            // Emptying the placeholder forces showFriendFinderUi to inflate the layout again for
            // the new configuration.
            placeHolder.removeAllViews();
        }
        
        switch (mMode) {
        case MODE_NORMAL:
            hideFriendFinderAndLoginUi();
            break;
        case MODE_FRIEND_FINDER:
            showFriendFinderUi();
            break;
        default:
            Assert.ASSERT();
            break;
        }
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
        
        // Acts on the fragment's own list, not the friend-finder list; positions other than 1 and
        // 2 do nothing.
        switch(position) {
        
        case 1:
            // Go to the radio screen
            getScreenNavigator().show(new ShoutCastMainActivity());
            break;
        case 2:
            // Go to 7digital app (or store if app is not present)
            TwUtils.launchActivityOrGoToMarket(getApplicationContext(), getFragmentActivity().getAppConfig(), "uk.co.sevendigital.android");
            break;

        }
        
    }
    
    
    /**
     * Serves a fixed set of three rows, and each row's item and id are its position.
     */
    private class Adapter extends BaseAdapter{

        @Override
        public boolean isEnabled(int position) {
            // Disabling row 0 keeps the description from being clicked.
            return position!=0;
        }
        
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Ignores convertView and inflates a new view on every call; for row 0 the inflated
            // root is cast directly to a TextView.
            if (position == 0) {
                v = getLayoutInflater(null).inflate(R.layout.empty_player_list_item_description, null);
                ((TextView) v).setText(getDescriptionText());
            } else { 
                v = getLayoutInflater(null).inflate(R.layout.empty_followers_list_item, null);
                if (1 == position) {
                    ((TextView) v.findViewById(R.id.text)).setText(getString(R.string.no_followers_text1));
                } else {
                    ((TextView) v.findViewById(R.id.text)).setText(getString(R.string.no_followers_text2));
               }
            } 
            return v;
        }
    }
    
}
