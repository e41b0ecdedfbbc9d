/*
 * Read-only preference row that shows the account's verification state, with an icon or spinner in
 * its widget area and a status summary under a fixed title. setUserStatus records a new status and
 * triggers a rebind only when the status changes. onBindView maps the status to widget visibility,
 * icon and text, then lets the base class draw the row.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.lyricplayer.android.R;

public class AccountStatusPreference extends Preference {
	// 1 = logged in, 2 = missing, 3 = incorrect, 4 = verifying, 5 = communication error
	private int mStatus = PelvaZoUser.STATUS_VERIFYING;
	public AccountStatusPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_account_status);
	}
	
	@Override
	protected void onBindView(View view) {
		ImageView img = (ImageView)view.findViewById(R.id.img_status);
		ProgressBar loading = (ProgressBar)view.findViewById(R.id.progress_status);
		
		
		// Unlike the dialog variant, missing credentials shows the alert icon here. A status that
		// matches no case changes nothing in the widget or the text.
		switch (mStatus) {
			case PelvaZoUser.STATUS_COMMUNICATIONS_ERROR:
				loading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.status_alert);					
				this.setSummary(R.string.preference_pelvazo_acct_status_comm_error);
				this.setTitle(R.string.preference_pelvazo_acct_status);
				break;
			case PelvaZoUser.STATUS_MISSING_CREDENTIALS:
				loading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.status_alert);				
				this.setSummary(R.string.preference_pelvazo_acct_status_missing);
				this.setTitle(R.string.preference_pelvazo_acct_status);
				break;
			case PelvaZoUser.STATUS_INVALID_CREDENTIALS:
				loading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.status_alert);				
				this.setSummary(R.string.preference_pelvazo_acct_status_incorrect);
				this.setTitle(R.string.preference_pelvazo_acct_status);
				break;
			case PelvaZoUser.STATUS_VERIFIED:
				loading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.status_ok);					
				this.setSummary(R.string.preference_pelvazo_acct_status_logged_in);
				this.setTitle(R.string.preference_pelvazo_acct_status);
				break;
			case PelvaZoUser.STATUS_VERIFYING:
				loading.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				this.setSummary(R.string.verifying_user);
				this.setTitle(R.string.preference_pelvazo_acct_status);
				break;
		}
		
		// Called after the title and summary are set, so the base binding puts the new text into
		// the row's views.
		super.onBindView(view);		
	}
	
	public void setUserStatus(int status) {
		// An unchanged status returns without notifying, so no rebind happens.
		if (status != mStatus) {
			mStatus = status;
			notifyChanged();
		}
	}
}
