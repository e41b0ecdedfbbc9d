package com.gigya.socialize;

/**
 * Class containing the credentials to access socialize services and verify the client identity
 * (currently limited to OAuth1 token + secret combination).
 */
public final class AccessToken
{
	private String token;
	
	private String secret;
	
	private long expiry;

	/**
	 * Sets the secret for future calls made with this token.
	 * @param strSecret the new secret
	 */
	public final void setSecret(String strSecret)
	{
		this.secret = strSecret;
	}

	/**
	 * Returns the secret associated with this token.
	 * @return The secret.
	 */
	public final String getSecret() 
	{
		return this.secret;
	}

	/**
	 * Sets the token to use in future requests  <br>
	 * @param strToken the new token
	 */
	public final void setToken(String strToken) 
	{
		this.token = strToken;
	}

	/**
	 * Returns the internal token this is holding.
	 * @return The token.
	 */
	public final String getToken()
	{
		return this.token;
	}

	/**
	 * Sets the token's expiry date.
	 * @param expiry the new expiry time point (in millies) since 1970. 
	 */
	public final void setExpiry(long expiry) 
	{
		this.expiry = expiry;
	}

	/**
	 * Getter for the token's expiry time. <br>
	 * @return  time point (in millies) since 1970. 
	 */
	public final long getExpiry() 
	{
		return expiry;
	}

	public AccessToken() 
	{
		token = null;
		expiry = 0;
	}
	
	/**
	 * Creates an authentication credentials container.
	 * @param token the user's token
	 * @param secret the user's secret
	 * @param expiresIn expiration time (in seconds), or -1 for a token that never expires
	 */
	public AccessToken(String token, String secret, long expiresIn)
	{
		this.token = token;
		this.secret = secret;
		if (expiresIn == -1)
		{
			expiry = Long.MAX_VALUE;
		}
		else
		{
			expiry = System.currentTimeMillis() + expiresIn * 1000;
		}
	}

	/**
	 * Creates an AccessToken from a GSObject with fields 'access_token', 'x_access_token_secret' and 'expires_in'
	 * @param values the values
	 */
    public AccessToken(GSObject values)
    {
        this(values.getString("access_token", null), values.getString("x_access_token_secret", null),
                values.getLong("expires_in"));
    }

	/**
	 * @return a flag indicating whether the token is (likely to be) valid
	 */
    public final boolean isValid()
    {
    	return (this.token != null && System.currentTimeMillis() < this.expiry); 
    }
}
