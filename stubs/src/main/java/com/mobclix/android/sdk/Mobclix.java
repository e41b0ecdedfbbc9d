// Stand-in for the Mobclix ad SDK (com.mobclix.android.sdk, not served by any registry). Plain.
package com.mobclix.android.sdk;

import android.app.Activity;

public class Mobclix {
    static String sApplicationId;

    public static void onCreateWithApplicationId(Activity activity, String applicationId) {
        sApplicationId = applicationId;
    }
}
