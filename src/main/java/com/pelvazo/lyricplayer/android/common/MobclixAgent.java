/*
 * Manages the Mobclix banner shown in each screen's ad container. initialize starts the SDK once
 * per process. setupAdView finds or creates the banner, attaches a shared logging listener, sets
 * its ad space, and shows or hides the container depending on isAdEnabled. onResume and onPause
 * forward lifecycle calls to the banner if it exists, and the ADSPACE_ constants are the names the
 * per-screen helpers pass to setAdSpace.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.R;

public final class MobclixAgent {
  public final static String ADSPACE_HOME = "home";
  public final static String ADSPACE_MYMUSIC = "mymusic";
  public final static String ADSPACE_DISCOVER = "discover";
  public final static String ADSPACE_CONNECTED = "connected";
  public final static String ADSPACE_NOW_PLAYING = "nowplaying";
  public final static String ADSPACE_OTHER = "other";

  private final static MobclixAdViewListener LISTENER = new Listener();
  /**
   * Set on the first initialize call and never reset, so later calls do nothing.
   */
  private static boolean sInitialized = false;

  private MobclixAgent() {
  }

  public static void initialize(final Activity activity) {
    if (!sInitialized) {
      sInitialized = true;
      // The application id passed depends on whether AndroidUtils.isOnVerizon reports the device
      // as on that carrier.
      Mobclix.onCreateWithApplicationId(activity,
          (AndroidUtils.isOnVerizon(activity) ? "YOUR_VERIZON_MOBCLIX_APP_ID" : "YOUR_MOBCLIX_APP_ID"));
    }
  }

  /**
   * Setup the ad view for the home screen. If the activity is not enabled to
   * display ads, will simply hide the ad views.
   * 
   * @param activity
   *          parent activity
   * @param forceRefresh
   *          can we update the ad right now?
   */
  public static void setupAdViewHome(Activity activity, boolean forceRefresh) {
    setupAdView(activity, forceRefresh, ADSPACE_HOME);
  }

  // see setupAdview
  public static void setupAdViewMyMusic(Activity activity, boolean forceRefresh) {
    setupAdView(activity, forceRefresh, ADSPACE_MYMUSIC);
  }

  // see setupAdview
  public static void setupAdViewDiscover(Activity activity, boolean forceRefresh) {
    setupAdView(activity, forceRefresh, ADSPACE_DISCOVER);
  }

  // see setupAdview
  public static void setupAdViewConnected(Activity activity, boolean forceRefresh) {
    setupAdView(activity, forceRefresh, ADSPACE_CONNECTED);
  }

  // see setupAdview
  public static void setupAdViewNowPlaying(Activity activity, boolean forceRefresh) {
    setupAdView(activity, forceRefresh, ADSPACE_NOW_PLAYING);
  }
  
  // see setupAdview
  public static void setupAdViewOther(Activity activity, boolean forceRefresh) {
    setupAdView(activity, forceRefresh, ADSPACE_OTHER);
  }

  public static void setupAdView(Activity activity, boolean forceRefresh, String adspace) {
    // The layout must contain R.id.ad_view_container; the banner is placed inside it, and it is
    // the container whose visibility changes.
    ViewGroup root = (ViewGroup) activity.findViewById(R.id.ad_view_container);

    MobclixMMABannerXLAdView view = (MobclixMMABannerXLAdView) activity.findViewById(R.id.ad_view);
    // if not found, add the ad view to the container.
    if (view == null) {
      // A banner created here gets R.id.ad_view, so later setup calls and onResume/onPause find
      // this same view instead of adding another.
      view = new MobclixMMABannerXLAdView(activity);
      view.setId(R.id.ad_view);
      root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.FILL_PARENT));
    }

    setupAdView(root, view, forceRefresh, adspace);
  }

  /**
   * Does nothing when root is null; view must be non-null whenever ads are enabled.
   */
  public static void setupAdView(View root, MobclixMMABannerXLAdView view, boolean forceRefresh, String adspace) {

    if (root != null) {
      if (isAdEnabled(root.getContext())) {
        // Removing before adding keeps repeated setup on the same view from registering LISTENER
        // more than once.
        view.removeMobclixAdViewListener(LISTENER);
        view.addMobclixAdViewListener(LISTENER);
        view.setShouldRotate(false);
        view.setAdSpace(adspace);
        // Without forceRefresh only the ad space is updated, and no new ad is requested here.
        if (forceRefresh) {
          view.getAd();
        }
        root.setVisibility(View.VISIBLE);
      } else {
        // Hiding the whole container also removes its space from the layout when ads are off.
        root.setVisibility(View.GONE);
      }
    }
  }

  public static boolean isAdEnabled(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("PelvaZoPrefsFile", Activity.MODE_PRIVATE);
    // Ads show only when the app config enables them and the user_ad_free preference is absent or
    // false.
    return AbsAppConfigSettings.getInstance().isAdsEnabled() && !prefs.getBoolean("user_ad_free", false);
  }

  public static void onResume(final Activity activity) {
    final MobclixMMABannerXLAdView view = (MobclixMMABannerXLAdView) activity.findViewById(R.id.ad_view);
    // The banner is absent until setupAdView has created it, unless the layout already declares
    // it.
    if (view != null) {
      view.resume();
    }
  }

  public static void onPause(final Activity activity) {
    final MobclixMMABannerXLAdView view = (MobclixMMABannerXLAdView) activity.findViewById(R.id.ad_view);
    if (view != null) {
      view.pause();
    }
  }

  /**
   * Shared by every banner; it logs failed loads with their error code and logs clicks, and leaves
   * the other callbacks empty.
   */
  private static class Listener implements MobclixAdViewListener {
    @Override
    public String keywords() {
      return null;
    }

    @Override
    public void onCustomAdTouchThrough(MobclixAdView view, String string) {
    }

    @Override
    public void onSuccessfulLoad(MobclixAdView view) {
    }

    @Override
    public void onFailedLoad(MobclixAdView view, int errorCode) {
      Log.e("MobclixAgent:onFailedLoad: " + errorCode);
    }

    @Override
    public void onAdClick(MobclixAdView view) {
      Log.d("MobclixAgent:onAdClick");
    }

    @Override
    public boolean onOpenAllocationLoad(MobclixAdView mobclixAdView, int openAllocationCode) {
      return false;
    }

    @Override
    public String query() {
      return null;
    }
  }
}
