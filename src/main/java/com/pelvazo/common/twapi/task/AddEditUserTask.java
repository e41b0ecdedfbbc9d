/*
 * Creates, edits or socially registers a user with one network task. Each execute method sets mode
 * flags and field values, then starts the task; the base class later calls appendParameters and
 * getRequestType, which read those flags. The social flag is checked first, then edit, and
 * otherwise a new account is created. inflateData parses the reply with AddEditUserParser.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.exception.ParseException;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.AddEditUserResult;
import com.pelvazo.common.twapi.parser.AddEditUserParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class AddEditUserTask extends AbstractNetworkTaskTWXML<AddEditUserResult> {

	private String mUserHandle;
	/**
	 * Mode flags and values stay set after a call; anything a method does not set keeps its
	 * earlier value or its default of false or null.
	 */
	private boolean mSocial;
	private boolean mEdit;
	
	private String mEmail;
	private String mPass;
	private String mLocation;
	
	public AddEditUserTask(NetworkDataHandler<AddEditUserResult> handler, PelvaZoProtocol protocol) {
		super(handler, protocol);
	}

	public void executeBySocialHandle(String userHandle) {
		mSocial = true;
		mUserHandle = userHandle;
		execute();
	}
	
	public void executeUserEdit(String userHandle, String email) {
		mEdit = true;
		mSocial = false;
		mUserHandle = userHandle;
		mEmail = email;
		execute();
	}
	
	/**
	 * Only mEdit is set, so a handle or email from an earlier call on the same instance would be
	 * sent too; on a fresh instance only the location and UUID go out.
	 */
	public void executeLocationEdit(String location) {
		mEdit = true;
		mLocation = location;
		execute();
	}
	
	public void executeCreateUser(String email, String pass) {
		mEdit = false;
		mSocial = false;
		mEmail = email;
		mPass = pass;
		execute();
	}
	
	@Override
	protected ApiXmlRootParser<AddEditUserResult> getParser() {
		return null; // never called
	}

	@Override
	protected void appendParameters(SecureUrlBuilder builder) {
		// A true mSocial wins even when mEdit is also set, so the social call sends no email or
		// location.
		if (mSocial) {
			builder.append("gigya", "true");
			builder.append("handle", mUserHandle);
			
		} else if (mEdit) {
			builder.append("edit", "true");
			builder.append("uuid", getProtocol().getUserUuid());
			
			// In edit mode each value is sent only when non-null, so a caller changes just the
			// fields it supplied.
			if (mUserHandle != null) {
				builder.append("handle", mUserHandle);
			}
			
			if (mEmail != null) {
				builder.append("email", mEmail);
			}
			
			if (mLocation != null) {
				builder.append("location", mLocation);
			}
			
		} else {
			// The email is lower-cased with locale-independent rules and must not be null here.
			builder.append("email", mEmail.toLowerCase(Locale.ROOT));
			// The password goes in the POST body, not the URL.
			ArrayList<NameValuePair> postVars = new ArrayList<NameValuePair>();
			postVars.add(new BasicNameValuePair("pass", mPass));
			builder.setPostVars(postVars);
		}
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_ADD_EDIT_USER;
	}

	@Override
	protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
		// A new user's password is posted; the social and edit calls stay GET.
		return mSocial || mEdit ? AbstractNetworkTaskTW.REQUEST_TYPE.GET : AbstractNetworkTaskTW.REQUEST_TYPE.POST;
	}
	
	@Override
	protected ApiResult<AddEditUserResult> inflateData(InputStream stream)
			throws IOException, ParseException {
		// SAX failures are rethrown as ParseException, so this method only throws IOException or
		// ParseException.
		try {
			return new AddEditUserParser().parse(stream);
		} catch (SAXException e) {
			throw new ParseException(e);
		}
	}

}
