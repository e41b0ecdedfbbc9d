/*
 * The short profile shown in a user's popup: picture, fan and muse counts, plays, whether the
 * viewer follows the user or is followed back, top artists, place and the last song played. The
 * parser reads the same elements as the full profile answer.
 */
package com.pelvazo.common.discover;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Filled by UserProfilePopupInfoParser, whose getRootElement attaches one listener per child of
 * the root that writes the matching field. The location and last_play children are handed to the
 * LocationInfo and ListenerSong parsers, whose finished objects come back through result listeners
 * and are stored here. Counts stay 0 and flags false when their elements are missing or
 * unreadable.
 */
public class UserProfilePopupInfo {
	public String avatarUrl;
	public int fans;
	public int muses;
	public int playback;
	public boolean isFan;
	public boolean isMuse;
	/**
	 * Null unless a top_artists element appears; an empty array when it holds no artist children.
	 */
	public String[] topArtists;
	public LocationInfo location;
	public ListenerSong recentSong;

	public static class UserProfilePopupInfoParser extends ApiXmlResponseParser<UserProfilePopupInfo> {
		/**
		 * Collects artist names between the start and end of top_artists.
		 */
		private ArrayList<String> mArtists;

		@Override
		protected UserProfilePopupInfo createResultInstance(Attributes attr) {
			return new UserProfilePopupInfo();
		}

		@Override
		public RootElement getRootElement() {
			RootElement root = super.getRootElement();
			root.getChild("user_thumb").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().avatarUrl = body;
				}
			});
			root.getChild("fans").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().fans = toInt(body);
				}
			});
			root.getChild("muses").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().muses = toInt(body);
				}
			});
			root.getChild("total_plays").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().playback = toInt(body);
				}
			});
			root.getChild("is_fan").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// True only for "true" in any case; any other text, such as "1", gives false.
					getResult().isFan = Boolean.parseBoolean(body);
				}
			});
			root.getChild("is_muse").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().isMuse = Boolean.parseBoolean(body);
				}
			});
			Element artists = root.getChild("top_artists");
			artists.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// A fresh list per top_artists element, so a second block does not append to
					// names from the first.
					mArtists = new ArrayList<String>();
				}
			});
			artists.getChild("artist").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					mArtists.add(body);
				}
			});
			artists.setEndElementListener(new EndElementListener() {
				public void end() {
					// Keeps the document order of the artist elements.
					getResult().topArtists = mArtists.toArray(new String[mArtists.size()]);
				}
			});
			LocationInfo.LocationInfoParser location = new LocationInfo.LocationInfoParser();
			// The location child is read by that parser's own element listeners, which derive the
			// point and name before the result listener below stores the instance.
			location.appendElementsTo(root.getChild("location"));
			location.setResultListener(new ResultListener<LocationInfo>() {
				public void onInstanceParsed(LocationInfo instance) {
					getResult().location = instance;
				}
			});
			ListenerSong.ListenerSongParser song = new ListenerSong.ListenerSongParser();
			// Uses the default "timestamp" child for the play time.
			song.appendElementsTo(root.getChild("last_play"));
			song.setResultListener(new ResultListener<ListenerSong>() {
				public void onInstanceParsed(ListenerSong instance) {
					getResult().recentSong = instance;
				}
			});
			return root;
		}

		private static int toInt(String body) {
			try {
				// Trimming lets padded text such as " 12 " give 12; empty or non-numeric text
				// gives 0.
				return Integer.parseInt(body.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
