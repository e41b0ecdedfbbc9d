/*
 * A tap on the tip view disables the tip in the preferences and hides it, through the owning
 * PostButtonTip.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.view.View;

final class PostTipClickListener implements View.OnClickListener {
    final PostButtonTip owner;
    
    PostTipClickListener(PostButtonTip owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.removePostButtonTip();
    }
}
