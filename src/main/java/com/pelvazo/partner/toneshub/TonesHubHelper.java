/*
 * Opens a TonesHub ringtone search for a song in a browser. The URL's cid comes from a
 * TonesHubCampaign, and its artist and song parameters come from the Song. A null song or context
 * is only logged, and the method returns without opening anything. An empty artist or title is
 * logged and its parameter left out. Any exception while building or starting the intent is
 * logged, not thrown.
 */
package com.pelvazo.partner.toneshub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;

public final class TonesHubHelper
{
    /**
     * Opens the TonesHub ringtone search for the given song in a browser.
     *
     * @param context A valid application or activity context.
     * @param campaign The campaign the search is attributed to.
     * @param song The song whose artist and title are searched for.
     */
    public static void launchToneSearch(Context context, TonesHubCampaign campaign, Song song)
    {
        if(song == null )
        {
            Log.verbose("TonesHubHelper::findSong: song is null");
            return;
        }

        final String artist = song.artist;
        final String songName = song.title;
        
        // With a null context nothing is opened, since startActivity needs a context.
        if (context == null)
            Log.verbose("TonesHubHelper::findSong: context is null");
        else
        {
            if(TextUtils.isEmpty(artist))
                Log.verbose("TonesHubHelper::findSong: artist is null");
            if(TextUtils.isEmpty(songName))
                Log.warning("TonesHubHelper::findSong: title is null");

            try
            {
                final Uri.Builder uriBuilder = Uri.parse("http://app.toneshub.com").buildUpon();

                // required arguments
                uriBuilder.appendQueryParameter("cid", campaign.getCampaignId());

                // optional arguments
                if(!TextUtils.isEmpty(artist))
                    uriBuilder.appendQueryParameter("artist", artist);
                // Uri.Builder percent-encodes each value, so artist "Daft Punk" and song "One More
                // Time" add artist=Daft%20Punk&song=One%20More%20Time after cid.
                if(!TextUtils.isEmpty(songName))
                    uriBuilder.appendQueryParameter("song", songName);

                final Uri finalUri = uriBuilder.build();

                Log.warning("TonesHubHelper::findSong: loading url: " + finalUri.toString());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK lets the browser start even when context is not an
                // Activity, such as an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(finalUri);
                context.startActivity(intent);
            }
            catch (Exception e)
            {
                Log.verboseWithThrowable("TonesHubHelper::findSong: could not start ringtone search.", e);
            }
        }
    }
    
	/**
	 * Each constant carries the cid string sent with the search, so the campaign is chosen by
	 * which constant the caller passes.
	 */
	public static enum TonesHubCampaign
	{
		NOWPLAYING("2092"),
		LIBRARY("2094"), 
		LIBRARY_MENU("2095"),
		SIDENAV("2096");
		
		private String campaignId;
		
		private TonesHubCampaign(String id)
		{
			this.campaignId = id;
		}

		public final String getCampaignId()
		{
			return campaignId;
		}
	}
}
