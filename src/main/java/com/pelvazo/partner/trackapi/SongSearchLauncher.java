/*
 * Hands a song search to the 7digital Android app after checking that the activity and the song's
 * artist and title are present. It sends a search intent whose query is built from title and
 * artist, along with a partner code extra. When no activity can take the intent, a titled dialog
 * offers the store page instead, using a MarketLauncher built from the same activity and AppInfo.
 */
package com.pelvazo.partner.trackapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvazo.common.model.SongInfo;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.AppInfo;
import com.pelvazo.lyricplayer.android.common.dialog.ButtonLabelDialog;
import com.pelvazo.lyricplayer.android.common.dialog.TitledDialog;

public final class SongSearchLauncher 
{	
	/**
	 * An empty artist or title counts as missing, so the call throws IllegalArgumentException
	 * before any intent is built; appInfo is only handed on to MarketLauncher.
	 */
	public static void launchSongSearch(Activity ancestor, AppInfo appInfo, SongInfo songInfo) throws Exception 
	{
        if (ancestor == null) 
        {
            throw new IllegalArgumentException("Context is null");
        }

        if (songInfo == null) 
        {
            throw new IllegalArgumentException("songInfo is null");
        }

        if (TextUtils.isEmpty(songInfo.artist)) 
        {
            throw new IllegalArgumentException("songInfo:artist is null");
        }
        if (TextUtils.isEmpty(songInfo.title)) 
        {
            throw new IllegalArgumentException("songInfo:title is null");
        }

        boolean showDialog = false;

        if (songInfo == null || TextUtils.isEmpty(songInfo.title) || TextUtils.isEmpty(songInfo.artist)) 
        {
            showDialog = true;
        }

        if (showDialog) {
            throw new Exception("More song details needed.");
        }

        Intent i;

        // Intent to search for a track using the 7digital app.
        String SEVENDIGITAL_INTENT_SEARCH = "uk.co.sevendigital.android.intent.action.SEARCH";

        // Key of the extra the holds the actual search query parameter.
        String SEVENDIGITAL_KEY_SEARCH_QUERY = "query";

        // Key of the extra that contains the partner code.
        String SEVENDIGITAL_KEY_PARTNER_CODE = "uk.co.sevendigital.android.intent.extra.PARTNER_CODE";

        String SEVENDIGITAL_PARTNER_CODE = "YOUR_PARTNER_CODE";

        i = new Intent(SEVENDIGITAL_INTENT_SEARCH);
        // Title comes first, then artist, with the ends trimmed: title "Hello" and artist "Adele"
        // give the query "Hello Adele".
        String query = new StringBuilder(songInfo.title).append(" ").append(songInfo.artist).toString().trim();
        // search for artist and title
        i.putExtra(SEVENDIGITAL_KEY_SEARCH_QUERY, query);
        i.putExtra(SEVENDIGITAL_KEY_PARTNER_CODE, SEVENDIGITAL_PARTNER_CODE);

        if (!(ancestor instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // startActivity throws when no installed app handles the search action; the exception is
        // caught here rather than passed on to the caller.
        try {
            ancestor.startActivity(i);
        } catch (Exception e) {
            // Could not start the intent. Prompt the user to download the 7digital app.
            if (ancestor instanceof Activity) {
                String name = ancestor.getString(R.string.android);

                // The string from R.string.android is formatted into the sevendigital_on_market
                // message, and the MarketLauncher is given to the dialog as its button action.
                ButtonLabelDialog.showWithActions(new TitledDialog(ancestor,
                        ancestor.getString(R.string.store_song_preview_title)),
                        ancestor.getString(R.string.sevendigital_on_market, name),
                        new MarketLauncher(ancestor, appInfo), null);
            }
        }
		
	}

}
