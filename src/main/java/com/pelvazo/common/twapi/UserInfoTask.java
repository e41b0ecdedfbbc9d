/*
 * Verifies a user off the main thread. It requests user data by email or by id list and parses the
 * XML with android.sax listeners that fill this task's package-visible fields. If a handle and
 * full name come back, it fetches xAuth credentials and maps the outcome to a PelvaZoUser status.
 * onPreExecute marks the store as verifying, doInBackground records resultCode, and onPostExecute
 * either saves the parsed fields or stores the failure status, then runs the callback.
 */
package com.pelvazo.common.twapi;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.AbsOAuthConsumer;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public final class UserInfoTask extends ApiTask<Object, Object, Object> {
    /**
     * These fields are written by the end-text listeners during parsing and stay null when their
     * element is absent.
     */
    String fullName;
	String handle;
	String authLevel;
	String gender;
	String userId;
	String birthDate;
	/**
	 * Taken from the xAuth result's profile URL on success and saved to the store as the access
	 * token.
	 */
	private String accessToken;

	private UserCredentials store;
	private String email;
	private String password;
	private boolean rememberMe;
	private PelvaZoXAuthConsumer xAuthProvider;
	private Runnable callback;
	private String idList;
	/**
	 * Created only when the session is active, so every use checks for null.
	 */
	private RequestProfiler profiler;
	
	/**
	 * A PelvaZoUser status set in doInBackground and read in onPostExecute; the value
	 * doInBackground returns is always null.
	 */
	private int resultCode;

	public UserInfoTask(UserSession2 session, UserCredentials store, String idList, String email, String password, boolean rememberMe, Runnable callback) {
	    super(session);
		this.store = store;
		this.idList = idList;
		this.email = email;
		this.password = password;
		this.callback = callback;
		this.rememberMe = rememberMe;
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.userDataUrl;
	}

	@Override
	protected final void onPreExecute() {
		// 4: verification in progress
		store.setVerificationStatus(PelvaZoUser.STATUS_VERIFYING);
		UserSession2 app = getApiConfig();
        // Listeners are told the credentials are invalid while the check runs; onPostExecute
        // notifies again with the outcome.
        app.notifyCredentialsInvalidated();

        if (app.isSessionActive()) {
            profiler = new RequestProfiler(app.getProfileLogWriter());
		}
	}

	@Override
	protected final Object doInBackground(Object... args) {
		Void result = null;
		try
		{
			// buildRequest receives the store's temporary id when no id list was given, otherwise
			// the id list itself.
			SecureUrl url = buildRequest(idList == null ? store.getTemporaryId() : idList);
			
			if (idList == null) {
				url.addParam("email", email);
			}
			else {
				url.addParam("idList", idList);
			}
			url.addParam("getUserInfo", "true");
	
			String signedUrl = url.buildSignedUrl();
			if (profiler != null) {
				profiler.beginRequest(signedUrl);
				profiler.markRequestStart();
				// Download start is marked together with request start, so the logged download
				// time spans the whole execute call.
				profiler.markDownloadStart();
			}
			
			Log.debug("GETTING USER DATA! \nQUERY " + signedUrl + "\n");
	
			HttpGet get = HttpUtils.getGet(url.buildSignedUrl(), getApiConfig().getUserAgent());
			
			HttpClient client = HttpUtils.getThreadSafeClient();

			HttpResponse response = client.execute(get);

			if (profiler != null) {
				// Because no bytes are passed, the profile shows the response as unavailable.
				// Response and parse times show N/A, since responseReceived is never marked and
				// parsing has not yet started.
				profiler.logResponse(null);
				profiler.markParseStart();
			}
	
			InputStream is = response.getEntity().getContent();
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			
			StringBuffer errorName = new StringBuffer();
			StringBuffer errorValue = new StringBuffer();
			
			RootElement root = new RootElement("response");
			// The expected path is response/users/user/user, and each field is read from the inner
			// user element.
			Element users = root.getChild("", "users");
			Element user = users.getChild("", "user");
			Element subuser = user.getChild("", "user");
			Element name = subuser.getChild("", "name_full");
			Element authLevel = subuser.getChild("", "auth_level");
			Element gender = subuser.getChild("", "gender");
			Element birthDate = subuser.getChild("", "birth_date");
			Element handle = subuser.getChild("", "handle");
			Element userId = subuser.getChild("", "id");

			
			Element errorElement = root.getChild("", "error");
			// Fills errorName with the error text and errorValue with its code attribute.
			errorElement.setTextElementListener(new UserInfoTextListener(this, errorName, errorValue));
			
			userId.setEndTextElementListener(new UserIdListener(this));
			name.setEndTextElementListener(new FullNameListener(this));
			authLevel.setEndTextElementListener(new AuthLevelListener(this));
			gender.setEndTextElementListener(new GenderListener(this));
			birthDate.setEndTextElementListener(new BirthDateListener(this));	
			handle.setEndTextElementListener(new HandleListener(this));
			
			try {
		        XMLReader xr = XMLReaderFactory.createXMLReader();
		        xr.setContentHandler(root.getContentHandler());
		        xr.parse(new InputSource(is));
		        
		        // An error element with a non-empty code turns a parsed response into an
		        // IOException, which the catch below reports as a communications error.
		        if (StringUtils.isNotEmpty(errorValue.toString())) {
		            throw new IOException("Error from API while fetching user data: " + errorValue.toString() + ":" + errorName.toString());
		        }
		    } finally {
		        try {
		            // Closed in finally so the stream is released even when parsing throws.
		            is.close();
		        } catch (IOException e) {
		            // ignore failures while closing the stream
		        }
		    }
			
			if (profiler != null) {
				profiler.markParseEnd();
				profiler.endRequest();
			}
			
			// Both handle and full name must be non-empty; otherwise the credentials count as
			// invalid and the xAuth provider is never contacted.
			if (StringUtils.isNotEmpty(this.handle) && StringUtils.isNotEmpty(fullName)) {
				PelvaZoXAuthConsumer.XAuthResultData xar = new PelvaZoXAuthConsumer.XAuthResultData();
				xAuthProvider = getApiConfig().createConnection();
				int errorCode = xAuthProvider.synchronouslyFetchXAuthCredentials(idList, email, password, xar); 
				// NO_ERROR gives verified or needs-info, ERROR_BAD_CREDENTIALS gives invalid
				// credentials, and any other code gives a communications error.
				if (errorCode == AbsOAuthConsumer.NO_ERROR)
				{
					Log.infoTagged("LyricsApp", "Successfully got new xAuth Credentials");
					
					accessToken = xar.getProfileUrl();
					
					if (xar.isNeedsInfo()) {
						resultCode = PelvaZoUser.STATUS_NEEDS_INFO;
					}
					else {
						resultCode = PelvaZoUser.STATUS_VERIFIED;	
					}
				}
				else if (errorCode == AbsOAuthConsumer.ERROR_BAD_CREDENTIALS)
				{
					Log.infoTagged("LyricsApp", "Failed to get xAuth access credentials from server.  Error code " + errorCode);
					resultCode = PelvaZoUser.STATUS_INVALID_CREDENTIALS;
				}
				else
				{
					resultCode = PelvaZoUser.STATUS_COMMUNICATIONS_ERROR;
				}
			}
			else
			{
				resultCode = PelvaZoUser.STATUS_INVALID_CREDENTIALS;
			}
		}
		catch (IOException e) {
		    Log.verboseWithThrowable("I/O Error verifying user", e);
		    // Network, stream and API-error failures all end as a communications error.
		    resultCode = PelvaZoUser.STATUS_COMMUNICATIONS_ERROR;    		
		}
		catch (SAXException sax) {
            Log.verboseWithThrowable("I/O Error verifying user", sax);
            resultCode = PelvaZoUser.STATUS_COMMUNICATIONS_ERROR;           
        }
		
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		UserSession2 app = getApiConfig();
		// 1 and 6 are the successful verification codes
		if (resultCode == PelvaZoUser.STATUS_VERIFIED || resultCode == PelvaZoUser.STATUS_NEEDS_INFO) {
				
			// All parsed fields and the status are stored in one call while the session's lock is
			// held.
			synchronized (app.getLock())
			{
				store.setCredentials(email, gender, birthDate, authLevel, fullName, handle, userId, accessToken, rememberMe, resultCode);
			}
			
			app.notifyCredentialsRequired();
		}
        else {
			store.setVerificationStatus(resultCode);
			app.notifyCredentialsInvalidated();
		}

		// Runs after the store update and notification in both branches; a null callback is
		// skipped.
		if (callback != null) {
			callback.run();
		}
	}
}
