/*
 * Collects a uid, a site-user flag and one account's identities keyed by provider name; the map is
 * created lazily on the first addIdentity.
 */
package com.pelvazo.common.gigya;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Status {
    private String mUID;
    private boolean mIsSiteUser;
    private Map<String, Identity> mIdentities;

    public void addIdentity(Identity identity) {
        if (mIdentities == null) {
            mIdentities = new HashMap<String, Identity>();
        }
        // Keyed by getProvider, so a second identity with the same provider replaces the first.
        mIdentities.put(identity.getProvider(), identity);
    }

    public final Map<String, Identity> getIdentities() {
        return mIdentities;
    }

    public final Set<String> getProviders() {
        // Returns null, not an empty set, until an identity has been added; hasIdentities handles
        // both the null and the empty case.
        return mIdentities == null ? null : mIdentities.keySet();
    }

    public Identity getIdentity(String provider) {
        return mIdentities == null ? null : mIdentities.get(provider);
    }

    public boolean isSiteUid() {
        return mIsSiteUser;
    }

    public void setIsSiteUid(boolean isSiteUid) {
        mIsSiteUser = isSiteUid;
    }

    public String getUID() {
        return mUID;
    }

    public void setUID(String uid) {
        mUID = uid;
    }

    public boolean hasIdentities() {
        return mIdentities != null && mIdentities.size() > 0;
    }
}
