/*
 * Shows the post tip on message 2, but only when the ads manager is ready,
 * PostTipPrefs.shouldShowTip agrees and the post menu view is visible; any failed check hides the
 * tip view. Once the tip is allowed, it inflates the stub if needed, places the tip at the top
 * right so it ends three quarters of the way across the post view, and makes a tap on it dismiss
 * the tip through PostTipClickListener. Other message codes fall through the switch and do
 * nothing.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;

import java.util.Locale;

final class PostTipHandler extends Handler {
    final PostButtonTip owner;

    PostTipHandler(PostButtonTip owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // show the post button tip
            case 2:
                boolean showTip = false;

                if (owner.activity.getAdsManager().isReady()) {
                    if (owner.tipHelper.shouldShowTip(owner.activity.getScreenNavigator())) {
                        // Removes further queued show requests, so one show pass does not trigger
                        // another right after it.
                        owner.cancelPendingTip();
                        View v = owner.getCreatePostActionView2();
                        if (v != null) {
                            showTip = true;
                        }
                    }
                }

                // A failed check hides any tip already on screen rather than leaving a stale one
                // visible.
                if (!showTip) {
                    owner.hideTipView();
                    return;
                }

                // finally show if all good
                if (owner.activity.getAdsManager().isReady()) {

                    View v = owner.getCreatePostActionView2();
                    if (v != null) {
                        int[] pos = new int[2];
                        v.getLocationInWindow(pos);
                        int postViewX = v.getWidth();

                        // A zero x position or zero width is treated as "not laid out yet", so
                        // nothing is shown for this message and only a log line is written.
                        if (pos[0] == 0 || postViewX == 0) {
                            Log.info("ActionBarFragmentActivity showPostButtonTip() view x = "
                                    + pos[0] + ", postViewWidht = " + postViewX
                                    + ". restart with delay");
                        } else {
                            View postTipView = owner.activity
                                    .findViewById(R.id.post_tip_view_inflated);

                            // On the first showing the stub is inflated; on later showings the
                            // inflated id is found directly and the stub lookup is skipped.
                            if (postTipView == null) {
                                ViewStub stub = (ViewStub)owner.activity.findViewById(R.id.post_tip_view);
                                postTipView = stub.inflate();
                            }

                            // Only an English default locale gets the alternate tip text; other
                            // languages keep the text set in the layout.
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                ((TextView)postTipView
                                        .findViewById(R.id.post_action_bar_tip_text))
                                        .setText(owner.activity
                                                .getString(R.string.tap_to_create_post_test));
                            }

                            // Starts from the tip's existing width and height, then replaces its
                            // margins and alignment rules.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    postTipView.getLayoutParams());
                            DisplayMetrics metrics = new DisplayMetrics();
                            owner.activity.getWindowManager().getDefaultDisplay()
                                    .getMetrics(metrics);

                            Log.info("ActionBarFragmentActivity showPostButtonTip() post action view x = "
                                    + pos[0]);
                            Log.info("ActionBarFragmentActivity showPostButtonTip() post action view width/4*3 = "
                                    + (postViewX / 4 * 3));

                            // Worked example: screen width 480, view at x 400 with width 64 gives
                            // 64/4*3 = 48, so margin = 480 - 400 - 48 = 32. The tip's right edge
                            // then sits at x 448, three quarters across the post view.
                            int margin = metrics.widthPixels - (pos[0]) - (postViewX / 4 * 3);

                            Log.info("ActionBarFragmentActivity showPostButtonTip() post tip margin = "
                                    + margin);
                            // The left margin is fixed at 30 pixels; because the tip is aligned to
                            // the parent's right, the right margin decides where it ends.
                            params.setMargins(30, 0, margin, 0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                            postTipView.setLayoutParams(params);

                            postTipView.setVisibility(View.VISIBLE);
                            if (postTipView != null) {
                                // Tapping the tip calls removePostButtonTip, which disables the
                                // tip in the prefs and hides it.
                                ViewUtils.setOnClickListener(postTipView,
                                        new PostTipClickListener(owner));
                            }
                        }
                    }
                } else {
                    owner.hideTipView();
                }
                break;
        }
    }
}
