/*
 * Shows a rotating advertisement inside a layout. Once the view is enabled and attached to a
 * window, it waits, takes the head of a shared ad queue, and displays it through one of four child
 * views (Google, AdMarvel, image or text), each created on first use. Ads are fetched and prepared
 * on background threads, while the display, hide and reschedule steps are posted back to the
 * view's thread. A generation counter, bumped by every setEnabled call, makes posted work from an
 * earlier cycle do nothing. The queue is guarded by mLock, and an ad leaves it only on the tick
 * after it was marked shown, so clicks in between refer to the ad at its head.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelDisplayContext;
import com.admarvel.android.ads.AdMarvelView;
import com.google.ads.AdSenseSpec;
import com.google.ads.AdViewListener;
import com.google.ads.GoogleAdView;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.advertisement.Advertisement;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.advertising.AdParser;
import com.pelvazo.lyricplayer.android.common.activity.UpgradeAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdView extends RelativeLayout implements View.OnClickListener {
	private static final String ADMARVEL_PARTNER_ID = "YOUR_ADMARVEL_PARTNER_ID";
	private static final String ADMARVEL_SITE_ID = "YOUR_ADMARVEL_SITE_ID";

	/**
	 * Timings in milliseconds. showAd may overwrite all three with second values from the current
	 * ad times 1000, and the new values persist for later cycles.
	 */
	private int INITIAL_AD_DELAY = 10000;
	private int BETWEEN_AD_INTERVAL = 10000;
	private int AD_INTERVAL = 30000; // show ad for 30 secs
	
	private TextView mAdTxt;
	private ImageView mAdImg;
	private GoogleAdView mGoogleAd;
	private AdMarvelView mAdMarvel;

	private TelephonyManager mTelephonyManager;
	
	private Animation mInAnim;
	private Animation mOutAnim;
	/**
	 * Pending ads, where index 0 is the current ad. It is guarded by mLock because fetchAds
	 * appends to it from a background thread.
	 */
	private List<Advertisement> mAds = new ArrayList<Advertisement>();
	
	private boolean mEnabled = false;
	/**
	 * True only between attach and detach; the schedule starts only when both this and mEnabled
	 * are true.
	 */
	private boolean mHasFocus = false;
	private Song mSong;
	private OnAdClickListener mListener;
	private Object mLock = new Object();
	private boolean mDisableAdStartWait = false;
	/**
	 * Incremented by every setEnabled call. Background work captures it and drops its posted
	 * result if it has changed: a fetch started at 3 that finishes after a disable (now 4) posts
	 * nothing that runs.
	 */
	private int mGeneration = 0;
	
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AdView(Context context) {
		super(context);
		init(context);
	}
	
	public void setDisableAdStartWait(boolean disable) {
		mDisableAdStartWait = disable;
	}

	private void init(Context ctx) {
		Log.d("PelvaZo", "Context = " + ctx.getClass().getName());

		mInAnim = AnimationUtils.loadAnimation(ctx, R.anim.slow_fade_in);
		mOutAnim = AnimationUtils.loadAnimation(ctx, R.anim.slow_fade_out);

		setBackgroundResource(android.R.drawable.list_selector_background);
		
		mTelephonyManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);

		// Starts hidden until the first ad is shown.
		hideView();
		
		// set the click listener
		setOnClickListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-running setEnabled with the stored flag lets attach start the schedule and detach
		// cancel it and advance the generation.
		mHasFocus = true;
		setEnabled(mEnabled);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHasFocus = false;
		setEnabled(mEnabled);
	}
	
	/**
	 * Resets the cycle: it hides the view, cancels pending show and hide callbacks and bumps the
	 * generation, then restarts the schedule only if the view is enabled and attached.
	 */
	public void setEnabled(boolean enabled) {
		Log.d("PelvaZo", "AdView enabled: " + enabled);
		mEnabled = enabled;
		hideView();
		
		removeCallbacks(mShowNextAd);
		removeCallbacks(mHideRunnable);
		mGeneration++;
		if (enabled && mHasFocus) {
			if (mDisableAdStartWait) {
				// if this is set, when the ad starts it'll fire off
				// immediately
				postDelayed(mShowNextAd, 0);
			} else {
				postDelayed(mShowNextAd, INITIAL_AD_DELAY);
			}
		}
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Each ensure method creates its child once, adds it to this layout and reuses it on later
	 * calls; the image and text views start GONE so that hideViewsExcept decides which one
	 * appears.
	 */
	public void ensureImageView() {
		if (null == mAdImg) {
			RelativeLayout.LayoutParams lp_img = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			lp_img.setMargins(0, 0, 0, 0);

			mAdImg = new ImageView(getContext());
			mAdImg.setVisibility(View.GONE);
			mAdImg.setScaleType(ScaleType.FIT_CENTER);
			addView(mAdImg, lp_img);
		}
	}

	public void ensureTextView() {
		if (null == mAdTxt) {
			RelativeLayout.LayoutParams lp_txt = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp_txt.addRule(RelativeLayout.CENTER_IN_PARENT);

			mAdTxt = new TextView(getContext());
			mAdTxt.setBackgroundResource(R.drawable.empty_shoutwall);
			mAdTxt.setVisibility(View.GONE);
			mAdTxt.setTextSize(15);
			mAdTxt.setPadding(10, 0, 10, 0);
			mAdTxt.setGravity(Gravity.CENTER);
			addView(mAdTxt, lp_txt);
		}
	}
	
	public void ensureGoogleAd() {
		if (null == mGoogleAd) {
			mGoogleAd = new GoogleAdView(getContext());
			mGoogleAd.setAdViewListener(mAdSenseListener);
			addView(mGoogleAd, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}
	}
	
	public void ensureAdMarvel() {
		if (null == mAdMarvel) {
			// If the constructor throws, mAdMarvel stays null, so the next call tries again.
			try {
				mAdMarvel = new AdMarvelView(getContext());
				mAdMarvel.setEnableClickRedirect(true);
				AdMarvelDisplayContext.setPartnerAndSiteId(ADMARVEL_PARTNER_ID, ADMARVEL_SITE_ID);
				mAdMarvel.setListener(mAdMarvelListener);
				addView(mAdMarvel, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			} catch (Exception e) {
				Log.e("PelvaZo", "Unable to create the AdMarvelView", e);
			}
		}
	}

	/**
	 * Runs on a background thread so that loadBitmap and interval parsing stay off the view's
	 * thread, then posts the display step back. Only the head of the queue is used.
	 */
	private void showAd() {
		final int gen = mGeneration;
		Thread t = new Thread() {
			@Override
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				if (!mEnabled) return;
				
				// This reads under mLock; it relies on mShowNextAd having just seen a non-empty
				// list.
				final Advertisement ad;
				synchronized (mLock) {
					ad = mAds.get(0);
				}
				Log.d("PelvaZo", "Received ad: " + ad.provider);
				
				ad.loadBitmap();
				// Interval fields are seconds held as strings, so "45" becomes 45000 ms; an
				// unparseable value keeps the previous setting.
				if (ad.ad_interval != null) {
					try {
						AD_INTERVAL = Integer.parseInt(ad.ad_interval) * 1000;
					} catch (Exception e) {
						// do nothing
					}
				}
				if (ad.initial_ad_delay != null) {
					try {
						INITIAL_AD_DELAY = Integer.parseInt(ad.initial_ad_delay) * 1000;
					} catch (Exception e) {
						// do nothing
					}
				}
				if (ad.between_ad_interval != null) {
					try {
						BETWEEN_AD_INTERVAL = Integer.parseInt(ad.between_ad_interval) * 1000;
					} catch (Exception e) {
						// do nothing
					}
				}

				AdView.this.post( new Runnable() {
					public void run() {
						// Drops the result if setEnabled ran after this showAd began.
						if (gen != mGeneration) return;
						// what type of ad?
						if (ad.provider != null && "Google".equalsIgnoreCase(ad.provider)) {
							ensureGoogleAd();
							AdSenseSpec adSenseSpec = new AdSenseSpec("YOUR_ADSENSE_CLIENT_ID")
									.setCompanyName("Example Media Ltd")
									.setAppName("PelvaZo")	
									.setKeywords(ad.keywords)
									.setAdTestEnabled(false)
									.setAdType(AdSenseSpec.AdType.TEXT_IMAGE);
							if (StringUtils.hasChars(ad.channels)) {
								adSenseSpec.setChannel(ad.channels); 
							}
							mGoogleAd.showAds(adSenseSpec);
							
							showView();
							ad.shown = true;
							AdViewType.hideViewsExcept(AdView.this, AdViewType.GOOGLE);
							postDelayed(mHideRunnable, AD_INTERVAL);
						} else if (ad.provider != null && "AdMarvel".equalsIgnoreCase(ad.provider)) {
							ensureAdMarvel();
							Map <String,String> targetParams = new HashMap<String,String>();
							targetParams.put("KEYWORDS", ad.keywords);
							if (ad.gender != null) targetParams.put("GENDER", ad.gender);
							if (ad.postalCode != null) targetParams.put("POSTAL_CODE", ad.postalCode);
							if (ad.birthDate != null) targetParams.put("DOB", ad.birthDate);
							
							// The line number is sent with its last four characters replaced by
							// zeros, so 5551234567 becomes 5551230000; a number of four or fewer
							// characters is sent unchanged.
							String phoneNumber = mTelephonyManager.getLine1Number();
							if (phoneNumber != null) {
								if (phoneNumber.length() > 4) {
									phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 4);
									phoneNumber = phoneNumber + "0000";
								}
								Log.d("PelvaZo", "MSISDN to AdMarvel: " + phoneNumber);
								targetParams.put("MSISDN", phoneNumber);
							}
							SharedPreferences settings = getContext().getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
							// Stored coordinates default to 0. When either is 0, Float's default
							// text such as "0.0,12.5" is sent; otherwise both go through %f with
							// Locale.US, so the decimal separator is always a dot.
							Float lat = settings.getFloat("last_location_lat", 0.0f);
							Float lon = settings.getFloat("last_location_lng", 0.0f);
							String geo = lat + "," + lon;
							if (lat != 0 && lon != 0) {
								geo = String.format(Locale.US, "%f,%f", lat, lon);
							}
							targetParams.put("GEOLOCATION", geo);
							
							mAdMarvel.requestNewAd(targetParams);
							
							showView();
							ad.shown = true;
							AdViewType.hideViewsExcept(AdView.this, AdViewType.ADMARVEL);
							postDelayed(mHideRunnable, AD_INTERVAL);
						} else if (ad.img_bitmap != null) {
							ensureImageView();
							mAdImg.setImageBitmap(ad.img_bitmap);
							mAdImg.setVisibility(View.VISIBLE);
							showView();
							ad.shown = true;
							AdViewType.hideViewsExcept(AdView.this, AdViewType.IMAGE);
							postDelayed(mHideRunnable, AD_INTERVAL);
						} else if (StringUtils.hasChars(ad.text)) {
							ensureTextView();
							mAdTxt.setText(ad.text);
							mAdTxt.setVisibility(View.VISIBLE);
							showView();
							ad.shown = true;
							AdViewType.hideViewsExcept(AdView.this, AdViewType.TEXT);
							postDelayed(mHideRunnable, AD_INTERVAL);
						}
						
						// Runs whether or not a branch matched. The next tick fires after the show
						// time plus the gap, which is 30000 + 10000 = 40000 ms with the defaults.
						ad.loadPixel();
						postDelayed(mShowNextAd, AD_INTERVAL + BETWEEN_AD_INTERVAL);
					}
				});
			}
		};

		t.start();
	}

	/**
	 * One tick: it drops the head once that ad has been shown, then fetches more ads if the queue
	 * is empty, or else shows the new head.
	 */
	private Runnable mShowNextAd = new Runnable() {
		@Override
		public void run() {
			if (!mEnabled || !mHasFocus) return;

			synchronized (mLock) {
				if (mAds.size() > 0) {
					Advertisement ad = mAds.get(0);
					if (ad.shown) {
						mAds.remove(0);
					}
				}
			}

			if (mAds.size() <= 0) {
				fetchAds();
			} else {
				showAd();
			}
		}
	};

	/**
	 * Fetches ads for the current song off the view's thread and appends them. A non-empty result
	 * ticks at once, while an empty result or any exception retries after AD_INTERVAL.
	 */
	private void fetchAds() {
		final int gen = mGeneration;
		Thread t = new Thread() {
			@Override
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					AdParser p = new AdParser();
					Advertisement ads[] = p.getAds(getContext(), mSong);
					if (null != ads && ads.length > 0) {
						synchronized (mLock) {
							for (Advertisement a: ads) {
								// Fetched ads are added under mLock, on a background thread.
								mAds.add(a);
							}
						}
						postTick(gen, 0);
					} else {
						postTick(gen, AD_INTERVAL);
					}
				} catch (Exception e) {
					postTick(gen, AD_INTERVAL);
				}
			}
		};

		t.start();
	}

	/**
	 * The captured generation must still match when the tick runs, so a fetch that outlives
	 * setEnabled cannot restart the old schedule.
	 */
	private void postTick(final int gen, long delay) {
		postDelayed(new Runnable() {
			public void run() {
				if (gen == mGeneration) mShowNextAd.run();
			}
		}, delay);
	}
	
	private Runnable mHideRunnable = new Runnable() {
		public void run() {
			hideView();
		}
	};

	/**
	 * Both helpers check visibility first so the fade runs only on an actual change; focusability
	 * follows visibility, so a hidden ad cannot take focus.
	 */
	private void hideView() {
		if (getVisibility() != View.GONE) {
			startAnimation(mOutAnim);
			setVisibility(View.GONE);
			setFocusable(false);
		}
	}
	
	private void showView() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			startAnimation(mInAnim);
			setFocusable(true);
		}
	}

	/**
	 * Opens the head ad's URL. The listener's return value decides whether the browser opens, but
	 * a URL with the purchase prefix opens the upgrade screen instead. Any exception while looking
	 * up the ad or starting an activity is logged and ignored.
	 */
	@Override
	public void onClick(View v) {
		try {
			Advertisement ad;
			synchronized (mLock) {
				ad = mAds.get(0);
			}
			if (ad != null && ad.url != null) {
				boolean showAd = true;
				if (mListener != null) {
					showAd = mListener.onClick(ad, mSong);
				}
				
				if (ad.url.contains("http://www.lyrics.example/wiki/community-android/community-purchase?email=")) {
					Intent i = new Intent(getContext(), UpgradeAccountActivity.class);
					getContext().startActivity(i);
					showAd = false;
				}
				if (showAd) {
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri
							.parse(ad.url));
					getContext().startActivity(browser);									
				}
			}
		} catch (Exception e) {
			Log.d("PelvaZo", "Could not launch browser for ad.");
		}
	}
	
	public void setSong(Song s) {
		mSong = s;
	}
	
	public void setOnAdClickListener(OnAdClickListener l) {
		mListener = l;
	}
	
	private AdViewListener mAdSenseListener = new AdViewListener() {

		@Override
		public void onStartFetchAd() {
		}

		@Override
		public void onFinishFetchAd() {
		}

		// Reports clicks from the Google view to the listener together with the head ad; the
		// listener's return value is not used here.
		@Override
		public void onClickAd() {
			Advertisement ad;
			synchronized (mLock) {
				ad = mAds.get(0);
			}
			if (mListener != null) {
				mListener.onClick(ad, mSong);
			}
		}
	};
	
	private AdMarvelView.AdMarvelViewListener mAdMarvelListener = new AdMarvelView.AdMarvelViewListener() {
		@Override
		public void onReceiveAd(AdMarvelView view) {
			Log.e("PelvaZo", "AdMarvel received an ad: " + view.toString());
		}

		@Override
		public void onClickAd(AdMarvelView view, String targetUrl) {
			Advertisement ad;
			synchronized (mLock) {
				ad = mAds.get(0);
			}
			if (mListener != null) {
				mListener.onClick(ad, mSong);
			}
		}

		@Override
		public void onRequestAd(AdMarvelView view) {
			Log.e("PelvaZo", "AdMarvel requested an ad: " + view.toString());
		}

		@Override
		public void onFailedToReceiveAd(AdMarvelView view) {
			Log.e("PelvaZo", "AdMarvel ad retrieval failed: " + view.toString());
		}
	};
	
	/**
	 * Returning false stops onClick from opening the ad URL in a browser.
	 */
	public interface OnAdClickListener {
		public boolean onClick(Advertisement a, Song s);
	}

	enum AdViewType {
		TEXT, IMAGE, GOOGLE, ADMARVEL;

		/**
		 * Makes the child that matches except VISIBLE and every other created child GONE; children
		 * that were never created are skipped.
		 */
		public static void hideViewsExcept(AdView adView, AdViewType except) {
			if (adView.mAdTxt != null) {
				if (except == TEXT) adView.mAdTxt.setVisibility(View.VISIBLE);
				else adView.mAdTxt.setVisibility(View.GONE);
			}
			
			if (adView.mAdImg != null) {
				if (except == IMAGE) adView.mAdImg.setVisibility(View.VISIBLE);
				else adView.mAdImg.setVisibility(View.GONE);				
			}
			
			if (adView.mGoogleAd != null) {
				if (except == GOOGLE) adView.mGoogleAd.setVisibility(View.VISIBLE);
				else adView.mGoogleAd.setVisibility(View.GONE);
			}
			
			if (adView.mAdMarvel != null) {
				if (except == ADMARVEL) adView.mAdMarvel.setVisibility(View.VISIBLE);
				else adView.mAdMarvel.setVisibility(View.GONE);
			}
		}
	}
}
