// Stand-in for the AdMarvel ad SDK (com.admarvel.android.ads, not served by any registry). Plain.
package com.admarvel.android.ads;

public class AdMarvelDisplayContext {
    static String sPartnerId;
    static String sSiteId;

    public static void setPartnerAndSiteId(String partnerId, String siteId) {
        sPartnerId = partnerId;
        sSiteId = siteId;
    }
}
