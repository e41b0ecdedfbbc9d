/*
 * Builds a short summary in the lyrics of the SongCommentsParser's current item. The line counter
 * lives on that parser, so the two-line limit holds across every text event for one parse and not
 * just one call.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.StringUtils;

// Appends the first two non-blank summary lines to the lyrics, marking the second with "..."
final class SummaryTextListener implements EndTextElementListener {
	final SongCommentsParser parent;
	SummaryTextListener(SongCommentsParser parent) { this.parent = parent; }

	@Override
	public final void end(String text) {
		// Whitespace-only text is skipped without using up one of the two slots.
		if (parent.summaryLineCount < 2 && StringUtils.containsNonWhitespace(text)) {
			parent.summaryLineCount++;
			String bio = "";
			if (parent.item.getLyrics() != null) {
				bio = parent.item.getLyrics();
				// If the previous text ends without a newline, add one
				if (!parent.item.getLyrics().endsWith("\n")) {
					bio += "\n";
				}
			}
			text = bio + text;
			// Example: with lyrics null, "A" gives "A"; then "B" gives "A\nB...".
			if (parent.summaryLineCount == 2) {
				text += "...";
			}
			parent.item.setLyrics(text);
		}
	}
}
