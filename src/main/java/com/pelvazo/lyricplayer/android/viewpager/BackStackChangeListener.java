/*
 * Runs on each change reported through a() and acts only on the newest add_ label. add_view_pager
 * starts the pager's page setup; add_pager_fragment counts the page entries added since the pager
 * and calls onAllPagesAdded once the last page arrives. A zero count ends at once, and labels
 * without the add_ prefix, such as the remove_ markers, stop after listener.goHome.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import com.pelvazo.common.Log;

final class BackStackChangeListener implements android.support.v4.app.k {
	final ScreenNavigator navigator;
	
	BackStackChangeListener(ScreenNavigator navigator) {
		this.navigator = navigator;
	}
	
	@Override
    public final void a() {
    	final android.support.v4.app.i fm = navigator.fragmentManager;
    	
    	int count = fm.b();
		Log.debug("ScreenNavigator::onBackStackChanged stack size is " + count);
		if (count == 0) return;

		// Runs for every nonzero change, before the label is filtered.
		navigator.listener.goHome();
		
		android.support.v4.app.j key = fm.b(count - 1);
		String transcation = key.f();
		
		//only add transactions are processed
		if (transcation.startsWith("add_")) {
			transcation = transcation.substring(4);
		} else {
			return;
		}

		if (transcation.equals("view_pager")) {
			ViewPagerFragment pager = navigator.getViewPagerFragment();
			pager.initPages();
		} else if (transcation.equals("pager_fragment")) {
			ViewPagerFragment pager = navigator.getViewPagerFragment();
			// The expected page count comes from the pending state, or from the current page count
			// when nothing is pending. Example: 3 expected and entries [add_view_pager, page,
			// page, page] bring it to 0 and fire onAllPagesAdded; with only two pages, 1 remains
			// and nothing fires yet.
			int pendingPagerSize = pager.getPendingPageCount();
			if (pendingPagerSize == 0) {
				pendingPagerSize = pager.getPageCount();
			}
			
			//count page transactions added since the pager transaction
			for (int i = count - 1; i >= 0; i--) {
				key = fm.b(i);
				transcation = key.f();
				
				if (transcation.equals("add_pager_fragment")) {
					pendingPagerSize--;
				} else if (transcation.equals("add_view_pager")) {
					break;
				}
			}
			
			if (pendingPagerSize == 0) {
				pager.onAllPagesAdded();
			}
		}
	}
}
