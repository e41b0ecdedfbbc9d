/*
 * Lists a user's top songs by play count, using the shared ranked-play-count base with the SONG
 * request type and this screen's own tag, empty message and screen code. The static showFor
 * methods open the screen under the same tag through the main activity's controller. They pass the
 * user's uuid and any rows already loaded. Tapping a song row opens that song's preview.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.util.ArrayList;

public class TopSongsActivity extends RankedPlaycountsActivityAbs {

	/**
	 * Show the top songs activity
	 */
	public static void showFor(AbsMainActivity ctx, String userUuid, ArrayList<StandardListItemInfo> initialListItems) {
		// A null or empty uuid falls back to the signed-in user's uuid through the two-argument
		// overload.
		if(TextUtils.isEmpty(userUuid)) {
			showFor(ctx, initialListItems);
		}else {
			Bundle args = new Bundle();
			args.putString("user_uuid", userUuid);
			// The list_items entry is added only when there are rows, so an empty or null list
			// arrives as no entry at all.
			if(initialListItems != null && !initialListItems.isEmpty())
				args.putParcelableArrayList("list_items", initialListItems);

			ctx.setCurActivity("listeners_top_songs", args, false);
		}
	}
	
	public static void showFor(AbsMainActivity ctx, ArrayList<StandardListItemInfo> initialListItems) {
		Bundle args = new Bundle();
		args.putString("user_uuid", User.getInstance(ctx).getUuid());
		if(initialListItems != null && !initialListItems.isEmpty())
			args.putParcelableArrayList("list_items", initialListItems);

		ctx.setCurActivity("listeners_top_songs", args, false);
	}

	@Override
	protected void onListItemClick(ListView list, View clickedView, int position, long id) {
		// Only positions inside the adapter's item count are song rows, each holding a Song under
		// the song key; any other position is handed to the base class.
		if(position < getListAdapter().getCount()) {
			StandardListItemInfo info = (StandardListItemInfo)getListAdapter().getItem(position);
			Song song = (Song)info.getBaseInfo().get("song");
			ListenersTool.showSongPreview(this, song);
		}else {
			super.onListItemClick(list, clickedView, position, id);
		}
	}

	@Override
	protected GetUserPlayCountTask.RequestType getRequestType() {
		return GetUserPlayCountTask.RequestType.SONG;
	}

	@Override
	public String getActivtiyTag() {
		return "listeners_top_songs";
	}

	@Override
	protected String getEmptyMessageString() {
		return getString(R.string.message_empty_top_songs);
	}

	@Override
	protected String getCodeName() {
		return "32";
	}

}
