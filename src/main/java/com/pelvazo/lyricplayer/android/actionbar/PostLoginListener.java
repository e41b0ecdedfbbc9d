/*
 * Reacts to a new value of the bound login name. A non-empty string counts as a login and resets
 * the tip prefs, so the tip qualifies again as if it had never been dismissed. Empty values change
 * nothing.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class PostLoginListener implements ValueCallback {
    final PostButtonTip owner;

    PostLoginListener(PostButtonTip owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object value) {
        if (StringUtils.isNotEmpty((String)value)) {
            PostTipPrefs helper = owner.tipHelper;
            Log.info(">>> Post helper: userLoggenIn");

            helper.resetTip();
        }
    }
}
