/*
 * Account settings screen: it loads its preferences into the named shared-preferences file, starts
 * the login or account-creation screen on click, and logs out in place. After a logout or any
 * returned result, it redraws the create-account entry and the user status from the User
 * singleton.
 */
package com.pelvazo.lyricplayer.android.preferences.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.preferences.AccountDialogPreference;
import com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity;
import com.pelvazo.lyricplayer.android.preferences.CreateAccountPreference;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.preferences.TWPreferenceActivity;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;

public class PelvaZoAccountActivity extends TWPreferenceActivity {
	/**
	 * onActivityResult never checks these codes, so a result from either screen triggers the same
	 * refresh.
	 */
	private static final int REQUEST_NEW_ACCOUNT = 241;
	private static final int REQUEST_LOGIN = 242;
	private AccountDialogPreference mAcctDialogPref;
	private CreateAccountPreference mPreferenceScreen;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the inflated preferences use this file
		// instead of the default one.
		getPreferenceManager().setSharedPreferencesName("PelvaZoPrefsFile");
		addPreferencesFromResource(R.xml.account_tw_preferences);
		// These keys must match the XML resource; a missing key gives null and the calls below
		// fail.
		mPreferenceScreen = (CreateAccountPreference)getPreferenceScreen().findPreference("create_account");
		mAcctDialogPref = (AccountDialogPreference)getPreferenceScreen().findPreference("wikiuser");
		mAcctDialogPref.setUserStatus(User.getInstance(this).getVerificationStatus());
		updateData();
		
		View footer = getLayoutInflater().inflate(R.layout.preference_tw_footer, null); 
        TextView tview = (TextView)footer.findViewById(R.id.text);
        tview.setText(Html.fromHtml(getString(R.string.prefs_tw_footer))); 
        tview.setMovementMethod(LinkMovementMethod.getInstance()); 
        getListView().addFooterView(footer); 
	}

	
	/**
	 * Runs on create, after logout and after every returned activity, so both entries always match
	 * the current User state.
	 */
	private void updateData() {
		MainPreferencesBaseActivity.changeCreateAccountIfNeeded(this, mPreferenceScreen);
		
		mAcctDialogPref.setUserStatus(User.getInstance(this).getVerificationStatus());
	}
	
	@Override
	protected String getCodeName() {
		return "44";
	}


	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		boolean rc = false; 
		// A preference with no key returns false and is never passed to the superclass.
		if(!StringUtils.hasChars(key)){
			return rc;
		}
		if (key.equals("wikiuser")) {
			Intent i = new Intent(this, UserLoginActivity.class);
			startActivityForResult(i, REQUEST_LOGIN);
		} else if (key.equals("wiki_logout")) {
			User user = User.getInstance(this);
			// No activity result follows a logout, so updateData is called directly to redraw the
			// entries at once.
			user.setVerificationStatus(2);
			user.logout(this);
			
			updateData();
		} else if (key.equals("create_account")) {
			Intent i = new Intent(this, CreateAccountActivity.class);
			startActivityForResult(i, REQUEST_NEW_ACCOUNT);
		}
		
		// Every keyed click reaches the superclass, whether handled above or not, and its return
		// value is used.
		rc = super.onPreferenceTreeClick(preferenceScreen, preference);
		
		return rc;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		updateData();
		// Forces the visible rows to rebind so the updated preferences show.
		getListView().invalidateViews();
	}
}
