/*
 * Builds service URLs signed with an API key and secret. The constructor adds the user id as the
 * "tu" parameter. getSecureUrl then appends apiKey and an apiPass, an HMAC-MD5 hex digest of the
 * parameter values, the key and any post-variable values. Post variables must be set before
 * getSecureUrl is called so the signature covers them.
 */
package com.pelvazo.common.twapi;

import android.text.TextUtils;

import com.pelvazo.common.http.UrlBuilder;

import java.util.List;
import java.util.Map;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;

public class SecureUrlBuilder extends UrlBuilder
{
    private final String mApiKey;
    private final String mApiSecret;
    
    private List<NameValuePair> mPostVars;
    
    public SecureUrlBuilder(PelvaZoUser user, String key, String secret, String serviceUrl)
    {
        this(getUserUuid(user), key, secret, serviceUrl);
    }

    public SecureUrlBuilder(String uuid, String key, String secret, String serviceUrl)
    {
        super(serviceUrl);
        
        // Only key and secret are required; a null uuid becomes an empty "tu" value.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret))
        {
            throw new IllegalArgumentException("No uuid or API key/secret specified for secure URL");
        }
        mApiKey = key;
        mApiSecret = secret;
        
        // Every "twtemp~" occurrence is stripped, so "twtemp~abc" is sent as "abc".
        append("tu", uuid != null ? uuid.replace("twtemp~", "") : "");
    }
    
    private static String getUserUuid(PelvaZoUser user)
    {
        String uuid = null;
        if (user != null)
        {
            // An unverified user always gives its temporary id, even if its status is not TEMP.
            uuid = user.isVerified() ? user.getUuid() : user.getTemporaryId();
        }
        return uuid;
    }

    public String getSecureUrl() throws IllegalArgumentException
    {
        // make sure to clear these values in case someone previously 
        // called this and reused the UrlBuilder.
        remove("apiKey");
        remove("apiPass");

        /*
         *  Generate the API pass by concatenating the values of all parameters together in their passed order 
         *  and MD5 (HMAC) with the api_secret. The API Key that corresponds to the api_secret must also be included in 
         *  the concatenation string.
         */
        
        String secureUrl;
        // Example: params {tu=abc} give URL "...?tu=abc&apiKey=K&apiPass=<hex>".
        String divider = getParams().isEmpty() ? "?" : "&";
        
        secureUrl = getUrl()
    		    	+ divider
    		    	+ "apiKey=" + mApiKey
    		    	+ "&apiPass=" + getApiPass();

        return ServiceHost.redirect(secureUrl);
    }

	private String getApiPass()
	{
        String sApiPass = null;
        
        // Signed text is the param values without names, in getParams() iteration order, then the
        // key, then post values. With tu=abc, id=7 and key K, the text is "abc7K".
        final StringBuilder retVal = new StringBuilder();
        
        // concatenate all args
		for (String arg : getParams().values())
        {
        	retVal.append(arg);
        }
        
        // concatenate apiKey
		retVal.append(mApiKey);
		
		if (mPostVars != null)
		{
    		for (NameValuePair arg : mPostVars)
            {
    			retVal.append(arg.getValue());
            }	
		}
        
		// do hash
		Mac mac;
		try
		{
			// The secret and signed text are converted using the platform default charset.
			SecretKey key = new SecretKeySpec((mApiSecret).getBytes(), "HmacMD5");
			
			mac = Mac.getInstance("HmacMD5");
			mac.init(key);
			
			// HMAC-MD5 gives 16 bytes, which become 32 hex characters.
			byte[] text = mac.doFinal((retVal.toString()).getBytes());
			if (text != null)
			{
				sApiPass = byte2hex(text);
			}
		}
		catch (Exception e) { }
		
		// Stays null if any step of the hashing throws, because the exception is caught above.
		return sApiPass;
	}
	
    private static String byte2hex(byte[] b) // byte string to hex string
    {  
        String hs = "";  
        String stmp = "";  
        for (int n = 0; n < b.length; n++)
        {  
            // Masking maps negative bytes to 0..255, so -1 becomes "ff" and 10 becomes "a", padded
            // to "0a".
            stmp = Integer.toHexString(b[n] & 0x000000FF) ;  
            
            if (stmp.length() == 1)
            {
                hs += ("0" + stmp);
            }
            else
            {
                hs += stmp;
            }
            
            if (n < b.length - 1)
            {
                hs += "";
            }  
        }

        return hs.toLowerCase(Locale.US);
    }
    
    /**
     * The list is kept by reference and only enters the signature; it is not appended to the URL.
     */
    public void setPostVars(List<NameValuePair> post)
    {
    	mPostVars = post;
    }
    
    /**
     * Package-level access to the query params and post variables used for signing.
     */
    Map<String, String> params()
    {
        return getParams();
    }

    List<NameValuePair> getPostVars()
    {
        return mPostVars;
    }

}
