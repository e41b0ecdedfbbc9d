/*
 * Lists fixed sample links and, on a tap, sends the chosen one as a VIEW intent, so that whichever
 * activity is registered for that scheme and host opens it. The rows come straight from
 * SAMPLE_URIS, with no network or cache work. The screen reports neither a title nor an analytics
 * screen.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;

public class URLTestActivity extends AbsListFragment {
	
	/**
	 * Rows appear in this order, and a row's position is its index here. Entries cover pelvazo
	 * hosts with and without query parameters, login samples that carry a percent-encoded pelvazo
	 * uri as a parameter, and plain http links.
	 */
	public static final String[] SAMPLE_URIS = { 
		"pelvazo://lyrics/",
		"pelvazo://lyrics/?mode=select",
		"pelvazo://lyrics/?mode=sync",
		"pelvazo://lyrics/?mode=normal",
		"pelvazo://lyrics/?mode=normal&artist=The+Knife&title=Got+2+Let+U",
		"pelvazo://lyrics/?mode=normal&song_id=5",
		"pelvazo://share/",
		"pelvazo://share/?artist=massive+attack&title=risingson",
		"pelvazo://removeAds",
		"pelvazo://purchase/?artist=daft+punk&album=human+after+all&song=human+after+all",
		"pelvazo://purchase/?artist=two+gallants&album=two+gallants",
		"pelvazo://purchase/?album=the+fame+monster",
		"pelvazo://songbox/?twobble=1328375410120562083",
		"pelvazo://songbox/?twobble=1338482619695980736&THIS_ONE_HAS_A_PHOTO_SHARE",
		"pelvazo://songbox/?twobble=1328375410120562083&title=Top+Lyrics",
		"pelvazo://video",
		"pelvazo://video/?artist=Flo+Rida&title=Good+Feeling",
		"pelvazo://trending",
		"pelvazo://map/?artist=Adele&title=Rolling+in+the+deep",
		"pelvazo://map/?latitude=39.62835&longitude=-84.15916&zoom=10",
		"pelvazo://friendFinder/?network=twitter",
		"pelvazo://friendFinder/?network=facebook",
		"pelvazo://tagEditor",
		"pelvazo://playPreview/?artist=Flo+Rida&title=Good+Feeling",
		"pelvazo://newsFeed",
		"pelvazo://settings",
		"pelvazo://sendFeedback",
		"pelvazo://login",
		"pelvazo://login/?network=facebook",
		"pelvazo://login/?network=twitter",
		"pelvazo://login/?network=facebook&uri=pelvazo%3A%2F%2Fshare%2F%3Fartist%3Dmassive%2Battack%26title%3Drisingson",
		"pelvazo://login/?uri=pelvazo%3A%2F%2Fshare%2F%3Fartist%3Dmassive%2Battack%26title%3Drisingson",
		"pelvazo://toast?message=This%20is%20a%20toast!&duration=length_long",
		"pelvazo://intent?type=text/plain&flags=268435456&action=android.intent.action.SEND&method=startActivity&extras={\"android.intent.extra.SUBJECT\":\"This app rocks!\",\"android.intent.extra.TEXT\":\"It's the bestest!\"}",
		"pelvazo://intent?action=com.pelvazo.lyricplayer.android.event.PLAY_PAUSE&method=sendBroadcast",
		"pelvazo://webview?url=http://google.com",
		"http://lyricsite.example/shares/1328375410120562083",
		"http://www.lyricsite.example/shares/1328375410120562083",
		"http://www.lyricsite.example/lyrics/the-who/",
		"http://www.lyricsite.example/lyrics/mumford-and-sons/timshel",
		"http://www.lyricsite.example/lyrics/guided-by-voices/peep--hole",
		"pelvazo://songbox",
		
	};
	
	@Override
	public final String getFragmentTitle(boolean compact) {
		return null;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		
		// ArrayAdapter renders each String through toString into simple_list_item.
		this.setListAdapter(new ArrayAdapter<String>(this.getActivity(), 
				R.layout.simple_list_item, 
				URLTestActivity.SAMPLE_URIS));
	}
	
    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
    	// The adapter index equals the SAMPLE_URIS index, so the item is the raw string; Uri.parse
    	// does not validate it.
    	final String uri = (String) getListAdapter().getItem(position);
    	
    	final Intent xiiIntent = new Intent( android.content.Intent.ACTION_VIEW );  
    	// BROWSABLE limits matches to activities whose intent filters declare that category, which
    	// is what links opened from a browser require.
    	xiiIntent.addCategory(Intent.CATEGORY_BROWSABLE);  
    	xiiIntent.addCategory(Intent.CATEGORY_DEFAULT);   
    	xiiIntent.setData(Uri.parse( uri ));   
    	// startActivity throws ActivityNotFoundException when no installed activity matches the
    	// uri.
    	this.startActivity(xiiIntent);
    }

	@Override
	public final TwAnalyticScreen getAnalyticsScreen() {
		// Returns null, so this debug list names no analytics screen.
		return null;
	}
}
