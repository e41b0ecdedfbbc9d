package com.pelvazo.lyricplayer.android.preferences.v11compat;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class TWPreferenceManager {

	private ScreenNavigator mScreenNavigator;
	private PreferenceTools mPreferences;
	AbsAppConfigSettings mAppConfig;

	private TWPreferenceGroup mRootPref;

	private boolean mCategoryHeadersVisbile;

	// The adapter once bound to a ListView
	private TWPreferenceAdapter mAdapter;

	private TWPreference.OnItemClickListener mExternalListener;

	public TWPreferenceManager(ScreenNavigator screenNavigator, PreferenceTools prefTools, AbsAppConfigSettings appConfig) {
		mScreenNavigator = screenNavigator;
		mPreferences = prefTools;
		mAppConfig = appConfig;
	}

	public void bindToListFragment(ListFragment prefFragment) {
		if (prefFragment == null) {
			Log.w("TWPreferenceManager.bindToListView - null ListFragment view given.  Aborting");
			return;
		}

		
		// The adapter is created once and reused on later binds, so a root preference set after
		// the first bind is not picked up by the existing adapter.
		TWPreferenceAdapter adapter = mAdapter;
		if (adapter == null) {
			// Only checked when no adapter exists yet; a root must be set or inflated before the
			// first bind or this throws.
			if (mRootPref == null) {
				throw new IllegalArgumentException("TWPreferenceManager - No Root Pref has been set.  Set or inflate one before calling bindToListFragment.");
			}
			
			adapter =  new TWPreferenceAdapter(mRootPref);
			mAdapter = adapter;
		}
		
		prefFragment.setListAdapter(adapter);
		// Applied on every bind so a visibility set before binding reaches the adapter.
		adapter.setCategoryHeadersVisible(mCategoryHeadersVisbile);
		mRootPref.setPrefsManager(this);
		
		ListView prefLV = prefFragment.getListView();
		
	  // The list fires the internal listener, which filters out null and disabled items before
	  // calling the external one.
	  prefLV.setOnItemClickListener(mPrefClickListener); 
	}

	public void setRootPreference(TWPreferenceGroup rootPref) {
		mRootPref = rootPref;
	}

	public void inflateFromResource(Context context, int resource)
			throws XmlPullParserException, IOException,
			IllegalArgumentException, ClassNotFoundException,
			NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		
		SimplePreferenceInflater inflater = new SimplePreferenceInflater();
		
		mRootPref = inflater.inflatePreferenceScreen(resource, context);

		// Prunes the inflated tree right away so hidden or empty entries never reach an adapter.
		processPreferences(mRootPref.mPreferences, null, mRootPref);
	}

	/**
	 * Removes Preferences that we aren't going to show and checks for 
	 * empty Categories
	 */
	private void processPreferences(List<TWPreference> preferences, TWPreferenceCategory cat, TWPreferenceGroup group) {
		List<TWPreference> removeThesePrefs = null;
		boolean removeThis;
		
		for (TWPreference pref : preferences) {
			removeThis = false;
			
			//remove this Preference if we don't need it
			if (!isPreferenceNeeded(pref, cat)) {
				removeThis = true;
			}
			//or check for empty categories
			else if (pref instanceof TWPreferenceCategory) {
				TWPreferenceCategory prefCat = (TWPreferenceCategory)pref;
				// Children are pruned first, so a category whose children were all removed is
				// itself removed below.
				processPreferences(prefCat.mPreferences, prefCat, prefCat);
				
				if (prefCat.mPreferences.size() <= 0) {
					removeThis = true;
				}
			}
						
			if (removeThis) {
				//save these temporarily so that we don't remove prefs from the list 
				// we're iterating over. 
				if (removeThesePrefs == null) {
					removeThesePrefs = new ArrayList<TWPreference>();
				}
				// Removal is deferred because removing from the list during the for-each would
				// fail the iteration.
				removeThesePrefs.add(pref);
			}
		} //for

		//any Prefs that we decided to remove?
		if (removeThesePrefs != null) {
			for (TWPreference pref : removeThesePrefs) {
				group.removePreference(pref);
			}
		}
	} // processPreferences()
	
	/**
	 * Checks whether the given preference should be shown based on the
	 * app configuration.
	 */
	private boolean isPreferenceNeeded(TWPreference pref, TWPreferenceCategory parentCat) {
		// Checks run in order and the first matching rule decides; unmatched keys are always
		// shown.
		String key = pref.getKey();
		
		if ("upgrade_ad_free".equals(key)) {
			if (mAppConfig.isAdsEnabled()  && ! mAppConfig.isBuildForAmazonAppStore()) {
				//show the upgrade preference if ads are enabled and we're NOT the amazon build, 
				// i.e. we're the market build. 
				return true;
			} else {
				return false;
			}
		}
		
		// On the alternate store build the ad free preference is only shown while ads are enabled.
		if ("user_ad_free".equals(key) &&  mAppConfig.isBuildForAmazonAppStore()) {
			if (mAppConfig.isAdsEnabled()) {
				return true;
			} else {
				return false;
			}
		}
		
		if ("headphone_button".equals(key)) {
			//only needed before Froyo.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				return false;
			} else {
				return true;
			}
		}
		
		if ("rewards_participation".equals(key) && ! mAppConfig.isAdsEnabled()) {
			//only show Reward preference if ads enabled.
			return false;
		}
		
		return true;
	}

	/**
	 * For setting a global state on whether to show category headers in the UI.
	 */
	public boolean areCategoryHeadersVisible() {
		return mCategoryHeadersVisbile;
	}

	/**
	 * Sets whether category headers will be displayed in the UI.  This 
	 * value will be reflect in the adapter, if one has been bound.
	 */
	public void setCategoryHeadersVisible(boolean showHeaders) {
		mCategoryHeadersVisbile = showHeaders;
		
		if (mAdapter != null) {
			mAdapter.setCategoryHeadersVisible(mCategoryHeadersVisbile);
		}
	}

	/*
	 * public - Getter/Setters
	 */
	
	public ScreenNavigator getScreenNavigator() {
		return mScreenNavigator;
	}

	
	public void setPrefClickedListener(TWPreference.OnItemClickListener listener) {
		mExternalListener = listener;
	}

	/**
	 * Finds a TWPreference in the hierarchy with the given key.
	 */
	public TWPreference findPreferenceByKey(String key) {
		if (mRootPref == null) {
			return null;
		}	 
		
		return mRootPref.findPreferenceByKey(key);
	}
	
	public PreferenceTools getPreferences() {
		return mPreferences;
	}

	/**
	 * Convenience method to get a Boolean Preference value from the manager.
	 */
	public boolean getBoolean(String key) {
		return mPreferences.getDirectPrefChanger().getBoolean(key);
	}

	/**
	 * Convenience method to save a Boolean Preference directly to SharedPreferences
	 */
	public void setBoolean(String key, boolean value) {
		mPreferences.getDirectPrefChanger().setBoolean(key, value);
	}
	
	public String getString(String key) {
		return mPreferences.getDirectPrefChanger().getString(key);
	}

	public void setString(String key, String value) {
		mPreferences.getDirectPrefChanger().setString(key, value);
	}

	/*
	 * Pref Click Listener
	 */

	private AdapterView.OnItemClickListener mPrefClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes the bound adapter, so this listener is only valid after
			// bindToListFragment has set mAdapter.
			TWPreference pref = (TWPreference) mAdapter.getItem(position);
			
			if (pref == null || ! pref.isEnabled()) {
				return;
			}

			if (mExternalListener != null) {
				mExternalListener.onItemClick(pref);
			}
		}
	};
}
