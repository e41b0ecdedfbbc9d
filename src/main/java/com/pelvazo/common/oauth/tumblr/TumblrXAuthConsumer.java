/*
 * Exchanges a Tumblr email and password for an access key and secret in one signed xAuth POST,
 * then sends them to the PelvaZo server and stores them locally.
 * synchronouslyFetchXAuthCredentials runs the whole exchange on the calling thread.
 * doFetchXAuthCredentials builds, signs and sends the request. parseXAuthResponseForParameters
 * reads the token pair from the form-encoded body, and the base consumer keeps it. The HTTP status
 * is then mapped to a result code, and only a 2xx status leads to storeCredentials.
 */
package com.pelvazo.common.oauth.tumblr;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.common.oauth.AccessPairStorage;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.request.TumblrSettingsRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Tumblr xAuth client that swaps an email and password for an access token and secret, then stores
 * them locally and in the PelvaZo settings.
 */
public class TumblrXAuthConsumer
    extends TumblrBaseAuthConsumer
{
    /** Where the access-token request goes; a test points it at this machine. */
    public static String ACCESS_TOKEN_URL = "https://www.tumblr.com/oauth/access_token";

    public TumblrXAuthConsumer(AccessPairStorage storage)
    {
        super(storage);
    }

    /**
     * True only when StringUtils.hasChars accepts both the held access key and the held access
     * secret.
     */
    public boolean isAuthorized()
    {
        return StringUtils.hasChars(this.getAccessKey()) &&
               StringUtils.hasChars(this.getAccessSecret());
    }

    /**
     * Maps the status to a result code: 200..299 stores the credentials and gives 0, 401 gives 7,
     * and a negative status (none was read) gives 3. 402..499 gives 2, 500..599 gives 6, and
     * anything else gives 4. For example, 403 gives 2, 302 gives 4, and 400 also gives 4 because
     * it is below the 402 bound.
     */
    public int synchronouslyFetchXAuthCredentials(String email, String passwd, PelvaZoProtocol protocol)
    {
        int ret;

        int status = doFetchXAuthCredentials(email, passwd, protocol);
        Log.d("PelvaZo", "xAuth: HTTP Status code from server: " + status);
        if( status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE )
        {
            // storeCredentials sends and saves whatever key and secret the consumer holds at this
            // point; the email is passed as its screenname argument.
            this.storeCredentials(protocol, email);
            ret = 0;
        }
        else if( status == HttpURLConnection.HTTP_UNAUTHORIZED )
        {
            ret = 7;
        }
        else if( status < 0 )
        {
            ret = 3;
        }
        else if( status >= HttpURLConnection.HTTP_PAYMENT_REQUIRED &&
                 status < HttpURLConnection.HTTP_INTERNAL_ERROR )
        {
            ret = 2;
        }
        else if( status >= HttpURLConnection.HTTP_INTERNAL_ERROR &&
                 status < 600 )
        {
            ret = 6;
        }
        else
        {
            ret = 4;
        }

        return ret;
    }

    /** Performs the HTTP POST to fetch the user's Authentication credentials
     * from Tumblr.  This method should NOT be run from the main thread.
     */
    private int doFetchXAuthCredentials(String email, String password, PelvaZoProtocol protocol)
    {
        // Stays -1 unless a status line is read, and the caller reports -1 as result 3.
        int status = -1;
        HttpResponse response = null;

        TumblrOAuthHttpPost httpPost = new TumblrOAuthHttpPost(ACCESS_TOKEN_URL);
        httpPost.addXAuthUserName(email);
        httpPost.addXAuthUserPassword(password);
        httpPost.addXAuthMode();
        httpPost.addNonce();
        httpPost.addSignatureMethod();
        httpPost.addTimestamp();
        httpPost.addConsumerKey(mConsumerPair.getKey());
        httpPost.addMimeType();
        httpPost.addVersion();
        httpPost.setPostParams(httpPost.getPostParams());

        // Signed with the consumer secret and null as the second argument, since no access token
        // exists before this exchange.
        httpPost.sign(mConsumerPair.getSecret(), null);

        // Form fields go out in name order; Collections.sort is stable, so repeated names keep
        // their relative order.
        Collections.sort( httpPost.getPostParams(), new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // If encoding fails it is only logged, setEntity is skipped and the request is still sent.
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity( httpPost.getPostParams() );
            httpPost.setEntity( entity );
        } catch(UnsupportedEncodingException e){
            Log.e("TumblrXAuthConsumer::doFetchXAuthCredentials: setEntity failed", e);
        }

        HttpClient httpClient = HttpUtils.getHttpClient();
        Log.d("PelvaZo", "Attempting to get some XAuth Stuff");
        // Protocol or I/O failures are logged and leave response null, so -1 is returned.
        try {
            response = httpClient.execute(httpPost);
        }catch(ClientProtocolException e) {
            Log.e("PelvaZo", "TumblrOAuthConsumer: While fetching token credentials", e);
        }catch(IOException e){
            Log.e("PelvaZo", "TumblrOAuthConsumer: While fetching token credentials", e);
        }

        if( response != null )
        {
            Log.d("PelvaZo", "Status Line is " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
            try {
                // The held pair changes only when the body yields both values; otherwise the
                // previous pair stays, and the status is still returned.
                AccessPair newAccessPair = parseXAuthResponseForParameters(response);
                if (newAccessPair != null) {
                    setAccessKeyAndSecret(newAccessPair.getKey(), newAccessPair.getSecret());
                }
                // Read after parsing, so an IllegalStateException thrown earlier leaves status at
                // -1.
                status = response.getStatusLine().getStatusCode();
            } catch (IllegalStateException e) {
                ;
            } finally {
                HttpUtils.consume(response);
            }
        }
        else
        {
            Log.d("PelvaZo", "Didn't get a response for some reason.  Wtf?");
        }

        return status;
    }

    /**
     * Splits the body on '&' and then on '='. For example, oauth_token=abc&oauth_token_secret=def
     * gives the pair (abc, def), with no URL decoding. Null is returned when either value is
     * missing or empty, or when any exception occurs, such as oauth_token= with no value making
     * parts[1] throw.
     */
    protected AccessPair parseXAuthResponseForParameters(HttpResponse response)
    {
        AccessPair creds = null;

        if (response != null)
        {
            String token  = null;
            String secret = null;

            try {
                String line = StringUtils.slurp(response.getEntity().getContent());
                if( line != null)
                {
                    String[] parameters = line.split("&");

                    for (String parameter : parameters) {
                        Log.d("PelvaZo", "Parsed Param " + parameter.split("=")[0]);
                        if (parameter.contains("=")) {
                            String[] parts = parameter.split("=");

                            if (parts[0].equals("oauth_token")) {
                                token = parts[1];
                            } else if (parts[0].equals("oauth_token_secret")) {
                                secret = parts[1];
                            }
                        }
                    }
                }

                if( StringUtils.hasChars(token) && StringUtils.hasChars(secret) )
                {
                    creds = new AccessPair(token, secret);
                }
            } catch (Exception e) { }
        }

        return creds;
    }

    /**
     * Sends the current key and secret to the PelvaZo server, then stores them locally even if
     * that request failed. Always returns true, and screenname is unused.
     */
    public boolean storeCredentials(PelvaZoProtocol protocol, String screenname) {
        try {
            new TumblrSettingsRequest(protocol, null, getAccessKey(), getAccessSecret()).execute();
        } catch (Exception e) {
            Log.e("Failed sending Tumblr credentials", e);
        }
        super.storeCredentials();
        return true;
    }
}
