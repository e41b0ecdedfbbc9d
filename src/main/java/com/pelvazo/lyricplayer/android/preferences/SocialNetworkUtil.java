/*
 * Describes the two supported social networks through parallel per-index tables and builds
 * SocialNetwork objects from them, either for every network or only for those whose stored
 * credentials mark them as enabled. The two setters write tokens, or a user and password, into a
 * private preferences file under keys formed from the network name plus a suffix such as "_token".
 * isNetworkEnabled reads those same suffixed keys back for twitter and hands every other name to
 * FacebookAuthActivity.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.community.external.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworkUtil {
	
	/**
	 * Index i in this array and in every table below describes the same network, so all the tables
	 * must keep the same order and be at least this long; a shorter table makes both builders
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private static final String NETWORKS[] = { "twitter", "facebook" };		
	/**
	 * These are bit flags: BOTH is the OR of the twitter and facebook bits (0x01 | 0x02 = 0x03),
	 * and each later flag takes the next free bit.
	 */
	public static final long KEY_BLIP_VIA_TWITTER  = 0x01;
	public static final long KEY_BLIP_VIA_FACEBOOK = 0x02;
	public static final long KEY_BLIP_VIA_BOTH     = 0x03;
	public static final long KEY_BLIP_VIA_SMS = 0x04;
	public static final long KEY_BLIP_VIA_EMAIL  = 0x08;
	public static final long KEY_BLIP_ADD_NETWORK = 0x10;
	
    private static final long KEYS[] = {
    	KEY_BLIP_VIA_TWITTER,
    	KEY_BLIP_VIA_FACEBOOK,
    };
	
	private static final int ICONS[] = {
		R.drawable.logo_twitter,
		R.drawable.logo_facebook,
	};
	
	private static final int GRID_ICONS[] = {
		R.drawable.logo_twitter_grid,
		R.drawable.logo_facebook_grid,
	};
	
	private static final String FORMATTED_NAME[] = {
		"Twitter",
		"Facebook",
	};	
	
	private static final int USERNAME_LABEL[] = {
		R.string.user_email,
		R.string.email_address,
	};	
	
	private static final int TITLE_LABEL[] = {
		R.string.twitter_login,
		R.string.facebook_login,
	};	
	
	private static final int SUMMARY_LABEL[] = {
		R.string.twitter_login_summary,
		R.string.facebook_login_summary,
	};
	
	private static final Class<?> CONFIGURATION_ACTIVITY[] = {
		TwitterAuthActivity.class,
		FacebookAuthActivity.class,
	};

	private static final boolean SUPPORTS_FOLLOW[] = {
		false,
		false,
	};
	
	public static SocialNetwork[] getAllNetworks() {
		final SocialNetwork nets[] = new SocialNetwork[NETWORKS.length];
		for ( int i = 0; i < nets.length; i++ ) {
			nets[i] = new SocialNetwork(
					NETWORKS[i],
					ICONS[i],
					GRID_ICONS[i],
					FORMATTED_NAME[i],
					USERNAME_LABEL[i],
					TITLE_LABEL[i],
					SUMMARY_LABEL[i],
					CONFIGURATION_ACTIVITY[i],
					SUPPORTS_FOLLOW[i],
					KEYS[i] );
		}

		return nets;
	}
	
	public static SocialNetwork[] getEnabledNetworks( Context ctx ) {
		final List<SocialNetwork> nets = new ArrayList<SocialNetwork>();
		for ( int i = 0; i < NETWORKS.length; i++ ) {
			if ( isNetworkEnabled( ctx, NETWORKS[i] ) ) {
				nets.add( new SocialNetwork( NETWORKS[i],
						ICONS[i],
						GRID_ICONS[i],
						FORMATTED_NAME[i],
						USERNAME_LABEL[i],
						TITLE_LABEL[i],
						SUMMARY_LABEL[i],
						CONFIGURATION_ACTIVITY[i],
						SUPPORTS_FOLLOW[i],
						KEYS[i] ) );
			}
		}
		
		// Callers get null rather than an empty array when no network is enabled, so they must
		// check for it.
		return nets.size() > 0 ? nets.toArray( new SocialNetwork[nets.size()] ) : null;		
	}

	public static void setNetworkValuesExtraSmooth( Context ctx, 
												String network,
												String token,
												String token_secret ) {

		// Writing "_enabled" as true is part of what lets isNetworkEnabled accept twitter, since
		// that check also needs both token values present; commit writes to storage synchronously.
		final SharedPreferences.Editor ed = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit();

		ed.putString( network + "_token", token );
		ed.putString( network + "_token_secret", token_secret );
		ed.putBoolean( network + "_enabled", true );
		ed.commit();			
	}
	
	public static void setNetworkValues( Context ctx, 
										String network,
										String username,
										String password ) {

		final SharedPreferences.Editor ed = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit();

		ed.putString( network + "_user", username );
		ed.putString( network + "_passwd", password );
		ed.commit();			
	}
	
	public static boolean isNetworkEnabled( Context ctx, String network ) {
		final SharedPreferences prefs = MainPreferencesBaseActivity.getSharedPreferences(ctx);
		
		// For twitter, both the token and the secret must pass hasChars, and a missing "_enabled"
		// entry counts as enabled because its default is true.
		if("twitter".equals(network))
		{			
			return StringUtils.hasChars( prefs.getString( network + "_token", null ) )
			       && StringUtils.hasChars( prefs.getString( network + "_token_secret", null ) )
			       && prefs.getBoolean( network + "_enabled", true );
		}
		else
		{
			// Any name other than "twitter", including an unknown one, is judged by the facebook
			// setup check.
			return FacebookAuthActivity.isFacebookSetup(prefs);
		}
	}
}
