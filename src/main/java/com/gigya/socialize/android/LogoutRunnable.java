/*
 * Runnable started by logout when a web view session bridge exists. When run, it reads that bridge
 * from the client.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.android.auth.WebViewSession;

final class LogoutRunnable implements Runnable {
    final SocializeClient context;
    
    LogoutRunnable(SocializeClient context) {
        this.context = context;
    }

    @Override
    public final void run() {
        WebViewSession jsBridge = context.jsBridge;
    }
}
