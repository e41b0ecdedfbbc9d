/*
 * Receives the text response of the temporary-id request and keeps it until the load stops.
 * onStopLoad then frees the manager's task slot and, when the text carries the expected prefix
 * followed by at least one character, gives the remainder to the client as the temporary user id.
 * Errors are only logged, so the client keeps whatever id it had before.
 */
package com.pelvazo.lyricplayer.android.user;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;

final class TempUuidCallback implements NetworkDataCallback<String> {

    private String mTmpUuid;
    
    final TempUuidManager mParent;
    
    TempUuidCallback(TempUuidManager parent) {
        mParent = parent;
        mTmpUuid = null;
    }
    
    @Override
    public final void onDataReady(String result, String rawResponse) {
        Log.debug("ManagerUser::startGettingTempUuid::onDataReady: got: ["
                + result + "]");
        mTmpUuid = result;
    }

    @Override
    public final void onNotModified() { /* unused */
    }

    @Override
    public final void onError(NetworkDataError neterr, int code) {
        Log.debug("ManagerUser::startGettingTempUuid::onError: neterr="
                + neterr + " code=" + code);
    }

    @Override
    public final void onStopLoad() {
        // Cleared first, so a later refresh can start a new task even when the response is
        // rejected below.
        mParent.uuidTask = null;
        if (!TextUtils.isEmpty(mTmpUuid)) {
            final String prefix = "twtemp~";
            // For example, "twtemp~abc" yields "abc", while "twtemp~" alone or text without the
            // prefix is logged and dropped.
            if (!mTmpUuid.startsWith(prefix) || mTmpUuid.length() <= prefix.length()) {
                Log.debug("ManagerUser::startGettingTempUuid::onStopLoad: "
                        + "unexpected uuid[" + mTmpUuid + "]");
                return;
            }
            String uuid = mTmpUuid.substring(prefix.length());
            if (!TextUtils.isEmpty(uuid)) {
                mParent.mActivity.getTwapiClient().setTempUserId(uuid);
            }
        }
    }
    
}
