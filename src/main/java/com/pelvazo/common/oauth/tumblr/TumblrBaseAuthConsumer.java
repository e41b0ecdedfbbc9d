/*
 * Base of the Tumblr consumers: a PelvaZo-style OAuth consumer whose access pair lives in the
 * given storage. The first commit holds no Tumblr consumer key or secret, and Tumblr's sign-in
 * service is not rebuilt here, so the consumer pair is blank: requests are signed with the key
 * "&" and Tumblr refuses them, which the callers handle as a failed login.
 */
package com.pelvazo.common.oauth.tumblr;

import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.common.oauth.AccessPairStorage;
import com.pelvazo.common.oauth.PelvaZoBaseAuthConsumer;

public abstract class TumblrBaseAuthConsumer extends PelvaZoBaseAuthConsumer
{
    static final String USER_AGENT = "PelvaZo";

    public TumblrBaseAuthConsumer(AccessPairStorage storage)
    {
        super(storage, new AccessPair("", ""), USER_AGENT);
    }
}
