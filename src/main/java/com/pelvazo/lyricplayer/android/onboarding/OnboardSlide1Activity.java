/*
 * First onboarding slide: the next button or a leftward swipe replaces it with slide 2, while the
 * back button finishes the hosting activity and so ends onboarding. goToPrev does nothing because
 * no slide comes before this one, so a rightward swipe on this slide has no effect.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class OnboardSlide1Activity extends OnboardingBaseActivity
{
	@Override
	public View onCreateViewRotated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean isRotated)
	{
		return inflater.inflate(R.layout.onboard_slide1, container, false);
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
		return "1";
	}

	@Override
	public boolean handleBackButton() {
		// finish onboarding
		getFragmentActivity().finish();
		return true;
	}

	protected void goToNext() {
		// Reached from both the next button and a right-to-left fling handled in the base class.
		getScreenNavigator().replace(new OnboardSlide2Activity());
	}

	protected void goToPrev() {
		// dummy -- can't go back before the first one
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
	{
		return PelvaZoAnalytics.TwAnalyticScreen.ONBOARDING_1;
	}
}
