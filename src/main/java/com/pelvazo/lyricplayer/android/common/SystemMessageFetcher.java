/*
 * Downloads the current system message as XML and returns it only once per message. A SAX element
 * tree is built from FIELDS, and each field's end-text listener copies its text into the shared
 * mMsg holder while the parser runs. The request carries the device id, the SIM operator name and
 * the default language. After parsing, the message is dropped when its uuid is blank or already
 * listed in preferences. Otherwise the uuid is appended to that list before the message is
 * returned, so the next call skips it.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.telephony.TelephonyManager;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Retrieves and parses system messages
 * 
 */
public class SystemMessageFetcher
{
	/** The home site for the app */
	public static final String HOME_SITE = "lyricsite.example";

	/** XML Reader does not care about namespaces. */
	private static final String NAMESPACE = "";

	/** Url to root of api. */
	private final String API_URL = "http://lyrics." + HOME_SITE + "/lyrics/services/getSystemMessageXML";

	/**
	 * Each name becomes a child element of <message> with a listener. A tag that is not listed
	 * here is never copied into the message.
	 */
	private String[] FIELDS;

	/**
	 * Looked up on the first fetch and reused after that.
	 */
	private TelephonyManager mMgr;
	/**
	 * The one holder that every listener writes into. It is replaced at the start of each fetch,
	 * so no field carries over from an earlier message.
	 */
	private SysMessage mMsg = new SysMessage();

	public SystemMessageFetcher()
	{
		// remember to make sure this matches what's being parsed
		FIELDS = new String[] { "uuid"
				, "url"
				, "start_date"
				, "end_date"
				, "date_added"
				, "device"
				, "version"
				, "country_code"
				, "carrier"
				, "lang"
				, "rank"
				, "title"
				, "button"
				, "close_button"
				, "message"
				, "show_again" };
	}

	/**
	 * Inner class, so each instance writes into the enclosing fetcher's mMsg under its own field
	 * name.
	 */
	class EndOfTextListener implements EndTextElementListener
	{
		private String mField = null;

		public EndOfTextListener(String field)
		{
			super();
			mField = field;
		}

		public void end(String body)
		{
			mMsg.add(mField, body);
		}
	};

	public SysMessage getUnreadMessage(Context ctx)
	{
		// set the XMLReader class to use with Android parser
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

		mMsg = new SysMessage();

		// The expected shape is <messages><message><uuid>…</uuid>…</message></messages>.
		RootElement root = new RootElement(NAMESPACE, "messages");
		Element message = root.getChild(NAMESPACE, "message");

		HashMap<String, Element> elements = new HashMap<String, Element>();

		for (String field : FIELDS)
		{
			Element e = message.getChild(NAMESPACE, field);
			EndOfTextListener l = new EndOfTextListener(field);
			e.setEndTextElementListener(l);
			elements.put(field, e);
		}

		// Stays null when any step below throws or when the message is filtered out.
		SysMessage message_info = null;

		try
		{			
			if (mMgr == null)
				mMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

			// The device id and the carrier are URL-encoded as UTF-8. The language code from the
			// default locale, such as 'en', is appended as it is.
			String fullURL = API_URL + "?device="
					+ URLEncoder.encode(AbsAppConfigSettings.getInstance().getDeviceId(), "UTF-8")
					+ "&carrier="				
					+ URLEncoder.encode(mMgr.getSimOperatorName(), "UTF-8")
					+ "&ver=2.2" 
					+ "&lang="
					+ Locale.getDefault().getLanguage();

			URL url = new URL(fullURL);
			
			String msg = "Fetching system messages: " + url.toString();
			Log.v("PelvaZo", msg);
			
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(15000); // milliseconds
			conn.setConnectTimeout(10000); // milliseconds
			conn.setRequestProperty("User-Agent", "iTunes/4.7 (Macintosh; N; PPC)");

			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(root.getContentHandler());
			// Parsing drives the end-text listeners, and those listeners are what fill mMsg.
			InputStream in = conn.getInputStream();
			try
			{
				reader.parse(new InputSource(in));
			}
			finally
			{
				in.close();
			}

			Log.d("PelvaZo", "Message Info:\r\n" + mMsg.toString());			

			// if no message is available, the message's UUID will be blank
			if (!StringUtils.hasChars(mMsg.getValueOrNull("uuid")))
				return null;

			SharedPreferences sp = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
			// The read list is comma-joined, for example ',a,b' after two messages; it is empty on
			// the first run.
			String read_msgs = sp.getString("read_msgs", new String(""));

			// if we already read this message, return null
			if (read_msgs.contains(mMsg.getValueOrNull("uuid")))
				return null;

			SharedPreferences.Editor e = sp.edit();
			// The message is marked as read before it is returned, so it is shown at most once
			// even if the caller never displays it.
			e.putString("read_msgs", read_msgs + "," + mMsg.getValueOrEmpty("uuid"));
			e.commit();

			// special check for one specific message
			if ("8fe4da3303927c4370557b88c2228f07".equals(mMsg.getValueOrEmpty("uuid")))
			{
				// Build.VERSION.RELEASE is compared as a string, not as a number.
				if ("1.5".compareTo(Build.VERSION.RELEASE) >= 0)
				{
					// we are on version 1.5 or lower, kill the message
					mMsg = null;
				}
			}

			// Is null here when the release check above removed the message.
			message_info = mMsg;
		}
		catch (Exception e)
		{			
			// no message available
		}

		// Any failure, whether network, parsing or telephony, ends in the empty catch and returns
		// null.
		return message_info;
	}

	/** An extensible holder of system message data. */
	public class SysMessage
	{
		HashMap<String, String> mValues = new HashMap<String, String>();

		public void clear()
		{
			mValues.clear();
		}

		public void add(String field, String value)
		{
			mValues.put(field, value);
		}

		/**
		 * A missing field and an empty field both give null.
		 */
		public String getValueOrNull(String field)
		{
			String s = mValues.get(field);
			if ((s != null) && (s.length() == 0))
				s = null;
			return s;
		}

		/**
		 * A missing field gives an empty string instead of null.
		 */
		public String getValueOrEmpty(String field)
		{
			String s = "";
			if (mValues.containsKey(field))
				s = mValues.get(field);
			return s;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			// Writes one tab-indented 'key = value' line per field, in hash map order.
			StringBuilder sb = new StringBuilder();			
			for (String key : mValues.keySet())
			{
				sb.append('\t');
				sb.append(key);
				sb.append(" = ");
				sb.append(mValues.get(key));
				sb.append("\r\n");
			}			
			return sb.toString();
		}
	}
}
