/*
 * The Tumblr xAuth access-token request: an OAuth POST whose credentials and x_auth_mode=client_auth
 * are form fields of the body (TumblrXAuthConsumer sorts and encodes getPostParams() as the body),
 * so PelvaZoOAuthHttpPost's signature covers them beside the OAuth parameters of the header.
 */
package com.pelvazo.common.oauth.tumblr;

import com.pelvazo.common.oauth.PelvaZoOAuthHttpPost;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TumblrOAuthHttpPost extends PelvaZoOAuthHttpPost
{
    public TumblrOAuthHttpPost(String apiUrl)
    {
        super(apiUrl, TumblrBaseAuthConsumer.USER_AGENT);
        setPostParams(new ArrayList<NameValuePair>());
    }

    public TumblrOAuthHttpPost addXAuthUserName(String userName)
    {
        return addXAuthParam("x_auth_username", userName);
    }

    public TumblrOAuthHttpPost addXAuthUserPassword(String password)
    {
        return addXAuthParam("x_auth_password", password);
    }

    public TumblrOAuthHttpPost addXAuthMode()
    {
        return addXAuthParam("x_auth_mode", "client_auth");
    }

    private TumblrOAuthHttpPost addXAuthParam(String name, String value)
    {
        getPostParams().add(new BasicNameValuePair(name, value == null ? "" : value));
        return this;
    }
}
