/*
 * Shows a settings list built either from a preference XML resource or from a preference group
 * passed in the arguments, and turns taps on its items into screens or actions chosen by key.
 * onActivityCreated reads the arguments and has a TWPreferenceManager inflate or adopt the root
 * group. It then binds the manager to this list fragment and sends item clicks to handlePrefClick.
 * The resource id that was read also picks the title in getFragmentTitle. A listener registered on
 * the lyric-notification setting logs an analytics event on each change and is removed in
 * onDestroyView.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.activity.LanguageSelectionActivity;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.TrendingLanguageChooserDialog;
import com.pelvazo.lyricplayer.android.player.WebViewFragment;
import com.pelvazo.lyricplayer.android.preferences.accounts.LastFMAccountActivity;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreference;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreferenceGroup;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreferenceManager;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.library.R;

public class PreferencesFragmentCompat extends AbsListFragment implements GoUpMarker {

	public static final String KEY_PREF_ID = "root_pref_id";
	
	/**
	 * Resource id of the preference XML being shown; it defaults to customize_preferences and also
	 * drives getFragmentTitle.
	 */
	private int mPreferenceId;
	
    private PreferenceTools.ChangeListener mLyricNotificationChange;
	
	/**
	 * Argument key for a parcelled TWPreferenceGroup; when present, that group is used instead of
	 * inflating mPreferenceId.
	 */
	private static final String KEY_PREF_SCREEN = "root_pref_screen";


	private TWPreferenceManager mPrefsManager;


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// use this instead of the default list layout
		final View view = inflater.inflate(R.layout.listeners_list_scrollable_dark, container, false);
		final ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setDivider(null);	// no dividers
		list.setDividerHeight(0);	// make divider to take no space between items
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle state)
	{
		super.onActivityCreated(state);
        
        // Logs "Enabled" or "Disabled" on each change of the lyric notification setting; kept in a
        // field so onDestroyView can unregister this same instance.
        mLyricNotificationChange = new PreferenceTools.ChangeListener()
        {
            @Override
            public void onPreferenceChanged(final PreferenceTools preferences)
            {
                getFragmentActivity().getAnalyticsWrapper()
                        .logEvent("Lyric Notification", "Changed Preference", preferences.isNotificationForLyrics() ? "Enabled"
                        : "Disabled", 0L);
            }
        };
        
        getPreferences().addNotificationForLyricsListener(mLyricNotificationChange);
		
		// Default before the arguments are read; b.getInt falls back to it when KEY_PREF_ID is
		// absent.
		mPreferenceId = R.xml.customize_preferences;
		
		mPrefsManager = new TWPreferenceManager(getScreenNavigator(), getPreferences(), getFragmentActivity().getAppConfig());
		
		TWPreferenceGroup screen = null;
		
		final Bundle b = getArguments();
		if (b!=null)
		{
			// setArguments(int) stores only the id and setArguments(TWPreferenceGroup) stores only
			// the group, so the other value stays null or keeps its default.
			screen = (TWPreferenceGroup) b.getParcelable(KEY_PREF_SCREEN);
			mPreferenceId = b.getInt(KEY_PREF_ID, mPreferenceId);
		}
		
		// An exception while inflating or binding is only logged, which leaves the list without
		// preferences and without a click listener.
		try
		{
			if (screen==null)
			{
				// inflate from resource
				mPrefsManager.inflateFromResource(getActivity(), mPreferenceId);
			}
			else
			{
				// use the preference group passed in the arguments
				mPrefsManager.setRootPreference(screen);
			}
			
			mPrefsManager.bindToListFragment(this);
			
			// Subclasses can override willShowCategoryHeaders to hide the category headers.
			mPrefsManager.setCategoryHeadersVisible(willShowCategoryHeaders());
			
			mPrefsManager.setPrefClickedListener(new TWPreference.OnItemClickListener()
	        {
				@Override
				public void onItemClick(final TWPreference preference)
				{
					// handle click
					handlePrefClick(preference.getKey(), preference);
				}
	        });
		}
		catch (final Exception e)
		{
			Log.e("Could not bind Prefs manager to Fragment", e);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters the listener added in onActivityCreated, so the preferences object stops
		// holding this fragment once its view is gone.
		this.getFragmentActivity().getPreferences().removeListener(mLyricNotificationChange);
		mLyricNotificationChange=null;
		super.onDestroyView();
	}
	
	protected boolean willShowCategoryHeaders()
	{
		return true;
	}
	
	
	protected TWPreferenceManager getPreferenceManager()
	{
		return mPrefsManager;
	}

	
	/**
	 * Dispatches on the preference key and returns true for a handled key, false for any other, so
	 * an override can call this first and deal with the keys left over.
	 */
	protected boolean handlePrefClick(final String key, final TWPreference pref)
	{
		boolean out = true;
		
		if( "notification".equals(key) )
		{			
			// User clicked "Notification Settings"
			final MainTabbedActivity activity = getFragmentActivity();
			
			final String curLang = AndroidUtils.getIETFLanguageTagForDefaultLocale();
			// The URL is built from the default locale's IETF tag, such as "en-US", and opened in
			// a WebViewFragment titled with the notification settings string.
			final String notificationPrefUrl = activity.getPelvaZoProtocol().getNotificationPreferencesUrl(curLang);
			
			final WebViewFragment fragment = new WebViewFragment();
			fragment.setArguments(notificationPrefUrl, this.getString(R.string.preferences_notification));
			activity.getScreenNavigator().show(fragment);
			
		}
		else if( "last_fm".equals(key) )
		{
			// show the Last.fm account screen
			final LastFMAccountActivity screen = new LastFMAccountActivity();
			getScreenNavigator().show(screen);
		}
		else if( "trending_domain".equals(key) )
		{
			final TrendingLanguageChooserDialog screen = new TrendingLanguageChooserDialog();
			getScreenNavigator().show(screen);
		}
		else if( "language".equals(key) )
		{
			final LanguageSelectionActivity screen = new LanguageSelectionActivity();
			getScreenNavigator().show(screen);
		}
		else if( "upgrade_ad_free".equals(key) )
		{
			// Try the Play Store app first, then the web Play Store.
			getAnalytics().logKissEvent("Pro Market Download", null);
			
			// If startActivity throws for the market: URI, the same intent is reused below with
			// the https store address.
			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=com.pelvazo.lyricplayer.android.pro&referrer=utm_source%3Dtunewiki%26utm_medium%3Dsmpa%26utm_campaign%3Dsettings"));
			
			try {
				startActivity(i);
				
			} catch (final Exception e) {
				// The Google Play app is not available, fall back to the web Play Store.
				Log.e("Market app not found. Trying web.", e);
				
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvazo.lyricplayer.android.pro"));
				
				try {
					startActivity(i);
					
				} catch (final Exception f) {
					// Nothing can open the link; just log what happened.
					Log.e("Web browser not found.  Giving up.", f);
				}
			}
		}
		else if( "about".equals(key) )
		{
			final AboutActivity screen = new AboutActivity();
			getScreenNavigator().show(screen);
		}
		else if( "exit_pelvazo".equals(key) )
		{
			final MainTabbedActivity parent = getFragmentActivity();
			// Stops playback before showing the home screen and finishing the host activity.
			parent.getMediaPlayerHelper().stopAndExitMPD();
			parent.launchHomeScreen();
			parent.finish();
		}
		else if( "email_support".equals(key) )
		{
			// User clicked "Email Support" or "Give Feedback"
			// Grab the activity since it knows how to open
			// the support page
			MainTabbedActivity parent = getFragmentActivity();
			parent.openFeedbackScreen();
		}
		else if( "logout".equals(key) )
		{
			getFragmentActivity().logoutUser();
		}
		else
		{
			out = false;
		}
		
		return out;
	}


	public void setArguments(final int preferenceId)
	{
		// this allows us to more easily launch another preference fragment
		final Bundle b = new Bundle();
		b.putInt(KEY_PREF_ID, preferenceId);
		setArguments(b);
	}
	
	
	/**
	 * Only the group is stored, so mPreferenceId stays customize_preferences and the title becomes
	 * the settings string.
	 */
	public void setArguments(final TWPreferenceGroup root)
	{
		final Bundle b = new Bundle();
		b.putParcelable(KEY_PREF_SCREEN, root);
		setArguments(b);
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.SETTINGS;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		menu.findItem(R.id.menu_post).setVisible(false);
	}

	@Override
	public String getFragmentTitle(final boolean addScreen) {
		
		// Returns the settings string for customize_preferences, the Last.fm string for
		// account_lastfm_preferences, and null for any other resource id.
		return R.xml.customize_preferences == mPreferenceId
				? getString(R.string.settings)
				: R.xml.account_lastfm_preferences == mPreferenceId
					? getString(R.string.preferences_last_fm) : null;
	}
	
	@Override
	public boolean goUpToMe() { return true; }

}
