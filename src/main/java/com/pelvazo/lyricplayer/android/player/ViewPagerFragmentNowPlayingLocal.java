/*
 * Builds the now-playing screen for songs from the device library on top of the shared now-playing
 * menu base. The page list depends on two checks: the media store must report at least one artist
 * and AndroidUtils.hasStorage(false) must hold. If both pass, it shows the player page, preceded
 * by an equalizer page in pro builds. Otherwise it shows a single no-music page. The screen also
 * supplies the player controls at the bottom, marks itself as a go-up target, and hides the
 * set-ringtone item.
 */
package com.pelvazo.lyricplayer.android.player;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.twapi.model.ModuleData;
import com.pelvazo.lyricplayer.android.fragments.IAdditionalBottomFragmentProvider;
import com.pelvazo.lyricplayer.android.player.module.ModuleFragment;
import com.pelvazo.lyricplayer.android.player.module.NoMusicFragment;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;
import com.pelvazo.lyricplayer.library.R;

/** 
 * Main screen for now playing local songs.
 * Contains various fragments with player functionality.
 */
public class ViewPagerFragmentNowPlayingLocal extends ViewPagerFragmentNowPlayingMenu
    implements IAdditionalBottomFragmentProvider, GoUpMarker {

    @Override
    public Fragment createAdditionalBottomFragment() {
        return new MusicPlayerControlsFragment();
    }

    @Override
    public boolean goUpToMe() {
        return true;
    }

    public ViewPagerFragmentNowPlayingLocal() {
        // Passes true for the base's featureMonitorCurrentSong flag; the lyrics and Song ID
        // screens pass false.
        super(true);
    }


    @Override
    protected String getPlayerModuleTag() {
    	return MusicPlayerActivity.class.getCanonicalName();
    }
    
    @Override
    protected boolean canReuseLocalFragment(ModuleFragment moduleFragment,
            ModuleData mi) {
        // A cached module fragment is reused only when its class matches the module kind
        // (MusicPlayerActivity for the player, EqualizerModule for the equalizer) and the fragment
        // itself accepts the data. Any other module kind is never reused.
        return (mi.isPlayer() ?
                        moduleFragment instanceof MusicPlayerActivity :
                        mi.isEqualizer() ?
                        		moduleFragment instanceof EqualizerModule :
                        			false) &&
                        moduleFragment.canReuseWithModuleData(mi);
    }
    
    @Override
    protected ViewPagerState getPages() {
        Log.v("ViewPagerFragmentNowPlayingLocal getPages");
        
        ViewPagerState ps = new ViewPagerState();
        // If either check fails, for example when there are zero artists, the user gets the
        // no-music page instead.
        if (MediaCursorFetcher.getArtistsCount(getApplicationContext(), null) > 0 && AndroidUtils.hasStorage(false)) {
            // user have some library - present player
            
            if (getFragmentActivity().getAppConfig().isBuildForPro()) {
            	// In pro builds the equalizer becomes page 0, so the player added below is page 1.
            	// For example, pages [Equalizer, Player] with current index 1 open on the player.
            	// Without pro only the player page exists and no index is set here.
            	ps.addPage(EqualizerModule.class.getCanonicalName());
            	
            	// sets the current view to the player page
            	ps.setCurrentPageIndex(1);
            }
            
		    ps.addPage(MusicPlayerActivity.class.getCanonicalName());

        }
        else {
            // no library - propose options to get music
            ps.addPage(NoMusicFragment.class.getCanonicalName(), 
                    NoMusicFragment.getArgumentsBundle(1));
        }
        
        return ps;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the ringtone item is hidden; every other base item keeps its visibility.
        menu.findItem(R.id.menu_set_ringtone).setVisible(false);
    }

}
