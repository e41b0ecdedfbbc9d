// Stand-in for the welrirex audience SDK's engine (com.welrirex.audience, a renamed vendor SDK that
// no registry serves). Plain: there is no audience server here; fetchProfile hands the listener a
// profile that holds only the ids it was given, and generates no keywords.
package com.welrirex.audience;

import android.content.Context;
import android.os.Handler;

import com.welrirex.audience.listeners.OnProfileObtainedListener;
import com.welrirex.audience.model.UserProfile;

public class AudienceEngine {
    private static AudienceEngine sInstance;

    public static synchronized AudienceEngine getInstance() {
        if (sInstance == null) sInstance = new AudienceEngine();
        return sInstance;
    }

    public void fetchProfile(Context context, String appId, String publisherId, String licenseKey,
            int refreshInterval, final OnProfileObtainedListener listener, Handler handler) {
        final UserProfile profile = new UserProfile();
        profile.setAppId(appId);
        profile.setPublisherId(publisherId);
        profile.setLicenseKey(licenseKey);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProfileObtained(profile);
            }
        });
    }
}
