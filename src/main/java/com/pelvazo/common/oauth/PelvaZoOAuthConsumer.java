/*
 * Runs a two-step OAuth 1.0a exchange against the PelvaZo API. The token fetch POSTs a request
 * signed with the consumer secret alone and keeps the returned oauth_token pair in mTokenKey and
 * mTokenSecret. The access fetch signs a second POST with those fields and an optional verifier,
 * and passes the returned pair to setAccessKeyAndSecret. Both fetches exist as a background-thread
 * version that reports through the OAuthListener and a blocking version that returns a code. Each
 * request goes through a new client whose connection manager is shut down afterwards. The access
 * request carries a token only after a successful token fetch has set the fields.
 */
package com.pelvazo.common.oauth;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.twapi.UrlServiceApi;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * HTTP OAuth 1.0a consumer tailored for PelvaZo's nonstandard
 * API.
 *
 */
public class PelvaZoOAuthConsumer extends PelvaZoBaseAuthConsumer{
	
	/**
	 * Set only by parseTokenResponseForParameters and reset to null together when a token response
	 * lacks either value; the access request signs with mTokenSecret and sends mTokenKey.
	 */
	private String mTokenKey = null;
	private String mTokenSecret = null;
	
	public PelvaZoOAuthConsumer(AccessPairStorage store, AccessPair consumer, 
			String userAgent){
	    super(store, consumer, userAgent);
	}
	
	/**
	 * Fetches the PelvaZo access credentials from the server.
	 * Credentials are fetched asynchronously in the background thread and the 
	 * registered OAuthListener callbacks are used for the result of the operation. 
	 * 
	 * @param storeCredentials Set to true if the fetched tokens should be 
	 *        saved to the credentialStore
	 */
	public void fetchAccessCredentials(final boolean storeCredentials) {
		// Delegates with a null verifier, so the access request carries no oauth_verifier pair.
		fetchAccessCredentials(storeCredentials, null);
	}
	
	/**
     * Fetches the access token in a background thread, optionally
     * sending the given verifier.
     * 
     * @param storeCredentials
     * @param verifier
     */
    public void fetchAccessCredentials(final boolean storeCredentials, final String verifier){
        // The fetch runs off the caller's thread, and the listener is read once at the start of
        // run, so a listener set after that receives nothing from this run.
        Thread t = new Thread() {
            public void run() {
                AbsOAuthConsumer.OAuthListener l = getOAuthListener();
                int responseCode = doFetchAccessCredentials(storeCredentials, verifier);
                // Starts true so that when storing is not requested, the success path reports no
                // storage error.
                boolean stored = true;
                if (storeCredentials && responseCode>=200 && responseCode<300) {
                    stored = storeCredentials();
                }
                if (l!=null && responseCode>=200 && responseCode<300) {
                    // A failed store is reported through onError first, and
                    // onAccessCredentialsFetched is still called afterwards with the fetched
                    // values.
                    if ( ! stored ) {
                        l.onError(ERROR_STORING_ACCESS_CREDS);
                    }
                    l.onAccessCredentialsFetched(getAccessKey(), getAccessSecret());
                } else if (l!=null && responseCode>=400 && responseCode<500) {
                    l.onError(ERROR_ACCESS_REQUEST_DENIED);
                } else if (l!=null && responseCode<0) {
                    l.onError(ERROR_MISC_FETCHING_ACCESS_CREDS);
                } else if (l!=null) {
                	l.onError(ERROR_MISC_FETCHING_ACCESS_CREDS);
                }
            }
        };
        t.start();
    }
    
    
    /**
     * Blocking version that returns 0 for a 2xx status after storing the credentials, 1 for a 4xx
     * status, and 3 for anything else, including the -1 returned when no usable response came
     * back.
     */
    public int synchronouslyFetchAccessCredentials(final boolean storeCredentials, String verifier) {
        int result = 3;
        int responseCode = doFetchAccessCredentials(storeCredentials, verifier);
        if (responseCode>=200 && responseCode<300) {
            storeCredentials();
            result = 0;
        } else if (responseCode>=400 && responseCode<500) {
            result = 1;
        }
        return result;
    }
    
    
    /**
	 * Builds the scheme registry used for the OAuth requests.
	 * 
	 * @return SchemeRegistry
	 */
	protected SchemeRegistry createCertIgnoringSchemeRegistry(){
		// Registers plain sockets for http on port 80 and the default SSL factory for https on
		// port 443; each fetch builds its ThreadSafeClientConnManager on this registry.
		SchemeRegistry reg = new SchemeRegistry();
		reg.register(
				new Scheme("http", 
						PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory stfuFactory = SSLSocketFactory.getSocketFactory();
		// Host names are checked with the browser-compatible verifier, under which a wildcard
		// certificate name also matches deeper subdomains.
		stfuFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		reg.register(
				new Scheme("https", stfuFactory, 443));
		return reg;
	}

	
	/**
     * Does the leg work to fetch the access credentials, called by 
     * fetchAccessCredentials
     * 
     * @param storeCredentials
     * @param verifier
     * @return HTTP status code of the response, or -1 if there was no usable response
     */
    private synchronized int doFetchAccessCredentials(boolean storeCredentials, String verifier) {
        // Stays -1 when no response arrives or when the body lacks a complete token pair, even if
        // the server sent a status line.
        int result = -1;
        PelvaZoOAuthHttpPost req = new PelvaZoOAuthHttpPost(
                UrlServiceApi.API_URL_ACCESS_REQUEST, mUserAgent);
        // The verifier is added only when it has characters, so a null or empty verifier leaves
        // oauth_verifier out of both the header and the signature.
        if (StringUtils.hasChars(verifier)) {
            req.addVerifier(verifier);
        }
        // sign computes the signature from the pairs present at that call, so the oauth_token
        // added after it is sent in the header but is not part of the signed base string.
        req
            .addTimestamp()
            .addConsumerKey(mConsumerPair.getKey())
            .addMimeType()
            .addNonce()
            .addSignatureMethod()
            .sign(mConsumerPair.getSecret(), mTokenSecret)
            .addAccessToken(mTokenKey);
        // addAccessToken does not rebuild the Authorization header, so without this call the
        // oauth_token pair would not be sent.
        req.addAuthorizationHeader();

        // The first client only supplies default parameters; the request is sent through
        // httpClient, which shares those parameters but uses the connection manager built on the
        // scheme registry.
        DefaultHttpClient client = new DefaultHttpClient();
        ThreadSafeClientConnManager conman = new ThreadSafeClientConnManager(client.getParams(),
                    createCertIgnoringSchemeRegistry());
        DefaultHttpClient httpClient = new DefaultHttpClient(conman, client.getParams());
        HttpResponse response = null;
        Log.d("PelvaZo", "Attempting to get some OAuth Stuff");
        try {
            // Protocol and I/O failures are only logged and leave response null, which leads to
            // the -1 result.
            response = httpClient.execute(req);
        } catch (ClientProtocolException e) {
            Log.e("PelvaZo", "PelvaZoOAuthConsumer: While fetching token credentials", e);
        } catch (IOException e) {
            Log.e("PelvaZo", "PelvaZoOAuthConsumer: While fetching token credentials", e);
        }
        if (response!=null) {
            // The status is returned only when the body yielded both token values; for example, a
            // 401 whose body lacks oauth_token still gives -1.
            if (parseAccessResponseForParameters(response)) {
                result = response.getStatusLine().getStatusCode();
            }
        } else {
            Log.d("PelvaZo", "Didn't get a response for some reason.  Wtf?");
        }
        // Reached on every path, so the connections of this one-off manager are released whether
        // or not the request succeeded.
        conman.shutdown();
        return result;
    }

    
	/**
	 * Fetches the PelvaZo token credentials from the server. They are
	 * fetched asynchronously in the background thread and the registered
	 * OAuthListener callbacks are used for the result of the operation. 
	 */
	public void fetchTokenCredentials() {
        // A 2xx status stores the credentials and passes the new token pair to
        // onTokenCredentialsFetched; a 4xx status reports denial and a negative result reports the
        // misc error. Any other status, such as 500, reaches no callback.
        Thread t = new Thread() {
            public void run() {
                AbsOAuthConsumer.OAuthListener l = getOAuthListener();
                int responseCode = doFetchTokenCredentials();
                if (l!=null && responseCode>=200 && responseCode<300) {
                    /* now that we have everything, store it */
                    storeCredentials();
                    l.onTokenCredentialsFetched(mTokenKey, mTokenSecret);
                } else if (l!=null && responseCode>=400 && responseCode<500) {
                    l.onError(ERROR_TOKEN_REQUEST_DENIED);
                } else if (l!=null && responseCode<0) {
                    l.onError(ERROR_MISC_FETCHING_TOKEN_CREDS);
                }
            }
        };
        t.start();
	}
	
	
	/**
	 * Follows the same send-and-parse path as doFetchAccessCredentials, but sends no token or
	 * verifier pair and signs with the consumer secret and a null token secret.
	 */
	private int doFetchTokenCredentials() {
		int result = -1;
		PelvaZoOAuthHttpPost req =
				new PelvaZoOAuthHttpPost(UrlServiceApi.API_URL_TOKEN_REQUEST, mUserAgent);
		// sign is the last call and rebuilds the Authorization header itself, so no separate
		// addAuthorizationHeader call is needed.
		req.addTimestamp()
			.addConsumerKey(mConsumerPair.getKey())
			.addMimeType()
			.addNonce()
			.addSignatureMethod()
			.sign(mConsumerPair.getSecret(), null);
		DefaultHttpClient client = new DefaultHttpClient();
		ThreadSafeClientConnManager conman = new ThreadSafeClientConnManager(client.getParams(),
				createCertIgnoringSchemeRegistry());
		DefaultHttpClient httpClient = new DefaultHttpClient(conman, client.getParams());
		HttpResponse response = null;
		Log.d("PelvaZo", "Attempting to get some OAuth Stuff");
		try {
			response = httpClient.execute(req);
		} catch (ClientProtocolException e) {
			Log.e("PelvaZo", "PelvaZoOAuthConsumer: While fetching token credentials", e);
		} catch (IOException e) {
			Log.e("PelvaZo", "PelvaZoOAuthConsumer: While fetching token credentials", e);
		}
		if (response!=null) {
			if (parseTokenResponseForParameters(response)) {
				result = response.getStatusLine().getStatusCode();
			}
        } else {
            Log.d("PelvaZo", "Didn't get a response for some reason.  Wtf?");
		}
		conman.shutdown();
		return result;
	}
	
	
    /**
     * Maps a 2xx status to NO_ERROR, a 4xx status to ERROR_TOKEN_REQUEST_DENIED, and anything else
     * to ERROR_MISC_FETCHING_TOKEN_CREDS; unlike fetchTokenCredentials, it does not call
     * storeCredentials.
     */
    public int synchronouslyFetchTokenCredentials() {
        int result = ERROR_MISC_FETCHING_TOKEN_CREDS;
        int responseCode = doFetchTokenCredentials();
        if (responseCode>=200 && responseCode<300) {
            result = NO_ERROR;
        } else if (responseCode>=400 && responseCode<500) {
            result = ERROR_TOKEN_REQUEST_DENIED;
        }
        return result;
    }


	protected HttpPost signAccessRequest(HttpPost req) {
		return null;
	}
	

	protected HttpPost signTokenRequest(HttpPost req) {
		return null;
	}


	protected String generateSignatureBaseString() {
		return null;
	}

	
	// Reads oauth_token and oauth_token_secret from the form-encoded response body.
	protected boolean parseAccessResponseForParameters(HttpResponse response) {
		// Example: the body "oauth_token=abc&oauth_token_secret=xyz" gives key abc and secret xyz.
		// Pieces without "=" are skipped, and a repeated name overwrites the earlier value.
		boolean result = false;
		
		if (response!=null) {
			OAuthListener listener = getOAuthListener();
			String key = null, secret = null;
			Log.d("PelvaZo", "Status Line is " + response.getStatusLine().getStatusCode() + 
					" " + response.getStatusLine().getReasonPhrase());
			try {
				InputStream is = response.getEntity().getContent();
				String rawResp = StringUtils.slurp(is);
				Log.d("PelvaZo", "From API: " + (rawResp != null ? rawResp.length() + " chars" : "null"));
				if (rawResp!=null) {
					String[] tmp = rawResp.split("&");
					for (String kv : tmp) {
						Log.d("PelvaZo", "Parsed Param "
								+ (kv.startsWith("oauth_token_secret") ? "oauth_token_secret=<hidden>" : kv));
						if (kv.contains("=")) {
							// The -1 limit keeps a trailing empty value, so "oauth_token=" yields
							// an empty second element rather than a one-element array. Text after
							// a second "=" is dropped: "oauth_token=a=b" gives "a".
							String[] values = kv.split("=", -1);
							if (values[0].equals("oauth_token")) {
								key = values[1];
							} else if (values[0].equals("oauth_token_secret")) {
								secret = values[1];
							}
						}
					}
				}
				// If either value is missing or empty, the stored credentials are cleared and
				// false is returned, so a partial pair is never kept.
				if ( (!StringUtils.hasChars(secret)) || (!StringUtils.hasChars(key))) {
					this.clearCredentials();
				} else {
					this.setAccessKeyAndSecret(key, secret);
					result = true;
				}
			} catch (IllegalStateException e) {
		    	if (listener!=null) {
		    		getOAuthListener().onError(3);
		    	}
		    } catch (IOException e) {
		    	if (listener!=null) {
		    		getOAuthListener().onError(3);
		    	}
		    }
		}
		
		return result;
	}

	
	/**
	 * Works like parseAccessResponseForParameters but writes directly into mTokenKey and
	 * mTokenSecret as it parses. A name absent from the body leaves that field as it was before
	 * this call, and a failed check at the end nulls both fields.
	 */
	protected boolean parseTokenResponseForParameters(HttpResponse response) {
		boolean result = false;
		
		if (response!=null) {
			OAuthListener listener = getOAuthListener();
			Log.d("PelvaZo", "Status Line is " + response.getStatusLine().getStatusCode() + 
					" " + response.getStatusLine().getReasonPhrase());
			try {
				InputStream is = response.getEntity().getContent();
				String rawResp = StringUtils.slurp(is);
				Log.d("PelvaZo", "From API: " + (rawResp != null ? rawResp.length() + " chars" : "null"));
				if (rawResp!=null) {
					String[] tmp = rawResp.split("&");
					for (String kv : tmp) {
						Log.d("PelvaZo", "Parsed Param "
								+ (kv.startsWith("oauth_token_secret") ? "oauth_token_secret=<hidden>" : kv));
						if (kv.contains("=")) {
							String[] values = kv.split("=", -1);
							if (values[0].equals("oauth_token")) {
								mTokenKey = values[1];
							} else if (values[0].equals("oauth_token_secret")) {
								mTokenSecret = values[1];
							}
						}
					}
				}
				// Logs only whether the secret arrived, never its value.
				Log.d("PelvaZo", "Token Secret " + (StringUtils.hasChars(mTokenSecret) ? "received" : "missing"));
				Log.d("PelvaZo", "Token Key " + mTokenKey);
				if (StringUtils.hasChars(mTokenSecret) && StringUtils.hasChars(mTokenKey)) {
					result = true;
				} else {
					mTokenSecret = null;
					mTokenKey = null;
				}
			} catch (IllegalStateException e) {
		    	if (listener!=null) {
		    		getOAuthListener().onError(ERROR_MISC_FETCHING_TOKEN_CREDS);
		    	}
		    } catch (IOException e) {
		    	if (listener!=null) {
		    		getOAuthListener().onError(ERROR_MISC_FETCHING_TOKEN_CREDS);
		    	}
		    }
		}
		return result;
	}
	

	
	/**
	 * Synchronized on the same monitor as doFetchAccessCredentials, so it waits while an access
	 * fetch is running; getTokenSecret is not synchronized.
	 */
	public synchronized String getTokenKey() {
		return mTokenKey;
	}
	
	public String getTokenSecret() {
		return mTokenSecret;
	}
}
