/*
 * Puts a MoPub banner in the app's ad slot and feeds it targeting keywords. setupAdView builds one
 * MoPubView in the ad container and tags it with keywords from installed packages and the
 * signed-in session. It also asks the audience engine for a profile, whose keywords are merged in
 * later. Three fields hold the keyword sources, and setKeywords or onKeywordsGenerated re-merges
 * them each time either runs. The Mojiva, Huntmads and Cauly methods build third-party views and
 * report load, failure or click back to the MoPub view through the download and listener
 * callbacks. initialize should run before setupAdView, because the carrier flag it sets picks the
 * unit, site and zone ids.
 */
package com.pelvazo.lyricplayer.android.common.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.MASTAdView.MASTAdView;
import com.MASTAdView.MASTAdViewCore.MASTOnAdClickListener;
import com.MASTAdView.MASTAdViewCore.MASTOnAdDownload;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.LocationAwareness;
import com.mopub.mobileads.MoPubView.OnAdClickedListener;
import com.mopub.mobileads.MoPubView.OnAdFailedListener;
import com.welrirex.audience.AudienceEngine;
import com.welrirex.audience.listeners.OnProfileObtainedListener;
import com.welrirex.audience.model.UserProfile;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.util.CarrierUtils;
import com.pelvazo.lyricplayer.android.common.AdNetworkAdapter;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.UserSession2;
import com.pelvazo.lyricplayer.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MoPubAdAgent extends AdNetworkAdapter implements
        MASTOnAdDownload, CaulyAdViewListener, OnProfileObtainedListener {
    
    /**
     * Divisor that turns a millisecond age into whole years. A birth date twenty of these spans
     * ago gives diff/MILLISECONDS_IN_A_SIDEREEL_YEAR = 20.
     */
    public static final long MILLISECONDS_IN_A_SIDEREEL_YEAR = 31558149000L;

    private static String UNIT_ID_REGULAR = "YOUR_MOPUB_AD_UNIT_ID_REGULAR";
    private static String UNIT_ID_VERIZON = "YOUR_MOPUB_AD_UNIT_ID_VERIZON";

    private static String UNIT_ID_HONEYBADGER = "YOUR_MOPUB_AD_UNIT_ID_HONEYBADGER";
    private static String MTH_SENSE_APP_ID = "YOUR_MTH_SENSE_APP_ID";
    private static String MTH_SENSE_PUBLISHER_ID = "YOUR_MTH_SENSE_PUBLISHER_ID";
    private static String MTH_SENSE_LICENSE_KEY = "YOUR_MTH_SENSE_LICENSE_KEY";
    private static int PROFILE_REFRESH_INTERVAL = 15;

    /**
     * The single MoPub banner. It is null until setupAdView runs with enabled true, and null again
     * after disabling or onDestroy, so every callback checks it before reporting.
     */
    MoPubView mMoPubAdView;
    MASTAdView mHuntmadsAdView;
    /**
     * Shared by every instance and only logs; the failure listener below is the same.
     */
    private static OnAdClickedListener mOnAdClickedListener = new MoPubView.OnAdClickedListener() {
        @Override
        public void OnAdClicked(MoPubView adView) {
            Log.verbose("MoPubAdAgent:OnAdClicked");
            
        }
    };
    private static OnAdFailedListener mOnAdFailedListener = new MoPubView.OnAdFailedListener() {
        @Override
        public void OnAdFailed(MoPubView adView) {
            Log.verbose("MoPubAdAgent:onFailedLoad");
        }
    };
    /**
     * Set by initialize. It picks the ad unit and the Mojiva site and zone ids, and stays false if
     * initialize never ran.
     */
    private boolean mOnVerizon = false;
    private CaulyAdView mCaulyAdView;
    private MASTAdView mMojivaAdView;
    /**
     * Package and session keywords, built once when the view is created and merged into every
     * later keyword set.
     */
    private String mUserDataKeywords;
    /**
     * Shared by the Mojiva and Huntmads events. It is reset before each update, so only the first
     * end callback reports a load to MoPub.
     */
    boolean mMASTImpressionTracked;
    /**
     * The raw keywords from the last setKeywords call that ran while a view existed and had
     * non-empty input.
     */
    private String mPelvaZoKeywords;
    /**
     * Audience engine keywords. They are stored even with no view, so a later setKeywords can
     * append them.
     */
    private String mWelriRexKeywords;
    @Override
    public void initialize(PelvaZoAnalytics tracker, Activity activity) {
      mOnVerizon = CarrierUtils.isOnVerizon(activity);
    }
    @Override
    public void setupAdView(Activity parentActivity, boolean enabled, UserSession2 userSession) {
        ViewGroup container = (ViewGroup) parentActivity.findViewById(R.id.ad_view_container);
        if (enabled) {
            // The view, its keywords and the profile fetch happen only once; later enabled calls
            // only reload the ad.
            if (mMoPubAdView == null) {
                mMoPubAdView = new MoPubView(parentActivity);
                mMoPubAdView.setId(R.id.ad_view);
                mMoPubAdView.setOnAdClickedListener(mOnAdClickedListener);
                mMoPubAdView.setOnAdFailedListener(mOnAdFailedListener);
                mMoPubAdView.setAdUnitId(getAdUnitId());
                mMoPubAdView.setLocationAwareness(LocationAwareness.LOCATION_AWARENESS_DISABLED);
                // Registers this object as the target of the view's custom events, which the
                // *CustomEvent methods below handle.
                mMoPubAdView.setCustomEventMaker(this);
                String userDataKeywords = "";
                // mark users who don't have Lyric Legend 1/2 installed
                userDataKeywords += "ll1Missing:" + !AndroidUtils.isPackageInstalled(parentActivity, "com.pelvazo.lyriclegend.android");
                userDataKeywords += ",ll2Missing:" + !AndroidUtils.isPackageInstalled(parentActivity, "com.pelvazo.games.android.lyriclegend2");
                // add age and gender to keywords if available
                if (userSession != null && userSession.isAuthenticated()) {
                    if (StringUtils.isNotEmpty(userSession.getSessionId())) {
                        userDataKeywords += ",m_gender:" + userSession.getSessionId();
                    }
                    if (StringUtils.isNotEmpty(userSession.getSessionKey())) {
                        // convert the birth date to a number of years
                        try {
                            // A session key that fails to parse throws ParseException, and the
                            // catch leaves out only the age keyword.
                            Date birthDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(userSession.getSessionKey());
                            long diff = System.currentTimeMillis() - birthDate.getTime();
                            // Integer division truncates, so an age of 13.9 spans gives 13, which
                            // the next check rejects; 20.4 gives ",m_age:20".
                            int years = (int)(diff/MILLISECONDS_IN_A_SIDEREEL_YEAR);
                            if (years > 13) {
                                userDataKeywords += ",m_age:" + years;
                            }
                        } catch (ParseException e) {
                            // unparsable birth date: no age keyword
                        }
                        
                    }
                }
                // Kept so that setKeywords and onKeywordsGenerated can rebuild the full string
                // around it.
                mUserDataKeywords = userDataKeywords;
                Log.warning("Adding keywords to MoPub ad: " + userDataKeywords);
                mMoPubAdView.setKeywords(userDataKeywords);
                ViewGroup.LayoutParams adLayout = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                container.addView(mMoPubAdView, adLayout);
                AudienceEngine me = AudienceEngine.getInstance();
                // Made on the calling thread and passed to fetchProfile with this as listener; the
                // profile's keywords come back through onKeywordsGenerated.
                Handler handler = new Handler ();
                me.fetchProfile(parentActivity.getApplicationContext(), MTH_SENSE_APP_ID, MTH_SENSE_PUBLISHER_ID, 
                        MTH_SENSE_LICENSE_KEY, PROFILE_REFRESH_INTERVAL, this, handler);
           }
            // Runs on every enabled call, so a repeat call fetches a fresh ad into the existing
            // view.
            mMoPubAdView.loadAd();
            container.setVisibility(View.VISIBLE);
        } else {
            // Disabling tears the view down fully, so re-enabling rebuilds it, recomputes the
            // keywords and fetches the profile again.
            if (mMoPubAdView != null) {
                container.removeView(mMoPubAdView);
                mMoPubAdView.destroy();
                mMoPubAdView = null;
            }
            container.setVisibility(View.GONE);
        }
    }
    
    private String getAdUnitId() {
      String adUnitId = mOnVerizon ? UNIT_ID_VERIZON : UNIT_ID_REGULAR;
      return adUnitId;
    }
    
    /**
     * Reports an app open to MoPub conversion tracking; it needs only a context, not the ad view.
     */
    @Override
    public void startConversionTrackerWithGoalId(Context context) {
        (new MoPubConversionTracker()).reportAppOpen(context);
    }
    @Override
    public void onDestroy(Activity parentActivity) {
        // Detaches the view from whatever parent it has now, instead of looking the container up
        // by id.
        if (mMoPubAdView != null) {
            ViewGroup container = (ViewGroup)mMoPubAdView.getParent();
            container.removeView(mMoPubAdView);
            mMoPubAdView.destroy();
            mMoPubAdView = null;
        }
    }
    
    @Override
    public void setKeywords(String keywords) {
        // With no view or empty input nothing is stored. Example: user data
        // ll1Missing:true,ll2Missing:false, input rock and engine keywords pop give
        // ll1Missing:true,ll2Missing:false,rock,pop.
        if (mMoPubAdView != null && StringUtils.isNotEmpty(keywords)) {
            // Stored before the prefix is added, so onKeywordsGenerated can merge the raw set
            // again.
            mPelvaZoKeywords = keywords;
            if (!TextUtils.isEmpty(mUserDataKeywords))
            {
                keywords = mUserDataKeywords + "," + keywords;
            }
            if (StringUtils.isNotEmpty(mWelriRexKeywords)) {
                keywords += "," + mWelriRexKeywords;
            }
            mMoPubAdView.setKeywords(keywords);
            Log.warning("Adding keywords to MoPub ad: " + keywords);
        }
    }
    
    /**
     * Builds a 50 dp high MAST view for Mojiva with the carrier-dependent ids and requests an ad.
     * The result comes back through this class's end or error, which report to the MoPub view.
     */
    public void MojivaCustomEvent(MoPubView moPubView) {
        mMojivaAdView = new MASTAdView(moPubView.getContext(), Integer.valueOf(getMojivaSiteId()), Integer.valueOf(getMojivaZoneId()));
        mMojivaAdView.setAdserverURL("http://ads.mojiva.com/ad");
        mMojivaAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,AndroidUtils.dpToPx(moPubView.getContext(), 50)));
        mMojivaAdView.setLocationDetection(false);
        mMojivaAdView.setOnAdDownload(this);
        mMojivaAdView.setOnAdClickListener(new MASTOnAdClickListener() {
          
          @Override
          public boolean click(MASTAdView ad, String value) {
            if (mMoPubAdView != null) {
              // A click tells MoPub that a custom event action is starting.
              mMoPubAdView.customEventActionWillBegin();
            }
            return false;
          }
        });
        // Cleared before update so the coming end callback counts as the first load.
        mMASTImpressionTracked = false;
        mMojivaAdView.update();
    }

    /**
     * Set up like MojivaCustomEvent against another server. It then installs its own download
     * listener, whose error clears mHuntmadsAdView without destroying it.
     */
    public void HuntmadsCustomEvent(MoPubView moPubView) {
        mHuntmadsAdView = new MASTAdView(moPubView.getContext(), Integer.valueOf(getHuntmadsSiteId()), Integer.valueOf(getHuntmadsZoneId()));
        mHuntmadsAdView.setAdserverURL("http://ads.huntmad.com/ad");
        mHuntmadsAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,AndroidUtils.dpToPx(moPubView.getContext(), 50)));
        mHuntmadsAdView.setLocationDetection(false);
        mHuntmadsAdView.setOnAdDownload(this);
        mHuntmadsAdView.setOnAdClickListener(new MASTOnAdClickListener() {
          
          @Override
          public boolean click(MASTAdView ad, String value) {
            if (mMoPubAdView != null) {
              mMoPubAdView.customEventActionWillBegin();
            }
            return false;
          }
        });
        mHuntmadsAdView.setOnAdDownload(new MASTOnAdDownload() {
            
            @Override
            public void begin(MASTAdView ad) {
            }
    
            @Override
            public void end(MASTAdView ad) {
                if (mMoPubAdView != null) {
                  // Only the first end after update reports the load; later ends only swap the
                  // content.
                  if (!mMASTImpressionTracked) {
                    mMoPubAdView.customEventDidLoadAd();
                    mMASTImpressionTracked = true;
                  }
                  // The MAST view is detached from any earlier parent before MoPub receives it as
                  // content.
                  if (ad.getParent() != null && (ad.getParent() instanceof ViewGroup)) {
                    ((ViewGroup)ad.getParent()).removeView(ad);
                  }
                  mMoPubAdView.setAdContentView(ad);
                }
            }
    
            @Override
            public void error(MASTAdView ad, String message) {
                Log.verbose("Ad failed: " + message);
                if (mMoPubAdView != null) {
                    mMoPubAdView.customEventDidFailToLoadAd();
                }
                mHuntmadsAdView = null;
    
            }
        });
        mMASTImpressionTracked = false;
        mHuntmadsAdView.update();
    }
    /**
     * The site and zone id getters depend only on the carrier flag set in initialize.
     */
    public int getMojivaSiteId() {
      return mOnVerizon ? 28851 : 28852;
    }
    public int getMojivaZoneId() {
      return mOnVerizon ? 38556 : 38557;
    }
    
    public int getHuntmadsSiteId() {
      return mOnVerizon ? 19352 : 19352;
    }
    public int getHuntmadsZoneId() {
      return mOnVerizon ? 86552 : 86552;
    }
    
    /**
     * Builds a Cauly banner with this class as its listener; onReceiveAd and onFailedToReceiveAd
     * then report the result to the MoPub view.
     */
    public void CaulyCustomEvent(MoPubView moPubView) {
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder("YOUR_CAULY_APP_CODE").build();
        mCaulyAdView = new CaulyAdView(moPubView.getContext());
        mCaulyAdView.setAdInfo(adInfo);
        mCaulyAdView.setAdViewListener(this);
    }

    @Override
    public void onCloseLandingScreen(CaulyAdView adView) {
    }

    @Override
    public void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg) {
        if (mMoPubAdView != null) {
            mMoPubAdView.customEventDidFailToLoadAd();
        }
        // The Cauly view is dropped after a failure is reported, so the next CaulyCustomEvent
        // builds a new one.
        mCaulyAdView = null;
    }

    @Override
    public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd) {
        if (mMoPubAdView != null) {
            mMoPubAdView.customEventDidLoadAd();
            // The stored field, not the callback argument, becomes the MoPub content.
            mMoPubAdView.setAdContentView(mCaulyAdView);
        }
    }

    @Override
    public void onShowLandingScreen(CaulyAdView adView) {
        if (mMoPubAdView != null) {
            mMoPubAdView.customEventActionWillBegin();
        }
    }

    /**
     * Handles failures for MAST views that use this class as download listener. It reports the
     * failure, then clears the matching field, and destroys a view that matches neither field.
     */
    @Override
    public void error(MASTAdView ad, String message) {
        Log.verbose("Ad failed: " + message);
        if (mMoPubAdView != null) {
            mMoPubAdView.customEventDidFailToLoadAd();
        }
        if (ad == mMojivaAdView) {
          mMojivaAdView = null;
        } else if (ad == mHuntmadsAdView) {
          mHuntmadsAdView = null;
        } else {
          ad.destroy();
        }
        
    }

    @Override
    public void begin(MASTAdView ad) {
    }

    /**
     * Same flow as the Huntmads listener's end, for Mojiva. The shared flag means a load is
     * reported once per update.
     */
    @Override
    public void end(MASTAdView ad) {
        if (mMoPubAdView != null) {
          if (!mMASTImpressionTracked) {
            mMoPubAdView.customEventDidLoadAd();
            mMASTImpressionTracked = true;
          }
          if (ad.getParent() != null && (ad.getParent() instanceof ViewGroup)) {
            ((ViewGroup)ad.getParent()).removeView(ad);
          }
            mMoPubAdView.setAdContentView(ad);
        }
    }


    /**
     * Rebuilds the whole keyword string in this order: stored keywords, user data, engine
     * keywords. Example: stored rock, user data ll1Missing:false and engine pop give
     * rock,ll1Missing:false,pop.
     */
    @Override
    public void onKeywordsGenerated(String keywords) {
      mWelriRexKeywords = keywords;
      if (mMoPubAdView != null) {
        String mopubKeywords = "";
        if (StringUtils.isNotEmpty(mPelvaZoKeywords)) {
          mopubKeywords += mPelvaZoKeywords + ",";
        }
        if (StringUtils.isNotEmpty(mUserDataKeywords)) {
          mopubKeywords += mUserDataKeywords + ",";
        }
        mopubKeywords += mWelriRexKeywords;
        mMoPubAdView.setKeywords(mopubKeywords);
      }
     
    }

    /**
     * The profile object itself is not used; only its keywords, through onKeywordsGenerated, reach
     * the ad.
     */
    @Override
    public void onProfileObtained(UserProfile profile) {
    }
}
