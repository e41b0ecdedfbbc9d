/*
 * When run, decides whether the ad container is shown and toggles it against a placeholder view,
 * then asks the activity to relayout its ads. Ads appear only if the owner allows them, the main
 * layout leaves less than a quarter of the screen height free, and the displayed fragment is not a
 * FragmentFlag.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.fragments.FragmentFlag;
import com.pelvazo.lyricplayer.R;

final class AdVisibilityUpdater implements Runnable {
	final AdvertisementHandler owner;

	AdVisibilityUpdater(AdvertisementHandler handler) {
		owner = handler;
	}

	@Override
	public final void run()	{
		// For a finishing or non-resumed activity nothing changes, and both views keep their
		// current visibility.
		if ((owner.activity.isFinishing()) || (!owner.activity.isResumed())) {
			return;
		}

		View container = owner.activity.findViewById(R.id.main_layout);
		if (container == null) {
			return;
		}
		boolean visible = false;

		if (owner.shouldShowAds()) {
			Rect frame = new Rect();
			Window window = owner.activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(frame);
			int top = frame.top;
			int screenHeight = owner.activity.getResources().getDisplayMetrics().heightPixels;
			// Free space is the screen height minus the visible frame top and the main layout's
			// height. On a 1920 pixel screen with top 50 and layout 1500, free space is 370, which
			// is below the threshold of 480, so ads may show.
			int freeSpace = screenHeight - top - container.getHeight();
			int threshold = screenHeight / 4;
			if (freeSpace < threshold) {
				if (!(owner.activity.getScreenNavigator().getDisplayedFragment() instanceof FragmentFlag)) {
					visible = true;
				}
			}
		}

		owner.activity.findViewById(R.id.ad_view_container).setVisibility(visible ? View.VISIBLE : View.GONE);

		owner.activity.findViewById(R.id.ad_view_container_dummy).setVisibility(visible  ? View.GONE : View.VISIBLE);

		Log.info("Updating ad visibility, Ad visible: " + visible);

		owner.activity.updateAdLayout();
	}
}
