/*
 * Sends the user's new personal message to the edit-profile API method and applies the outcome to
 * the fragment. The background step builds a GET request, through the xAuth consumer when logged
 * in, runs it and parses the XML reply. The parse listeners write the success flag and error code
 * back into this task's fields. onPostExecute then updates the profile, re-authenticates and
 * retries on two error codes, or shows a toast.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.sax.RootElement;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.HttpRequestFactory;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.UserAccount;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Task used to update the user's personal message.
 */
final class UpdatePersonalMessageTask extends ApiTask {

    public UpdatePersonalMessageTask(EditProfileFragment parent, UserSession2 session) {
        super(session);
        this.fragment = parent;
        // The account is kept apart from the session passed to super; login state and username are
        // read from it.
        this.session = parent.getUserAccount();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // execute must be given a String array with both indexes present; any other array type
        // fails this cast.
        String[] pm = (String[])params;
        return sendPersonalMessage(pm);
    }

    /**
     * Update the user's personal message on the server.
     */
    private Boolean sendPersonalMessage(String... pm) {
        personalMessage = pm[0];
        // Index 1 is a fallback message; any non-empty value turns off the re-authentication retry
        // in onPostExecute.
        hasFallback = !TextUtils.isEmpty(pm[1]);
        Log.info("UserProfileActivity: getting user's info");
        SecureUrl url = buildDefaultRequest();
        url.addParam("type", "user");
        if (StringUtils.isNotEmpty(personalMessage)) {
            try {
                // URLEncoder leaves asterisks alone, so they are escaped by hand; the message "a*b
                // c" becomes "a%2Ab+c".
                url.addParam("text", URLEncoder.encode(personalMessage, "UTF-8").replace("*", "%2A"));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, no text parameter is added to the request.
                Log.verboseWithThrowable("UserProfileActivity: UpdateUserPersonalMessageTask: UnsupportedEncodingException", e);
            }
        } else {
            // A null or empty message is sent as the literal NULL and kept locally as empty, so a
            // successful update clears the shown message.
            url.addParam("text", "NULL");
            personalMessage = "";
        }

        HttpRequestFactory requestFactory = null;
        // Only a logged-in account gets an xAuth request factory; otherwise a plain GET carrying
        // the configured user agent is used.
        if (session.isLoggedIn()) {
            requestFactory = getApiConfig().getXAuthConsumer();
        }

        // do the request
        String fullUrl = url.getUrl();
        final Boolean success;
        Log.info("UserProfileActivity: Loading url: " + fullUrl);
        try {
            InputStream bais = null;
            if (requestFactory != null) {
                HttpGet httpGet = requestFactory.createRequest(fullUrl);
                bais = executeRequest(httpGet);
            } else {
                HttpGet httpGet = HttpUtils.createHttpGet(fullUrl , getApiConfig().getUserAgent());
                bais = executeRequest(httpGet);
            }
            success = parseResponse(bais);
        } catch (Exception e) {
            Log.verboseWithThrowable("Fetching error", e);
            return false;
        }

        return success;
    }

    @Override
    protected void onPreExecute() {
        // show the generic progress dialog
        super.onPreExecute();
        fragment.showProgress(R.string.updating_personal_message);
    }

    @Override
    protected void onPostExecute(Object data) {
        Boolean success = (Boolean) data;
        // Cancelled results are dropped before any fragment state is touched.
        if (isCancelled()) {
            // ignore
            return;
        }

        fragment.profileRequest = null;
        // success is unboxed here, so the background step must return a non-null Boolean, which
        // both of its return paths do.
        if (success) {
            fragment.profile.setPersonalMessage(personalMessage);
            this.fragment.refreshProfileViews();
            fragment.onProfileUpdated();
        } else if ("1008".equals(errorCode) || "1028".equals(errorCode)) {
            // re-authenticate and retry if possible
            PelvaZoXAuthConsumer consumer = getApiConfig().getXAuthConsumer();
            // Codes 1008 and 1028 arrive as strings from the error element; with no consumer or
            // with a fallback, nothing is shown and only the progress dialog is dismissed.
            if (consumer == null || hasFallback) {
                // no consumer, or a fallback message was given
            } else {
                // Re-authenticates with the stored username, then sends the saved message again in
                // a new task.
                consumer.xAuth(session.getUsername(), null, null, null);
                // retry
                UpdatePersonalMessageTask task = new UpdatePersonalMessageTask(this.fragment, getApiConfig());
                task.execute(new String[]{personalMessage, ""});
            }
        } else {
            Log.verbose("Error while updating personal message");
            Toast.makeText(fragment.getNominalActivity(),
                    R.string.communications_error, Toast.LENGTH_LONG)
                    .show();
        }
        // Every non-cancelled result dismisses the progress dialog shown in onPreExecute.
        fragment.dismissProgress();
    }

    private InputStream executeRequest(HttpGet httpGet) throws IOException, Exception {
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpGet);

        // check response
        final int responseCode = response.getStatusLine().getStatusCode();
        // Any status other than 200 becomes an IOException, which sendPersonalMessage turns into a
        // false result.
        if (responseCode != HttpStatus.SC_OK) {
            throw new IOException("Server respond code:" + responseCode);
        }
        // The caller owns the returned stream; parseResponse closes it.
        return response.getEntity().getContent();
    }

    // Parses the server's response and returns whether the update succeeded
    private boolean parseResponse(InputStream inputStream) {
        // Selects the XmlPull SAX2 driver through a JVM-wide system property so XMLReaderFactory
        // can build a reader.
        System.setProperty("org.xml.sax.driver",
                "org.xmlpull.v1.sax2.Driver");

        // The listeners write into success and errorCode on this task, so those fields hold the
        // reply's values only after parse returns.
        RootElement root = new RootElement("", "response");
        root.setStartElementListener(new PersonalMessageSuccessListener(this));
        // The root's start sets success and the error element's start sets errorCode; the error
        // text is only logged.
        root.getChild("error").setStartElementListener(new PersonalMessageErrorListener(this));
        root.getChild("error").setEndTextElementListener(new PersonalMessageErrorMessageListener(this));

        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(inputStream));
        } catch (Exception ex) {
            Log.verboseWithThrowable("Parsing server response exception" , ex);
            // A parse failure forces false even if the root's success attribute was already read
            // as true.
            success = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }

        // If the root element never matches, success keeps its initial false.
        return success;
    }

    @Override
    protected String getApiMethod() {
        return ApiUrls.addEditProfileUrl;
    }

    /**
     * Written by PersonalMessageSuccessListener during parsing and returned by parseResponse.
     */
    boolean success = false;
    /**
     * Set from the error element's code attribute; null when the reply has no error element.
     */
    String errorCode;

    private boolean hasFallback;
    /**
     * Holds the message as sent, or empty when none was given; success stores it into the profile
     * and a retry resends it.
     */
    private String personalMessage;
    private UserAccount session;
    final EditProfileFragment fragment;
}
