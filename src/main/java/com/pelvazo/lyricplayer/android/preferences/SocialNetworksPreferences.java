/*
 * Describes the fixed set of social networks as parallel arrays indexed by position, and builds
 * SocialNetwork objects from them, either for every network or only for those that are enabled.
 * Credentials live in the private SharedPreferences file "PelvaZoPrefsFile" under keys made of the
 * network id plus a suffix. setNetworkValues writes those keys and isNetworkEnabled reads them.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.community.external.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all information related to a Social Networks.
 * 
 * Check also if network is enabled.
 */
public class SocialNetworksPreferences {

	/**
	 * Each id is both the preference key prefix and the index into every array below, so all
	 * arrays must keep the same length and order.
	 */
	private static final String[] NETWORKS = { 
			"twitter",
			"facebook",
	};

	private static final int[] ICONS = { 
			R.drawable.logo_twitter,
			R.drawable.logo_facebook,
	};
	
	private static final int[] GRID_ICONS = { 
			R.drawable.logo_twitter_grid,
			R.drawable.logo_facebook_grid,
	};

	private static final String[] FORMATTED_NAME = { 
			"Twitter",
			"Facebook",
	};

	// Resource Ids
	private static final int[] USERNAME_LABEL = { R.string.user_email,
			R.string.email, };

	private static final int[] TITLE_LABEL = { 
			R.string.twitter_login,
			R.string.facebook_login,
	};

	private static final int[] SUMMARY_LABEL = { 
			R.string.twitter_login_summary,
			R.string.facebook_login_summary,
	};
	
	/**
	 * Index 0 (twitter) has no configuration activity; index 1 (facebook) uses
	 * FacebookAuthActivity.
	 */
	private static final Class<?>[] CONFIGURATION_ACTIVITY = new Class[2];
	static {
		CONFIGURATION_ACTIVITY[0] = null;
		CONFIGURATION_ACTIVITY[1] = FacebookAuthActivity.class;
	}
	
	/**
	 * Only index 0 is set, so facebook keeps the default false.
	 */
	private static final boolean[] SUPPORTS_FOLLOW = new boolean[2];
	static {
		SUPPORTS_FOLLOW[0] = true;
	}


	/*
	 * Returns all the possible SocialNetworks
	 */
	public static SocialNetwork[] getAllNetworks() {
		// With the two networks listed, this yields an array of length 2, in NETWORKS order.
		SocialNetwork[] nets = new SocialNetwork[NETWORKS.length];
		for (int i = 0; i < nets.length; i++) {
			nets[i] = new SocialNetwork(NETWORKS[i], ICONS[i], GRID_ICONS[i],
					FORMATTED_NAME[i], USERNAME_LABEL[i], TITLE_LABEL[i],
					SUMMARY_LABEL[i], CONFIGURATION_ACTIVITY[i], SUPPORTS_FOLLOW[i]);
		}
		return nets;
	}
	
	/*
	 * Returns only info about the enabled networks
	 */
	public static SocialNetwork[] getEnabledNetworks(Context ctx) {
		List<SocialNetwork> nets = new ArrayList<SocialNetwork>();
		for (int i = 0; i < NETWORKS.length; i++) {
			if (isNetworkEnabled(ctx, NETWORKS[i])) {
				nets.add(new SocialNetwork(NETWORKS[i], ICONS[i], GRID_ICONS[i],
						FORMATTED_NAME[i], USERNAME_LABEL[i], TITLE_LABEL[i],
						SUMMARY_LABEL[i], CONFIGURATION_ACTIVITY[i], SUPPORTS_FOLLOW[i]));
			}
		}
		
		// Returns null rather than an empty array when nothing is enabled, so callers must check
		// for null.
		return nets.size() > 0 ? nets.toArray(new SocialNetwork[nets.size()]) : null;
	}
	
	/*
	 * Changes the network values. Use null to disable.
	 */
	public static void setNetworkValues(Context ctx, String network, String user, String password){
		SharedPreferences sp = ctx.getSharedPreferences("PelvaZoPrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		// Keys become, for example, "twitter_user" and "twitter_passwd". A null value removes the
		// key, which is how passing null disables a network.
		spe.putString(network + "_user", user);
		spe.putString(network + "_passwd",   password);
		// commit writes synchronously, so a following isNetworkEnabled sees the new values.
		spe.commit();
		
	}
	
	/*
	 * Checks if a Social Network is enabled.
	 */
	public static boolean isNetworkEnabled(Context ctx,	String network) {
		SharedPreferences sp = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
		// A network needs both user and password to pass hasChars. The "_enabled" flag, which this
		// class never writes, defaults to true. For example, user "a" with no stored password
		// gives false.
		return StringUtils.hasChars(sp.getString(network + "_user", null))
				&& StringUtils.hasChars(sp.getString(network + "_passwd", null))
				&& sp.getBoolean(network + "_enabled", true);
	}

}
