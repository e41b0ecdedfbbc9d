/*
 * Shows a fixed list of five radio choices inside a hosting AbsMainActivity and starts playback
 * through that parent. A tap first checks the stored username and password. The first three rows
 * build a station from the stored username and play it at once. The last two rows open
 * LastFmSearchActivity, and onActivityResult builds the station from the returned query.
 * mPosSelected carries the tapped row from the click to the result callback.
 */
package com.pelvazo.lyricplayer.android.radio.lastfm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.views.TopBar;

import net.roarsoftware.lastfm.Radio;

public class StationListActivity extends ListActivity {

    /**
     * Each index here is the list position that both switch statements use: 0–2 are stations of
     * the stored user, 3 is an artist search and 4 is a user search. Reordering this array means
     * updating both switches.
     */
    private static final int[] MENU_ITEMS = { R.string.last_fm_my_station,  R.string.last_fm_my_neighborhood, 
	    			R.string.last_fm_my_recom, R.string.last_fm_my_artist, R.string.last_fm_my_user };

    private TopBar mTopBar;

    /**
     * Set on every tap, before the credential check, so onActivityResult can tell whether the
     * returned query is an artist (3) or a user (4).
     */
    private int mPosSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.list_activity);

	mTopBar = (TopBar) findViewById(R.id.top_bar);
	mTopBar.setTitle(getString(R.string.last_fm_radio));

	// fetch the translatable names for the list options
	String[] stringList = new String[MENU_ITEMS.length];
	// Resolves each resource id to its localized label, keeping the same order as MENU_ITEMS.
	for (int i = 0; i < MENU_ITEMS.length; i++)
	    stringList[i] = getString(MENU_ITEMS[i]);

	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		R.layout.list_item, R.id.text1, stringList);
	setListAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();

    }

    /**
     * The cast assumes this activity is hosted inside an AbsMainActivity.
     */
    private void goBack() {
	((AbsMainActivity) getParent()).goBack();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean handled = true;

	// Back is consumed (returns true) and handed to the parent's navigation instead of finishing
	// this activity.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    goBack();
	} else {
	    handled = super.onKeyDown(keyCode, event);
	}

	return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	
	mPosSelected = position;
	
	//check for credentials
	SharedPreferences sp = getSharedPreferences("PelvaZoPrefsFile", Activity.MODE_PRIVATE);
	String u = sp.getString("last_fm_username", null);
	String p = sp.getString("last_fm_pass", null);
	// A value that is either null or empty counts as missing; one missing value stops the tap
	// here.
	if (u == null || p == null || u.length() <= 0 || p.length() <= 0)
	{
	    showMissingCredentialsDialog();
	    return;
	}
	
	Radio.RadioStation station = null;
	String label = null;
	String title = null;
	// For example, tapping row 1 with the stored user "bob" builds neighbours("bob") and plays it.
	// Rows 3 and 4 leave station null and only set the search screen's texts.
	switch (position) {
	case 0:
	    station = Radio.RadioStation.personal(u);
	    break;
	case 1:
	    station = Radio.RadioStation.neighbours(u);
	    break;
	case 2:
	    station = Radio.RadioStation.recommended(u);
	    break;
	case 3:
	    title = getString(R.string.search_artist);
	    label = getString(R.string.artist_label);
	    break;
	case 4:
	    title = getString(R.string.search_user);
	    label = getString(R.string.user_label);
	    break;
	}
	
	
	if (station != null)
	{ //start playing immediately
	    ((AbsMainActivity) getParent()).startPlayingLastFM(station.getUrl());
	}
	else
	{ //we need some post-selection info- launch second activity 
	    // The title travels under the key "help". The search screen is expected to return the
	    // query under "result".
	    Bundle b = new Bundle();
	    b.putString("label", label);
	    b.putString("help", title);
	    Intent i = new Intent(this, LastFmSearchActivity.class);
	    i.putExtras(b);
	    startActivityForResult(i, 0);
	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	
	
	// A cancelled search ends here and nothing plays.
	if (resultCode == Activity.RESULT_OK)
	{
	    String search = data.getStringExtra("result");
	    
	    Radio.RadioStation station = null;
	    switch (mPosSelected) {
	    case 3:
		station = Radio.RadioStation.similarArtists(search);
		break;
	    case 4:
		// A user search plays the personal station of the entered user, not of the stored one.
		station = Radio.RadioStation.personal(search);
		break;
	    }

	    if (station != null) {
		((AbsMainActivity) getParent()).startPlayingLastFM(station.getUrl());
	    }
	}
    }
    
 
    private void showMissingCredentialsDialog()
    {
	// Yes closes the dialog and opens the preferences screen for entering credentials. No only
	// cancels the dialog.
	new AlertDialog.Builder(this)
	    .setTitle(R.string.info)
	    .setMessage(R.string.last_fm_missing_credentials)
	    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.cancel();
		}
	    })
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.dismiss();
		    startActivity(MainPreferencesBaseActivity.getLastFmScreenIntent(StationListActivity.this));
		}
	    })
	    .show();
	    
    }
}
