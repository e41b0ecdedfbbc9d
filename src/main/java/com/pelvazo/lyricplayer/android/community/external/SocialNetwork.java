/*
 * Represents one external social network account and talks to the app's web services on its
 * behalf. Its display data (icon, labels, config screen, follow support, id) is either passed in
 * directly or copied from the matching entry in SocialNetworkUtil.getAllNetworks(). Credentials
 * are read from the "PelvaZoPrefsFile" preferences under keys made of the network name plus a
 * suffix, so the stored name must match mNetwork exactly. setStatus posts a form through a shared
 * executor, and followPelvaZo issues a GET request. Both pull a single-digit code out of a
 * <response> element and return -1 when none is found.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.ExecutorServiceFactory;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpPostWorker;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.preferences.SocialNetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SocialNetwork {
	/**
	 * Result codes as parsed from the server. setStatus compares the raw values 1 and 2
	 * (credentials and not-authorised) when deciding whether to reset a network's stored values.
	 */
	public static final int RES_CODE_OK = 0;
	public static final int RES_CODE_ERROR_CREDENTIALS = 1;
	public static final int RES_CODE_ERROR_NOT_AUTH = 2;
	public static final int RES_CODE_ERROR_COMM = 3;
	public static final int RES_CODE_ERROR_ALREADY_FOLLOWING = 4;

	private static final String STATUS_API = "https://lyrics.example/services/"
	+ "sendUpdateXML";
	private static final String FOLLOW_API = "https://lyrics.example/services/"
	+ "addFollowerXML?";

	private String mNetwork;
	private int mIcon;
	private int mUsernameLabel;
	private Class<?> mConfigClass;
	private int mTitle;
	private int mSummary;
	private int mGridIcon;
	private String mFormattedName;
	/**
	 * Defaults to true, so a network name with no registered match still reports follow support.
	 */
	private boolean mSupportsFollow = true;
	private long mId;

	/**
	 * Copies every attribute from the registered network whose name equals network exactly. If
	 * none matches, only the name is set: the ints stay 0, the config class stays null and the id
	 * stays 0. network must not be null, since it becomes the argument of compareTo.
	 */
	public SocialNetwork(String network) {
		this.mNetwork = network;
		SocialNetwork[] snets = SocialNetworkUtil.getAllNetworks();
		for (SocialNetwork snet : snets) {
			if (snet.getNetworkName().compareTo(mNetwork) == 0) {
				this.mIcon = snet.mIcon;
				this.mUsernameLabel = snet.mUsernameLabel;
				this.mConfigClass = snet.mConfigClass;
				this.mSupportsFollow = snet.mSupportsFollow;
				this.setTitle(snet.mTitle);
				this.setSummary(snet.mSummary);
				this.setGridIcon(snet.mGridIcon);
				this.mFormattedName = snet.mFormattedName;
				this.mId = snet.mId;
				break;
			}
		}
	}

	public SocialNetwork(String network, int icon, int grid_icon, String name,
			int usernameLabel, int title, int summary, Class<?> configClass,
			boolean supportsFollow, long id) {
		super();
		this.mNetwork = network;
		this.mIcon = icon;
		this.mUsernameLabel = usernameLabel;
		this.mConfigClass = configClass;
		this.mSupportsFollow = supportsFollow;
		this.setTitle(title);
		this.setSummary(summary);
		this.setGridIcon(grid_icon);
		this.mFormattedName = name;
		this.mId = id;
	}

	/**
	 * Posts a status update.
	 *
	 * @return The server's response code, or -1 if none could be read
	 */
	public int setStatus(Context ctx, Song s, String status)
	throws CommunicationException {
		// -1 is returned when no song is given, or when the response body holds no
		// <response>d</response> match.
		int code = -1;

		if (s == null) {
			return code;
		}

		SharedPreferences sp = ctx.getSharedPreferences(
				"PelvaZoPrefsFile", 0);
		String pass = null, user = null, token = null, tokenSecret = null;

		// The token-based network stores a token pair, while every other network stores a user and
		// a password. Each value defaults to an empty string when it is missing.
		if ("twitter".equals(mNetwork)) {
			token = sp.getString(mNetwork + "_token", "");
			tokenSecret = sp.getString(mNetwork + "_token_secret", "");
		} else {
			pass = sp.getString(mNetwork + "_passwd", "");
			user = sp.getString(mNetwork + "_user", "");
		}


		HttpPost post = new HttpPost(STATUS_API);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("network", mNetwork));
		list.add(new BasicNameValuePair("status", status));
		list.add(new BasicNameValuePair("device", AbsAppConfigSettings
				.getInstance().getDeviceId()));

		// The uid-based network sends only its stored user value, under "nuid", and no password.
		if (mNetwork.equals("facebook")) {
			user = sp.getString(mNetwork + "_user", "");
			list.add(new BasicNameValuePair("nuid", user));
		} else if ("twitter".equals(mNetwork)) {
			list.add(new BasicNameValuePair("token", token));
			list.add(new BasicNameValuePair("token_secret", tokenSecret));
		} else {
			list.add(new BasicNameValuePair("nuser", user));
			list.add(new BasicNameValuePair("npass", pass));
		}
		list.add(new BasicNameValuePair("artist", s.artist));
		list.add(new BasicNameValuePair("title", s.title));
		list.add(new BasicNameValuePair("album", s.album));
		list.add(new BasicNameValuePair("user", User.getInstance(ctx)
				.getUsername()));

		Log.d("PelvaZo", "Submitting blip (" + mNetwork + ")");

		try {
			// Everything from encoding, through the blocking get() on the executor future, to
			// reading the body is wrapped. Interruption, execution failures and I/O errors
			// therefore all surface as one CommunicationException with the cause attached.
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpPostWorker worker = new HttpPostWorker(post,
					null, HttpUtils.getThreadSafeClient());
			ExecutorService es = ExecutorServiceFactory.getService();

			HttpResponse resp = es.submit(worker).get();
			String ret = EntityUtils.toString(resp.getEntity());
			Log.d("PelvaZo", "Server response: " + ret);

			// Expected format looks like:
			// <response>1</response>
			Pattern pat = Pattern.compile("<response>([0-9])</response>");
			// The group holds exactly one digit, so "<response>3</response>" gives 3, while
			// "<response>12</response>" does not match and leaves -1.
			Matcher m = pat.matcher(ret);
			if (m.find()) {
				try {
					code = Integer.parseInt(m.group(1));
				} catch (NumberFormatException nfe) {
				}
			}
		} catch (Exception ex) {
			throw new CommunicationException("Error updating status", ex);
		}
		// Resets stored values with nulls on an auth failure. Non-token networks take the first
		// branch on code 2, and the uid-based one also on code 1. The token-based network takes
		// the second branch on code 1 or 2. For example, a password network answering 1 matches
		// neither branch and keeps its values.
		if (!"twitter".equals(mNetwork) && (("facebook".equals(mNetwork) && code == 1) || code == 2)) {
			SocialNetworkUtil.setNetworkValues(ctx, mNetwork, null, null);
		} else if (("twitter".equals(mNetwork) && code == 1) || code == 2) {
			SocialNetworkUtil.setNetworkValuesExtraSmooth(ctx, mNetwork, null,
					null);
		}
		// The code is returned even after a reset, so callers can still tell which error occurred.
		return code;
	}

	/**
	 * Asks the service to follow the app's own account, sending the stored credentials in the
	 * query string. Networks without follow support return -1 without making any request.
	 */
	public int followPelvaZo(Context ctx) throws CommunicationException {
		if (!mSupportsFollow) {
			return -1;
		}

		SharedPreferences sp = ctx.getSharedPreferences(
				"PelvaZoPrefsFile", 0);
		String pass = sp.getString(mNetwork + "_passwd", "");
		String user = sp.getString(mNetwork + "_user", "");
		String api = FOLLOW_API;
		// Each appendQueryString call adds one parameter to FOLLOW_API, which already ends in "?".
		api = StringUtilsExtended.appendQueryString(api, "network", mNetwork);
		if (mNetwork.equals("facebook")) {
			api = StringUtilsExtended.appendQueryString(api, "nuid", user);
		} else {
			api = StringUtilsExtended.appendQueryString(api, "nuser", user);
			api = StringUtilsExtended.appendQueryString(api, "npass", pass);
		}

		Log.d("PelvaZo", "Adding follower (" + mNetwork + ")");

		try {
			URL url = new URL(api);
			URLConnection c = url.openConnection();
			// Only the read is bounded, at 10 seconds. A stalled read then throws an IOException,
			// which becomes a CommunicationException.
			c.setReadTimeout(10000);
			InputStream instream = c.getInputStream();

			String ret;
			// The stream is closed even if reading fails.
			try {
				ret = StringUtilsExtended.slurp(instream);
			} finally {
				instream.close();
			}

			// Expected format looks like:
			// <response>1</response>
			Pattern pat = Pattern.compile("<response>([0-9])</response>");
			Matcher m = pat.matcher(ret);
			if (m.find()) {
				try {
					// Same one-digit rule as in setStatus. With no match, the method falls through
					// to -1.
					return Integer.parseInt(m.group(1));
				} catch (NumberFormatException nfe) {
				}
			}
		} catch (MalformedURLException e) {
			// Both failure paths throw without a message or a cause.
			throw new CommunicationException();
		} catch (IOException e) {
			throw new CommunicationException();
		}
		return -1;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIcon(int icon) {
		this.mIcon = icon;
	}

	/**
	 * @return the icon
	 */
	public int getIcon() {
		return mIcon;
	}

	/**
	 * Decodes mIcon as a drawable resource of the given context. BitmapFactory returns null if the
	 * resource cannot be decoded.
	 */
	public Bitmap getIconBitmap(Context ctx) {
		return BitmapFactory.decodeResource(
				ctx.getResources(), mIcon);
	}

	/**
	 * @param usernameLabel
	 *            the usernameLabel to set
	 */
	public void setUsernameLabel(int usernameLabel) {
		this.mUsernameLabel = usernameLabel;
	}

	/**
	 * @return the usernameLabel
	 */
	public int getUsernameLabel() {
		return mUsernameLabel;
	}

	/**
	 * @param network
	 *            the network to set
	 */
	public void setNetworkName(String network) {
		this.mNetwork = network;
	}

	/**
	 * @return the mNetwork
	 */
	public String getNetworkName() {
		return mNetwork;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(int title) {
		this.mTitle = title;
	}

	/**
	 * @return the title
	 */
	public int getTitle() {
		return mTitle;
	}

	/**
	 * @param summary
	 *            the summary to set
	 */
	public void setSummary(int summary) {
		this.mSummary = summary;
	}

	/**
	 * @return the summary
	 */
	public int getSummary() {
		return mSummary;
	}

	/**
	 * @return the mGridIcon
	 */
	public int getGridIcon() {
		return mGridIcon;
	}

	/**
	 * @param gridIcon the gridIcon to set
	 */
	public void setGridIcon(int gridIcon) {
		this.mGridIcon = gridIcon;
	}

	public Class<?> getConfigClass() {
		return mConfigClass;
	}

	/**
	 * Returns null when the network has no configuration screen, so callers must check before
	 * starting it.
	 */
	public Intent getConfigurationIntent(Context ctx) {
		return this.mConfigClass != null ? new Intent(ctx, mConfigClass) : null;
	}

	public CharSequence getFormattedName() {
		return mFormattedName;
	}

	public boolean supportsFollow() {
		return mSupportsFollow;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return mId;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.mId = id;
	}
}
