/*
 * Shows a three-entry menu for one song, whose artist, title and album come from the parent tab
 * host: first from its extras under "com_songinfo", otherwise from the most recent saved state
 * under that tag. A click starts the main activity on the video results tab with artist and title,
 * or asks the parent main activity to switch to song search results or to the "pls_top50" screen.
 * onTabSaveInstanceState writes the same three keys that onCreate reads back, so the song comes
 * back when the tab is shown again.
 */
package com.pelvazo.lyricplayer.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.MenuActivity;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;

import java.util.ArrayList;
import java.util.List;

/** Displays options on a specific song, such as getting the lyrics, or seeing music videos. */
public class SongInfoActivity extends MenuActivity implements TabChildActivity {
    
    /**
     * These stay null when neither bundle exists, and the menu actions then pass null values on.
     */
    private String mArtist;
    private String mTitle;
    private String mAlbum;

    /**
     * Order matters: the index of each entry is the position handled in onListItemClick (0 videos,
     * 1 lyrics, 2 top songs by artist).
     */
    private int[] mMenuResources = new int[]{R.string.find_music_videos,
                                             R.string.find_lyrics,
                                             R.string.top_songs_by_artist};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts require the activity to be hosted by a TabHostActivity; any other parent
        // makes them throw ClassCastException.
        Bundle extras = ((TabHostActivity)getParent()).getExtras("com_songinfo");
        if (extras == null) {
            // Fallback to the bundle written by onTabSaveInstanceState below.
            extras = ((TabHostActivity)getParent()).getMostRecentState("com_songinfo");
        }
        if (extras != null) {
            mArtist = extras.getString("artist");
            mTitle = extras.getString("title");
            mAlbum = extras.getString("album");
        }
    }
    
    @Override
    protected String[] getMenuItems() {
        List<String> items = new ArrayList<String>(mMenuResources.length);
        for (int resource : mMenuResources) {
            items.add(getString(resource));
        }
        // Labels keep the order of mMenuResources, which ties each label to its click position.
        return items.toArray(new String[mMenuResources.length]);
    }

    @Override
    protected String getTopBarTitle() {
        // Example: title "Yesterday" and artist "Beatles" give "Yesterday <by> Beatles"; with only
        // one present just that one is shown, and with neither the title is empty.
        StringBuilder sb = new StringBuilder();
        if (StringUtils.hasChars(mTitle)) {
            sb.append(mTitle);
        }
        // The separator is added only when both parts have text, so no dangling "by" appears.
        if (StringUtils.hasChars(mTitle) && StringUtils.hasChars(mArtist)) {
            sb.append(" ").append(getString(R.string.by)).append(" ");
        }
        if (StringUtils.hasChars(mArtist)) {
            sb.append(mArtist);
        }
        return sb.toString();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
      // Positions other than 0, 1 and 2 fall through and do nothing.
      switch (position) {
          case 0: {
              // get music videos
              Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());
              i.putExtra("set_tab", "video_results");
              i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, mArtist);
              i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, mTitle);
              startActivity(i);
              break;
          }
          case 1: {
              // find lyrics
              String tabTopLevel = "com_search_song_results";
              Bundle b = new Bundle();
              // A null phrase makes this a song search, not a phrase search, starting at page 0
              // with 50 items.
              b.putParcelable(SongSearchFormActivity.SearchRequest.KEY_SEARCH_REQUEST, new SongSearchFormActivity.SearchRequest(mArtist, mTitle, null));
              ((AbsMainActivity)getParent()).setCurActivity(tabTopLevel, b, false);
              break;
          }
          case 2: {
              String tabTopLevel = "pls_top50";
              Bundle b = new Bundle();
              // Only the artist is passed to the top songs screen; title and album are not.
              b.putString("artist", mArtist);
              ((AbsMainActivity)getParent()).setCurActivity(tabTopLevel, b, false);
              break;
          }
      }
    }

    @Override
    public Object onTabSaveObject() {
        return null;
    }
    
    @Override
    public void onTabSaveInstanceState(Bundle b) {
        // Keys must match those read in onCreate.
        b.putString("artist", mArtist);
        b.putString("title", mTitle);
        b.putString("album", mAlbum);
    }
}
