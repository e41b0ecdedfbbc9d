package com.pelvazo.lyricplayer.android.player.module;

import android.view.View;

/** A ClickListener object that can be attached to any View.
 * It toggles the drawer. 
 */
final class DrawerClickListener implements View.OnClickListener {
	final LyricsSlidingDrawer drawer;
	
	DrawerClickListener(LyricsSlidingDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public final void onClick(View v) {
		if (!drawer.locked) {
			if(drawer.expanded) {
				drawer.close();
			}
			else {
				drawer.open();
			}
		}
	}
}
