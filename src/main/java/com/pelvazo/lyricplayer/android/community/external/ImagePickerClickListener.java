/*
 * Click listener that opens an image-picker dialog with cropping turned on, started through the
 * fragment's view pager manager with the fragment and the number 4 passed to startForResult.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;

import com.pelvazo.lyricplayer.android.lyricart.ui.DialogGetImage;

final class ImagePickerClickListener implements View.OnClickListener {
	final PostFragment fragment;

	ImagePickerClickListener(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onClick(View v) {
		DialogGetImage dialog = new DialogGetImage();
		dialog.setCropEnabled(true);
		fragment.getViewPagerManager().startForResult(dialog, fragment, 4);			
	}	
}
