/*
 * Middle onboarding slide: the next button or a leftward swipe moves on to slide 3, and the back
 * button or a rightward swipe returns to slide 1. Moving forward also starts preloading trending
 * feeds and resets the stored returned-bounce time to zero.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class OnboardSlide2Activity extends OnboardingBaseActivity
{
	@Override
	public View onCreateViewRotated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean isRotated)
	{
		return inflater.inflate(R.layout.onboard_slide2, container, false);
	}

	@Override
	public void onInitializeUiRotated(Bundle savedInstanceState, boolean isRotated)
	{
		super.onInitializeUiRotated(savedInstanceState, isRotated);

		ViewUtil.setOnClickListener(findViewById(R.id.btn_next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNext();
			}
		});
	}

	@Override
	protected String getPageNumber()
	{
		return "2";
	}

	@Override
	public boolean handleBackButton() {
		// Same destination as goToPrev, so the back button and a rightward swipe behave alike.
		getScreenNavigator().replace(new OnboardSlide1Activity());
		return true;
	}

	protected void goToNext() {
		// prefetch trending feeds
		getFragmentActivity().getDataCache().preloadTrendingFeeds();
		getScreenNavigator().replace(new OnboardSlide3Activity());

		// reset the returned bounce timer
		getPreferences().setUserReturnedBounceTime(0);
	}

	protected void goToPrev() {
		getScreenNavigator().replace(new OnboardSlide1Activity());
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
	{
		return PelvaZoAnalytics.TwAnalyticScreen.ONBOARDING_2;
	}
}
