/*
 * The results of the asynchronous steps of a LoginSocialDialog flow. Each Gigya, API or verify
 * callback records what it got and an event, then process() hands the event to the attached
 * dialog's onOperationEvent on the main thread. With no dialog attached the event waits here until
 * the next instance picks the operation up (LoginSocialDialog.onActivityCreated).
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.lyricplayer.android.common.GigyaTool;

final class LoginSocialDialog$OperationState implements GigyaTool.LoginListener,
        GigyaTool.ResponseListener<Object>, GigyaTool.ResponseListenerStatus, Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    LoginSocialDialog dialog;
    boolean detached;
    LoginSocialDialog$OperationState$Event event = LoginSocialDialog$OperationState$Event.NONE;
    boolean mainLogin;
    int errorCode;
    String errorMessage;
    Exception exception;
    /** What the last Gigya login or status request returned. */
    Status loginResult;
    /** The Gigya user of the flow, kept across steps. */
    Status gigyaUser;
    String socialName;
    String socialUuid;
    boolean adFree;

    void process() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && event != LoginSocialDialog$OperationState$Event.NONE) {
                    dialog.onOperationEvent();
                }
            }
        });
    }

    /** The PelvaZo uuid found for the social name, or null when none came back. */
    void setUid(String uid) {
        socialUuid = uid;
        event = LoginSocialDialog$OperationState$Event.GET_UUID;
        process();
    }

    @Override
    public void onBeforeRequest(GSAPI api) {
    }

    @Override
    public void onError(GSAPI api, int code, String message, Exception e) {
        errorCode = code;
        errorMessage = message;
        exception = e;
        event = LoginSocialDialog$OperationState$Event.GIGYA_ERROR;
        process();
    }

    @Override
    public void onLogin(GSAPI api, Status status) {
        loginResult = status;
        event = LoginSocialDialog$OperationState$Event.GIGYA_LOGIN;
        process();
    }

    @Override
    public void onLogout(GSAPI api, Status status) {
        event = LoginSocialDialog$OperationState$Event.GIGYA_LOGOUT;
        process();
    }

    /** The site uid was set on the Gigya account. */
    @Override
    public void onDataAvailable(GSAPI api, Object data) {
        event = LoginSocialDialog$OperationState$Event.GIGYA_SET_UID;
        process();
    }

    @Override
    public void onDataAvailable(GSAPI api, Status status) {
        loginResult = status;
        event = LoginSocialDialog$OperationState$Event.GIGYA_GET_STATUS;
        process();
    }

    /** The PelvaZo user verification finished. */
    @Override
    public void run() {
        event = LoginSocialDialog$OperationState$Event.RUNNABLE;
        process();
    }
}
