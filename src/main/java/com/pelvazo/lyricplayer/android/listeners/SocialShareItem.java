/*
 * Fixed description of one sharing option, built from a provider name. It maps the FACEBOOK and
 * TWITTER provider values and the literal names "email" and "sms" to an icon resource and a
 * localized label.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;

import com.pelvazo.common.AssertUtils;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.lyricplayer.R;

final class SocialShareItem {
	
	// The name of the social provider
	public final String providerName;
	
	// The label for the item
	public final String labelText;
	
	// The resource id of the icon drawable
	public final int iconRes;
	
	public SocialShareItem(Context context, String aProviderName) {
		providerName = aProviderName;
		
		// The comparisons are written value-first, so a null provider name reaches the final
		// branch instead of throwing.
		if (SocialProvider.FACEBOOK.getValue().equals(aProviderName)) {
			iconRes = R.drawable.icon_facebook;
			labelText = context.getString(R.string.facebook);					
		} else if (SocialProvider.TWITTER.getValue().equals(aProviderName)) {
			iconRes = R.drawable.icon_twitter;
			labelText = context.getString(R.string.twitter);					
		} else if ("email".equals(aProviderName)) {
			iconRes = R.drawable.icon_email;
			labelText = context.getString(R.string.email_hint);			
		} else if ("sms".equals(aProviderName)) {
			iconRes = R.drawable.icon_sms;
			labelText = context.getString(R.string.sms);			
		} else {
			// For any other name, AssertUtils.fail is called, then iconRes becomes -1 and the
			// label empty, so both final fields are still assigned.
			AssertUtils.fail();
			iconRes = -1;
			labelText = "";						
		}
	}
}
