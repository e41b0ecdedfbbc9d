/*
 * Follows or unfollows another user over GET. The constructor fixes the action and the target
 * UUID, appendParameters sends them with the current user's UUID, and the standard parser reads
 * the reply.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiStdParser;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

public class FollowUnfollowTask extends AbstractNetworkTaskTWXML<Void> {

	public static enum Action {
		FOLLOW,
		UNFOLLOW
	}
	
	private Action mAction;
	private String mOtherUserUUID;
	
	public FollowUnfollowTask(Action action, String otherUserUUID, PelvaZoProtocol protocol, NetworkDataHandler<Void> handler) {
		super(handler, protocol);
		mAction = action;
		mOtherUserUUID = otherUserUUID;
	}
	
	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_FOLLOWING;
	}
	
	@Override
	protected ApiXmlRootParser<Void> getParser() {
		return new ApiStdParser();
	}
	
	@Override
	protected void appendParameters(SecureUrlBuilder builder) {
		// Only FOLLOW sends "set"; UNFOLLOW, and also a null action, send "delete".
		builder.append("type", Action.FOLLOW.equals(mAction) ? "set" : "delete");
		builder.append("uuid", getProtocol().getUserUuid());
		builder.append("follow_uuid", mOtherUserUUID);
	}
	
	@Override
	protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
		return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
	}

}
