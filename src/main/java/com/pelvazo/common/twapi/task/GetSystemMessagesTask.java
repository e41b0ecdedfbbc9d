/*
 * Fetches a list of system messages from the API with a GET request and turns the XML reply into
 * SystemMessage objects. The constructor reads the SIM operator name once, and appendParameters
 * later sends it with the device id, app version and default-locale language tag. getParser
 * returns a SAX parser whose listeners share one in-progress message. Each message element starts
 * a fresh object, its child elements fill its fields, and the element's end adds it to the result
 * list if it is valid.
 */
package com.pelvazo.common.twapi.task;

import android.content.Context;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.telephony.TelephonyManager;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.SystemMessage;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class GetSystemMessagesTask extends AbstractNetworkTaskTWXML<ArrayList<SystemMessage>> {
	
	/**
	 * Read once in the constructor, so a SIM change after construction is not seen by this task
	 * instance.
	 */
	private String mSimOperatorName;
	
	public GetSystemMessagesTask(NetworkDataHandler<ArrayList<SystemMessage>> listener, PelvaZoProtocol protocol, Context ctx) {
		super(listener, protocol);
		
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		mSimOperatorName = tm.getSimOperatorName();
	}
	
	@Override
	protected ApiXmlRootParser<ArrayList<SystemMessage>> getParser() {
		return new ApiXmlRootParser<ArrayList<SystemMessage>>() {
			private SystemMessage mCur; // update as we parse
			@Override
			protected ApiResult<ArrayList<SystemMessage>> createResultInstance() {
				// The result starts as an empty list, so a reply with no message elements yields
				// an empty list rather than null.
				return new ApiResult<ArrayList<SystemMessage>>(new ArrayList<SystemMessage>());
			}
	
			@Override
			public void setRootChilds(RootElement root) {
				Element message = root.getChild("message");
				message.setElementListener(new ElementListener() {
					public void start(Attributes attributes) {
						SystemMessage curComplete = new SystemMessage();
						mCur = curComplete;
					}
					
					// Only a message that passes isValid is added and cleared; an invalid one is
					// skipped and stays in mCur until the next message start overwrites it.
					public void end() {
						if (mCur != null && mCur.isValid()) {
							getResultData().add(mCur);
							mCur = null;
						}
					}
				});
				
				message.getChild("uuid").setEndTextElementListener( new EndTextElementListener() {
					public void end(String body) {
						if (mCur != null) {
							mCur.mUuid = body;
						}
					}
				});
				
				// This is a message element nested inside the outer message element; its text
				// becomes the body text, separate from the title and button labels.
				message.getChild("message").setEndTextElementListener( new EndTextElementListener() {
					public void end(String body) {
						if (mCur != null) {
							mCur.mText = body;
						}
					}
				});
				
				message.getChild("title").setEndTextElementListener( new EndTextElementListener() {
					public void end(String body) {
						if (mCur != null) {
							mCur.mTitle = body;
						}
					}
				});
				
				message.getChild("button").setEndTextElementListener( new EndTextElementListener() {
					public void end(String body) {
						if (mCur != null) {
							mCur.mActionText = body;
						}
					}
				});
				message.getChild("url").setEndTextElementListener( new EndTextElementListener() {
					public void end(String body) {
						if (mCur != null) {
							mCur.mActionUrl = body;
						}
					}
				});
				
				message.getChild("close_button").setEndTextElementListener( new EndTextElementListener() {
					public void end(String body) {
						if (mCur != null) {
							mCur.mCloseText = body;
						}
					}
				});
				
			}
		};
	}

	@Override
	protected void appendParameters(SecureUrlBuilder urlBuilder) {
		PelvaZoProtocol protocol = getProtocol();
		
		urlBuilder.append("device", protocol.getDeviceId());
		urlBuilder.append("ver", protocol.getAppVersion());
		// The language tag is taken from the device default locale each time parameters are built.
		urlBuilder.append("lang", AndroidUtils.getIETFLanguageTagForDefaultLocale());
		
		urlBuilder.append("carrier", mSimOperatorName);

	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_GET_SYSTEM_MESSAGES;
	}

	@Override
	protected REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}
}
