package com.ixdavan.mmid.MobileSDK;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Supports configuring how the service is used. 
 */
public class GNConfig implements Cloneable {
	/**
	 * User ID lives in this shared preferences file under the key below, not in the property
	 * tables, so it survives a new GNConfig.
	 */
	static final String NET_PREFS_NAME = "Ixdavan Network Preferences";
	static final String WEB_SERVICE_USER_ID_FLAG = "Ixdavan Web Service User ID";
	/**
	 * Set by the first init() call; later calls return this same object.
	 */
	private static GNConfig defaultConfig = null;
	/**
	 * Static, so these registration flags are shared by every config, clones included;
	 * isRegisterNeeded() reads both.
	 */
	private static boolean registerResultPending = false;
	private static boolean registerInvalidClientIdFailure = false;	
	/**
	 * Default order, also used as the fallback when a set value contains any size not on the
	 * allowed list.
	 */
	private static String defaultCoverArtSizePreference = "SMALL,MEDIUM,THUMBNAIL,LARGE,XLARGE";
	
	private GNOperationQueue opQueue;
	protected GNLocalLookUp gnLocalLookUp;
	private HashMap<String, String> publicProperties;
	private HashMap<String, String> protectedProperties;
	private Context context;
	/**
	 * Maps a lower-case deprecated key to its replacement; getProperty and setProperty rewrite the
	 * key through it before lookup.
	 */
	HashMap<String, String> deprecatedProperty = new HashMap<String, String>();
	/**
	 * Keys listed here are treated as boolean by setProperty; a value other than
	 * 1/0/true/false/True/False is swapped for the value here, not rejected.
	 */
	HashMap<String, String> defaultPropertiesValues = new HashMap<String, String>();
	
	/** 
	 * Creates the default configuration object, or returns it on later invocations.
	 *
	 * @param clientId the unique and valid client ID string assigned by Ixdavan.
	 * @param context required to access the network and locate the application data directory so this reference must not be an activity.
	 *
	 * @return The default configuration object.
	 *
	 * Later invocations must pass the same clientId and context as the first one.
	*/	
	public static GNConfig init(String clientId, Context context) {
		// check clientId as syntactically valid
		if (context instanceof Activity) {
			// The config is held in a static field, so an Activity passed here would be kept alive
			// after it is destroyed.
			throw new RuntimeException("GNConfig.init() should not be invoked with an Activity reference"); }
		GNAssert.Assert(clientId != null && clientId.length() > 0, "invalid clientId");
		GNAssert.Assert(context != null, "invalid application");

		// Later calls may not change the setup: clientId is compared by equals, context by
		// identity.
		if (defaultConfig != null) {
			// subsequent invocation
			if (! defaultConfig.getProperty("clientId").equals(clientId)) {
				throw new RuntimeException("clientId can't change after first invocation of GNConfig.init()"); }
			// Reference comparison, so a different Context object fails even if it wraps the same
			// application.
			if (defaultConfig.getContext() != context) {
				throw new RuntimeException("application reference does not match first invocation of GNConfig.init()"); } }
		else // first invocation
			defaultConfig = new GNConfig(clientId, context);

		return defaultConfig;
	}

	private GNConfig(String clientId, Context context) {
		publicProperties = new HashMap<String, String>();
		protectedProperties = new HashMap<String, String>();
		
		// publicProperties
		publicProperties.put("clientid", clientId);
		// NOTE: "userid" is a protected property that can be accessed but not changed
		// it is only here as a flag for the GNConfig property hash table. It should never have a value.
		// the value of userId is always stored in the shared preferences (and is null if unregistered).
		protectedProperties.put("userid", null);

		// create deprecate property table to handle deprecated properties
		// this needs to be called in before setting default property value
		createdepricatedProperty();
		
		// all possible preferences
		publicProperties.put("content.lang", "eng");

		// keep default properties value in different hash table
		setdefaultPropertyValues();
		
		// other preferences
		publicProperties.put("debuglog", "/sdcard/ixdavan");
		publicProperties.put("debugenabled", "0");
		
		// Android returns null when external storage is unavailable; cachepath then holds the
		// empty string.
		File cacheDir = context.getExternalCacheDir();

		if (cacheDir == null) {
			publicProperties.put("cachepath", ""); }
		else {
			String cachePath = cacheDir.getPath();
			publicProperties.put("cachepath", cachePath);
		}
		
		// determine webservices host
		String hostname = String.format("c%s.web.cddbp.net", getClientIdShortForm(clientId));
		// all protectedProperties are properties without interface functions
		protectedProperties.put("webservices.hostname", hostname);
		protectedProperties.put("webservices.path", "/webapi/xml/1.0/");

		// the version value is available but can not be set currently
		publicProperties.put("version", "3.1.1.10");
		// Protected keys can be changed only through setProtectedProperty, which accepts only keys
		// created in this constructor.
		protectedProperties.put("webservices.httpsenabled", "1");
		protectedProperties.put("network.compression", "1");

		// Coverart preferences
		publicProperties.put("content.coverart.genrecoverart", "1");
		// Starts off, but a non-boolean value given to setProperty falls back to "1" from the
		// default table.
		publicProperties.put("content.coverart", "0");
		// Normalized by postSetCoverArtSizePreference after every set.
		publicProperties.put("content.coverart.sizepreference", defaultCoverArtSizePreference);
		// Null still registers the key, so setProperty accepts it; getBooleanProperty on it fails
		// the non-null assert.
		publicProperties.put("content.link.preferredsource", null);
		publicProperties.put("content.link.twelvetonesmfmf", "0");

		// audioChecking
		publicProperties.put("audiochecking", "0");

		// fingerprint block settings
		publicProperties.put("content.musicid.querypreference.minfingerprintblockrequired", "2");

		// bio
		publicProperties.put("content.contributor.biography", "0");

		// review
		publicProperties.put("content.review", "0");

		// image
		publicProperties.put("content.contributor.images", "0");

		// tempo
		publicProperties.put("content.tempo", "0");

		// mood
		publicProperties.put("content.mood", "0");

		// origin
		publicProperties.put("content.origin", "0");

		// era
		publicProperties.put("content.era", "0");

		// artistType
		publicProperties.put("content.artisttype", "0");

		// origin level DEFAULT/ROOT/NULL
		publicProperties.put("content.origin.level", "DEFAULT");

		// era level DEFAULT /ROOT/NULL
		publicProperties.put("content.era.level", "DEFAULT");

		// artistType level DEFAULT /ROOT/NULL
		publicProperties.put("content.artisttype.level", "DEFAULT");

		// mood level DEFAULT /ROOT/NULL
		publicProperties.put("content.mood.level", "DEFAULT");		

		// tempo level DEFAULT /ROOT/NULL
		publicProperties.put("content.tempo.level", "DEFAULT");

		// genre level DEFAULT /ROOT/NULL
		publicProperties.put("content.genre.level", "DEFAULT");
		
		// network checking
		publicProperties.put("network.checking", "1");

		// content.musicid.querypreference.singlebestmatch
		publicProperties.put("content.musicid.querypreference.singlebestmatch", "1");
		
		// default country value is empty string
		publicProperties.put("content.country", "");
		
		// albumId preferences
		publicProperties.put("content.albumid.processall", "1");
		
		publicProperties.put("content.albumid.querypreference.usetagdata", "1");
		publicProperties.put("content.albumid.querypreference.usefingerprint", "1");
		publicProperties.put("content.albumid.querypreference.usegn_id", "1");
		
		publicProperties.put("content.allowfullresponse", "0");

		// Assigned before the queue and local lookup receive this, so getContext() already works
		// if they call it.
		this.context = context;
		opQueue = new GNOperationQueue(this);
		
		// Create Local Look up object
		gnLocalLookUp = new GNLocalLookUp(this);

		protectedProperties.put("content.noop.trigertime", "20");
		publicProperties.put("lookupmodelocalonly", "0");
		
		// timeout value for transition
		publicProperties.put("usetransition", "1");
		publicProperties.put("transitioninterval", "2");
		
	}

	private void setdefaultPropertyValues()	{
		
		defaultPropertiesValues.put("content.albumid.processall", "1");
		defaultPropertiesValues.put("content.albumid.querypreference.usefingerprint", "1");
		defaultPropertiesValues.put("content.albumid.querypreference.usegn_id", "1");
		defaultPropertiesValues.put("content.albumid.querypreference.usetagdata", "1");
		defaultPropertiesValues.put("content.artisttype", "0");
		defaultPropertiesValues.put("content.contributor.biography", "0");
		defaultPropertiesValues.put("content.contributor.images", "0");
		defaultPropertiesValues.put("content.coverart", "1");
		defaultPropertiesValues.put("content.coverart.genrecoverart", "1");
		defaultPropertiesValues.put("content.era", "0");
		defaultPropertiesValues.put("content.mood", "0");
		defaultPropertiesValues.put("content.musicid.querypreference.singlebestmatch", "1");
		defaultPropertiesValues.put("content.origin", "0");
		defaultPropertiesValues.put("content.review", "0");
		defaultPropertiesValues.put("content.tempo", "0");
		defaultPropertiesValues.put("debugenabled", "0");
		defaultPropertiesValues.put("audiochecking", "0");
		defaultPropertiesValues.put("network.checking", "1");
		defaultPropertiesValues.put("lookupmodelocalonly", "0");
		defaultPropertiesValues.put("localFpBlocks", "2");
		defaultPropertiesValues.put("content.allowfullresponse", "0");
		defaultPropertiesValues.put("transitioninterval", "2");
		defaultPropertiesValues.put("usetransition", "1");		
	}
	
	/**
	 * Asserts a local lookup exists, yet still guards it; exceptions from loading are printed, not
	 * thrown.
	 */
	public void loadCache(String cachePath) {

		if (gnLocalLookUp == null) {			
			GNAssert.Assert(false, "Can't be null");
		}
		
		// logical protection 
		if (gnLocalLookUp != null) {
			try {
				gnLocalLookUp.loadCache(cachePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * False when there is no local lookup to clear.
	 */
	public boolean clearCache() {
		
		if (gnLocalLookUp != null) {
			return gnLocalLookUp.clearCache();
		}
		return false;
	}
	
	/**
	 * Both tables are shared with the clone; setProperty and setProtectedProperty replace the
	 * table with a copy before writing, so a change on one config leaves the other unchanged.
	 */
	@Override 
	protected Object clone() throws CloneNotSupportedException {
		// the default clone() implementation does not duplicate reference sub-objects, which is what preferences needs.
		GNConfig config = (GNConfig) super.clone();
		config.publicProperties = publicProperties;
		config.protectedProperties = protectedProperties;
		config.context = context;
		config.opQueue = opQueue;
		return config;
	}

	protected static GNConfig getDefaultConfig() {
		return defaultConfig;
	}

	public void setProperty(String property, String value) {
		// Locale.US keeps lower-casing independent of the device locale, so "debugEnabled" always
		// maps to "debugenabled".
		String key = property.toLowerCase(Locale.US);

		// deprecated keys are mapped to their replacement
		if(deprecatedProperty.containsKey(key))
			key = getNewKeyFromDeprecatedTable(key);

		// copy on write, so clones keep the previous table
		publicProperties = (HashMap<String, String>) publicProperties.clone();
		// Checked after the deprecated lookup, which returns null for a key mapped to nothing.
		GNAssert.Assert(key != null && key.length() > 0, "key is null");
		GNAssert.Assert(! key.equals("clientid"), "can't set clientId");
		GNAssert.Assert(! key.equals("version"), "can't set version");
		// Only keys created in the constructor can be set; unknown keys are never added.
		GNAssert.Assert(publicProperties.containsKey(key), "Property \"" + property + "\" is not supported by this version of GNConfig");

		// For these keys value must be non-null, since equals is called on it.
		if (defaultPropertiesValues.containsKey(key)) {
			// boolean properties fall back to their default for non-boolean values
			if (value.equals("1") || value.equals("true") || value.equals("True")
					|| value.equals("0") || value.equals("false") || value.equals("False")) {
				publicProperties.put(key, value); }
			else {
				publicProperties.put(key, defaultPropertiesValues.get(key)); } }
		else {
			publicProperties.put(key, value); }

		// Hooks run after the new value is stored because they read it back through getProperty.
		if (key.equals("debugenabled")) {
			postSetDebugLogEnabled(); }
		if (key.equals("content.coverart.sizepreference")) {
			postSetCoverArtSizePreference(); }
		if (key.equals("cachepath")) {
			postSetCachePath(); }
	}

	/**
	 * Allows access to the key-value configuration properties.
	 * Keys are not case sensitive.
	 */
	public String getProperty(String property) {
		String key = property.toLowerCase(Locale.US);
		
		// check key pair in Deprecated property table, 
		// this hash table contains key of oldname (deprecated name)-> new name 
		if(deprecatedProperty.containsKey(key))
			key = getNewKeyFromDeprecatedTable(key);

		GNAssert.Assert(key != null && key.length() > 0, "key is null");
		// A known key whose value is null returns null.
		GNAssert.Assert(publicProperties.containsKey(key), "table does not contain key \"" + key + "\"");

		return publicProperties.get(key);
	}

	/**
	 * Any value that is not a true form returns false; only a null value fails the assert.
	 */
	public boolean getBooleanProperty(String property) {
		String result = getProperty(property);

		GNAssert.Assert(result != null, "property is null");

		return (result.equals("1") || result.equals("true") || result.equals("True")) ? true : 
			(result.equals("0") || result.equals("false") || result.equals("False")) ? false : false;
	}

	/**
	 * Unlike getBooleanProperty, a non-boolean value throws instead of returning false.
	 */
	boolean getProtectedBooleanProperty(String property) {
		// the following property values are equivalent: "1", "true", "True"
		// the following property values are equivalent: "0", "false", "False"
		String result = getProtectedProperty(property.toLowerCase(Locale.US));
		GNAssert.Assert(result != null, "property is null");
		if (result.equals("1") || result.equals("true") || result.equals("True")) {
			return true; }
		if (result.equals("0") || result.equals("false") || result.equals("False")) {
			return false; }
		throw new RuntimeException("getBooleanProperty can not be used to get non-Boolean property " + property + ". " + "Use getProperty instead."); 
	}

	String getProtectedProperty(String property) {
		String key = property.toLowerCase(Locale.US);
		GNAssert.Assert(key != null && key.length() > 0, "key is null");

		// "userid" always comes from shared preferences; its table entry only marks the key as
		// known. Other unknown keys return null without asserting.
		return key.equals("userid") ? getUserId() : protectedProperties.get(key);
	}

	void setProtectedProperty(String property, String value) {
		String key = property.toLowerCase(Locale.US);
		GNAssert.Assert(key != null && key.length() > 0, "key is null");
		GNAssert.Assert(protectedProperties.containsKey(key), "table does not contain key \"" + property + "\"");

		// Copy on write, so clones keep the previous table.
		protectedProperties = (HashMap<String, String>) protectedProperties.clone();
		protectedProperties.put(key, value);
	}

	String getClientIdShortForm(String clientId) {
		// return text up to the first '-'
		//NOTE: clientId is GNAssert()-ed to be non-null
		int center = clientId.indexOf('-');
		// Rejects a clientId with no dash or starting with one, so the first token below is never
		// empty.
		GNAssert.Assert(center != -1 && center != 0, "invalid clientId");
		// E.g. "12345-ABCDEF" gives "12345", used to build the web services hostname.
		String shortForm = new StringTokenizer(clientId, "-").nextToken();
		GNAssert.Assert(shortForm != null, "no short client id");
		return shortForm;
	}

	Context getContext() {
		return context;
	}

	/**
	 * Null until setUserId has stored a value.
	 */
	String getUserId() {
		SharedPreferences prefs = context.getSharedPreferences(NET_PREFS_NAME, Context.MODE_PRIVATE);
		String result = prefs.getString(WEB_SERVICE_USER_ID_FLAG, null);
		// result maybe null
		return (result != null) ? result : null;
	}

	synchronized void setUserId(String userId) {
		GNAssert.Assert(userId.length() > 0, "userId is the empty string");
		SharedPreferences prefs = context.getSharedPreferences(NET_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(WEB_SERVICE_USER_ID_FLAG, userId);
		// commit() writes before returning, so getUserId sees the new value right after.
		editor.commit();
	}

	boolean isNetworkConnected() {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cManager.getActiveNetworkInfo();
		// No active network counts as disconnected.
		return network != null ? network.isConnected() && network.isAvailable() : false;
	}

	synchronized boolean isRegisterNeeded() {
		// Register only when no invalid-client-id failure was recorded, no request is pending, and
		// no user ID is stored.
		return ! registerInvalidClientIdFailure && ! registerResultPending && ! isUserInfoAvailable();
	}

	synchronized boolean isUserInfoAvailable() {
		return getUserId() != null;
	}

	synchronized boolean isRegisterInvalidClientIdFailure() {
		return registerInvalidClientIdFailure;
	}

	synchronized void setRegisterInvalidClientIdFailure(boolean registerInvalidClientIdFailure) {
		GNConfig.registerInvalidClientIdFailure = registerInvalidClientIdFailure;
	}

	synchronized boolean isRegisterResultPending() {
		return registerResultPending;
	}

	synchronized void setRegisterResultPending(boolean registerResultPending) {
		GNConfig.registerResultPending = registerResultPending;
	}

	GNOperationQueue getOpQueue() {
		return opQueue;
	}

	void postSetDebugLogEnabled() {
		// Only the default config may change debug logging.
		if (this != GNConfig.getDefaultConfig()) {
			throw new RuntimeException("can't set debugLogEnabled property on non-default GNConfig"); }
		
		// Turning logging off deletes debug.log and recorded.pcm from the debug log directory.
		if (! getBooleanProperty("debugEnabled")) {
			String logPath = getProperty("debugLog") + "/debug.log";
			File file = new File(logPath);
			if (file.exists()) {
				file.delete(); }
			
			String recorderPath = getProperty("debugLog") + "/recorded.pcm";
			file = new File(recorderPath);
			if (file.exists()) {
				file.delete(); }
		}
	}

	private void postSetCachePath() {
		if (gnLocalLookUp != null) {
			String cachePath = getProperty("cachepath");
			gnLocalLookUp.setCachePath(cachePath, true);
		}
	}

	/**
	 * Keeps allowed sizes in the given order, trimmed: " LARGE , MEDIUM" becomes "LARGE,MEDIUM".
	 * Matching is case-sensitive, and a single bad token or an empty list resets the whole value
	 * to the default.
	 */
	void postSetCoverArtSizePreference() {
		boolean errorInValues = false;
		int legalValues = 0;
		StringBuilder builder = new StringBuilder();
		String preference = getProperty("content.coverart.sizepreference");
		StringTokenizer tokenizer = new StringTokenizer(preference, ",");
		while(tokenizer.hasMoreTokens()) {
			String value = tokenizer.nextToken().trim();
			if (value.equals("LARGE") || value.equals("XLARGE") || value.equals("SMALL") || value.equals("MEDIUM") || value.equals("THUMBNAIL")) {
				builder.append(value); builder.append(",");
				legalValues++; }
			else {
				// simply skip bad values
				errorInValues = true; } }

		if (legalValues == 0) {
			errorInValues = true; }
		else {
			// trim trailing comma
			builder.setLength(builder.length() - 1); }

		if (errorInValues) {
			publicProperties.put("content.coverart.sizepreference", defaultCoverArtSizePreference);
		} else {
			publicProperties.put("content.coverart.sizepreference", builder.toString());
		}
	}
	
	void createdepricatedProperty() {
    }

	// maps a deprecated key to its replacement
	String getNewKeyFromDeprecatedTable(String oldKey) {
		// Null for a key not in the table; callers check containsKey first.
		return deprecatedProperty.get(oldKey);
	}
	
	synchronized void appendToDebugLog(String message) {
		if (message == null) {
			return; }

		if (getBooleanProperty("debugEnabled") == true) {
			String logPath = getProperty("debugLog") + "/debug.log";
			File file = new File(logPath);

			try {
				// NOTE: log file is appended to (incrementally) after each interaction
				File dir = file.getParentFile();
				// mkdir creates only the last directory; if a parent is missing, the file write is
				// skipped but Logcat still gets the message.
				if (! dir.exists()) {
					dir.mkdir(); }
				// An empty message makes charAt throw; the catch below only logs that the file
				// could not be written.
				if (message.charAt(message.length() - 1) != '\n') {
					StringBuilder newMessage = new StringBuilder(message.length() + 1);
					newMessage.append(message);
					newMessage.append('\n');
					message = newMessage.toString(); }
				if (dir.exists()) {
					GNAssert.Assert(GNUtil.appendUTF8(logPath, message), "append to log failed"); }

				Log.d("Ixdavan MobileSDK", message); }
			catch (Exception ex) {
				Log.d("Ixdavan MobileSDK", "Can't write to log file."); }
		}
	}
}
