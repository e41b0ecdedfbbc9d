/*
 * Fixed description of one sharing option, built from a provider name. It maps the FACEBOOK and
 * TWITTER provider values and the literal names "email" and "sms" to an icon resource and a
 * localized label.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;

import com.pelvazo.common.AssertUtils;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.lyricplayer.R.Drawable2;
import com.pelvazo.lyricplayer.R.StringRes;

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
			iconRes = Drawable2.icon_facebook;
			labelText = context.getString(StringRes.facebook);					
		} else if (SocialProvider.TWITTER.getValue().equals(aProviderName)) {
			iconRes = Drawable2.icon_twitter;
			labelText = context.getString(StringRes.twitter);					
		} else if ("email".equals(aProviderName)) {
			iconRes = Drawable2.icon_email;
			labelText = context.getString(StringRes.email_hint);			
		} else if ("sms".equals(aProviderName)) {
			iconRes = Drawable2.icon_sms;
			labelText = context.getString(StringRes.sms);			
		} else {
			// For any other name, AssertUtils.fail is called, then iconRes becomes -1 and the
			// label empty, so both final fields are still assigned.
			AssertUtils.fail();
			iconRes = -1;
			labelText = "";						
		}
	}
}
