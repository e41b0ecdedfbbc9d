// Stand-in for the Mobclix 300x50 banner (com.mobclix.android.sdk, not served by any registry). Plain.
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixMMABannerXLAdView extends MobclixAdView {
    public MobclixMMABannerXLAdView(Activity activity) { super(activity); }
}
