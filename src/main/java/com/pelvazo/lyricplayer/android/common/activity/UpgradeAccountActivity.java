/*
 * Waits for the inherited user check, then opens the upgrade web page in a browser for a verified
 * user, with the email URL-encoded into the query. A progress dialog covers the wait and is
 * dismissed in the callback or on destroy. An empty email, an encoding failure or an unverified
 * user finishes the activity without opening anything.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpgradeAccountActivity extends UserRequiredActivity
{

	private ProgressDialog mPd;
	public static final String UPGRADE_URL = "http://www.musicsite.example/wiki/community-android/community-purchase?email="; 

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created in onCreate so that mPd exists before the inherited polling, started in
		// onPostCreate, can call onUserVerification and dismiss it.
		mPd = ProgressDialog.show(this, null, getString(R.string.verifying_user), true);
		mPd.show();
	}

	@Override
	protected void onDestroy()
	{
		if (mPd != null && mPd.isShowing())
			mPd.dismiss();
		super.onDestroy();
	}
	
	public void onUserVerification(User u, boolean verified)
	{
		mPd.dismiss();
		
		if (verified)
		{
			String url = getURL(u);
			if (url != null)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
			}
			else
				finish();
		}
		else
			finish();
	}
	
	private String getURL(User u)
	{
		String url = UPGRADE_URL;
		
		if (StringUtilsExtended.hasChars(u.getEmail()))
		{
			try
			{
				url += URLEncoder.encode(u.getEmail(), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				url = null;
			}
		}
		else
			url = null;
		
		return url;
	}
}
