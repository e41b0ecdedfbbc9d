/*
 * Runs one account call against the add/edit user endpoint in one of three modes. The modes are a
 * social login with a suggested handle, an edit of the signed-in user's handle or location, and a
 * login with email and password. Each public method sets the mode fields and calls start(), and
 * configureRequest reads those fields to pick the parameters. The reply is parsed into a key-value
 * map by inflateData.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.exception.ParseException;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.TnwkKeyValueMap;
import com.pelvazo.common.twapi.parser.KeyValueMapParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public final class AccountTask extends
		XmlNetworkTask<TnwkKeyValueMap> {
	private String email;
	private String password;
	private boolean gigyaLogin;
	private boolean editing;
	private String handle;
	private String location;
	
	public AccountTask(
			NetworkDataCallback<TnwkKeyValueMap> callback,
			UserSession2 session) {
		super(callback, session);
	}

	/**
	 * Sets only gigyaLogin and handle; editing, email and password keep whatever earlier calls
	 * left.
	 */
	public final void loginWithGigya(String suggestedUsername) {
		this.gigyaLogin = true;
		this.handle = suggestedUsername;
		
		execute();
	}
	
	/**
	 * Clears gigyaLogin and email, so only the handle goes out, plus any location left from an
	 * earlier editLocation.
	 */
	public final void editHandle(String handle) {
		this.editing = true;
		this.gigyaLogin = false;
		this.handle = handle;
		this.email = null;
		execute();
	}
	
	/**
	 * Leaves gigyaLogin unchanged, so after a loginWithGigya call the request still takes the
	 * gigya branch; a handle and email from earlier calls are also still sent.
	 */
	public final void editLocation(String location) {
		this.editing = true;
		this.location = location;
		
		execute();
	}
	
	public final void login(String email, String password) {
		this.editing = false;
		this.gigyaLogin = false;
		this.email = email;
		this.password = password;
		
		execute();
	}
	
	@Override
	protected final void configureRequest(SecureUrl url) {
		// gigyaLogin is checked before editing, so it wins when both flags are set.
		if (gigyaLogin) {
			url.addParam("gigya", "true");
			url.addParam("handle", handle);
		} else if (editing) {
			url.addParam("edit", "true");
			url.addParam("uuid", getSession().getUuid());
			
			if (handle != null) {
				url.addParam("handle", handle);
			}
			
			if (email != null) {
				url.addParam("email", email);
			}
			
			if (location != null) {
				url.addParam("location", location);
			}
		} else {
			// email must be non-null in this branch; it is lower-cased with the root locale
			// before it is sent.
			url.addParam("email", email.toLowerCase(Locale.ROOT));
			// The password goes in the POST body, not the URL.
			ArrayList<NameValuePair> extraParams = new ArrayList<NameValuePair>();
			extraParams.add(new BasicNameValuePair("pass", password));
			url.setExtraParams(extraParams);
		}
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.addEditUserUrl;
	}

	@Override
	protected final ApiResult<TnwkKeyValueMap> inflateData(
			InputStream is) throws IOException, ParseException {
		try {
			// A SAXException from the parser is rethrown as ParseException, so callers see only
			// the declared exceptions.
			return new KeyValueMapParser().parse(is);
		} catch (SAXException e) {
			throw new ParseException(e);
		}
	}

	@Override
	protected final ApiResultParser<TnwkKeyValueMap> getRequestTypeMap() {
		// Parsing is done by inflateData above, so no parser is supplied here.
		return null;
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		// A login's password is posted; the gigya and edit calls stay GET.
		return gigyaLogin || editing ? REQUEST_TYPE.GET : REQUEST_TYPE.POST;
	}
}
