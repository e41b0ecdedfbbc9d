/*
 * Text watcher that copies the search box's text into owner.staff.searchQuery after every edit. It
 * starts no search itself, and the before and on-change hooks do nothing.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	final InviteLoginAdapter owner;

	
	SearchTextWatcher(InviteLoginAdapter owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		owner.staff.searchQuery = s.toString();		
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start,
			int count, int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start,
			int before, int count) { }	
}
