/*
 * Loads optional feature settings from the first of several XML files that can be read and parsed,
 * then serves them through typed getters with defaults. The constructor starts the load at once;
 * until it finishes, or when every file fails, mData is null and each getter returns its default.
 * The files hold a map root with boolean, float, long and string elements carrying name and value
 * attributes. A finished load that found data runs the notifier so callers can re-read values.
 */
package com.pelvazo.lyricplayer.android.common;

import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ExternalAppSettings {

	public static final String PREFS_CONFIG_FILE_NAME = "smpm.prefs", PREFS_CONFIG_PATH_SYSTEM = "/system/etc/smpm.prefs";
	public static final String SETTING_ENABLE_IDEAS_RADIO = "enable_ideas_radio";
	public static final String SETTING_ENABLE_WEBSTORE = "enable_webstore";
	public static final String SETTING_ENABLE_VIDEO_ON_STREAMING_SCREEN = "enable_videosearch";
	public static final String SETTING_ENABLE_SHOUTCAST = "enable_shoutcast";
	public static final String SETTING_ENABLE_SONGS_BY_ARTIST = "enable_top_songs_by_artist";
	public static final String SETTING_ENABLE_LOCAL_VIDEOS = "enable_local_videos";

	private static final String NAMESPACE = "", LOG_TAG = "smpmPrefs";
	private Hashtable<String, Object> mData;
	private Runnable mNotifier;

	public ExternalAppSettings(String[] files, Runnable notifier) {
		mNotifier = notifier;
		new Loader().execute(files);
	}

	/**
	 * Each getter casts the stored value, so asking for a key under a different type than its
	 * element throws ClassCastException.
	 */
	public String getString(String name, String defaultValue) {
		if (mData != null && mData.keySet().contains(name))
			return (String) mData.get(name);
		else
			return defaultValue;
	}

	/**
	 * Elements named long are stored as Integer, so they are read here; a value beyond int range
	 * fails the whole file during parsing.
	 */
	public Integer getInt(String name, Integer defaultValue) {
		if (mData != null && mData.keySet().contains(name))
			return (Integer) mData.get(name);
		else
			return defaultValue;
	}

	public Boolean getBoolean(String name, Boolean defaultValue) {
		if (mData != null && mData.keySet().contains(name))
			return (Boolean) mData.get(name);
		else
			return defaultValue;
	}

	public Float getFloat(String name, Float defaultValue) {
		if (mData != null && mData.keySet().contains(name))
			return (Float) mData.get(name);
		else
			return defaultValue;
	}

	private class Loader extends AbsAsyncTask<String, Void, Void> {
		private Hashtable<String, Object> mResultData;

		@Override
		protected Void doInBackground(String... paths) {
			// Paths are tried in order, and the first that opens and parses supplies every value;
			// a missing or malformed file is logged before the next is tried.
			for (int i = 0; i < paths.length; i++) {
				String path = paths[i];

				FileInputStream stream = null;
				try {
					stream = new FileInputStream(path);
					mResultData = parseStream(stream);
					// parseStream returns a map or throws, so any successful parse ends the loop,
					// even one holding no settings.
					if (mResultData != null)
						return null;
				} catch (Exception e) {
					Log.e("Could not read external settings", e);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							Log.e("Could not close external settings stream", e);
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Publishes the map found, or null when every path failed; the notifier runs only when
			// a map was loaded.
			mData = mResultData;

			if (mNotifier != null && mData != null) {
				mNotifier.run();
			}
		}

		private Hashtable<String, Object> parseStream(InputStream stream) throws Exception {
			// XMLReaderFactory picks its parser from this system property, which is set for the
			// whole process.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			final Hashtable<String, Object> result = new Hashtable<String, Object>();

			RootElement root = new RootElement(NAMESPACE, "map");

			// Only children of the map root with these four element names are recorded, and a
			// later element with the same name overwrites an earlier one.
			root.getChild(NAMESPACE, "boolean").setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String name = attributes.getValue("name");
					if (!TextUtils.isEmpty(name)) {
						// Boolean.valueOf gives true only for "true" ignoring case; a missing or
						// any other value becomes false.
						result.put(name, Boolean.valueOf(attributes.getValue("value")));
					}
				}
			});

			root.getChild(NAMESPACE, "float").setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String name = attributes.getValue("name");
					if (!TextUtils.isEmpty(name)) {
						// A value that is not a number throws NumberFormatException, which
						// propagates out of parseStream, so this file is skipped.
						result.put(name, Float.valueOf(attributes.getValue("value")));
					}
				}
			});

			root.getChild(NAMESPACE, "long").setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String name = attributes.getValue("name");
					if (!TextUtils.isEmpty(name)) {
						result.put(name, Integer.valueOf(attributes.getValue("value")));
					}
				}
			});

			root.getChild(NAMESPACE, "string").setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String name = attributes.getValue("name");
					if (!TextUtils.isEmpty(name)) {
						result.put(name, attributes.getValue("value"));
					}
				}
			});

			// use SAX direct from given stream
			try {
				XMLReader reader = XMLReaderFactory.createXMLReader();
				reader.setContentHandler(root.getContentHandler());
				reader.parse(new InputSource(stream));
			} catch (SAXException e) {
				try {
					// The unread rest of the stream is logged for diagnosis before the
					// SAXException is rethrown, so the loader moves on to the next path.
					Log.e(LOG_TAG, "can not parse data: " + StringUtils.slurp(stream), e);
				} catch (Exception se) {
					Log.e(LOG_TAG, "can not parse data at all ", e);
					Log.e(LOG_TAG, "can not parse data at all ", se);
				}
				throw e;
			} catch (IOException ioe) {
				Log.e(LOG_TAG, "Can not read data to parse it.", ioe);
				// Read errors are wrapped in a plain Exception, which the loader also catches.
				throw new Exception("Can not read data.", ioe);
			}

			return result;
		}
	}
}
