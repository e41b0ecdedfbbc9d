/*
 * List adapter over a fixed list of user search results. Each row is an EmailSearchItemView,
 * reused when the recycled view is one, filled with the result at its position and wired to the
 * image loader and search listener. The follow button is hidden on the row whose user id matches
 * the current userId.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.lyricplayer.android.views.EmailSearchItemView;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public final class EmailSearchAdapter extends BaseAdapter {
	private ArrayList<EmailSearchResult> results = null;
	private Context context;
	private RemoteImageLoader albumLoader;
	private EmailSearchListener searchListener;
	private String userId;

	@Override
	public final Object getItem(int item) {
		return getResult(item);
	}

	public EmailSearchAdapter(Context context, RemoteImageLoader albumLoader,
			ArrayList<EmailSearchResult> data,
			EmailSearchListener searchListener, String userId) {
		// A null list is rejected at construction, so getCount and getView use results without
		// checks. The list is kept by reference, not copied.
		if (data == null)
			throw new InvalidParameterException("data can not be null");

		results = data;
		this.context = context;
		this.albumLoader = albumLoader;
		this.searchListener = searchListener;
		this.userId = userId;
	}

	@Override
	public final int getCount() {
		return results.size();
	}

	private EmailSearchResult getResult(int position) {
		return results.get(position);
	}

	@Override
	public final long getItemId(int pos) {
		// Positions double as ids, so an id follows the position rather than the result.
		return pos;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup fg) {
		EmailSearchItemView view = null;
		// instanceof is false for a null convertView, so a first-time row gets a new view.
		if (convertView instanceof EmailSearchItemView) {
			view = (EmailSearchItemView) convertView;
		} else {
			view = new EmailSearchItemView(context, albumLoader, this,
					searchListener);
		}

		// A result of 0 from compareNullable hides the follow button; any other result shows it.
		EmailSearchResult result = getResult(position);
		view.setData(result);

		// disabling own follow button
		view.setFollowButtonVisible(StringUtils.compareNullable(userId,
				result.getUserId()) != 0);

		return view;
	}
}
