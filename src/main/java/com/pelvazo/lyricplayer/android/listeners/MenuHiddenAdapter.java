/*
 * List adapter that reuses ListItemsAdapter rows but hides each row's menu button and removes the
 * row's click listener, so the items show without a menu or tap action.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.android.adapters.ListItemsAdapter;
import com.pelvazo.lyricplayer.android.views.listitems.model.ListItem;
import com.pelvazo.lyricplayer.R;

import java.util.List;

final class MenuHiddenAdapter extends
		ListItemsAdapter {
	public MenuHiddenAdapter(
			Activity act, List<? extends ListItem> items) {
		super(act, items);
	}

	@Override
	public final View getView(int position,
			View convertView, ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		// Every row layout must contain R.id.menu_button. This runs on each call, including for
		// recycled views passed through super.getView.
		view.findViewById(R.id.menu_button)
				.setVisibility(View.GONE);
		view.setOnClickListener(null);
		return view;
	}
}
