/*
 * Tumblr post task whose completion handler routes on the HTTP response code after the base
 * handler has run. Unless cancelled, it hides progress and then acts on the code. 201 shows the
 * post result. 401 stores the blogs state and request in the fragment's pending fields and opens
 * the Tumblr login screen. Any other code queues a TumblrShareRetryRunnable that calls shareTumblr
 * again with the same arguments.
 */
package com.pelvazo.lyricplayer.android.community.external;

import com.pelvazo.common.Log;
import com.pelvazo.common.tumblr.TumblrPostTask;
import com.pelvazo.common.oauth.consumer.TumblrXAuthConsumer;
import com.pelvazo.lyricplayer.android.common.dialog.TumblrLoginActivity;

final class TumblrShareTask extends TumblrPostTask {
    private final PostShareState blogs;
    private final PostUploadState tumblrReq;
    final PostFragment fragment;

    TumblrShareTask(PostFragment outerInst, TumblrXAuthConsumer consumer, String message,
            String imgURL, PostShareState blogs, PostUploadState tumblrReq) {
        super(consumer, message, imgURL);
        this.fragment = outerInst;
        this.blogs = blogs;
        this.tumblrReq = tumblrReq;
    }

    @Override
    public final void onPostExecute(Object result) {
        Integer code = (Integer) result;
        super.onPostExecute(code);
        Log.debug("PostFragment::shareTumblr:responseCode:" + code);
        if (!isCancelled()) {
            fragment.showProgress(false);
            if (code == 201) { //Created
                fragment.showPostResult(blogs, tumblrReq);
            } else if (code == 401) { //OAuth failed.
                //Save these for later
                fragment.pendingShareResult = blogs;
                fragment.pendingShareRequest = tumblrReq;

                TumblrLoginActivity dialog = new TumblrLoginActivity();
                fragment.getViewPagerManager().startForResult(dialog, fragment,
                        6);
            } else {
                Runnable on = new TumblrShareRetryRunnable(this, blogs, tumblrReq);

                fragment.runOnHandler(on);
            }
        }
    }
}
