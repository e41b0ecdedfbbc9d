/*
 * Sends a GET to the URL in ApiUrls.mergeUsersUrl that names the other user in a from parameter
 * and always sets useOldUserInfo to true. A StdResultParser checks the reply, which carries no
 * data, so the callback receives a Void result.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.StdResultParser;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.network.NetworkDataCallback;

/**
 * Requests the transfer of the "from" user's info, keeping the old user info.
 */
public final class UserInfoTransferTask extends XmlNetworkTask<Void> {

    /**
     * Sent unchanged as the from parameter; nothing here checks it for null or empty.
     */
    private final String fromUser;

    public UserInfoTransferTask(NetworkDataCallback<Void> callback, UserSession2 session,
            String fromUser) {
        // Unlike the other tasks here, this passes a third base-class argument of true.
        super(callback, session, true);
        this.fromUser = fromUser;
    }

    @Override
    protected final ApiResultParser<Void> getRequestTypeMap() {
        return new StdResultParser();
    }

    @Override
    protected final void configureRequest(SecureUrl secureUrl) {
        secureUrl.addParam("from", fromUser);
        secureUrl.addParam("useOldUserInfo", "true");
    }

    @Override
    protected final String getApiMethod() {
        return ApiUrls.mergeUsersUrl;
    }

    @Override
    protected final REQUEST_TYPE getRequestType() {
        return REQUEST_TYPE.GET;
    }
}
