/*
 * Shows the account's verification state next to a username/password dialog preference, as a
 * status icon or spinner in the widget area plus a matching summary line. setUserStatus stores a
 * new status and asks for a rebind only when the status differs. onBindView then picks the icon,
 * spinner and summary text for that status and signals dependents. A summary visibility set
 * separately is applied last in each bind.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.lyricplayer.android.R;

public class AccountDialogPreference extends UserPassDialogPreference {
	// 1 = logged in, 2 = missing, 3 = incorrect, 4 = verifying, 5 = communication error
	private int mStatus = PelvaZoUser.STATUS_VERIFYING;	
	
	public AccountDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_account_status);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		ImageView img = (ImageView)view.findViewById(R.id.img_status);
		ProgressBar loading = (ProgressBar)view.findViewById(R.id.progress_status);
		
		
		// Only the verified case passes true to notifyDependencyChange; every other case passes
		// false. A status outside these five cases leaves the views and summary as the previous
		// bind left them.
		switch (mStatus) {
			case PelvaZoUser.STATUS_COMMUNICATIONS_ERROR:
				loading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.status_alert);					
				this.setSummary(R.string.preference_pelvazo_acct_status_comm_error);
				notifyDependencyChange(false);
				break;
			case PelvaZoUser.STATUS_MISSING_CREDENTIALS:
				loading.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				this.setSummary(R.string.preference_pelvazo_acct_status_missing);
				notifyDependencyChange(false);
				break;
			case PelvaZoUser.STATUS_INVALID_CREDENTIALS:
				loading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.status_alert);				
				this.setSummary(R.string.preference_pelvazo_acct_status_incorrect);
				notifyDependencyChange(false);
				break;
			case PelvaZoUser.STATUS_VERIFIED:
				loading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.status_ok);					
				this.setSummary(R.string.preference_pelvazo_acct_status_logged_in);
				notifyDependencyChange(true);
				break;
			case PelvaZoUser.STATUS_VERIFYING:
				loading.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				this.setSummary(R.string.verifying_user);
				notifyDependencyChange(false);
				break;
		}
		
		super.onBindView(view);	
		// Runs after the base bind, so this visibility wins over whatever the base class set on
		// the summary view.
		view.findViewById(android.R.id.summary).setVisibility(mSummaryVisibility);
		
	}
	
	public void setUserStatus(int status) {
		// Returning on an equal value avoids a needless rebind.
		if (status != mStatus) {
			mStatus = status;
			notifyChanged();
		}
	}
	
	@Override
	public boolean shouldDisableDependents() {
		// Reports the opposite of the base class's answer.
		return !super.shouldDisableDependents();
	}


	private int mSummaryVisibility = View.VISIBLE;

	/** Visibility of the status text under the title (View.VISIBLE, GONE), applied at the next bind. */
	public void setSummaryVisible(int visibility) {
		mSummaryVisibility = visibility;
		notifyChanged();
	}
}
