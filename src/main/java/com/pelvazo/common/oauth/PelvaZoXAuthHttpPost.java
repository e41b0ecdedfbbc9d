/*
 * The PelvaZo xAuth access-token request: an OAuth POST that carries the user's credentials (or
 * the device uuid) and x_auth_mode=client_auth as further OAuth parameters, so they travel in the
 * Authorization header and are covered by the HMAC-SHA1 signature.
 */
package com.pelvazo.common.oauth;

import com.pelvazo.common.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PelvaZoXAuthHttpPost extends PelvaZoOAuthHttpPost {

	public PelvaZoXAuthHttpPost(String apiUrl, String userAgent) {
		super(apiUrl, userAgent);
	}

	public PelvaZoXAuthHttpPost addXAuthUserName(String userName) {
		return addXAuthParam("x_auth_username", userName);
	}

	public PelvaZoXAuthHttpPost addXAuthUserPassword(String password) {
		return addXAuthParam("x_auth_password", password);
	}

	public PelvaZoXAuthHttpPost addXAuthUuid(String uuid) {
		return addXAuthParam("x_auth_uuid", uuid);
	}

	public PelvaZoXAuthHttpPost addXAuthMode() {
		return addXAuthParam("x_auth_mode", "client_auth");
	}

	private PelvaZoXAuthHttpPost addXAuthParam(String name, String value) {
		try {
			getAuthParams().add(new Pair<String, String>(name, URLEncoder.encode(value == null ? "" : value, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		addAuthorizationHeader();
		return this;
	}
}
