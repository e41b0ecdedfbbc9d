package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ShareResultParser
{
	/**
	 * Names stored in the failed and unauthorized collections for each network.
	 */
	private final String FACEBOOK = "facebook";
	private final String TWITTER = "twitter";
	/**
	 * Gigya code treated as an expired provider session; the network goes to the unauthorized
	 * list, not the failed map.
	 */
	public static final String ERROR_PROVIDER_SESSION_EXPIRED = "403009";
	
	
	/**
	 * twobble ID in case of success
	 */
	private String mTwobbleId;
	/**
	 * Network whose element is currently open; gigya child elements are recorded under this name.
	 */
	private String mCurrentNetwork;
	
	
	static public class GigyaResult
	{
		public GigyaResult(String code)
		{
			this.code = code;
		}
		
		public String code;
		public String message;
	}
	
	private Map<String, GigyaResult> mFailedNetworks;
	private ArrayList<String> mUnauthorizedNetworks; 
	
	
	/**
	 * Result of share operation
	 */
	private boolean mResult;
	
	private String mErrorCode;

	/**
	 * Indicates if the request was successful, use the getErrorCode() to
	 * get detailed information.
	 */
	public boolean isSucceeded() 
	{
		return mResult;
	}
	
	/**
	 * The error code which may appear if the result wasn't what was needed for user to continue.
	 * @return null if none, like {@link ShareResultParser#ERROR_PROVIDER_SESSION_EXPIRED}
	 */
	public String getErrorCode()
	{
		return mErrorCode;
	}
	
	public ShareResultParser()
	{
        // Selects the XmlPull SAX2 driver for XMLReaderFactory; this is a JVM-wide setting.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        mFailedNetworks = new HashMap<String, GigyaResult>();
        mUnauthorizedNetworks = new ArrayList<String>();
	}
	
	/**
	 * Returns false only when parsing throws; the share outcome itself comes from isSucceeded and
	 * the other getters. Results accumulate, so a new instance is needed per response.
	 */
	public boolean parse(InputStream response) 
	{
		 Log.d("Setting up nodes...");
		 
		 RootElement root = new RootElement("", "response");
		 root.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				final String value = attributes.getValue("success");
				// A missing attribute counts as failure
				mResult = "true".equals(value);
			}
		});
		 
		 // Succeeded operation
		 Element tnode = root.getChild("twobble");
		 tnode.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				mTwobbleId = attributes.getValue("id");
			}
		});

		 Element enode = root.getChild("error");
		 enode.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				mErrorCode = attributes.getValue("code");
			}
		});
		 

		 Element twIdentity = root.getChild("twitter");
		 twIdentity.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				mCurrentNetwork = TWITTER;
				processNetworkAttrs(attributes);
			}
		});
		 
		 Element fbIdentity = root.getChild("facebook");
		 fbIdentity.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				mCurrentNetwork = FACEBOOK;
				processNetworkAttrs(attributes);
			}
		});
		 
		 TextElementListener gigyaElementListener = new TextElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				processGigyaAttrs(attributes);
			}
			@Override
			public void end(String body)
			{
				// do nothing
			}
		};

		 Element gigyaErrorTW = twIdentity.getChild("gigya");
		 gigyaErrorTW.setTextElementListener(gigyaElementListener);

		 Element gigyaErrorFB = fbIdentity.getChild("gigya");
		 gigyaErrorFB.setTextElementListener(gigyaElementListener);
		 
	     try 
	     {
			XMLReader xr = XMLReaderFactory.createXMLReader();

			xr.setContentHandler(root.getContentHandler());
			// parse the feed in and catch the errors that may occur
			xr.parse(new InputSource(response));    				
	     } 
	     catch (Exception e) 
	     {
	     	Log.e("While parsing sharing result: ", e);
	     	return false;
	     }
	     finally 
	     {
	        try 
	        {
	            response.close();
	        } 
	        catch (IOException e) 
	        {
	        	// Ignore
	        }
	     }
	     return true;
	}
	
	/**
	 * After successful twobble addition, the operation will return the twobble ID.
	 * Returns null if not successful.
	 */
	public String getTwobbleId() {
		return mTwobbleId;
	}

	/**
	 * Errors while sharing for two networks. 
	 * @return a map of network names linked to their description if error occurred, never null.
	 */
	public final Map<String, GigyaResult> getFailedNetworks() {
		return mFailedNetworks;
	}
	
	/**
	 * List of unauthorized networks
	 * @return a list of network names in the case of unauthorized networks, never null
	 */
	public final ArrayList<String> getUnauthorizedNetworks() {
		return mUnauthorizedNetworks;
	}
	
	private void processGigyaAttrs(Attributes attributes)
	{
		String errorCode = attributes.getValue("code");
		// default result is success, so handle only errors
		if (! TextUtils.isEmpty(errorCode))
		{
			// A network already listed as unauthorized is not also put in the failed map.
			if (! TextUtils.isEmpty(mCurrentNetwork) 
					&& ! mUnauthorizedNetworks.contains(mCurrentNetwork))
			{
				// an expired session means the network is unauthorized,
				// which is not reported as failed
				if (ERROR_PROVIDER_SESSION_EXPIRED.equals(errorCode)) {
					mUnauthorizedNetworks.add(mCurrentNetwork);
				} else {
					// A later gigya error for the same network replaces the earlier entry.
					mFailedNetworks.put(mCurrentNetwork, new GigyaResult(errorCode));
				}
			}
		}
	}
	
	private void processNetworkAttrs(Attributes attributes)
	{
		final String value = attributes.getValue("auth");
		// Only an explicit auth="false" marks the network unauthorized; a missing attribute does
		// not. Repeated elements can add the same name twice.
		if ("false".equals(value))
		{
			mUnauthorizedNetworks.add(mCurrentNetwork);
		}
	}
}
