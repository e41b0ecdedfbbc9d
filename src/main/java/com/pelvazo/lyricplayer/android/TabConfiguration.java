/*
 * Holds the app's navigation model: a two-level tree of major sections, each with an ordered list
 * of minor sections (tabs). It also defines string tags that name screens, a table pairing
 * activity class names with those tags, and the ids and disable flags of a global menu.
 * getSections builds the whole tree from localized resources on every call. It then restores each
 * multi-tab section's last chosen tab index from shared preferences, under a key derived from the
 * section's code name. MajorSection.setLastChildIndex(Context, int) writes that same key, so code
 * names and the key format must stay stable for a saved choice to be found again.
 */
package com.pelvazo.lyricplayer.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.listeners.CountryListActivity;
import com.pelvazo.lyricplayer.android.listeners.top50.Top50ListActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for keeping navigation configuration info 
 *
 */
public class TabConfiguration {
		
    /**
     * A single tab inside a major section. text is its label and tag names the screen it opens,
     * one of the Tag constants. tabId is the id used when the tab is listed in the popup of hidden
     * tabs. visible decides whether MajorSection lookups count it as a shown tab. New instances
     * start visible with no bundle.
     */
    public static class MinorSection extends Section {
    	public String text;
    	public String tag;
    	public int tabId;
    	public boolean visible = true;
    	/**
    	 * Optional extra arguments carried with the tab. It stays null unless setBundle is called,
    	 * as getSections does for the country, map-by-country and world tabs.
    	 */
    	private Bundle mBundle = null;

    	/**
    	 * codeName goes to Section. Unlike a major section's code name, it is not used here to
    	 * build a preference key, and getSections passes null for the player and tag editor tabs.
    	 */
    	public MinorSection(String text, String tag, int tabId, String codeName) {
    		this.text = text;
    		this.tag = tag;
    		this.tabId = tabId;
    		setCodeName(codeName);
    	}
    	/**
    	 * Shorter form for tabs given no TabMenuId: tabId becomes 0, so if such a tab is hidden
    	 * its PopupMenuItem carries id 0.
    	 */
    	public MinorSection(String text, String tag, String codeName) {
    		this(text, tag, 0, codeName);
    	}
    	/**
    	 * Returns this so the call can be chained right after the constructor, the same pattern
    	 * getSections uses with setBundle inside children.add.
    	 */
    	public MinorSection setVisible(boolean visible) {
    		this.visible = visible;
    		return this;
    	}
    	/**
    	 * Same chaining pattern as setVisible; passing null clears any bundle set earlier.
    	 */
    	public MinorSection setBundle(Bundle bundle) {
    		mBundle = bundle;
    		return this;
    	}
    	/**
    	 * Returns the stored reference itself, so changes a caller makes to the bundle are seen by
    	 * everyone holding this tab.
    	 */
    	public Bundle getBundle() {
    		return mBundle;
    	}
    }
    
    /**
     * A top-level navigation entry: an icon, a label and its ordered child tabs, plus the
     * remembered tab index and the rule for hiding the tab strip. children is public and mutable;
     * getSections fills it once, and every index-based method here reads it in insertion order.
     */
    public static class MajorSection extends Section {
    	public int iconId;
    	public String text;
    	public List<MinorSection> children = new ArrayList<MinorSection>();
    	/**
    	 * Position in children of the tab last chosen, counting hidden children too, unlike the
    	 * index getVisible takes. The field is public, so a direct write skips the persistence
    	 * done by setLastChildIndex(Context, int).
    	 */
    	public int mLastChildIndex = 0;
    	/**
    	 * Set to true only for the now-playing section in getSections; every other section keeps
    	 * the default false.
    	 */
    	public boolean alwaysSwitchMajor = false;
    	/**
    	 * Explicit hide request. It is read through isTabsAreaHidden, which can report the strip
    	 * hidden even while this stays false.
    	 */
    	private boolean mTabsAreaHidden = false;
    	
    	/**
    	 * Only the code name is set here. iconId stays 0 and text null until assigned, and the
    	 * now-playing section never assigns them.
    	 */
    	public MajorSection(String codeName) {
			setCodeName(codeName);
		}

		/**
		 * Scans children from the end and returns the first visible one, that is, the rightmost
		 * shown tab. Example: [A shown, B shown, C hidden] gives B. Returns null when the list is
		 * empty or every child is hidden.
		 */
		public MinorSection getLastVisible() {
    		for (int i = children.size() - 1; i >= 0; i--)
    			if (children.get(i).visible == true) {
    				return children.get(i);
    			}
    		return null;    		
    	}
    	
    	/**
    	 * Turns an index counted over visible tabs only into the matching child. visibleCount is
    	 * bumped after the comparison, so the first visible child matches index 0. Example: for
    	 * children [A shown, B hidden, C shown] with index 1, A moves the count to 1, B is
    	 * skipped, and C matches 1 and is returned. A negative index, or one at or past the number
    	 * of visible tabs, returns null.
    	 */
    	public MinorSection getVisible(int index) {
    		int visibleCount = 0;
    		for (int i = 0; i < children.size(); i++) {
    			if (children.get(i).visible) {
    				if (index == visibleCount++) {
    					return children.get(i);
    				}
    			}
    		}
    		return null;
    	}

    	// returns all minor sections that are invisible as popup menu items
    	public ArrayList<PopupMenuItem> getInvisibleTabMenuItems() {
    		// The list is created on the first hidden child only. When every child is visible the
    		// method returns null, not an empty list, so callers must check for null. Items keep
    		// children order and take each tab's tabId and text.
    		ArrayList<PopupMenuItem> invisibleTabItems = null;
    		for (int i = 0; i < children.size(); i++) {
    			if (children.get(i).visible == false) {
    				if (invisibleTabItems == null)
    					invisibleTabItems = new ArrayList<PopupMenuItem>();
    				invisibleTabItems.add(new PopupMenuItem(children.get(i).tabId, children.get(i).text));    			
    			}
    		}
    		return invisibleTabItems;
    	}
    	
    	/**
    	 * Passing true forces the strip hidden whatever the child count. Passing false only brings
    	 * back the automatic one-tab rule in isTabsAreaHidden.
    	 */
    	public void setTabsAreaHidden(boolean hidden) {
    		mTabsAreaHidden = hidden;
    	}
    	/**
    	 * This method implements automatic hiding of the tabs area.
    	 * If set to true will hide the tab area. If set to false, will figure out if it should be hidden or not
    	 * based on whether there are more than one tab
    	 */
    	public boolean isTabsAreaHidden() {
    		// With no explicit request, a section with exactly one tab hides its strip; games,
    		// with a single child, is the case getSections builds. A section with zero children is
    		// not hidden automatically. Now playing stays hidden with six children because its
    		// flag is set.
    		if (mTabsAreaHidden == false && children.size() == 1) {
    			return true;
    		} else {
        		return mTabsAreaHidden;    			
    		}
    	}
    	
    	/**
    	 * Updates the in-memory index first, then saves it only when the section has more than one
    	 * child. Single-tab sections therefore never get a stored key, which matches getSections
    	 * skipping the lookup for them. The value is not range-checked here; getSections ignores a
    	 * stored index that is not below the child count when it reloads. commit() writes
    	 * synchronously and its boolean result is ignored.
    	 */
    	public void setLastChildIndex(Context context, int index) {
    		mLastChildIndex = index;
    		if (children.size() > 1) {
    			SharedPreferences prefs = MainPreferencesBaseActivity.getSharedPreferences(context);
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putInt(getLastChildIndexPrefName(getCodeName()), index);
    			editor.commit();    		
    		}
    	}
    	/**
    	 * Memory-only setter used by getSections while restoring saved state, so loading an index
    	 * does not write it straight back to preferences.
    	 */
    	public void setLastChildIndex(int index) {
    		mLastChildIndex = index;
    	}
    	
    	public int getLastChildIndex() {
    		return mLastChildIndex;
    	}
    	
    	/**
    	 * Builds the preference key by appending a fixed suffix to the section code name; for
    	 * example, charts becomes charts_lci_pref. Changing the suffix or any SECTION_ value means
    	 * earlier saved indices are no longer found, and sections fall back to index 0.
    	 */
    	public static String getLastChildIndexPrefName(String specCodeName) {
    		return specCodeName + "_lci_pref";
    	}
    }
    
    /**
     * Shared base for both levels. It only stores the code name, which for a major section becomes
     * the prefix of the key built by getLastChildIndexPrefName.
     */
    public static abstract class Section {
		private String mCodeName;
		
		public String getCodeName() {
			return mCodeName;
		}
		
		public void setCodeName(String codeName) {
			mCodeName = codeName;
		}
    }

    /**
     * Ids passed to PopupMenuItem through MinorSection.tabId. They sit in the 1001 to 1009 range,
     * apart from the GlobalMenu ids at 10001 and up. One id can be shared by several tabs; all
     * three chart tabs use TOP_50_CHARTS and all three songbox tabs use LISTENERS_SONGBOX, so an
     * id alone does not pick out one tab.
     */
    public static class TabMenuId {
		public static final int LIB_SONGS = 1001;
		public static final int LIB_ALBUMS = 1002;
		public static final int LIB_ARTISTS = 1003;
		public static final int LIB_PLAYLISTS = 1004;    	
		public static final int LIB_DOWNLOADS = 1005; // not in tab menu

		public static final int LISTENERS_MAPS = 1006;
		public static final int LISTENERS_MY_PROFILE = 1008;
		public static final int LISTENERS_SONGBOX = 1007;
		public static final int TOP_50_CHARTS = 1009;
    }

    /**
     * A set of ALL TAGs used to identify activities.
     *
     */
    public static class Tag {
    	// ***** !!!WARNING!!! if you change anything here, PLEASE update ACTIVITIES array in this file!
    	
    	// community maps
    	public static final String COM_MAPS = "com_maps";
    	
    	// musicwiki
    	public static final String NOW_PLAYING = "now_playing";
    	
    	/**
    	 * Each tag here is paired with an activity class name in ACTIVITIES. A tag with no row
    	 * there, such as COM_MAPS, has no class it can be matched to through that table.
    	 */
    	public static final String LOGIN_CONTENT = "login_content";

    	// search
    	public static final String SEARCH_MY_MUSIC = "search_my_music";
    	public static final String SEARCH_MY_MUSIC_RESULTS = "search_my_music_results";
    	public static final String SEARCH_LYRICS = "search_lyrics";
    	public static final String SEARCH_LYRICS_RESULTS = "search_lyrics_results";

    	public static final String LYRIC_FULL_SCREEN = "lyric_full_screen";
    	public static final String LYRIC_VIDEO_FULL_SCREEN = "lyric_video_full_screen";
    	
    	/**
    	 * LIB_MAIN and LIB_ALBUM_PREVIEW appear only in ACTIVITIES. The My Music section uses the
    	 * four list tags below them as its tabs.
    	 */
    	public static final String LIB_MAIN = "lib_main";
    	public static final String LIB_ARTISTS = "lib_artists";
    	public static final String LIB_ALBUMS = "lib_albums";
    	public static final String LIB_ALBUM_PREVIEW = "lib_album_preview";
    	public static final String LIB_SONGS = "lib_songs";
    	public static final String LIB_PLAYLISTS = "lib_playlists";
    	public static final String LIB_DOWNLOADS = "lib_downloads";

    	/**
    	 * Several tags share one activity class in ACTIVITIES. CountryListActivity appears under
    	 * LISTENERS_MAPS_BY_COUNTRY, LISTENERS_COUNTRY_LIST and LISTENERS_COUNTRY_TOP50, and
    	 * Top50ListActivity appears under LISTENERS_TOP50 and LISTENERS_WORLD_TOP50. A lookup by
    	 * class name can therefore match several rows, while each tag matches exactly one.
    	 */
    	public static final String LISTENERS_MAPS = "listeners_maps";
    	public static final String LISTENERS_MAPS_BY_COUNTRY = "listeners_maps_by_country";
    	public static final String LISTENERS_LOCATION_SEARCH = "listeners_llookup";
    	public static final String LISTENERS_COUNTRY_LIST = "country_list";
    	public static final String LISTENERS_PREVIEWS_HISTORY = "listeners_previews_history";

    	public static final String LISTENERS_FANS = "listeners_fans";
    	public static final String LISTENERS_MUSES = "listeners_muses";    	

    	public static final String LISTENERS_ADD_FRIENDS = "listeners_add_friends";
    	public static final String LISTENERS_FRIEND_FINDER = "listeners_friend_finder";
    	public static final String LISTENERS_EMAIL_SEARCH_RESULTS = "res_email_search";
    	
    	public static final String LISTENERS_TOP50 = "listeners_top50";
    	public static final String LISTENERS_COUNTRY_TOP50 = "listeners_country_top50";
    	public static final String LISTENERS_WORLD_TOP50 = "listeners_world_top50";
    	public static final String LISTENERS_TOP50_LOOKUP = "listeners_top50_lookup";

    	public static final String LISTENERS_SONGPROFILE = "song_profile";

    	public static final String LISTENERS_USER_PROFILE = "listeners_some_profile";
    	public static final String LISTENERS_MY_PROFILE = "my_profile";
    	public static final String LISTENERS_ARTIST_VARIETY = "listeners_artist";
    	public static final String LISTENERS_TOP_SONGS = "listeners_top_songs";
    	public static final String LISTENERS_SONG_HISTORY_OTHER = "song_history_listener";
    	public static final String LISTENERS_SONG_HISTORY = "song_history";
    	public static final String ACTIVE_SONGBOX = "listeners_songboxes";
    	public static final String SONGBOX_FEED = "songbox_feed";
    	public static final String SONGBOX_NEWS = "songbox_news";
    	public static final String SONGBOX_DETAILS = "songbox_details";
    	public static final String SONG_DETAILS = "song_details";
    	
    	public static final String LISTENERS_LIKES_COMMENTS = "likes_and_comments";
    	
    	public static final String RADIO_HOME = "radio_home";

    	public static final String RADIO_SC_MAIN = "radio_sc_main";
    	public static final String RADIO_SC_GENRES = "radio_sc_genres";
    	public static final String RADIO_SC_STATIONS = "radio_sc_stations";
    	public static final String RADIO_SC_RECENT = "radio_sc_recent";
    	public static final String RADIO_SC_FAVORITES = "radio_sc_favorites";
    	/**
    	 * RADIO_SC_PLAYER, like VIDEO_PLAYER and SONG_ID_PLAYER, is a child of the now-playing
    	 * section rather than of the section that lists the content.
    	 */
    	public static final String RADIO_SC_PLAYER = "radio_sc_player";
    	
    	public static final String RADIO_RT_REGISTER = "radio_rt_register";
    	public static final String RADIO_RT_WIZARD = "radio_rt_wizard";
    	public static final String RADIO_RT_BROWSE = "radio_rt_browse";
    	
    	// verizon
    	public static final String ON_DEMAND = "verizon";
    	
    	// mog
    	public static final String MOG = "mog";
    	
    	// video
    	public static final String VIDEO_MAIN = "video_main";    	
    	public static final String VIDEO_SEARCH = "video_search";
    	public static final String VIDEO_RESULTS = "video_results";
    	public static final String VIDEO_NEWS = "video_news"; // used for gotv
    	public static final String VIDEO_LIBRARY = "video_library";
    	public static final String VIDEO_LOCAL = "video_local";
    	public static final String VIDEO_PLAYER = "video_player";
    	
    	public static final String SONG_ID = "con_song_id";
    	public static final String SONG_ID_HISTORY = "con_song_id_history";
    	public static final String SONG_ID_PLAYER = "con_song_id_player";
    	public static final String SONG_ID_ERROR = "con_song_id_error";

    	// preferences and settings
    	public static final String PREFS_ACCOUNTS = "prefs_accounts";
    	public static final String PREFS_ACCOUNT_TW = "prefs_acc_tw";
    	public static final String PREFS_ACCOUNT_LFM = "prefs_acc_fm";
    	public static final String PREFS_CUSTOMIZE = "prefs_customize";
    	public static final String PREFS_ABOUT= "prefs_about";
    	public static final String PREFS_LYRIC_LANG = "prefs_lang";
    	public static final String PREFS_NOTIFICATION = "prefs_notification";

    	// upgrade account
    	public static final String UPGRADE_ACCOUNT = "upgrade_account";

    	
    	// tag editor
    	public static final String TAG_EDITOR_SONG_BASIC = "tag_editor_song_basic";
    	public static final String TAG_EDITOR_SONG_DETAILED = "tag_editor_song_detailed";
    	public static final String TAG_EDITOR_SONG_ALBUM_ART = "tag_editor_song_album_art";
    	/**
    	 * TAG_EDITOR_HISTORY is the last tab of all three tag editor sections, so one tag appears
    	 * under three different major sections.
    	 */
    	public static final String TAG_EDITOR_HISTORY = "tag_editor_history";
    	public static final String TAG_EDITOR_ALBUM_BASIC = "tag_editor_album_basic";
    	public static final String TAG_EDITOR_ALBUM_DETAILED = "tag_editor_album_detailed";
    	public static final String TAG_EDITOR_ALBUM_ALBUM_ART = "tag_editor_album_album_art";
    	public static final String TAG_EDITOR_ARTIST_BASIC = "tag_editor_artist_basic";
    	
    	// music wiki user profile
    	public static final String USER_PROFILE = "user_profile";
    	
    	// games
    	public static final String DUMMY_GAMES = "dummy_games";

    	public static final String SONG_COMMENTS = "song_comments";
    	public static final String SHOW_ALL_LIKE_USERS = "show_all_like_users";
    	public static final String ALL_COMMENTS = "all_comments";
    	
    	public static final String SHARE_SONG = "share_song";
    	
    	// community
    	@Deprecated
    	public static final String TAG_COM_MAIN = "com_main";
    	/**
    	 * None of the deprecated TAG_COM_ values has a row in ACTIVITIES or a place in the tree
    	 * built by getSections.
    	 */
    	@Deprecated
    	public static final String TAG_COM_SONGINFO = "com_songinfo";
    	@Deprecated
    	public static final String TAG_COM_SONG_DETAILS = "com_song_details";
    	@Deprecated
    	public static final String TAG_COM_SONG_SEARCH_FORM = "com_search_song";
    	@Deprecated
    	public static final String TAG_COM_SONG_SEARCH_MENU = "com_search_song_menu";    	
    	@Deprecated
    	public static final String TAG_COM_SONG_SEARCH_RESULTS = "com_search_song_results";
    	@Deprecated
    	public static final String TAG_COM_PROFILE = "com_profile";
    	@Deprecated
    	public static final String TAG_COM_MAPS = "com_maps";
    	@Deprecated
    	public static final String TAG_COM_MAPS_LIST = "com_maps_list";
    	@Deprecated
    	public static final String TAG_COM_FRIENDS = "com_friends";
    	@Deprecated
    	public static final String TAG_COM_HOT_PLAYLIST_LIST = "com_hotplst_list";
    	@Deprecated
    	public static final String TAG_COM_HOT_PLAYLIST = "com_hotplst_one";
    	@Deprecated
    	public static final String TAG_COM_WEB = "com_web";
    	@Deprecated
    	public static final String TAG_COM_TOP50_1 = "com_top50_artist/song";
    	@Deprecated
    	public static final String TAG_COM_TOP50_2 = "com_top50_world/country";
    	@Deprecated
    	public static final String TAG_COM_TOP50_3 = "com_top50_countries";
    	@Deprecated
    	public static final String TAG_COM_TOP50_ARTISTS = "artists_top50";
    	@Deprecated
    	public static final String TAG_COM_TOP50_VIDEOS = "pls_top50";
    }
    
    /**
     * Code names of the major sections. Each one is passed to a MajorSection and becomes the
     * prefix of that section's saved tab-index key, so renaming one drops the stored choice for
     * that section.
     */
    public static final String SECTION_SEARCH = "search";
    public static final String SECTION_MYMUSIC = "my_music";
    public static final String SECTION_SONGBOX = "songbox";
    public static final String SECTION_PROFILE = "profile";
    public static final String SECTION_MAP = "map";
    public static final String SECTION_CHARTS = "charts";
    public static final String SECTION_NOW_PLAYING = "now_playing";
    public static final String SECTION_STREAMING = "streaming";
    public static final String SECTION_SETTINGS = "settings";
    public static final String SECTION_SONGID = "songid";
    public static final String SECTION_VCAST_SONGID = "vcastsongid";
    public static final String SECTION_GAMES = "games";
    public static final String SECTION_SONG_TAG_EDITOR = "song_tag_editor";
    public static final String SECTION_ARTIST_TAG_EDITOR = "artist_tag_editor";
    public static final String SECTION_ALBUM_TAG_EDITOR = "album_tag_editor";
    
    /**
     * Code names given to minor sections. They are stored with each tab, but unlike the SECTION_
     * names they are not used to build preference keys here.
     */
    public static final String TAB_SONGS = "tab_songs";
    public static final String TAB_ALBUMS = "tab_albums";
    public static final String TAB_ARTISTS = "tab_artists";
    public static final String TAB_PLAYLISTS = "tab_playlists";
    public static final String TAB_MYMUSIC_SEARCH = "tab_mymusic";
    public static final String TAB_PROFILE = "tab_profile";
    public static final String TAB_CHARTS = "tab_charts";
    public static final String TAB_COUNTRY_CHARTS = "tab_country_charts";
    public static final String TAB_WORLD_CHARTS = "tab_world_charts";
    public static final String TAB_MAP = "tab_map";
    public static final String TAB_FANS = "tab_fans";
    public static final String TAB_MAP_BY_COUNTRY = "tab_map_by_country";
    public static final String TAB_SONGBOX = "tab_songbox";
    public static final String TAB_ACCOUNTS = "tab_accounts";
    public static final String TAB_CUSTOMIZE = "tab_customize";
    public static final String TAB_ABOUT = "tab_about";
    public static final String TAB_LYRICS_SEARCH = "tab_lyrics";
    public static final String TAB_ADD_FRIENDS = "tab_add_friends";
    
    public static final String TAB_GAMES = "tab_games";
    
    public static final String TAB_SONGID = "tab_song_id";
    public static final String TAB_SONGID_HISTORY = "tab_song_id_history";
    
    public static final String TAB_MUSES = "tab_muses";
    
    public static final String TAB_ON_DEMAND = "tab_verizon";
    public static final String TAB_MOG = "mog";
    public static final String TAB_SHOUTCAST = "tab_shohutcast";
    public static final String TAB_VIDEO = "tab_video";
    
    
    /**
     * Builds a new array of major sections on every call, in a fixed order that sets each
     * section's position in the result. Labels are read through context.getString, so they follow
     * the current locale. Each call returns fresh objects, so visibility or index changes made on
     * one result do not carry over to the next; only the index saved in preferences does.
     */
    public static MajorSection[] getSections(Context context) {
		ArrayList<MajorSection> sectionList = new ArrayList<MajorSection>();
		
		// my music
		MajorSection my_music_section = new MajorSection(SECTION_MYMUSIC);
		my_music_section.iconId = R.drawable.icon_tab_mymusic;
		my_music_section.text = context.getString(R.string.my_music);
		// The order of children here is the tab order and gives every saved index its meaning.
		// Inserting or reordering tabs changes which tab a stored index points to.
		my_music_section.children.add(new MinorSection(context.getString(R.string.artists), Tag.LIB_ARTISTS, TabMenuId.LIB_ARTISTS, TAB_ARTISTS));
		my_music_section.children.add(new MinorSection(context.getString(R.string.albums), Tag.LIB_ALBUMS, TabMenuId.LIB_ALBUMS, TAB_ALBUMS));
		my_music_section.children.add(new MinorSection(context.getString(R.string.songs), Tag.LIB_SONGS, TabMenuId.LIB_SONGS, TAB_SONGS));
		my_music_section.children.add(new MinorSection(context.getString(R.string.playlists), Tag.LIB_PLAYLISTS, TabMenuId.LIB_PLAYLISTS, TAB_PLAYLISTS));
		sectionList.add(my_music_section);
		
		// streaming
		MajorSection streaming_section = new MajorSection(SECTION_STREAMING);
		streaming_section.iconId = R.drawable.icon_tab_connected;
		streaming_section.text = context.getString(R.string.streaming);
		// These tabs use the shorter constructor, so their tabId is 0.
		streaming_section.children.add(new MinorSection(context.getString(R.string.radio), Tag.RADIO_SC_MAIN, TAB_SHOUTCAST));
		streaming_section.children.add(new MinorSection(context.getString(R.string.video), Tag.VIDEO_MAIN, TAB_VIDEO));
		streaming_section.children.add(new MinorSection(context.getString(R.string.on_demand), Tag.ON_DEMAND, TAB_ON_DEMAND));
		sectionList.add(streaming_section);
		
		// profile
		MajorSection profile = new MajorSection(SECTION_PROFILE);
		profile.iconId = R.drawable.icon_tab_discover;
		profile.text = context.getString(R.string.profile);
		profile.children.add(new MinorSection(context.getString(R.string.tag_editor_detailed), Tag.USER_PROFILE, TabMenuId.LISTENERS_MY_PROFILE, TAB_PROFILE));
		profile.children.add(new MinorSection(context.getString(R.string.add_friends), Tag.LISTENERS_ADD_FRIENDS, TAB_ADD_FRIENDS));
		sectionList.add(profile);

		// songbox
		MajorSection songbox = new MajorSection(SECTION_SONGBOX);
		songbox.iconId = R.drawable.icon_tab_discover;
		songbox.text = context.getString(R.string.song_box);
		songbox.children.add(new MinorSection(context.getString(R.string.active), Tag.ACTIVE_SONGBOX, TabMenuId.LISTENERS_SONGBOX, TAB_SONGBOX));
		songbox.children.add(new MinorSection(context.getString(R.string.feed), Tag.SONGBOX_FEED, TabMenuId.LISTENERS_SONGBOX, TAB_SONGBOX));
		songbox.children.add(new MinorSection(context.getString(R.string.news), Tag.SONGBOX_NEWS, TabMenuId.LISTENERS_SONGBOX, TAB_SONGBOX));
		sectionList.add(songbox);
		
		// map
		MajorSection maps = new MajorSection(SECTION_MAP);
		maps.iconId = R.drawable.icon_tab_discover;
		maps.text = context.getString(R.string.map);
		maps.children.add(new MinorSection(context.getString(R.string.everyone), Tag.LISTENERS_MAPS, TabMenuId.LISTENERS_MAPS, TAB_MAP));
		// setBundle returns the tab itself, so the bundle can be attached inline inside add. This
		// tab carries the bundle from CountryListActivity.getBundleForMaps, while the country
		// charts tab below carries a different bundle from the same class.
		maps.children.add(new MinorSection(context.getString(R.string.country), Tag.LISTENERS_MAPS_BY_COUNTRY, TabMenuId.LISTENERS_MAPS, TAB_MAP_BY_COUNTRY).setBundle(CountryListActivity.getBundleForMaps()));
		sectionList.add(maps);
		
		// charts
		MajorSection charts = new MajorSection(SECTION_CHARTS);
		charts.iconId = R.drawable.icon_tab_discover;
		charts.text = context.getString(R.string.charts);
		charts.children.add(new MinorSection(context.getString(R.string.my_country), Tag.LISTENERS_TOP50, TabMenuId.TOP_50_CHARTS, TAB_CHARTS));
		charts.children.add(new MinorSection(context.getString(R.string.country), Tag.LISTENERS_COUNTRY_TOP50, TabMenuId.TOP_50_CHARTS, TAB_COUNTRY_CHARTS).setBundle(CountryListActivity.getBundleForTop50()));
		charts.children.add(new MinorSection(context.getString(R.string.world), Tag.LISTENERS_WORLD_TOP50, TabMenuId.TOP_50_CHARTS, TAB_WORLD_CHARTS).setBundle(Top50ListActivity.getShowForWorldBundle()));
		sectionList.add(charts);
		
		// songid
		MajorSection songId = new MajorSection(SECTION_SONGID);
		songId.iconId = R.drawable.icon_tab_discover;
		songId.text = context.getString(R.string.songid);
		songId.children.add(new MinorSection(context.getString(R.string.listen), Tag.SONG_ID, TAB_SONGID));
		songId.children.add(new MinorSection(context.getString(R.string.history), Tag.SONG_ID_HISTORY, TAB_SONGID_HISTORY));
		sectionList.add(songId);
		
		// games
		MajorSection games = new MajorSection(SECTION_GAMES);
		games.iconId = R.drawable.icon_tab_discover;
		games.text = context.getString(R.string.games);
		// Games has a single tab, so isTabsAreaHidden reports its strip hidden, and no index is
		// ever saved or restored for it.
		games.children.add(new MinorSection(context.getString(R.string.games), Tag.DUMMY_GAMES, TAB_GAMES));
		sectionList.add(games);
		    	
		// music players
		MajorSection now_playing_section = new MajorSection(SECTION_NOW_PLAYING);
		// The player section is left with iconId 0 and null text, and its six tabs are built with
		// null text and null code name.
		now_playing_section.alwaysSwitchMajor = true;
		now_playing_section.children.add(new MinorSection(null, Tag.NOW_PLAYING, null));
		now_playing_section.children.add(new MinorSection(null, Tag.RADIO_SC_PLAYER, null));
		now_playing_section.children.add(new MinorSection(null, Tag.VIDEO_PLAYER, null));
		now_playing_section.children.add(new MinorSection(null, Tag.SONG_ID_PLAYER, null));
		now_playing_section.children.add(new MinorSection(null, Tag.LYRIC_FULL_SCREEN, null));
		now_playing_section.children.add(new MinorSection(null, Tag.LYRIC_VIDEO_FULL_SCREEN, null));
		// Forces the strip hidden. With six children, the automatic one-tab rule in
		// isTabsAreaHidden would otherwise report it shown.
		now_playing_section.setTabsAreaHidden(true);
		sectionList.add(now_playing_section);
		
		// search
		MajorSection search = new MajorSection(SECTION_SEARCH);
		search.iconId = R.drawable.icon_tab_search;
		search.text = context.getString(R.string.search);
		search.children.add(new MinorSection(context.getString(R.string.lyrics), Tag.SEARCH_LYRICS, TAB_LYRICS_SEARCH));
		search.children.add(new MinorSection(context.getString(R.string.my_music), Tag.SEARCH_MY_MUSIC, TAB_MYMUSIC_SEARCH));
		sectionList.add(search);
		
		// settings and info
		MajorSection settings = new MajorSection(SECTION_SETTINGS);
		settings.iconId = R.drawable.icon_tab_discover;
		settings.text = context.getString(R.string.info);
		settings.children.add(new MinorSection(context.getString(R.string.settings), Tag.PREFS_CUSTOMIZE, TAB_CUSTOMIZE));
		settings.children.add(new MinorSection(context.getString(R.string.about), Tag.PREFS_ABOUT, TAB_ABOUT));
		settings.children.add(new MinorSection(context.getString(R.string.prefs_section_accounts), Tag.PREFS_ACCOUNTS, TAB_ACCOUNTS));
		sectionList.add(settings);
		
		// tag editor
		MajorSection tagEditor = new MajorSection(SECTION_SONG_TAG_EDITOR);
		tagEditor.iconId = R.drawable.icon_tab_mymusic;
		tagEditor.text = context.getString(R.string.song_info);
		// These tabs get null code names. Only the major section's code name feeds the preference
		// key, so this section's index is still saved and restored.
		tagEditor.children.add(new MinorSection(context.getString(R.string.tag_editor_basic), Tag.TAG_EDITOR_SONG_BASIC, null));
		tagEditor.children.add(new MinorSection(context.getString(R.string.tag_editor_artwork), Tag.TAG_EDITOR_SONG_ALBUM_ART, null));
		tagEditor.children.add(new MinorSection(context.getString(R.string.tag_editor_detailed), Tag.TAG_EDITOR_SONG_DETAILED, null));
		tagEditor.children.add(new MinorSection(context.getString(R.string.tag_history_tab_header), Tag.TAG_EDITOR_HISTORY, null));
		sectionList.add(tagEditor);

		MajorSection artistTagEditor = new MajorSection(SECTION_ARTIST_TAG_EDITOR);
		artistTagEditor.iconId = R.drawable.icon_tab_mymusic;
		artistTagEditor.text = context.getString(R.string.tags_title_artist);
		artistTagEditor.children.add(new MinorSection(context.getString(R.string.tag_editor_basic), Tag.TAG_EDITOR_ARTIST_BASIC, null));
		artistTagEditor.children.add(new MinorSection(context.getString(R.string.tag_history_tab_header), Tag.TAG_EDITOR_HISTORY, null));
		sectionList.add(artistTagEditor);
				
		MajorSection albumTagEditor = new MajorSection(SECTION_ALBUM_TAG_EDITOR);
		albumTagEditor.iconId = R.drawable.icon_tab_mymusic;
		albumTagEditor.text = context.getString(R.string.tags_title_album);
		albumTagEditor.children.add(new MinorSection(context.getString(R.string.tag_editor_basic), Tag.TAG_EDITOR_ALBUM_BASIC, null));
		albumTagEditor.children.add(new MinorSection(context.getString(R.string.tag_editor_artwork), Tag.TAG_EDITOR_ALBUM_ALBUM_ART, null));
		albumTagEditor.children.add(new MinorSection(context.getString(R.string.tag_editor_detailed), Tag.TAG_EDITOR_ALBUM_DETAILED, null));
		albumTagEditor.children.add(new MinorSection(context.getString(R.string.tag_history_tab_header), Tag.TAG_EDITOR_HISTORY, null));
		sectionList.add(albumTagEditor);
		
		
		// Copies the list into an array and restores the saved tab indices in the same pass.
		MajorSection[] sections = new MajorSection[sectionList.size()];
		SharedPreferences prefs = MainPreferencesBaseActivity.getSharedPreferences(context);
 		for (int i = 0; i < sectionList.size(); i++) {
 			// get the child index for each section
			sections[i] = sectionList.get(i);
			int size = sections[i].children.size();
			// Single-tab sections are skipped because setLastChildIndex(Context, int) never saves
			// an index for them; their index stays at the default 0.
			if (size > 1) { // if more than one tab in a section
				// A missing key yields the default 0, the first tab.
				int lastChildIndex = prefs.getInt( 
						MajorSection.getLastChildIndexPrefName(sections[i].getCodeName()),
						0
						);
				// Ignores a stored index that no longer fits. For example, a saved 3 for a section
				// that now has three tabs (valid indices 0 to 2) leaves the default 0. The
				// memory-only setter is used so restoring does not rewrite preferences.
				if (lastChildIndex < size)
					sections[i].setLastChildIndex(lastChildIndex);
			}
		}
		return sections;
	}

 
    /**
     * Ids and disable flags for the app-wide menu, and the builder of its list adapter.
     */
    public static class GlobalMenu {
		// ids, starting at 10000
		public static final int ID_SEARCH = 10001;
		public static final int ID_FEEDBACK = 10002;
		public static final int ID_START_SLEEP_TIMER = 10003;
		public static final int ID_CANCEL_SLEEP_TIMER = 10004;
		public static final int ID_SETTINGS = 10005;
		// flags, if set menu item is disabled
    	public static final int DISABLE_SEARCH = 0x1;
    	/**
    	 * Each flag is its own bit (1, 2, 4, 8 and 16), so any set of them can be ORed into one
    	 * mask.
    	 */
    	public static final int DISABLE_FEEDBACK = 0x1 << 1;
    	public static final int DISABLE_START_SLEEP_TIMER = 0x1 << 2;
    	public static final int DISABLE_CANCEL_SLEEP_TIMER = 0x1 << 3;
    	public static final int DISABLE_SETTINGS = 0x1 << 4;
    	
		/***************************************************************
		 * 
		 * Used to create adapter for the global menu. Pass mask of DISABLE_ items to disable certain items.
		 * If -1 passed in, all get disabled.
		 */
		public static IconifiedListAdapter getGlobalMenuAdapter(Context context, int blockItemsMask) {
			// build the adapter for the list
			IconifiedListAdapter menuItemsAdapter = new IconifiedListAdapter(context);
			// Items are added in a fixed order: search, feedback, start sleep timer, cancel sleep
			// timer and settings, leaving out any whose bit is set. Example: a mask of
			// DISABLE_FEEDBACK | DISABLE_SETTINGS, 2 | 16 = 18, keeps search and both sleep timer
			// items. A mask of 0 keeps all five, since nothing here makes the two sleep timer
			// items exclusive; the caller's mask decides which one appears.
			menuItemsAdapter.setLayoutId(R.layout.global_menu_list_item_w_dividers);
			
			if ((blockItemsMask & DISABLE_SEARCH) == 0)
				menuItemsAdapter.addItem(new IconifiedListAdapter.ListItem(context, R.drawable.menu_find, context.getString(R.string.search), GlobalMenu.ID_SEARCH));
			
			if ((blockItemsMask & DISABLE_FEEDBACK) == 0)
				menuItemsAdapter.addItem(new IconifiedListAdapter.ListItem(context, R.drawable.menu_feedback, context.getString(R.string.menu_send_feedback), GlobalMenu.ID_FEEDBACK));

			// Both sleep timer entries share one icon. Each item carries its own GlobalMenu id, so
			// a selection can be told apart by id rather than by icon.
			if ((blockItemsMask & DISABLE_START_SLEEP_TIMER) == 0)
				menuItemsAdapter.addItem(new IconifiedListAdapter.ListItem(context, R.drawable.menu_sleep_timer, context.getString(R.string.menu_start_sleep_timer), GlobalMenu.ID_START_SLEEP_TIMER));
				
			if ((blockItemsMask & DISABLE_CANCEL_SLEEP_TIMER) == 0)
				menuItemsAdapter.addItem(new IconifiedListAdapter.ListItem(context, R.drawable.menu_sleep_timer, context.getString(R.string.menu_cancel_sleep_timer), GlobalMenu.ID_CANCEL_SLEEP_TIMER));
			
			if ((blockItemsMask & DISABLE_SETTINGS) == 0) 
				menuItemsAdapter.addItem(new IconifiedListAdapter.ListItem(context, R.drawable.menu_preferences, context.getString(R.string.settings), GlobalMenu.ID_SETTINGS));
			
			// A fresh adapter is built and returned on every call; nothing here is cached.
			return menuItemsAdapter;
		}    	
    	
    }
    
    /**
     * Maps each activity class name to its tag (key)
     */
    public static final String[][] ACTIVITIES = {
    	// Library
    	// ***** !!!WARNING!!! if you change anything here, PLEASE update Tag class!
		{".library.MainLibraryActivity", Tag.LIB_MAIN},
		{".library.ArtistsListActivity", Tag.LIB_ARTISTS},
		{".library.AlbumsListActivity", Tag.LIB_ALBUMS},
		{".library.AlbumPreviewActivity", Tag.LIB_ALBUM_PREVIEW},
		{".library.SongsListActivity", Tag.LIB_SONGS},
		{".library.PlaylistListActivity", Tag.LIB_PLAYLISTS},
		{".library.DownloadsListActivity", Tag.LIB_DOWNLOADS},

		// Login
		{".TabbedLoginActivity", Tag.LOGIN_CONTENT},

		// Search
		{".search.MyMusicSearchActivity", Tag.SEARCH_MY_MUSIC},
		{".search.MediaSearchActivity", Tag.SEARCH_MY_MUSIC_RESULTS},
		{".search.LyricsSearchActivity", Tag.SEARCH_LYRICS},
		{".community.SongSearchResultsActivity", Tag.SEARCH_LYRICS_RESULTS},

		// Players
		{".player.MusicPlayer", Tag.NOW_PLAYING},
		{".player.LyricFullScreenActivity", Tag.LYRIC_FULL_SCREEN},
		{".player.LyricFullScreenVideoActivity", Tag.LYRIC_VIDEO_FULL_SCREEN},
       		
		// Listeners
    	// -- Map
		{".listeners.DiscoverMapActivity", Tag.LISTENERS_MAPS},		
		{".listeners.CountryListActivity", Tag.LISTENERS_MAPS_BY_COUNTRY},
		{".listeners.LocationSearchActivity", Tag.LISTENERS_LOCATION_SEARCH},
		{".listeners.CountryListActivity", Tag.LISTENERS_COUNTRY_LIST},
		{".listeners.FansActivity", Tag.LISTENERS_FANS},

		{".listeners.MusesActivity", Tag.LISTENERS_MUSES},
		
    	// -- Fans and Friends
		{".listeners.InviteActivity", Tag.LISTENERS_ADD_FRIENDS},
		
    	// -- Top50 / Charts
		{".listeners.top50.Top50ListActivity", Tag.LISTENERS_TOP50},
		{".listeners.CountryListActivity", Tag.LISTENERS_COUNTRY_TOP50},
		{".listeners.top50.Top50ListActivity", Tag.LISTENERS_WORLD_TOP50},
		{".listeners.top50.Top50LookupActivity", Tag.LISTENERS_TOP50_LOOKUP},

    	// -- Profile and Song Variety
		{".listeners.SongProfileActivity", Tag.LISTENERS_SONGPROFILE},

		// Other User Profile
		{".listeners.FollowUserProfileActivity", Tag.LISTENERS_USER_PROFILE},
		{".profile.UserProfileActivity", Tag.USER_PROFILE},
		{".listeners.MyProfileActivity", Tag.LISTENERS_MY_PROFILE},
		{".listeners.TopArtistsActivity", Tag.LISTENERS_ARTIST_VARIETY},
		{".listeners.TopSongsActivity", Tag.LISTENERS_TOP_SONGS},
		{".listeners.ListenerSongHistoryListActivity", Tag.LISTENERS_SONG_HISTORY_OTHER},
		{".listeners.SongHistoryActivity", Tag.LISTENERS_SONG_HISTORY},
		
    	{".listeners.FriendFinderActivity", Tag.LISTENERS_FRIEND_FINDER},
    	{".listeners.EmailSearchResultsActivity", Tag.LISTENERS_EMAIL_SEARCH_RESULTS},
		{".listeners.LikesAndCommentsActivity", Tag.LISTENERS_LIKES_COMMENTS},
		{".listeners.PreviewsHistoryActivity", Tag.LISTENERS_PREVIEWS_HISTORY},
    	
    	// Radio
    	{".radio.RadioHomeActivity", Tag.RADIO_HOME},
    	{".radio.shoutcast.ShoutCastMainActivity", Tag.RADIO_SC_MAIN},
    	{".radio.shoutcast.ShoutCastGenresActivity", Tag.RADIO_SC_GENRES},
    	{".radio.shoutcast.ShoutCastStationsActivity", Tag.RADIO_SC_STATIONS},
    	{".radio.shoutcast.RecentlyListenedListActivity", Tag.RADIO_SC_RECENT},
     	{".radio.shoutcast.FavoritesListActivity", Tag.RADIO_SC_FAVORITES},
     	
    	// Radio Player
     	{".player.ShoutcastPlayer", Tag.RADIO_SC_PLAYER},    	    	
    	// multimedia
		{".radio.OnDemandListActivity", Tag.ON_DEMAND},
		{".radio.Mog", Tag.MOG},
		// video
		{".video.MainVideoActivity", Tag.VIDEO_MAIN},
		{".video.VideoSearchActivity", Tag.VIDEO_SEARCH},
		{".video.GeneralVideoResultsActivity", Tag.VIDEO_RESULTS},
		{".video.gotv.GoTvSearchActivity", Tag.VIDEO_NEWS},
		{".video.VideoLibraryActivity", Tag.VIDEO_LIBRARY},
		{".video.LocalVideosListActivity", Tag.VIDEO_LOCAL},
		// video player
		{".player.VideoPlayer", Tag.VIDEO_PLAYER},
		
		// Upgrade account
		{".common.activity.UpgradeAccountActivity", Tag.UPGRADE_ACCOUNT},

		// Games
		{".common.activity.GamesActivity", Tag.DUMMY_GAMES},

		// Song ID
		{".connected.SongIdActivity", Tag.SONG_ID},
		{".connected.SongIdHistoryActivity", Tag.SONG_ID_HISTORY},
		{".connected.SongIdErrorActivity", Tag.SONG_ID_ERROR},
		{".connected.SongIdPlayer", Tag.SONG_ID_PLAYER},

		// Preferences
		{".preferences.accounts.AccountsActivity", Tag.PREFS_ACCOUNTS},
		{".preferences.accounts.PelvaZoAccountActivity", Tag.PREFS_ACCOUNT_TW},
		{".preferences.accounts.LastFMAccountActivity", Tag.PREFS_ACCOUNT_LFM},
		{".preferences.CustomPreferencesActivity", Tag.PREFS_CUSTOMIZE},
		{".preferences.AboutActivity", Tag.PREFS_ABOUT},
		{".common.activity.LanguageSelectionActivity", Tag.PREFS_LYRIC_LANG},
		{".preferences.NotificationSettingsActivity", Tag.PREFS_NOTIFICATION},

		// Tag editor
		{".tageditor.activity.SongBasicActivity", Tag.TAG_EDITOR_SONG_BASIC},
		{".tageditor.activity.SongAlbumArtActivity", Tag.TAG_EDITOR_SONG_ALBUM_ART},
		{".tageditor.activity.SongDetailedActivity", Tag.TAG_EDITOR_SONG_DETAILED},
		{".tageditor.activity.ArtistBasicActivity", Tag.TAG_EDITOR_ARTIST_BASIC},
		{".tageditor.activity.AlbumBasicActivity", Tag.TAG_EDITOR_ALBUM_BASIC},
		{".tageditor.activity.AlbumAlbumArtActivity", Tag.TAG_EDITOR_ALBUM_ALBUM_ART},
		{".tageditor.activity.AlbumDetailedActivity", Tag.TAG_EDITOR_ALBUM_DETAILED},
		{".tageditor.activity.HistorySummaryActivity", Tag.TAG_EDITOR_HISTORY},

		// Songbox
		{".listeners.songbox.SongboxFeedActivity", Tag.SONGBOX_FEED},
		{".listeners.songbox.ActiveSongboxActivity", Tag.ACTIVE_SONGBOX},
		{".common.activity.SongCommentListActivity", Tag.SONG_COMMENTS},
		{".listeners.songbox.NewsActivity", Tag.SONGBOX_NEWS},
		{".listeners.songbox.SongDetailsActivity", Tag.SONGBOX_DETAILS},
		{".common.activity.AllLikeUsersActivity", Tag.SHOW_ALL_LIKE_USERS},
		{".common.activity.CommentListActivity", Tag.ALL_COMMENTS},

		// Sharing
		{".community.external.ShareActivity", Tag.SHARE_SONG},
    };
	
}
