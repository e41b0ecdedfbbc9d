/*
 * The Tumblr xAuth access-token request: the PelvaZo xAuth POST (credentials and
 * x_auth_mode=client_auth as signed OAuth parameters), sent with the Tumblr consumers' user agent.
 */
package com.pelvazo.common.oauth.tumblr;

import com.pelvazo.common.oauth.PelvaZoXAuthHttpPost;

public class TumblrOAuthHttpPost extends PelvaZoXAuthHttpPost
{
    public TumblrOAuthHttpPost(String apiUrl)
    {
        super(apiUrl, TumblrBaseAuthConsumer.USER_AGENT);
    }
}
