// Stand-in for the Localytics analytics session under the package's usual lower-case name
// (com.localytics.android; the SDK is in no public registry): the same plain session as
// com.Localytics.android.LocalyticsSession, which the opt-out screen takes.
package com.localytics.android;

import android.content.Context;

public class LocalyticsSession extends com.Localytics.android.LocalyticsSession {
    public LocalyticsSession(Context context, String appKey) {
        super(context, appKey);
    }
}
