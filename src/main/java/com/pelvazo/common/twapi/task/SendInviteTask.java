/*
 * Sends a prepared friend invite on a background thread. The caller passes an InviteFriendsRequest
 * to execute, doInBackground runs it, and a failure is kept in error instead of being thrown.
 */
package com.pelvazo.common.twapi.task;

import java.util.Arrays;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.request.InviteFriendsRequest;

/**
 * Sends an invite request.
 */
public abstract class SendInviteTask extends ApiTask {
	private InviteFriendsRequest pendingInvite;
	/**
	 * Null unless the last invite threw; read it with getError after the task finishes.
	 */
	private Throwable error;
	
	/**************************************************************************
	 * Constructor
	 * 
	 * @param session
	 */
	public SendInviteTask(UserSession2 session) {
		super(session);
	}
	
	public final Throwable getError() {
		return error;
	}
	
	/**
	 * Makes a request to invite a set of users to use the app.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		// params must hold InviteFriendsRequest elements; only the first element is used.
		return sendInvite(Arrays.copyOf(params, params.length, InviteFriendsRequest[].class));
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.socialInviteUrl;
	}
	
	private ApiStdResult sendInvite(InviteFriendsRequest... params) {
		ApiStdResult result;
		
		try {
			pendingInvite = params[0];
			result = pendingInvite.send();
		} catch (Exception e) {
			Log.verboseWithThrowable("Error sending invite:", e);
			// Never returns null: a failed send, including one with an empty params array, yields
			// a fresh ApiStdResult and sets error.
			result = new ApiStdResult();
			error = e;
		}
		
		return result;
	}
}
