/*
 * Editor action handler for the search field. The keyboard's search action runs
 * AbsInviteLoginStaff.runSearch on the owner's staff and returns true to consume the event. Any
 * other action returns false, so default handling still applies.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final InviteLoginAdapter owner;

	
	SearchEditorActionListener(InviteLoginAdapter owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		boolean result = true;
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			AbsInviteLoginStaff.runSearch(owner.staff);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}		
}
