/*
 * Fetches the Tumblr user's info and picks the blog to post to, after the base handler runs and
 * only if not cancelled. A failed lookup or an empty blog list queues BlogsRetryRunnable to
 * restart submitPost. A single blog is saved to preferences and submitPost runs at once. Several
 * blogs open TumblrBlogPickerDialog for the user to choose.
 */
package com.pelvazo.lyricplayer.android.community.external;

import com.pelvazo.common.tumblr.TumblrUserInfoTask;
import com.pelvazo.common.tumblr.UserInfo;
import com.pelvazo.common.oauth.consumer.TumblrXAuthConsumer;
import com.pelvazo.lyricplayer.android.common.dialog.TumblrBlogPickerDialog;

final class TumblrBlogsTask extends TumblrUserInfoTask {
	final PostFragment fragment;

	TumblrBlogsTask(PostFragment outerInst, TumblrXAuthConsumer consumer) {
		super(consumer);
		this.fragment = outerInst;
	}
	
	@Override
	public final void onPostExecute(Object result) {
		UserInfo userInfo = (UserInfo) result;
		
		super.onPostExecute(userInfo);
		if (!isCancelled()) {
			if (!userInfo.success || userInfo.blogNames.isEmpty()) {
				Runnable on = new BlogsRetryRunnable(this);
				fragment.runOnHandler(on);
			} else {
				if (userInfo.blogNames.size() == 1) {
					fragment.getPreferences().setTumblrBlog(userInfo.blogNames.get(0));
					fragment.submitPost();
				} else {
					TumblrBlogPickerDialog dialog = new TumblrBlogPickerDialog();
					dialog.setBlogNames(userInfo.blogNames);
					fragment.getViewPagerManager().startForResult(dialog, fragment, 7);	
				}										
			}		
		}
	}
}
