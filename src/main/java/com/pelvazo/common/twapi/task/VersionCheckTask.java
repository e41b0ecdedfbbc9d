/*
 * Asks the version-check endpoint over GET whether the running app version is current. It sends
 * the device id and app version from the shared protocol object, plus the mcc and mnc passed to
 * the constructor. An inline XML parser fills a fresh VersionCheckInfo from the status, mandatory
 * and upgrade_url children of the reply root.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.VersionCheckInfo;

public class VersionCheckTask extends AbstractNetworkTaskTWXML<VersionCheckInfo>
{
	private int mMcc;
	private int mMnc;
	
	public VersionCheckTask(NetworkDataHandler<VersionCheckInfo> nth, PelvaZoProtocol protocol, int mcc, int mnc)
	{
		super(nth, protocol);
		mMcc = mcc;
		mMnc = mnc;
	}
	
	@Override
	protected void appendParameters(SecureUrlBuilder builder)
	{
		final PelvaZoProtocol protocol = getProtocol();
		builder.append("device", protocol.getDeviceId());
		builder.append("ver", protocol.getAppVersion());
		builder.append("mcc", mMcc);
		builder.append("mnc", mMnc);
	}

	@Override
	protected ApiXmlRootParser<VersionCheckInfo> getParser()
	{
		// Each listener writes to the result only on a positive match. Absent or non-matching
		// elements leave the fields of the new VersionCheckInfo untouched.
		return new ApiXmlRootParser<VersionCheckInfo>()
		{
			@Override
			protected ApiResult<VersionCheckInfo> createResultInstance()
			{
				return new ApiResult<VersionCheckInfo>(new VersionCheckInfo());
			}
			
			@Override
			public void setRootChilds(RootElement root)
			{
				root.getChild("status").setEndTextElementListener(
						new EndTextElementListener()
						{
							@Override
							public void end(String body)
							{
								// The match is exact and case-sensitive, so "Outdated" or any
								// other status leaves mHasUpdate unchanged. TextUtils.equals also
								// tolerates a null body.
								boolean hasUpdate = TextUtils.equals("outdated", body);
								if (hasUpdate)
									getResultData().mHasUpdate = true;
							}
						});
				
				root.getChild("mandatory").setEndTextElementListener(
						new EndTextElementListener()
						{
							@Override
							public void end(String body)
							{
								// Only the exact text "true" counts, so "TRUE" or "1" leave
								// mMandatory as it was.
								boolean mandatory = TextUtils.equals("true", body);
								if (mandatory)
									getResultData().mMandatory = true;
							}
						});
				
				root.getChild("upgrade_url").setEndTextElementListener(
						new EndTextElementListener()
						{
							@Override
							public void end(String body)
							{
								// A null or empty upgrade_url keeps any earlier mUri instead of
								// overwriting it with blank text.
								if(!TextUtils.isEmpty(body))
								getResultData().mUri = body;
							}
						});
			}
		};
	}

	@Override
	protected String getBaseUrl()
	{
		return UrlServiceApi.API_URL_MOBILE_VERSION_CHECK;
	}

	@Override
	protected REQUEST_TYPE getRequestType()
	{
		return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
	}
}
