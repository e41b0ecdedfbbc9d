/*
 * Last onboarding slide: the start button or a leftward swipe records in preferences that
 * onboarding was shown and replaces the slide with the home fragment made by the host activity.
 * The back button and a rightward swipe both return to slide 2.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class OnboardSlide3Activity extends OnboardingBaseActivity
{
	@Override
	public View onCreateViewRotated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean isRotated)
	{
		return inflater.inflate(R.layout.onboard_slide3, container, false);
	}

	@Override
	public void onInitializeUiRotated(Bundle savedInstanceState, boolean isRotated)
	{
		super.onInitializeUiRotated(savedInstanceState, isRotated);

		ImageButton libraryButton = (ImageButton) findViewById(R.id.start_btn);
		ViewUtil.setOnClickListener(libraryButton, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToNext();
			}
		});
	}

	protected String getPageNumber()
	{
		return "3";
	}

	@Override
	public boolean handleBackButton()
	{
		goToPrev();
		return true;
	}

	protected void goToNext()
	{
		// The flag is saved before navigation, so it is already set when the home fragment is
		// created.
		getPreferences().updateOnboardingShown(true);
		getScreenNavigator().replace(getFragmentActivity().createHomeFragment());
	}

	protected void goToPrev()
	{
		getScreenNavigator().replace(new OnboardSlide2Activity());
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
	{
		return PelvaZoAnalytics.TwAnalyticScreen.ONBOARDING_3;
	}
}
