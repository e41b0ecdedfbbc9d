/*
 * Song details screen for the community tab that reads its extras and saved state under the
 * "com_song_details" tag of the parent tab host. It saves the art-caching flag, the store flag and
 * the song into that state. Map and video requests are sent to other tabs, carrying the current
 * song's artist and title.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Bundle;

import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.activity.SongDetailsActivity;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;

public class CommunitySongDetailsActivity extends SongDetailsActivity implements TabChildActivity {
	
	protected Bundle getExtras() {
		return ((AbsMainActivity)getParent()).getExtras("com_song_details");
	}

	@Override
	protected Bundle getPreviousState(Bundle b) {
		// Ignores the passed bundle and always takes the host's most recent state for this tag.
		return ((AbsMainActivity)getParent()).getMostRecentState("com_song_details");
	}

	@Override
	public void onTabSaveInstanceState(Bundle b) {
		b.putBoolean("cache_art", mCacheArt);
		b.putBoolean("store", mShowStore);
		b.putParcelable("song", mSong);
	}

	@Override
	public Object onTabSaveObject() {
		return null;
	}

	@Override
	protected void launchMusicMap() {
		// Without map support the call does nothing. Like findVideos, it reads mSong, so a song
		// must already be loaded.
		if(AbsAppConfigSettings.getInstance().supportsMaps()) {
			final Bundle b = new Bundle();
			b.putString("artist", mSong.artist);
			b.putString("title", mSong.title);
			((AbsMainActivity)getParent()).setCurActivity("com_maps", b, false);
		}
	}

	@Override
	public void findVideos() {
		// The artist and title go under the video results screen's own search keys before
		// switching to the "video_results" tag.
		Bundle b = new Bundle();
		b.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, mSong.artist);
		b.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, mSong.title);
		((AbsMainActivity)getParent()).setCurActivity("video_results", b, false);
	}
}
