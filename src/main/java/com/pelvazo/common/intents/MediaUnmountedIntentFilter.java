/*
 * Matches file-scheme broadcasts for storage that is unmounted or removed without being unmounted
 * first.
 */
package com.pelvazo.common.intents;

import android.content.Intent;
import android.content.IntentFilter;

public class MediaUnmountedIntentFilter extends IntentFilter {
	public MediaUnmountedIntentFilter() {
		super(Intent.ACTION_MEDIA_UNMOUNTED);
		addDataScheme("file");
		addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
	}
}
