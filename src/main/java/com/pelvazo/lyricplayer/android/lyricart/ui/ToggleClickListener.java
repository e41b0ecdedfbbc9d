/*
 * Flips the expanded flag of the tapped item's style, indexed by the enum's ordinal in
 * tab.expanded, then has the tab show or hide that item's views to match.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener
{
	ToggleClickListener(final AdapterStyles tab)
	{
		this.tab = tab;
	}

	@Override
	public final void onClick(final View v)
	{
		final ItemHolder holder = AdapterStyles.getItemHolder(v);
		tab.expanded[holder.style.ordinal()] = !tab.expanded[holder.style.ordinal()];
		tab.updateItemVisibility(holder.style, holder.view);
	}

	final AdapterStyles tab;
}
