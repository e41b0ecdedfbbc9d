/*
 * Click handler that runs AbsInviteLoginStaff.runSearch on the owner's staff, the same search the
 * keyboard search action starts.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final InviteLoginAdapter owner;
	
	SearchClickListener(InviteLoginAdapter owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		AbsInviteLoginStaff.runSearch(owner.staff);
	}	
}
