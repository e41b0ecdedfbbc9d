package com.pelvazo.common.oauth;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.twapi.UrlServiceApi;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

public class PelvaZoXAuthConsumer extends PelvaZoBaseAuthConsumer{
	
	
	public PelvaZoXAuthConsumer(AccessPairStorage store, AccessPair consumerPair,
            String userAgent) {
        super(store, consumerPair, userAgent);
    }


    private String mUserUuid;
    private boolean mUseUuid;

    /** The device uuid that synchronouslyFetchAccessCredentials logs in with (when useUuid is set). */
    public void setUserUuid(String uuid) {
        mUserUuid = uuid;
    }

    public void setUseUuid(boolean useUuid) {
        mUseUuid = useUuid;
    }

    /**
     * Fetches access credentials for the set uuid, as synchronouslyFetchXAuthCredentials does
     * (credentials are stored on success whatever storeCredentials says).
     */
    public int synchronouslyFetchAccessCredentials(boolean storeCredentials) {
        return synchronouslyFetchXAuthCredentials(mUseUuid ? mUserUuid : null, null, null, null);
    }

    /**
     * Synchronously fetches xAuth credentials for PelvaZo.
     * 
     * @param uuid Device uuid; when set, username and password are not sent
     * @param username PelvaZo user name
     * @param password PelvaZo password
     * @param fetchResultData Receives additional information about the result of the fetch
     * @return 0 on success, an error code on failure
     */
    public int synchronouslyFetchXAuthCredentials(final String uuid, 
    		                                      final String username, 
    		                                      final String password,
    		                                      AbsOAuthConsumer.FetchResultData fetchResultData) {
    	
        // Callers must pass an XAuthResultData or null; any other FetchResultData subtype throws
        // ClassCastException.
        XAuthResultData resultData = (XAuthResultData)fetchResultData;
        
        // 0 = 2xx (stored), 7 = 401, 3 = no response, 2 = 402-499, 6 = 5xx. Everything else,
        // including 400 and 3xx, stays 4.
        int result = ERROR_MISC_FETCHING_ACCESS_CREDS;
        int responseCode = doFetchXAuthCredentials(uuid, username, password, resultData);
        Log.d("PelvaZo", "xAuth: HTTP Status code from server: " + responseCode);
        if (responseCode>=200 && responseCode<300) {
            storeCredentials();
            result = NO_ERROR;
        } else if (responseCode==HttpStatus.SC_UNAUTHORIZED) {
            result = ERROR_BAD_CREDENTIALS;
        } else if (responseCode<0) {
            result = 3;
        } else if (responseCode>=402 && responseCode<500) {
            result = ERROR_ACCESS_REQUEST_DENIED;
        } else if (responseCode>=500 && responseCode<600) {
            result = ERROR_INTERNAL_SERVER;
        }
        return result;
    }
	
	
	private int doFetchXAuthCredentials(final String uuid,
	                                    final String username, 
	                                    final String password,
	                                    final XAuthResultData resultData) {
	    
	    int result = -1;
		PelvaZoXAuthHttpPost req = new PelvaZoXAuthHttpPost(
		        UrlServiceApi.API_URL_ACCESS_REQUEST, mUserAgent);
        // A uuid takes precedence and replaces username and password entirely. An empty password
        // is omitted rather than sent blank.
        if (uuid != null) {
            req.addXAuthUuid(uuid);
        } else {
		    req.addXAuthUserName(username);
		    if (!TextUtils.isEmpty(password)) {
		        req.addXAuthUserPassword(password);
		    }
        }
        req
		    .addXAuthMode()
			.addTimestamp()
			.addConsumerKey(mConsumerPair.getKey())
			.addMimeType()
			.addNonce()
			.addSignatureMethod()
			.addVersion()
			.addCallback()
			.addAuthorizationHeader()
			.sign(mConsumerPair.getSecret(), null);
		
		HttpClient client = HttpUtils.getThreadSafeClient();
		// 20000 ms, a 20-second connection timeout.
		HttpUtils.setConnectionTimeout(client, 20000);
		HttpResponse response = null;
		Log.d("PelvaZo", "Attempting to get some XAuth Stuff");
		try {
			response = client.execute(req);
		} catch (ClientProtocolException e) {
			Log.e("PelvaZo", "PelvaZoOAuthConsumer: While fetching token credentials", e);
		} catch (IOException e) {
			Log.e("PelvaZo", "PelvaZoOAuthConsumer: While fetching token credentials", e);
		}
		if (response!=null) {
			Log.d("PelvaZo", "Status Line is " + response.getStatusLine().getStatusCode() + 
                    " " + response.getStatusLine().getReasonPhrase());
			try {
			    // Non-2xx statuses are returned even without tokens, so 401 and 5xx reach the
			    // caller; a 2xx without tokens is not reported as success. resultData is still
			    // filled from the body.
			    if (parseXAuthResponseForParameters(response, resultData)) {
			        result = response.getStatusLine().getStatusCode();
			    } else {
			        int status = response.getStatusLine().getStatusCode();
			        if (status < 200 || status >= 300) {
			            result = status;
			        }
			    }
			} catch ( IllegalStateException e) {
			        
			}
		} else {
			Log.d("PelvaZo", "Didn't get a response for some reason.  Wtf?");
		}
		return result;
	}
	
	

	protected boolean parseXAuthResponseForParameters(HttpResponse response,
			XAuthResultData resultData) {
		boolean result = false;
		
		if (response == null) {
			result = false;
		} else {
			OAuthListener listener = getOAuthListener();
			String key = null, secret = null;
			try {
				InputStream is = response.getEntity().getContent();
				String rawResp = StringUtils.slurp(is);
				if (rawResp!=null) {
					String[] tmp = rawResp.split("&");
					for (String kv : tmp) {
					    String[] values = null;
						Log.d("PelvaZo", "Parsed Param "
								+ (kv.startsWith("oauth_token_secret") ? "oauth_token_secret=<hidden>" : kv));
						if (kv.contains("=")) {
							values = kv.split("=", -1);
							if (values[0].equals("oauth_token")) {
								key = values[1];
							} else if (values[0].equals("oauth_token_secret")) {
								secret = values[1];
							} else if (values[0].equals("tw_needsinfo")) {
							    if (resultData!=null) {
							        // Any value other than the exact string "true" counts as
							        // false.
							        if (values[1].equals("true")) {
							            resultData.mNeedsInfo = true;
							        } else {
							            resultData.mNeedsInfo = false;
							        }
							    }
							} else if ("tw_profile_url".equals(values[0])) {
							    if (resultData!=null) {
                                    // A bare "tw_profile_url=" is accepted and gives an empty
                                    // profile URL.
                                    final String value = values.length > 1 ? values[1] : "";
                                    resultData.mProfile = value;
                                }
							}
						}
					}
				}
				// Both key and secret are needed before access credentials are set. Unlike the
				// OAuth consumer, existing credentials are not cleared on failure.
				if ((StringUtils.hasChars(key)) && (StringUtils.hasChars(secret))) {
				    result = true;
					this.setAccessKeyAndSecret(key, secret);
				} else {
				    result = false; 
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
	 * Data that is collected during an xauth fetch operation
	 */
	public static class XAuthResultData extends FetchResultData {
	    
	    private boolean mNeedsInfo = false;
	    private String mProfile = null;
	    
        public String getProfileUrl() {
            return mProfile;
        }
	    
	    /** 
	     * Returns the needs info value from the xauth response. This value is true when the
	     * user account needs additional information.
	     * 
	     * @return the tw_needsinfo flag of the response
	     */
	    public boolean isNeedsInfo() {
	        return mNeedsInfo;
	    }
	}
	
}
