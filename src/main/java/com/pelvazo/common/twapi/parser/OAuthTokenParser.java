/*
 * Fills an AccessToken inside an ApiResult from the token, secret and userid children of the bound
 * element. createResult supplies the empty token, and each listener writes one field into it.
 * Because each field is separate, the children may arrive in any order. super.bindElement runs
 * first, keeping whatever binding the base class sets up.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.AccessToken;

/**
 * Parser for an "access token" for the current user.
 * 
 * <p>Populated with an {@link ApiResult} containing the user token information.
 * 
 * <p>Example response:
 * 
 * <pre>
 * &lt;twapi&gt;
 *   &lt;response&gt;
 *     &lt;oauth_token&gt;
 *       &lt;token&gt;YOUR_TOKEN&lt;/token&gt;
 *       &lt;userid&gt;YOUR_USER_ID&lt;/userid&gt;
 *       &lt;secret&gt;YOUR_SECRET&lt;/secret&gt;
 *     &lt;/oauth_token&gt;
 *   &lt;/response&gt;
 * &lt;/twapi&gt;
 * </pre>
 * 
 * @see AccessToken
 */
public final class OAuthTokenParser extends ApiResultParser {
	
	@Override
	protected final Object createResult() {
		return new ApiResult<AccessToken>(new AccessToken());
	}
	
	@Override
	public final void bindElement(Element root) {
		super.bindElement(root);
		
		Element token = root.getChild("token");
		token.setEndTextElementListener(new TokenListener(this));
		
		Element secret = root.getChild("secret");
		secret.setEndTextElementListener(new SecretListener(this));
		
		Element userid = root.getChild("userid");
		userid.setEndTextElementListener(new UserIdListener(this));
	}
}
