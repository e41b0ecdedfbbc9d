/*
 * Sends a row's extra-button click to the owner's ItemDropListener with the song id and position
 * bound to that row; clicks are ignored while that listener is null.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

	final LazySongAdapter owner;
	
	private final int id;
	
	private final int position;

	ItemClickListener(LazySongAdapter owner, int id, int position) {
		this.owner = owner;
		this.id = id;
		this.position = position;
	}
	
	@Override
	public final void onClick(View v) {
		if (owner.clickListener != null) {
			owner.clickListener.onItemDrop(v, id, position);
		}
	}

}
