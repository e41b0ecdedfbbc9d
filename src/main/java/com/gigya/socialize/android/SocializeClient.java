/*
 * Drives API calls and the web-view login flow for one API key and Android context. The
 * constructor restores any saved session from the GSLIB preferences and then fetches the SDK
 * config. login and onWebViewResult chain WebViewRequest objects through the UI, login and
 * getUserInfo steps, while executeApi checks network, method name and session before handing each
 * call to AsyncApiRequest. Session data lives both in the session field and in preferences, and
 * logout and onWebViewResult update the two together. Static flags and the requests map are shared
 * by every instance.
 */
package com.gigya.socialize.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.gigya.socialize.AccessToken;
import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.Logger;
import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;
import com.gigya.socialize.android.auth.WebViewSession;

import java.util.HashMap;

/**
 * Encapsulates all the main Gigya API operations: login, logout, etc. The class also handles the
 * SDK configuration, session management and allows direct invocation of the Gigya API methods.
 */
@SuppressLint("UseSparseArrays")
final public class SocializeClient {
	/**
	 * When this is non-null, logout also runs a LogoutRunnable against it.
	 */
	protected WebViewSession jsBridge;

	/**
	 * At most one dialog is kept, because showProgress dismisses the previous one before creating
	 * another.
	 */
	ProgressDialog progressDialog;

	/**
	 * Null means no usable session. isSessionValid also asks the token itself whether it is still
	 * valid.
	 */
	private AccessToken session = null;
	private SharedPreferences prefs = null;

	/**
	 * Set by ConfigLoadCallback after getSDKConfig succeeds. Until then reportErrorIfNeeded sends
	 * nothing.
	 */
	protected GSObject config = null;
	protected Context context = null;
	protected String apiKey = null;

	/**
	 * Global switches read by every instance. checkNetwork gates the connectivity checks,
	 * showProgressOnCall shows a dialog for each API call, and progressEnabled lets page progress
	 * reach the activity window.
	 */
	public static boolean debug = false;
	public static boolean checkNetwork = true;
	public static boolean showProgressOnCall = false;
	public static boolean progressEnabled = true;

	public static String TAG = "GSAPI";

	/**
	 * Static, so the map is shared across all client instances.
	 */
	protected static HashMap<Integer, WebViewRequest> requests = new HashMap<Integer, WebViewRequest>();

	/**
	 * Construct a new socialize client given the api key and Android activity
	 * context.
	 * 
	 * @param apiKey
	 *            The Gigya api key.
	 * 
	 * @param context
	 *            The Android activity context.
	 */
	public SocializeClient(String apiKey, Context context) {
		// requestFeature throws when the context is not an Activity or when window content was
		// already set. Either failure only skips the window progress bar.
		try {
			Activity activity = (Activity) context;
			activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		} catch (Exception e) {
			// Can't... no biggie.
		}

		this.apiKey = apiKey;
		this.context = context;
		prefs = context.getSharedPreferences("GSLIB", Context.MODE_PRIVATE);
		AccessToken token = new AccessToken();
		token.setToken(prefs.getString("session.Token", null));
		token.setSecret(prefs.getString("session.Secret", null));
		// A missing expiry is read as -1. The restored token is kept only if isValid accepts it.
		token.setExpiry(prefs.getLong("session.ExpirationTime", -1));
		if (token != null && token.isValid()) {
			session = token;
		}

		// Get the config.
		GSObject params = new GSObject();
		params.put("apiKey", this.apiKey);
		// getSDKConfig is exempt from the session check, so config loads even before any login.
		SocializeClient.this.callApi("getSDKConfig", params,
				new ConfigLoadCallback(this));
	}

	/**
	 * Return the access token held by this session manager, if any. Returned
	 * object is null if no user session data is held by this manager.
	 * 
	 * @return The access token, if any.
	 */
	public final AccessToken getSession() {
		return session;
	}

	/**
	 * Launch the login UI with the provided parameters, then execute a
	 * {@link ResultCallback} when the flow is completed.
	 * 
	 * @param params
	 *            The arguments used to customize the flow.
	 * 
	 * @param callback
	 *            The callback to use on completion of the flow.
	 * @return The WebViewRequest for the new flow.
	 */
	public final WebViewRequest login(GSObject params, ResultCallback callback)
			throws Exception {
		WebViewRequest request = null;
		// Both early paths return null and report through the callback: 500026 when no network is
		// found, and 400002 when params lack a provider.
		if (checkNetwork && !isNetworkAvailable()) {
			deliverResponse(
					callback,
					"login",
					new SocializeResponse("login", params, 500026, null));

		} else {
			if (params.getString("provider", null) == null) {
				deliverResponse(callback, "login", (new SocializeResponse(
						"login", params, 400002, null)));
				return request;
			}

			request = new WebViewRequest(WebViewRequest.WebViewRequestType.login, this, params, null,
					callback, null);
			request.launchActivity();
		}
		return request;
	}

	/**
	 * Log the user out from this session, and remove all current session data
	 * from this session manager.
	 */
	public final void logout() {

		// The server logout must be issued before session is cleared, because executeApi rejects
		// session-requiring methods once isSessionValid is false.
		if (isSessionValid()) {
			callApi("socialize.logout", null, null);
		}

		CookieSyncManager.createInstance(context);
		// Removes all web view cookies, alongside clearing the stored session below.
		CookieManager.getInstance().removeAllCookie();

		session = null;

		// Deletes the same three preference keys that the constructor reads and onWebViewResult
		// writes.
		Editor editor = prefs.edit();
		editor.remove("session.Token");
		editor.remove("session.Secret");
		editor.remove("session.ExpirationTime");
		editor.commit();
		if (jsBridge != null) {
			new Thread(new LogoutRunnable(this)).run();
		}
	}

	/**
	 * Invoke the Gigya API request using the provided parameters and execute
	 * callback when the request is completed.
	 * 
	 * @param method
	 *            The Gigya method name.
	 * 
	 * @param params
	 *            The parameters for this request.
	 * 
	 * @param callback
	 *            The callback to run when the request is completed.
	 */
	public final void callApi(String method, GSObject params,
			ResultCallback callback) {
		executeApi(method, params, callback, null);
	}

	private void executeApi(String method, GSObject params,
			ResultCallback callback, Logger logger) {

		// The connectivity check runs only when there is a callback to receive the 500026
		// response.
		if (callback != null && checkNetwork && !isNetworkAvailable()) {
			deliverResponse(
					callback,
					method,
					new SocializeResponse(method, params, 500026, null));
		} else {
			// Error if no method name.
			if (method == null || method.length() == 0) {
				deliverResponse(
						callback,
						method,
						(new SocializeResponse(method, params, 400002, null)));
				return;
			}
			// Check session validity if required.
			boolean requiresSession = true;
			// These two methods skip both the session check and the progress dialog, and are
			// matched ignoring case, so getSDKConfig and reportSDKError both qualify.
			if ("reportsdkerror".equalsIgnoreCase(method)
					|| "getsdkconfig".equalsIgnoreCase(method)) {
				requiresSession = false;
			}

			if (!isSessionValid() && requiresSession) {
				deliverResponse(
						callback,
						method,
						(new SocializeResponse(method, params, 403000, null)));
				return;
			}

			// Show progress if needed and allowed
			if (showProgressOnCall && !"reportsdkerror".equalsIgnoreCase(method)
					&& !"getsdkconfig".equalsIgnoreCase(method)) {
				showProgress(true);
			}

			// A non-null params object is modified in place, so the caller's own object gains the
			// sdk key.
			GSObject requestParams = params != null ? params : new GSObject();
			requestParams.put("sdk", "android_2.14.1");

			AsyncApiRequest asyncRequest;
			if (requiresSession) {
				asyncRequest = new AsyncApiRequest(session, method,
						requestParams, this, logger);
			} else {
				// Session-free calls use a token built from the API key with no secret instead of
				// the user session.
				asyncRequest = new AsyncApiRequest(new AccessToken(apiKey,
						null, System.currentTimeMillis() + Long.MAX_VALUE),
						method, requestParams, this, logger);
			}

			asyncRequest.execute2(callback);
		}

	}

	/**
	 * Sends a reportSDKError call when the response matches the first fitting rule in the config's
	 * errorReportRules list. A rule matches when its method equals the called method ignoring case
	 * or is *, and its error equals the decimal error code or is *. For example,
	 * socialize.getUserInfo failing with 500001 matches {method:*, error:500001} but not
	 * {method:*, error:403000}. Nothing is sent before config loads or when the list is absent.
	 */
	protected final void reportErrorIfNeeded(String method,
			SocializeResponse result) {
		try {

			if (config != null) {
				GSArray rules = config.getArray("errorReportRules");

				if (rules != null) {

					String errorCode = Integer
							.toString(result.getErrorCode());

					boolean rulesMatch = false;
					for (int i = 0; i < rules.length(); i++) {
						GSObject rule = rules.getObject(i);
						String ruleMethod = rule.getString("method");
						String ruleError = rule.getString("error");
						if ((ruleMethod.equalsIgnoreCase(method) || ruleMethod
								.equals("*"))
								&& (ruleError.equals(errorCode) || ruleError
										.equals("*"))) {
							rulesMatch = true;
							break;
						}
					}

					if (rulesMatch) {
						GSObject params = new GSObject();
						params.put("apiKey", apiKey);
						params.put("log", result.getLog());
						params.put("info", result.getErrorCode());
						SocializeClient.this.callApi("reportSDKError", params,
								new ErrorReportCallback(this));
					}
				}

			}
		} catch (Exception e) {
			e.getMessage();
			// Any exception while checking rules also dismisses the progress dialog.
			showProgress(false);
		}
	}

	/**
	 * Routes a result parsed from the web view according to the request type. An error_description
	 * ends the flow first. A UI request spawns a child login or addConnection request. A login or
	 * addConnection request finishes its chain, stores the session for login, and then fetches
	 * user info to complete the flow.
	 */
	protected final void onWebViewResult(WebViewRequest request,
			GSObject responseParams) {
		try {
			logFormat("onWebViewResult. responseParams=%s", responseParams);

			final String error = responseParams.getString("error_description",
					null);
			if (error != null) {
				// Plus signs are removed before splitting on '-', so 400006+-+Invalid+parameter
				// becomes 400006-Invalidparameter, giving code 400006 and message
				// Invalidparameter. A value without '-' or without a numeric prefix throws and is
				// reported as 500000 by the catch below.
				String errorCodeString = error.replace("+", "");
				String[] parts = errorCodeString.split("-");
				int errorCode = Integer.parseInt(parts[0].trim());
				String errorMessage = parts[1];
				// Code 200001 closes the chain through finishChain(true) instead of being reported
				// as an error.
				if (errorCode == 200001) {
					request.finishChain(true);
				} else {
					request.dispatchError(errorCode, errorMessage);
				}

				return;
			}

			if (request.type == WebViewRequest.WebViewRequestType.showLoginUI
					|| request.type == WebViewRequest.WebViewRequestType.showAddConnectionsUI) {
				
				String provider = responseParams.getString("provider", "");
				GSObject params = request.params;
				// Writes into the parent request's params object, which the child request then
				// receives.
				params.put("provider", provider);
				params.put("providerDisplayName",
						responseParams.getString("displayName", ""));

				WebViewRequest.WebViewRequestType type;

				if (request.type == WebViewRequest.WebViewRequestType.showLoginUI) {
					type = WebViewRequest.WebViewRequestType.login;
				} else {
					type = WebViewRequest.WebViewRequestType.addConnection;
				}

				// The child request has no callback of its own and shares the parent's handler and
				// tag. setParent links it to the request that spawned it.
				WebViewRequest newRequest = new WebViewRequest(type, this,
						params, request.handler, null, request.tag);
				newRequest.setParent(request);
				newRequest.launchActivity();
				return;
			}

			if (request.type == WebViewRequest.WebViewRequestType.login
					|| request.type == WebViewRequest.WebViewRequestType.addConnection) {
				request.finishChain(false);
				if (request.type == WebViewRequest.WebViewRequestType.login) {
					// The token is built from the response parameters and saved under the keys the
					// constructor reads, so it survives app restarts.
					session = new AccessToken(responseParams);
					if (session != null) {
						Editor editor = prefs.edit();
						editor.putString("session.Token", session.getToken());
						editor.putString("session.Secret", session.getSecret());
						editor.putLong("session.ExpirationTime",
								session.getExpiry());
						editor.commit();
					}
				}
				// getUserInfo requires a session, so login uses the token just stored while
				// addConnection uses the existing one. LoginResultCallback then dispatches the
				// final outcome to the request.
				executeApi("socialize.getUserInfo", null,
						new LoginResultCallback(this, request), request.logger);
			}
		} catch (Exception e) {

			request.logger.log(e);
			request.dispatchError(500000, "Exception in onLoginResult "
					+ e.toString());
		}
	}

	/**
	 * Null callbacks are ignored. Calling run directly executes ResponseRunnable on the current
	 * thread, so the callback finishes before this method returns.
	 */
	private void deliverResponse(ResultCallback callback, String method,
			SocializeResponse resultObject) {
		if (callback != null) {
			new Thread(new ResponseRunnable(SocializeClient.this, resultObject,
					callback, method)).run();
		}
	}

	protected final void saveLastLoginProvider(String provider) {
		Editor editor = prefs.edit();
		editor.putString("lastLoginProvider", provider);
		editor.commit();
	}

	/**
	 * Any exception from the connectivity lookup counts as available, so calls go ahead instead of
	 * failing with 500026.
	 */
	private boolean isNetworkAvailable() {
		boolean isAvailable = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				isAvailable = true;
			}
		}catch (Exception e){
			logTrace();
			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * Persisted under the tsOffset key. getTsOffset returns 0 when nothing has been saved.
	 */
	protected final void saveTsOffset(long offset) {
		Editor editor = prefs.edit();
		editor.putLong("tsOffset", offset);
		editor.commit();

	}
	
	protected final long getTsOffset() {
		return prefs.getLong("tsOffset", 0);
	}

	private boolean isSessionValid() {
		return session != null && session.isValid();
	}

	/**
	 * true replaces any open dialog with a new indeterminate one whose back key only hides it.
	 * false dismisses the current dialog if there is one.
	 */
	protected final void showProgress(Boolean show) {
		if (show) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(context, "", "Please wait...",
					true);
			progressDialog.setOnKeyListener(new DialogKeyListener(this));
		} else if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected static void logEntry() {
		logTrace();
	}

	protected static void logExit() {
		logTrace();
	}

	private static void logTrace() {
		if (SocializeClient.debug) {
			String tag = SocializeClient.TAG;
		}
	}

	/**
	 * Formats the message, then goes through the same debug check as logResponse.
	 */
	protected static void logFormat(String message, Object... data) {
		String.format(message, data);
		logResponse();
	}

	protected static void logResponse() {
		if (SocializeClient.debug) {
			String tag = SocializeClient.TAG;
		}
	}

}
