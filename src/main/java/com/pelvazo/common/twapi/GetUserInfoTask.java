/*
 * Verifies a user against the user-data endpoint, then obtains xAuth credentials and reports the
 * outcome to the protocol object. The pre-execute hook marks the user as verifying and may create
 * a profiler. The background hook builds a query by uuid or by email, then downloads and
 * SAX-parses the XML reply into the profile fields. It calls the credential fetch only when both a
 * handle and an id came back, and every outcome ends as a code in mVerificationStatus. The
 * post-execute hook reads that code to store the profile or report the failure, so the hooks must
 * run in that order.
 */
package com.pelvazo.common.twapi;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.AbsOAuthConsumer;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class GetUserInfoTask extends ApiTask<Void, Void, Void> {

    /**
     * Identity inputs: when mUuid is null the lookup is by mUserEmail instead, and the email and
     * password are also handed to the xAuth fetch.
     */
    private String mUuid;
    private String mUserEmail;
    private String mPassword;
    private boolean mIsSSO;

    /**
     * Profile fields filled in by the XML listeners during parsing; each stays null unless its
     * element had non-empty text.
     */
    private String mGender;
    private String mBirthday;
    private String mAuthLevel;
    private String mFullName;
    private String mScreenName;
    private String mResUuid;

    /**
     * Outcome code set on every exit path of the background step that ends in one of the caught
     * exceptions or a normal return, and read by the post-execute step.
     */
    private int mVerificationStatus;
    private Runnable mNotifier;

    private PelvaZoXAuthConsumer mAuthConsumer;
    private String mProfileUrl;

    private PelvaZoUser mUser;

    /**
     * Created only when the protocol reported profiling in the pre-execute step; every profiler
     * call is guarded by a null check.
     */
    private ApiProfiler mProfiler;
    
    public GetUserInfoTask(PelvaZoProtocol inTwProtocol, PelvaZoUser inTwUser, String inUuid,
            String inUserEmail, String inPassword, boolean isSSO, Runnable inNotifier)
    {
        super(inTwProtocol);
        mUser = inTwUser;
        mUuid = inUuid;
        mUserEmail = inUserEmail;
        mPassword = inPassword;
        mNotifier = inNotifier;
        mIsSSO = isSSO;
    }

    @Override
    protected void onPreExecute()
    {
        // Set before any network work so listeners see the verifying state while the task runs.
        mUser.setVerificationStatus(PelvaZoUser.STATUS_VERIFYING);
        PelvaZoProtocol twProtocol = getProtocol();
        twProtocol.notifyUserOtherStatus(PelvaZoUser.STATUS_VERIFYING);
        if(twProtocol.isProfiling()){
            mProfiler = new ApiProfiler(twProtocol.getApiProfilerStorage());
        }
    }

    @Override
    protected Void doInBackground(Void... inNothing)
    {
        try
        {
            String uuid = mUuid;
            // With no uuid the URL builder is seeded with the user's temporary id, but the query
            // itself still names the user by email below.
            if(uuid == null){
                uuid = mUser.getTemporaryId();
            }
            SecureUrlBuilder queryBuilder = getUrlBuilder(uuid);
            if (mUuid == null)
            {
                queryBuilder.append("email", mUserEmail);
            }
            else
            {
                queryBuilder.append("idList", mUuid);
            }
            queryBuilder.append("getUserInfo", "true");
            
            String url = queryBuilder.getSecureUrl();
            // The profiler events bracket the request and the parsing so their timings are
            // recorded against this URL.
            if(mProfiler != null){
                mProfiler.startProfiling(url);                
                mProfiler.eventStartRequest();
                mProfiler.eventMarkStartDownload();
            }
            Log.d("GETTING USER DATA! \nQUERY " + url + "\n");
            HttpGet userRequest = HttpUtils.getGet(queryBuilder
                    .getSecureUrl(), getProtocol().getUserAgent());
            HttpClient client = HttpUtils.getThreadSafeClient();
            // A failure of the request surfaces as IOException and is mapped to a communications
            // error below.
            HttpResponse response = client.execute(userRequest);
            
            if(mProfiler != null){
                mProfiler.eventEndRequest(null);
                mProfiler.eventStartParsing();
            }
            
            //TODO:  Check response code
            parseUserData(response.getEntity().getContent());
            
            if(mProfiler != null){
                mProfiler.eventEndParsing();
                mProfiler.endProfiling();
            }
            
            // Both the handle and the server id must be present for the user to count as found; a
            // reply without them is treated as bad credentials rather than a network fault.
            if (StringUtils.hasChars(mScreenName) && StringUtils.hasChars(mResUuid))
            {
                fetchXAuthCredentials();
            }
            else
            {
                mVerificationStatus = PelvaZoUser.STATUS_INVALID_CREDENTIALS;
            }
        }
        catch (CommunicationException e)
        {
            // Thrown by the credential fetch; like the I/O and SAX failures below, it becomes a
            // communications error, never an invalid-credentials result.
            Log.e("Communication Error verifying user", e);
            mVerificationStatus = PelvaZoUser.STATUS_COMMUNICATIONS_ERROR;
        }
        catch (IOException e)
        {
            Log.e("I/O Error verifying user", e);
            mVerificationStatus = PelvaZoUser.STATUS_COMMUNICATIONS_ERROR;
        }
        catch (SAXException e)
        {
            Log.e("I/O Error verifying user", e);
            mVerificationStatus = PelvaZoUser.STATUS_COMMUNICATIONS_ERROR;
        }
        return null;
    }

    private void parseUserData(InputStream inStream) throws IOException, SAXException
    {
        // XMLReaderFactory picks its parser from this system property, so it must be set before
        // createXMLReader below; the setting is process-wide.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        // StringBuffers are used because the anonymous listeners can only capture final locals but
        // still need to append to them.
        final StringBuffer errCode = new StringBuffer();
        final StringBuffer errMsg = new StringBuffer();
        
        // The listener tree matches the path response/users/user/user, with the profile fields as
        // children of the inner user element; matching elements at any other depth are ignored.
        RootElement root = new RootElement("response");
        Element users = root.getChild("", "users");
        Element S1_user = users.getChild("", "user");
        Element S2_user = S1_user.getChild("", "user");
        Element S1_nameFull = S2_user.getChild("", "name_full");
        Element S1_authLevel = S2_user.getChild("", "auth_level");
        Element S1_gender = S2_user.getChild("", "gender");
        Element S1_birthDate = S2_user.getChild("", "birth_date");
        Element S1_handle = S2_user.getChild("", "handle");
        Element S1_id = S2_user.getChild("", "id");

        // An error element directly under response collects its code attribute and text for the
        // check after parsing.
        Element error = root.getChild("", "error");
        
        error.setTextElementListener(new TextElementListener(){

            @Override
            public void end(String body)
            {
                errMsg.append(body);
            }

            @Override
            public void start(Attributes attributes)
            {
                // Appends the code attribute ("null" when absent), so any error element with a
                // start tag makes errCode non-empty.
                errCode.append(attributes.getValue("code")); 
            }
            
        });
        
        // Listen for the end of these elements.
        S1_id.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                // Empty bodies are skipped so a blank element never overwrites a value; if several
                // inner user elements appear, the last non-empty one wins.
                if (StringUtils.hasChars(body))
                    mResUuid = body;
            }
        });
        S1_nameFull.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (StringUtils.hasChars(body))
                    mFullName = body;
            }
        });
        S1_authLevel.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (StringUtils.hasChars(body))
                    mAuthLevel = body;
            }
        });
        S1_gender.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (StringUtils.hasChars(body))
                    mGender = body;
            }
        });
        S1_birthDate.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (StringUtils.hasChars(body))
                    mBirthday = body;
            }
        });
        S1_handle.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (StringUtils.hasChars(body))
                    mScreenName = body;
            }
        });
        
        try
        {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(inStream));
            
            // The API error is raised only after the whole document has been read, and the
            // IOException it throws is caught in the background step as a communications error.
            if(StringUtils.hasChars(errCode.toString())){
                throw new IOException("Error from API while fetching user data: " + errCode.toString() + ":" + errMsg.toString());
            }
        }
        finally
        {
            try
            {
                // Closing is always attempted, and a failure to close is ignored so it cannot
                // replace the parse result or a parse exception.
                inStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Fetches fresh xAuth credentials synchronously on the background thread and sets the
     * verification status from the result code.
     */
    private void fetchXAuthCredentials() throws CommunicationException
    {
        PelvaZoXAuthConsumer.XAuthResultData resultData = new PelvaZoXAuthConsumer.XAuthResultData();
        PelvaZoProtocol twProtocol = getProtocol();
        mAuthConsumer = twProtocol.createAuthConsumer();
        // mUuid is passed as given, null for email lookups, rather than the server id parsed from
        // the reply.
        int ret = mAuthConsumer.synchronouslyFetchXAuthCredentials(mUuid, mUserEmail, mPassword,
                resultData);
        if (ret == AbsOAuthConsumer.NO_ERROR)
        {
            Log.v("PelvaZo", "Successfully got new xAuth Credentials");
            // The profile URL is kept only on success, for storage in the post-execute step.
            mProfileUrl = resultData.getProfileUrl();
            if (resultData.isNeedsInfo())
            {
                mVerificationStatus = PelvaZoUser.STATUS_NEEDS_INFO;
            }
            else
            {
                mVerificationStatus = PelvaZoUser.STATUS_VERIFIED;
            }
        }
        else if(ret == AbsOAuthConsumer.ERROR_BAD_CREDENTIALS)
        {
            Log.v("PelvaZo", "Failed to get xAuth access credentials from server.  Error code "
                    + ret);
            mVerificationStatus = PelvaZoUser.STATUS_INVALID_CREDENTIALS;
        }else{
            // Any result code other than success or bad credentials is reported as a
            // communications error.
            mVerificationStatus = PelvaZoUser.STATUS_COMMUNICATIONS_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Void inNothing)
    {
        PelvaZoProtocol twProtocol = getProtocol();
        // Only a verified or needs-info result stores the parsed profile, and the write happens
        // under the protocol's user-change lock so code holding the same lock never runs alongside
        // it.
        if (mVerificationStatus == PelvaZoUser.STATUS_VERIFIED
                || mVerificationStatus == PelvaZoUser.STATUS_NEEDS_INFO)
        {
            synchronized (twProtocol.getUserChangeLock()){
                mUser.setFromServer(mUserEmail, mGender, mBirthday, mAuthLevel, mFullName,
                        mScreenName, mResUuid, mProfileUrl, mIsSSO, mVerificationStatus);
            }

            // Success is announced with the server id taken from the reply.
            getProtocol().notifyUserGetUuid(mResUuid, true);
        }
        else
        {
            // Failures pass on only the status code, without the parsed profile fields.
            mUser.setVerificationStatus(mVerificationStatus);
            twProtocol.notifyUserOtherStatus(mVerificationStatus);
        }

        // The optional callback runs after either branch, so the caller hears of success and
        // failure alike.
        if (mNotifier != null)
        {
            mNotifier.run();
        }
    }

    @Override
    protected String getBaseUrl()
    {
        return UrlServiceApi.API_URL_USER_DATA;
    }

}
