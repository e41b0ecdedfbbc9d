/*
 * Renders one email search result row: a handle, a follow or unfollow button, a progress indicator
 * and a remote avatar, all inflated from listeners_email_result_item. Clicks on the button and on
 * the whole row go to the listener along with the adapter, this view and the result that is bound
 * at click time. The listener therefore sees whatever setData bound last, or null before any call.
 * setData picks the unfollow caption when isMuse is true and the follow caption otherwise.
 * displayAsProgress hides the button and replaces the handle with a message until the next
 * setData.
 */
package com.pelvazo.lyricplayer.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.listeners.EmailSearchListAdapter;
import com.pelvazo.lyricplayer.library.R;

/**
 * Lint is silenced because the only constructor takes extra arguments, so this view cannot be
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class EmailSearchItemView extends FrameLayout {
	private TextView mText1;
	private Button mFollowBtn;
	private View mProgress;
	private EmailSearchResult mData;
	private RemoteImageView2 mAvatar;
	
	private RemoteImageLoader mImageLoader;
	
	public EmailSearchItemView(Context ctx, RemoteImageLoader imageLoader, final EmailSearchListAdapter owner,
			final EmailSearchListAdapter.OnFollowActionListener listener) {
		super(ctx);
		mImageLoader = imageLoader;
		
		inflate(ctx, R.layout.listeners_email_result_item, this);

		mProgress = findViewById(R.id.progress);
		mText1 = (TextView)findViewById(R.id.name);
		mFollowBtn = (Button)findViewById(R.id.btn_follow);
		
		mAvatar = (RemoteImageView2)findViewById(R.id.avatar);

		// Without a listener, neither the button nor the row gets a click handler.
		if (listener != null) {
			ViewUtil.setOnClickListener(mFollowBtn, new OnClickListener() {				
				public void onClick(View v) {
					// mData is read at click time, not captured here, so rebinding the row changes
					// what later clicks report.
					listener.handleFollowAction(owner, EmailSearchItemView.this, mData);
				}
			});
			
			ViewUtil.setOnClickListener(this, new OnClickListener() {
				public void onClick(View v) {
					listener.handleItemClick(owner, EmailSearchItemView.this, mData);
				}
			});
		}
	}

	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		// INVISIBLE keeps the indicator's space in the layout, so hiding it does not shift the
		// row.
		mProgress.setVisibility(View.INVISIBLE);
	}
	
	public void setData(EmailSearchResult item) {
		mData = item;
		
		mText1.setText(item.getHandle());
		if (item.isMuse()) {
			setButtonCaption(getContext().getString(R.string.listeners_btn_unfollow));
		} else {
			setButtonCaption(getContext().getString(R.string.listeners_btn_follow));
		}
	
		// The loader and bitmap type are applied on every bind, before setUrl starts loading the
		// thumbnail.
		mAvatar.initialize(mImageLoader, BitmapCache.BitmapType.AVATAR_OTHER);
		mAvatar.setUrl(item.getThumbnailUrl());
	}
	
	public EmailSearchResult getData() {
		return mData;
	}
	
	public void setButtonCaption(String text) {
		mFollowBtn.setText(text);
	}
	
	public void displayAsProgress(int textResId) {
		mFollowBtn.setVisibility(View.INVISIBLE);
		// The message replaces the handle text until setData runs again.
		mText1.setText(textResId);
	}
	
	public void setFollowButtonVisible(boolean flag) {
		mFollowBtn.setVisibility(flag?View.VISIBLE:View.INVISIBLE);
	}
}
