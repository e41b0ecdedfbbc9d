// Stand-in for the old AdSense for mobile apps SDK (com.google.ads, not served by any registry).
// Plain: it holds the ad request's settings.
package com.google.ads;

public class AdSenseSpec {
    public enum AdType { TEXT, IMAGE, TEXT_IMAGE }

    private final String mClientId;
    private String mCompanyName;
    private String mAppName;
    private String mKeywords;
    private String mChannel;
    private boolean mAdTestEnabled;
    private AdType mAdType = AdType.TEXT;

    public AdSenseSpec(String clientId) { mClientId = clientId; }

    public AdSenseSpec setCompanyName(String companyName) { mCompanyName = companyName; return this; }
    public AdSenseSpec setAppName(String appName) { mAppName = appName; return this; }
    public AdSenseSpec setKeywords(String keywords) { mKeywords = keywords; return this; }
    public AdSenseSpec setChannel(String channel) { mChannel = channel; return this; }
    public AdSenseSpec setAdTestEnabled(boolean enabled) { mAdTestEnabled = enabled; return this; }
    public AdSenseSpec setAdType(AdType adType) { mAdType = adType; return this; }
}
