/*
 * Handles the start of each song element: it makes a new SharedSong the parser's currentSong,
 * resets the liker list, copies the id attributes and visibility, and appends the song to the
 * result list before any child element is read.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.CommentUser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class UserSongStartListener implements StartElementListener {

	private final UserSongParser owner;
	private final ArrayList songs;
	
	UserSongStartListener(final UserSongParser owner, final ArrayList songs) {
		this.owner = owner;
		this.songs = songs;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.currentSong = new SharedSong();
		owner.currentSong.user = 
			new CommentUser(null, owner.viewerName, null);
		// A fresh list for each song keeps one song's likers out of the next song's likedByViewer
		// check.
		owner.likerIds = new ArrayList<String>();

		owner.currentSong.historyId = attributes.getValue("", "history_id");
		owner.currentSong.groupId = attributes.getValue("", "group_id");
		owner.currentSong.getShare().setShareId(attributes.getValue("", "share_id"));
		// A missing or non-numeric visibility is logged and leaves the field at its initial value.
		try {
			owner.currentSong.visibility = 
				Integer.parseInt(attributes.getValue("", "visibility"));
		} catch (NumberFormatException n) {
			Log.verboseWithThrowable("Error parsing number: ", n);
		}

		songs.add(owner.currentSong);	
	}

}
