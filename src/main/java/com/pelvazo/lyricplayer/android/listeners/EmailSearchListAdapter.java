/*
 * A list adapter that shows email search results in EmailSearchItemView rows and passes one
 * OnFollowActionListener to every row it creates. It keeps the caller's list by reference, so when
 * the caller adds items and calls notifyDataSetChanged, the rows update. The row whose email
 * matches the current user's email has its follow button hidden.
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

public class EmailSearchListAdapter extends BaseAdapter {

    /**
     * Implemented by the host screen; each new row view receives this listener together with the
     * adapter itself.
     */
    public interface OnFollowActionListener {
        void handleFollowAction(EmailSearchListAdapter sender, EmailSearchItemView caller, EmailSearchResult data);
        void handleItemClick(EmailSearchListAdapter sender, EmailSearchItemView caller, EmailSearchResult data);
    }

    private Context mContext;
    private RemoteImageLoader mImageLoader;
    private ArrayList<EmailSearchResult> mData;
    private OnFollowActionListener mListener;
    private String mOwnEmail;
    
    public EmailSearchListAdapter(Context ctx, RemoteImageLoader imgLoader, ArrayList<EmailSearchResult> data, OnFollowActionListener listener, String ownEmail) {
        // A null list is rejected at once, because getCount and getItem read it with no check.
        if (data == null) {
            throw new InvalidParameterException("data can not be null");
        }
        mData = data;
        
        mContext = ctx;
        mImageLoader = imgLoader;
        mListener = listener;
        mOwnEmail = ownEmail;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public EmailSearchResult getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item ID is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmailSearchItemView view;
        
        // A recycled row is reused only if it is an EmailSearchItemView; any other view is
        // replaced with a new row.
        if (convertView instanceof EmailSearchItemView) {
            view = (EmailSearchItemView) convertView;
        } else {
            view = new EmailSearchItemView(mContext, mImageLoader, this, mListener);
        }
        
        EmailSearchResult item = getItem(position);
        view.setData(item);
        // The button is hidden only when StringUtils.compare reports the two emails as equal.
        view.setFollowButtonVisible(StringUtils.compare(mOwnEmail, item.getEmail()) != 0);
        
        return view;
    }
    
    public ArrayList<EmailSearchResult> getData() {
        return mData;
    }
}
