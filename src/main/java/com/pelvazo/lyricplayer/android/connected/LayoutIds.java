/*
 * Holds the integer ids of the layout resources as public constants, one field per layout name,
 * listed in alphabetical order of name. Nothing here is computed except songid_view, which gets
 * its value in the static initializer rather than in its declaration. Every other field has a
 * constant initializer, so Java copies its value into each class that reads it at compile time. A
 * changed value therefore only reaches those classes once they are recompiled.
 */
package com.pelvazo.lyricplayer.android.connected;

/**
 * Layout resource ids.
 */
public final class LayoutIds {

	/**
	 * The abs__ entries, with a double underscore, run with consecutive values from here through
	 * abs__simple_dropdown_hint. abs_album_list_albumcover and abs_remote_image_view below use a
	 * single underscore and are separate names, so look a name up exactly rather than by prefix.
	 */
	public static final int abs__action_bar_home = 2130903040;
	public static final int abs__action_bar_tab = 2130903041;
	public static final int abs__action_bar_tab_bar_view = 2130903042;
	public static final int abs__action_bar_title_item = 2130903043;
	public static final int abs__action_menu_item_layout = 2130903044;
	public static final int abs__action_menu_layout = 2130903045;
	public static final int abs__action_mode_bar = 2130903046;
	public static final int abs__action_mode_close_item = 2130903047;
	public static final int abs__activity_chooser_view = 2130903048;
	public static final int abs__activity_chooser_view_list_item = 2130903049;
	public static final int abs__list_menu_item_checkbox = 2130903050;
	public static final int abs__list_menu_item_icon = 2130903051;
	public static final int abs__list_menu_item_layout = 2130903052;
	public static final int abs__list_menu_item_radio = 2130903053;
	public static final int abs__popup_menu_item_layout = 2130903054;
	public static final int abs__screen_action_bar = 2130903055;
	public static final int abs__screen_action_bar_overlay = 2130903056;
	public static final int abs__screen_simple = 2130903057;
	public static final int abs__screen_simple_overlay_action_mode = 2130903058;
	public static final int abs__search_dropdown_item_icons_2line = 2130903059;
	public static final int abs__search_view = 2130903060;
	public static final int abs__simple_dropdown_hint = 2130903061;
	public static final int abs_album_list_albumcover = 2130903062;
	public static final int abs_remote_image_view = 2130903063;
	/**
	 * This is a different constant from abs__action_bar_home above and has its own value; the two
	 * are not interchangeable even though their suffixes match.
	 */
	public static final int action_bar_home = 2130903064;
	public static final int actionbar_indeterminate_progress = 2130903065;
	public static final int active_songbox_list_item_2 = 2130903066;
	/**
	 * This field is placed by name, not by value: its value is above every other field in the
	 * class and is one more than widget at the end. Picking the next free value by adding one to
	 * widget (2130903273 + 1 = 2130903274) would therefore duplicate this field.
	 */
	public static final int alias_dashboard2_info = 2130903274;
	public static final int animated_lyric_sync_header = 2130903067;
	public static final int app_login = 2130903068;
	public static final int big_pond_list_item = 2130903069;
	public static final int category_search_header = 2130903070;
	public static final int category_search_item = 2130903071;
	public static final int checked_text = 2130903072;
	/**
	 * The com_facebook_ entries keep that prefix in their names but are ordinary fields of this
	 * class and follow the same consecutive numbering as the rest.
	 */
	public static final int com_facebook_friendpickerfragment = 2130903073;
	public static final int com_facebook_login_activity_layout = 2130903074;
	public static final int com_facebook_picker_activity_circle_row = 2130903075;
	public static final int com_facebook_picker_checkbox = 2130903076;
	public static final int com_facebook_picker_image = 2130903077;
	public static final int com_facebook_picker_list_row = 2130903078;
	public static final int com_facebook_picker_list_section_header = 2130903079;
	public static final int com_facebook_picker_search_box = 2130903080;
	public static final int com_facebook_picker_title_bar = 2130903081;
	public static final int com_facebook_picker_title_bar_stub = 2130903082;
	public static final int com_facebook_placepickerfragment = 2130903083;
	public static final int com_facebook_placepickerfragment_list_row = 2130903084;
	public static final int com_facebook_usersettingsfragment = 2130903085;
	public static final int comment_list_item = 2130903086;
	public static final int comment_list_item_container = 2130903087;
	public static final int connected_video_list_item = 2130903088;
	public static final int content_login = 2130903089;
	public static final int crop_image_camera = 2130903090;
	public static final int crop_image_gallery3d = 2130903091;
	/**
	 * The dashboard2 family has plain, _staggered, _tablet and _horz variants as separate fields,
	 * each with its own value; choosing between them is left to whoever reads these constants.
	 */
	public static final int dashboard2 = 2130903092;
	public static final int dashboard2_expanding = 2130903093;
	public static final int dashboard2_feeddataitem_feed = 2130903094;
	public static final int dashboard2_feeddataitem_feed_staggered = 2130903095;
	public static final int dashboard2_feeddataitem_trending = 2130903096;
	public static final int dashboard2_feedselector = 2130903097;
	public static final int dashboard2_info = 2130903098;
	public static final int dashboard2_info_horz = 2130903099;
	public static final int dashboard2_info_nowplaying = 2130903100;
	public static final int dashboard2_info_nowplaying_tablet = 2130903101;
	public static final int dashboard2_info_progress = 2130903102;
	public static final int dashboard2_info_tablet = 2130903103;
	public static final int dashboard2_page = 2130903104;
	public static final int dashboard2_page_staggered = 2130903105;
	public static final int dashboard2_page_standalone = 2130903106;
	public static final int dashboard2_page_standalone_staggered = 2130903107;
	public static final int dashboard2_retry = 2130903108;
	public static final int dashboard2_view_pager = 2130903109;
	public static final int dashboard2_view_pager_staggered = 2130903110;
	public static final int dialog_get_text = 2130903111;
	public static final int edit_profile_item = 2130903112;
	/**
	 * empty is a legal Java identifier, not a keyword, so LayoutIds.empty is an ordinary int
	 * constant like its neighbours.
	 */
	public static final int empty = 2130903113;
	public static final int empty_followers = 2130903114;
	public static final int empty_followers_list_item = 2130903115;
	public static final int empty_player = 2130903116;
	public static final int empty_player_list_item = 2130903117;
	public static final int empty_player_list_item_description = 2130903118;
	public static final int enter_handle_activity = 2130903119;
	public static final int enter_info_activity = 2130903120;
	public static final int equalizer = 2130903121;
	public static final int friend_finder = 2130903122;
	public static final int friend_finder_find_item = 2130903123;
	public static final int friend_finder_group = 2130903124;
	public static final int friend_finder_item = 2130903125;
	public static final int friend_finder_net_item_2 = 2130903126;
	public static final int friend_finder_section_header = 2130903127;
	public static final int grid_row = 2130903128;
	public static final int invite_activity = 2130903129;
	public static final int list_activity = 2130903130;
	public static final int list_activity_light_bg = 2130903131;
	public static final int list_item = 2130903132;
	public static final int list_item_message = 2130903133;
	public static final int list_scrollable_loading = 2130903134;
	public static final int list_shoutcast = 2130903135;
	public static final int listeners_email_result_item = 2130903136;
	public static final int listeners_email_result_list = 2130903137;
	public static final int listeners_list_scrollable = 2130903138;
	public static final int listeners_list_scrollable_dark = 2130903139;
	public static final int listeners_preview_history_item = 2130903140;
	public static final int listeners_user_list_item = 2130903141;
	public static final int loading_footer = 2130903142;
	public static final int loading_footer_dark = 2130903143;
	public static final int login_activity = 2130903144;
	public static final int login_handle_validation_icon = 2130903145;
	public static final int lyric_fullscreen = 2130903146;
	public static final int lyric_fullscreen_controls_sync = 2130903147;
	public static final int lyric_fullscreen_item = 2130903148;
	public static final int lyric_list_view_fullscreen = 2130903149;
	/**
	 * Several lyricart_composer_styles entries come in pairs such as _filter and _filter_item, or
	 * _textcolor and _textcolor_item, and each member of a pair is its own id.
	 */
	public static final int lyricart_composer = 2130903150;
	public static final int lyricart_composer_lyrics_line = 2130903151;
	public static final int lyricart_composer_styles_item_brightness = 2130903152;
	public static final int lyricart_composer_styles_item_filter = 2130903153;
	public static final int lyricart_composer_styles_item_filter_item = 2130903154;
	public static final int lyricart_composer_styles_item_fontsize = 2130903155;
	public static final int lyricart_composer_styles_item_textcolor = 2130903156;
	public static final int lyricart_composer_styles_item_textcolor_item = 2130903157;
	public static final int lyricart_composer_styles_item_typeface = 2130903158;
	public static final int lyricart_composer_styles_item_typeface_item = 2130903159;
	public static final int lyricart_getimage = 2130903160;
	public static final int main_view_pager = 2130903161;
	public static final int media_search_list_item = 2130903162;
	public static final int mention_autocomplete = 2130903163;
	public static final int menu_list_item = 2130903164;
	/**
	 * The values skip one number between menu_list_item (2130903164) and this field (2130903166);
	 * no field in this class holds 2130903165.
	 */
	public static final int music_player_controls = 2130903166;
	public static final int music_player_controls_shoutcast = 2130903167;
	public static final int music_player_meta = 2130903168;
	public static final int music_player_panel = 2130903169;
	public static final int music_player_panel_lyrics = 2130903170;
	public static final int music_player_panel_shoutcast = 2130903171;
	public static final int my_music_grid = 2130903172;
	public static final int my_music_grid_artist_item = 2130903173;
	public static final int my_music_grid_item_2 = 2130903174;
	public static final int my_music_header = 2130903175;
	public static final int my_music_list = 2130903176;
	public static final int my_music_list_item_2 = 2130903177;
	public static final int my_music_list_item_2_lite = 2130903178;
	public static final int my_music_list_item_3 = 2130903179;
	public static final int my_music_list_item_play_queue = 2130903180;
	public static final int network_error = 2130903181;
	public static final int news_fans_group = 2130903182;
	public static final int news_grid_item = 2130903183;
	public static final int news_group = 2130903184;
	public static final int news_single = 2130903185;
	public static final int notification_now_playing_modern = 2130903186;
	public static final int now_playing_c3 = 2130903187;
	public static final int onboard_slide1 = 2130903188;
	public static final int onboard_slide2 = 2130903189;
	public static final int onboard_slide3 = 2130903190;
	public static final int player_module_lyrics_art_shoutcast = 2130903191;
	public static final int player_module_lyrics_art_vid = 2130903192;
	public static final int playing_indicator_test = 2130903193;
	public static final int playlist_create_dialog = 2130903194;
	public static final int plus_one_popup = 2130903195;
	public static final int post = 2130903196;
	public static final int post_action_bar_button_tip = 2130903197;
	public static final int post_result = 2130903198;
	public static final int post_result_done_list_item = 2130903199;
	public static final int post_results_header_list_item = 2130903200;
	public static final int pref_category_layout = 2130903201;
	public static final int pref_layout = 2130903202;
	public static final int preference_about = 2130903203;
	public static final int preference_account_status = 2130903204;
	public static final int preferences_item = 2130903205;
	public static final int profile_grid_item = 2130903206;
	public static final int profile_pic_popup = 2130903207;
	public static final int progress_bar_compat_large = 2130903208;
	public static final int progress_bar_compat_medium = 2130903209;
	public static final int progress_bar_compat_small = 2130903210;
	public static final int progress_fade = 2130903211;
	public static final int progress_zone = 2130903212;
	public static final int pull_to_refresh_header = 2130903213;
	public static final int screen_tip = 2130903214;
	public static final int search_dropdown_item_icons_2line = 2130903215;
	public static final int search_layout = 2130903216;
	/**
	 * Each select_dialog layout has a _holo twin whose value is one higher, for example
	 * select_dialog_item is 2130903219 and select_dialog_item_holo is 2130903220.
	 */
	public static final int select_dialog = 2130903217;
	public static final int select_dialog_holo = 2130903218;
	public static final int select_dialog_item = 2130903219;
	public static final int select_dialog_item_holo = 2130903220;
	public static final int select_dialog_multichoice = 2130903221;
	public static final int select_dialog_multichoice_holo = 2130903222;
	public static final int select_dialog_singlechoice = 2130903223;
	public static final int select_dialog_singlechoice_holo = 2130903224;
	public static final int sherlock_spinner_dropdown_item = 2130903225;
	public static final int sherlock_spinner_item = 2130903226;
	public static final int shoutcast_genre_pair_item = 2130903227;
	public static final int shoutcast_header = 2130903228;
	public static final int shoutcast_header_item = 2130903229;
	public static final int shoutcast_row = 2130903230;
	public static final int side_mini_player = 2130903231;
	public static final int side_mini_player_tablet = 2130903232;
	public static final int side_navigator = 2130903233;
	public static final int simple_list_item = 2130903234;
	public static final int song_details_fragment = 2130903235;
	public static final int song_item_retry = 2130903236;
	public static final int song_item_wait = 2130903237;
	public static final int song_preview_app_select_dialog = 2130903238;
	public static final int song_preview_app_select_dialog_list_item = 2130903239;
	public static final int song_speech_balloon = 2130903240;
	public static final int songbox_feed_list_item_old = 2130903241;
	public static final int songbox_header_art_meta_lyrics_btn = 2130903242;
	public static final int songbox_list = 2130903243;
	/**
	 * This field is declared without an initializer and assigned once in the static block below,
	 * so it is not a compile-time constant. It cannot be used as a case label in a switch, and
	 * other classes read it at run time instead of getting a copied value. The first read of it
	 * also triggers initialization of LayoutIds. Its value, 2130903244, still fills the slot
	 * between songbox_list and songlistheader.
	 */
	public static final int songid_view;
	public static final int songlistheader = 2130903245;
	public static final int standard_list_item = 2130903246;
	public static final int standard_list_item_albumart = 2130903247;
	public static final int standard_list_item_albumart_dark = 2130903248;
	public static final int standard_list_item_text = 2130903249;
	public static final int standard_list_item_text_dark = 2130903250;
	public static final int store_preview_content = 2130903251;
	public static final int tag_editor_album_album_art = 2130903252;
	public static final int tag_editor_album_basic = 2130903253;
	public static final int tag_editor_album_detailed = 2130903254;
	public static final int tag_editor_artist_basic = 2130903255;
	public static final int tag_editor_controls = 2130903256;
	public static final int tag_editor_song_album_art = 2130903257;
	public static final int tag_editor_song_basic = 2130903258;
	public static final int tag_editor_song_detailed = 2130903259;
	public static final int tip_dialog = 2130903260;
	public static final int top_songs_by_artist_search = 2130903261;
	public static final int trending_fragment = 2130903262;
	public static final int trending_item = 2130903263;
	public static final int tumblr_login_activity = 2130903264;
	public static final int user_profile_header = 2130903265;
	public static final int user_profile_header_top = 2130903266;
	/**
	 * Another gap sits before this field: user_profile_header_top is 2130903266 and video_row is
	 * 2130903268, so no field here holds 2130903267.
	 */
	public static final int video_row = 2130903268;
	public static final int video_search = 2130903269;
	public static final int view_pager = 2130903270;
	public static final int vpi__tab = 2130903271;
	public static final int webview = 2130903272;
	/**
	 * This is the last field by name, but the largest value belongs to alias_dashboard2_info, not
	 * to this one.
	 */
	public static final int widget = 2130903273;

	static {
		// Runs once when the class is initialized. This is the only assignment songid_view can
		// have, because a blank static final must be assigned exactly once in a static
		// initializer; removing it would stop the class from compiling.
		songid_view = 2130903244;
	}
}
