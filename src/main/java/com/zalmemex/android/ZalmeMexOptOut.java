/*
 * Shows a one-time analytics consent notice and records the user's choice.
 * displayOutputIfNecessary sets the shared static state (context, app key, session, and a per-app
 * folder under the files directory), then returns early if a done-marker file exists or the
 * carrier check fails. A choice is first saved to a pending-status file, then submitStatus reads
 * it back and postRequest sends it as a form POST on a background thread. A 2xx reply creates the
 * done-marker, which stops all later runs; until then a saved choice is resent on each call
 * without showing the notice again. Every helper depends on the statics set at the start of
 * displayOutputIfNecessary, so that method must run first.
 */
package com.zalmemex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Localytics.android.LocalyticsSession;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Code to support the optout process for GT Analytics.
 */

final public class ZalmeMexOptOut {

	// flag to ensure only one reference at a time
	private static boolean _busy = false;

	/**
	 * Application context taken from the passed activity; used for the views, the files directory
	 * and the telephony service.
	 */
	private static Context _appContext;

	/**
	 * Subfolder under <files>/localytics/ that holds both marker files.
	 */
	private static final String _OPT_FOLDER = "vdcanalyticsoptin";
	/**
	 * Holds the first recorded choice as a single line; its presence means a choice is waiting to
	 * be sent or has been sent.
	 */
	private static final String _STATUS_PENDING_FILENAME = "_STATUS_PENDING_";
	/**
	 * Empty marker created only after a 2xx reply; once it exists, displayOutputIfNecessary
	 * returns at once.
	 */
	private static final String _DID_CHECK_FILENAME = "_DID_OPTOUT_CHECK_";

	private static String _localyticsDirPath;
	private static String _appKey;

	private static LocalyticsSession _localyticsSession;
	private static final String _LOG_TAG = "ZalmeMexOptOut";

	/**
	 * Set and cleared inside the upload thread; an upload started while it is true returns without
	 * sending, and its parameters are dropped.
	 */
	private static boolean _uploading = false;

	private static final String _SERVER_URL = "http://optout.groundtruth.com:9023/opting_preference/";

	// item to display
	public static Dialog notify;

	// Present the opt in dialog if necessary
	public static void displayOutputIfNecessary(final Activity window,
			String appKey, LocalyticsSession localyticsSession) {

		// prevent re-entry
		if (_busy) {
			// A call made during another call's setup does nothing, not even refreshing the stored
			// context or key.
			return;
		}

		_busy = true;

		_localyticsSession = localyticsSession;
		_appContext = window.getApplicationContext();

		// Every file helper builds its paths from this value, so it must be set before
		// hasSubmittedToVDC runs below.
		_localyticsDirPath = _appContext.getFilesDir() + "/localytics/"
				+ _OPT_FOLDER + "/";

		_appKey = appKey;

		// if we're not on verizon or we've already submitted something,
		// we're done
		if (hasSubmittedToVDC() || !isOnVerizon()) {
			_busy = false;
			return;
		}

		try {
			// A saved but unconfirmed choice is resent and the notice is skipped; this covers an
			// earlier POST that failed or got a non-2xx reply.
			if (hasLocalStatusDecision()) {
				submitStatus();
				_busy = false;
				return;
			}

			ScrollView sv = new ScrollView(_appContext);
			final LinearLayout layout = new LinearLayout(_appContext);
			layout.setOrientation(LinearLayout.VERTICAL);

			final TextView tos = new TextView(_appContext);
			tos.setText("This app includes software that sends your device's app usage data, such as when or how long you use the app, to Ground Truth (GT), which does two things with this usage data. First, GT sends the usage data to Verizon Wireless, which may use that data to market products and services to you. Second, GT prepares industry reports by aggregating and combining this usage data with demographic data from Verizon Wireless (specifically, where available, user gender, age range, income range, zip code, and education level). These reports do not identify you individually (for example, 1,000 app users, 40% male, 10% in 20-30 age range).  GT will not know your name, your phone number, or any other personally identifiable information. By clicking OK below, you agree to these terms. If you do not agree, ");

			final TextView txtOptout = new TextView(_appContext);
			SpannableString content = new SpannableString("click here.");
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			txtOptout.setText(content);
			txtOptout.setTextColor(Color.rgb(0, 102, 255));

			txtOptout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The confirmation is shown before the choice is stored and the main notice
					// dismissed; its OK button only closes it.
					AlertDialog alertDialog = new AlertDialog.Builder(window)
							.create();

					// Setting Dialog Title
					alertDialog.setTitle("Confirmation");

					// Setting Dialog Message
					alertDialog.setMessage("You have successfully opted out.  Note, this opt out only applies to VZW-approved tracking software and tools.  Press OK to return to the application.");

					// Setting OK Button
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});

					// Showing Alert Message
					alertDialog.show();

					userSelection(false);
				}
			});

			AlertDialog.Builder alert = new AlertDialog.Builder(window);

			alert.setTitle("Important Notice");

			// Setting yes Button
			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK is the only way to opt in, and the notice is not cancelable, so
							// back cannot close it without a choice.
							userSelection(true);
						}
					});

			layout.addView(tos);
			layout.addView(txtOptout);
			sv.addView(layout);
			alert.setView(sv);
			alert.setCancelable(false);
			notify = alert.create();

			// show() returns without waiting, so the flag below clears while the notice is still
			// visible; the choice arrives later through the listeners.
			notify.show();

		} catch (Exception e) {
			logException(e);
		}

		_busy = false;
	}

	// check if we're on Verizon
	private static boolean isOnVerizon() {
		return VerizonUtils.isVerizonMode(_appContext);
	}

	// opt in selection handler
	private static void userSelection(boolean didOptIn) {

		// On the opt-out path the notice is still showing behind the confirmation, so it is
		// dismissed here.
		if (notify != null && notify.isShowing()) {
			notify.dismiss();
		}

		if (didOptIn) {
			setOptStatus(PARAM_OPTIN_VALUE);
		} else {
			// Only opt-out also tells the analytics session to stop; opt-in leaves the session
			// unchanged.
			setOptStatus(PARAM_OPTOUT_VALUE);
			_localyticsSession.setOptIn(false);
		}

		submitStatus();
	}

	// set value for opt in decision if we haven't set it yet
	protected static void setOptStatus(String tosValue) {
		// The first choice wins: if the file already exists, a later choice is ignored and the
		// stored one is what gets sent.
		File fp = new File(_localyticsDirPath + _STATUS_PENDING_FILENAME);
		if (!fp.exists()) {
			try {
				// Creates the folder chain on first use; without it, opening the stream would fail
				// and the error would only be logged.
				new File(_localyticsDirPath).mkdirs();
				OutputStream out = new FileOutputStream(fp, true);
				out.write(tosValue.getBytes());
				out.close();
			} catch (Exception e) {
				logException(e);
			}
		}
	}

	// submit the opt in status to the server
	private static void submitStatus() {
		String pendingStatus = null;

		// The pending file is never deleted here; only the done-marker ends resending.
		File fp = new File(_localyticsDirPath + _STATUS_PENDING_FILENAME);
		if (fp.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(fp),
						50);
				// Only the first line is read; an empty file gives null and nothing is posted.
				pendingStatus = reader.readLine();
				reader.close();
			} catch (Exception e) {
				logException(e);
			}

			if (pendingStatus != null) {
				List<NameValuePair> params = getPostParams(pendingStatus);
				postRequest(_SERVER_URL, params);
			}
		}
	}

	// Grab all the required parameters
	protected static ArrayList<NameValuePair> getPostParams(String optStatus) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		TelephonyManager tel = (TelephonyManager) _appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator string is MCC digits followed by MNC digits, e.g. "310004" gives mcc "310"
		// and mnc "004".
		String nop = tel.getNetworkOperator();
		String memberId = tel.getDeviceId();

		if (memberId == null) {
			// Without a device id, the literal "emu" is sent as sid.
			memberId = "emu";
		}

		String mcc;
		String mnc;
		// Shorter strings, including an empty one, send "000" for both codes.
		if (nop.length() < 5) {
			mcc = mnc = "000";
		} else {
			mcc = hexNumToThreeDigitDec(nop.substring(0, 3));
			mnc = hexNumToThreeDigitDec(nop.substring(3));
		}

		// Seven form fields are sent; the choice and the app key vary per call, and the rest come
		// from the device or from constants.
		params.add(new BasicNameValuePair(PARAM_TOS_VER, PARAM_TOSV_VALUE));
		params.add(new BasicNameValuePair(PARAM_MCC, mcc));
		params.add(new BasicNameValuePair(PARAM_MNC, mnc));
		params.add(new BasicNameValuePair(PARAM_MEMBER_ID, memberId));
		params.add(new BasicNameValuePair(PARAM_STATUS, optStatus));
		params.add(new BasicNameValuePair(PARAM_APP_ID, _appKey));
		params.add(new BasicNameValuePair(PARAM_CARRIER_ID, PARAM_CARRIER_V));

		return params;
	}

	/**
	 * Terms version, sent as tosid.
	 */
	private static final String PARAM_TOSV_VALUE = "1";

	/**
	 * Written to the pending file and sent as status_code; the opt-out value is used the same way.
	 */
	private static final String PARAM_OPTIN_VALUE = "opt-in";

	private static final String PARAM_OPTOUT_VALUE = "opt-out";

	private static final String PARAM_CARRIER_V = "verizon";

	private static final String PARAM_TOS_VER = "tosid";

	// Device-specific
	private static final String PARAM_MCC = "mcc";
	private static final String PARAM_MNC = "mnc";
	private static final String PARAM_MEMBER_ID = "sid";

	private static final String PARAM_STATUS = "status_code";

	private static final String PARAM_APP_ID = "aid";

	private static final String PARAM_CARRIER_ID = "cid";

	// converts a decimal number representation to three digits - used for MCC and MNC
	private static String hexNumToThreeDigitDec(String hex) {
		// Parses in base 10, then zero-pads to three digits: "04" becomes 4 and then "004". A
		// non-numeric part throws NumberFormatException.
		int decVal = Integer.parseInt(hex, 10);
		return String.format("%03d", decVal);
	}

	// Initiates a request with the server with the params requested
	public static void postRequest(final String url,
			final List<NameValuePair> parameters) {

		// Network I/O runs on a new thread, so the caller, often a dialog listener, is not
		// blocked.
		Thread uploaderThread = new Thread() {
			public void run() {
				if (_uploading) {
					return;
				} else {
					_uploading = true;

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);

					try {

						httppost.setEntity(new UrlEncodedFormEntity(parameters));
						// Any 2xx status counts as success; other statuses leave no marker, so the
						// saved choice is sent again on a later call.
						HttpResponse response = httpclient.execute(httppost);
						int rc = response.getStatusLine().getStatusCode();

						if (rc >= 200 && rc < 300) {
							// submit success - don't repost to VDC.
							setSubmitted();
						}
					} catch (UnsupportedEncodingException e) {
						logException("UnsupportedEncodingException", e);
					} catch (ClientProtocolException e) {
						logException("ClientProtocolException", e);
					} catch (IOException e) {
						logException("IoException", e);
					} finally {
						// Done in finally so that a failed request still frees the connection and
						// lets later uploads run.
						httpclient.getConnectionManager().shutdown();
						_uploading = false;
					}
				}
			}
		};
		uploaderThread.start();
	}

	// set submit done flag to disable future checks
	protected static void setSubmitted() {
		try {
			// Runs on the upload thread; creates the folder if needed, then an empty file whose
			// existence is the only record.
			File fp = new File(_localyticsDirPath + _DID_CHECK_FILENAME);
			if (!fp.exists()) {
				new File(_localyticsDirPath).mkdirs();

				fp = new File(_localyticsDirPath + _DID_CHECK_FILENAME);
				fp.createNewFile();
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	// check if we've done the VDC submit already for this app
	protected static boolean hasSubmittedToVDC() {
		boolean answer = false;
		try {
			File fp = new File(_localyticsDirPath + _DID_CHECK_FILENAME);
			// An exception here is logged and treated as not submitted, so the flow continues as
			// if nothing had been sent.
			answer = fp.exists();
		} catch (Exception e) {
			logException(e);
		}
		return answer;
	}

	// check if we have a local opt value selected
	private static boolean hasLocalStatusDecision() {
		// Only existence is checked, not content, so an empty file still skips the notice.
		File fp = new File(_localyticsDirPath + _STATUS_PENDING_FILENAME);
		return fp.exists();
	}

	// wrapper methods

	private static void logException(Exception e) {
		// Exceptions are logged at verbose level and never rethrown, so callers carry on with
		// their default results.
		Log.v(_LOG_TAG, "(" + _LOG_TAG + ") Swallowing generic exception: "
				+ e.getMessage());
	}

	private static void logException(String s, Exception e) {
		Log.v(_LOG_TAG, "(" + _LOG_TAG + ") Swallowing exception: " + s
				+ ": " + e.getMessage());
	}

	private static void logOutput(String s) {
		Log.v(_LOG_TAG, "(" + _LOG_TAG + ") " + s);
	}

}
