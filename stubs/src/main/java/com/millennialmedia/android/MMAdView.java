// Stand-in for the Millennial Media ad SDK (com.millennialmedia.android, not served by any
// registry). Plain: the conversion tracker records the goal id and sends nothing.
package com.millennialmedia.android;

import android.content.Context;

public class MMAdView {
    static String sGoalId;

    public static void startConversionTrackerWithGoalId(Context context, String goalId) {
        sGoalId = goalId;
    }
}
