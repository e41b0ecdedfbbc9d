/*
 * Fetches the feed in the background. Unless the task has been cancelled, it gives the fragment an
 * RssItemAdapter or shows a communications error toast.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.widget.Toast;

import com.pelvazo.common.task.AsyncTaskBase;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;

import java.util.List;

final class RssLoadTask extends AsyncTaskBase {
	
	final BigPondRssActivity activity;
	
	RssLoadTask( BigPondRssActivity key) {
		this.activity = key;
	}

	/* (non-Javadoc)
	 * @see com.pelvazo.common.task.AsyncTaskBase#doInBackground(java.lang.Object[])
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		return loadItems();
	}
	
	private List<RssItem> loadItems() {
		List<RssItem> items;
		try {
			items = RssFeedReader.fetchFeed();
		} catch (CommunicationException e) {
			// A CommunicationException becomes null, so a network failure and a feed with too few
			// items reach onPostExecute the same way.
			items = null;
		}
		return items;
	}

	/* (non-Javadoc)
	 * @see com.pelvazo.common.task.AsyncTaskBase#onPostExecute(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {
		List<RssItem> items = (List<RssItem>)result;
		if (!isCancelled()) {
			// Clearing the field leaves the fragment with no finished task to cancel later.
			activity.loadTask = null;
			
			if (items == null || items.size() == 0) {
				Toast.makeText(activity.getActivity(), R.string.communications_error, Toast.LENGTH_LONG).show();
			}
			
			else {

				// The cast requires the hosting activity to be a MainTabbedActivity, whose cache
				// service supplies the image loader for thumbnails.
				RssItemAdapter adapter =  new RssItemAdapter(activity.getLayoutInflater(null), 
						items, ((MainTabbedActivity)activity.getActivity()).getCacheService().getImageLoader());
	
				activity.setAdapter(adapter);
			}
		}
		
	}

}
