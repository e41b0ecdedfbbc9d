/*
 * Supplies the song-details menu rules: the parent menu is kept only when no local menu shows. It
 * inflates the full-screen lyric menu, removes items the configuration does not support and acts
 * on selected items using the activity and song stored by init.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.dialog.DataModeWarningDialog;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

public class SongDetailsOptionMenuExtensionImpl extends SongDetailsOptionMenuExtension
{
	//the following differ for the different customer build 
	public boolean showParentOptionsMenu()
	{
		// Under the base class's rule, the parent menu appears only when there is no local menu,
		// and a local menu appears without the parent menu.
		return true;
	}
	public boolean showParentWhenLocalOptionsMenu()
	{
		return false;
	}

    /**
     * Returns true for the five item ids it knows and false otherwise, so the activity falls back
     * to the base handler. It reads getActivity and getSong, so init must have run.
     */
    public boolean onOptionsItemSelected(Context ctx, MenuItem item)
    {
    	boolean bHandled = false;
    	
        switch (item.getItemId())
        {
            case R.id.menu_music_maps:
            	// loadMusicMaps runs only when the dialog helper invokes the runnable, yet the
            	// item counts as handled straight away.
            	DataModeWarningDialog.showWarningIfNeeded( getActivity(), new Runnable()
                {

                    public void run()
                    {
                       loadMusicMaps();
                       
                    }});
            	bHandled = true;
            	break;
            case R.id.menu_search:
	            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
	            // Opens the system search UI aimed at the main activity by class name, with no
	            // initial query.
	            searchManager.startSearch(null, false, new ComponentName(ctx.getPackageName(), "com.pelvazo.lyricplayer.android.MainActivity"), null, false);
	            bHandled = true;
	            break;
	            
            
            case R.id.menu_settings:
                getActivity().startActivity(new Intent(getActivity(), MainPreferencesBaseActivity.getMainPreferencesActivityClass()));
                bHandled = true;
                break;
                
            case R.id.menu_make_radio_station:
                // Both external-app items pass the stored song's album, artist and title, so
                // getSong must be non-null here.
                ExternalRadioAppHelper helper = new ExternalRadioAppHelper(getActivity(),
                        getSong().album, getSong().artist, getSong().title);
                helper.startMakeRadioApp();
                bHandled = true;
                break;
                
            case R.id.menu_view_artists_page:
                ExternalRadioAppHelper helper2 = new ExternalRadioAppHelper(getActivity(),
                        getSong().album, getSong().artist, getSong().title);
                helper2.startViewArtistPageRhapsody();
                bHandled = true;
                break;
                
        }
    	
        return bHandled;
    }
    
    /**
     * Inflates the menu with the activity's inflater, then removes the maps item when maps are
     * unsupported and both external-app items when the mode check on ctx fails.
     */
    public void appendMenuItems(Context ctx, Menu menu, boolean bIncludeSettings)
    {
        getActivity().getMenuInflater().inflate(R.menu.lyrics_full_screen_menu, menu);
        
        if ( !AbsAppConfigSettings.getInstance().supportsMaps() )
        {
        	menu.removeItem(R.id.menu_music_maps);
        }
        
        if ( !VerizonUtils.isVerizonMode(ctx) )
        {
            // The menu resource is expected to define both items, since their ids are read from
            // the found MenuItems.
            MenuItem makeRadionStationMenuItem = menu.findItem(R.id.menu_make_radio_station);
            menu.removeItem(makeRadionStationMenuItem.getItemId());
            
            MenuItem viewArtistPageMenuItem = menu.findItem(R.id.menu_view_artists_page);
            menu.removeItem(viewArtistPageMenuItem.getItemId());
        }
    }
    
    /**
     * Checks map support again before starting the map activity by explicit component with the
     * launch action, then finishes the details activity.
     */
    private void loadMusicMaps()
    {
    	if ( AbsAppConfigSettings.getInstance().supportsMaps() )
    	{
	    	ComponentName cn = new ComponentName(getActivity().getPackageName(), "com.pelvazo.lyricplayer.android.community.maps.MusicMapActivity");
	    	Intent i = new Intent();
	    	i.setAction("com.pelvazo.intent.LAUNCH_MAP");
	    	i.addCategory(Intent.CATEGORY_DEFAULT);
	    	i.setComponent(cn);
	    	i.putExtra("artist", getSong().artist);
	    	i.putExtra("title", getSong().title);
	    	getActivity().startActivity(i);
	    	getActivity().finish();
    	}
    }
}
