/*
 * Click listener with two roles: while the fragment has no lyricArt it opens the cropping image
 * picker the same way ImagePickerClickListener does, and once lyricArt is set the same button
 * posts through onPostClicked.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;

import com.pelvazo.lyricplayer.android.lyricart.ui.DialogGetImage;

final class ImageButtonClickListener implements View.OnClickListener {
	final PostFragment fragment;

	ImageButtonClickListener(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onClick(View v) {
		if (fragment.lyricArt == null) {
			//Bring up image picker
			DialogGetImage dialog = new DialogGetImage();
			dialog.setCropEnabled(true);
			fragment.getViewPagerManager().startForResult(dialog, fragment, 4);
		} else {
			fragment.onPostClicked();
		}
	}	
}
