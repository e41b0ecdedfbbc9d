/*
 * List fragment for picking the lyrics language. After the activity is created it asks the data
 * cache for the language list, puts a song-native entry built from a string resource in front of
 * it, and checks the row whose code matches the stored preference. Tapping another row saves it as
 * the new preference, and a pending cache request is cancelled when the view is destroyed.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Language;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class LanguageSelectionActivity extends AbsListFragment {
	/**
	 * Handle of the pending cache request, non-null only while a load can still deliver data.
	 */
	private Cancellable mTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Single choice lets one row be checked, both by initList and by user taps.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		ensureLanguages();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_scrollable_loading, container, false);
	}

	private void ensureLanguages() {
		mTask = getFragmentActivity().getDataCache().getlanguageCache().getData(new CacheDataHandler<ArrayList<Language>>() {
			@Override
			public void onStartLoad() {
			}

			@Override
			public void onStopLoad() {
				// Dropping the handle here keeps onDestroyView from cancelling a request that
				// already finished.
				mTask = null;
			}

			@Override
			public void onCacheDataReady(ArrayList<Language> data) {
				initList(data);
			}

			// No list is built on error, so the adapter stays unset.
			@Override
			public void onCacheDataError(NetworkDataError error, int errorCode) {
			}
		});
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		super.onDestroyView();
	}

	/**
	 * The native entry's description is passed to the preference lookup; initList uses only the
	 * returned code.
	 */
	private LanguageItem getPrefLanguage(Language songNativeLang) {
		PreferenceTools preferences = getPreferences();
		String prefLangCode = preferences.getPreferredLanguageCode();
		String prefLangDesc = preferences.getPreferredLanguageDesc(songNativeLang.getDescription());

		return new LanguageItem(prefLangDesc, prefLangCode);
	}

	private Language getSongNativeLanguage() {
		String defDesc = getString(R.string.songs_native_lang);
		// This entry has an empty code and is matched against the preferred code like any other
		// row.
		return new Language(defDesc, "");
	}

	private void initList(ArrayList<Language> languages) {
		Language songNativeLang = getSongNativeLanguage();
		if (languages == null) {
			languages = new ArrayList<Language>();
		}
		// Inserted first so it always sits at position 0; null data leaves a list holding only
		// this entry.
		languages.add(0, songNativeLang);

		final ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>(languages.size());
		final LanguageItem selectedLanguage = getPrefLanguage(songNativeLang);
		final String selectedLangCode = selectedLanguage.getCode();
		int position = 0;
		int selectedPosition = -1;

		// Each row's code is compared with the preferred one; if several match, the last wins, and
		// with no match nothing is checked. E.g. cache [en, fr] with preference fr gives rows
		// [native, en, fr] and checks position 2.
		for (Language l : languages) {
			if (l.getCode().equals(selectedLangCode)) {
				selectedPosition = position;
			}

			languageItems.add(new LanguageItem(l.getDescription(), l.getCode()));
			position++;
		}

		final ArrayAdapter<LanguageItem> adapter = new ArrayAdapter<LanguageItem>(getContext(), R.layout.checked_text, languageItems);
		setListAdapter(adapter);

		if (selectedPosition != -1) {
			getListView().setItemChecked(selectedPosition, true);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final ListAdapter adapter = getListAdapter();
		if (adapter != null) {
			// The cast holds because initList builds the adapter from LanguageItem rows.
			LanguageItem selectedLanguage = (LanguageItem)adapter.getItem(position);
			String defLangCode = getPreferences().getPreferredLanguageCode();
			// Preferences are written only when the code actually changes.
			if (!selectedLanguage.getCode().equals(defLangCode)) {
				getPreferences().setPreferredLanguage(selectedLanguage.getCode(), selectedLanguage.getDescription());
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// disable Post
		MenuItem item = menu.findItem(R.id.menu_post);
		// The item is hidden, not removed, and only when the inherited menu contains it.
		if (item != null) {
			item.setVisible(false);
		}
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.LYRICS_LANGUAGE;
	}

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.lyrics_language);
	}

	/**
	 * Language whose toString returns the description, since ArrayAdapter shows each item's
	 * toString in its row.
	 */
	private static class LanguageItem extends Language {
		/**
		 * Remove "Serializable must declare a static final".
		 */
		private static final long serialVersionUID = 1L;

		public LanguageItem(String description, String code) {
			super(description, code);
		}

		@Override
		public String toString() {
			return getDescription();
		}
	}

}
