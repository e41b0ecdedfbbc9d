// Stand-in for the Flurry analytics SDK (com.flurry.android, AAR-only, old static API). Plain: records nothing.
package com.flurry.android;

public class FlurryAgent {
    public static void onEvent(String eventId) { }
}
