/*
 * Immutable holder for a single GSWebViewActivity reference.
 */
package com.gigya.socialize.android;

final class ActivityHolder {
    final GSWebViewActivity activity;
    
    ActivityHolder(GSWebViewActivity activity) {
        this.activity = activity;
    }
}
