/*
 * Fetches system messages with a GET to the system messages API. It sends the device id, client
 * version, locale tag and SIM operator name. SystemMessageParser collects the message elements
 * into a list of SystemMessage for the callback.
 */
package com.pelvazo.common.twapi.task;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.SystemMessage;

import java.util.ArrayList;

public final class SystemMessagesTask extends XmlNetworkTask<ArrayList<SystemMessage>> {

	/**
	 * Read once in the constructor, so it reflects the SIM at the time the task was built, not
	 * when it runs.
	 */
	private String carrier;

	public SystemMessagesTask(NetworkDataCallback<ArrayList<SystemMessage>> notifier, UserSession2 config, Context c) {
		super(notifier, config);
		// The Context must be non-null and able to supply the telephony service, since neither is
		// checked.
		TelephonyManager tMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		carrier = tMgr.getSimOperatorName();
	}

	@Override
	protected final void configureRequest(SecureUrl url) {
		// Device id and version come from the session at configure time. The carrier is the value
		// saved at construction.
		UserSession2 config = getApiConfig();
		url.addParam("device", config.getDeviceId());
		url.addParam("ver", config.getClientVersion());
		// The language tag is taken from the device locale when the request is configured.
		url.addParam("lang", AndroidUtils.getLocaleTag());
		url.addParam("carrier", carrier );
	}

	@Override
	protected final ApiResultParser<ArrayList<SystemMessage>> getRequestTypeMap() {
		return new SystemMessageParser(this);
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.systemMessagesUrl;
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}
}
