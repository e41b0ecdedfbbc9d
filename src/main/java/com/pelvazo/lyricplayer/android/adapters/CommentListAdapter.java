package com.pelvazo.lyricplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

/**
 * The comments of CommentListActivity and SongCommentListActivity: each row shows the commenter's
 * handle (title) over the comment (text1). The handle takes the row's item as its tag, so the
 * user name click listener knows whose profile to open.
 */
public class CommentListAdapter extends StandardListAdapter {

    private View.OnClickListener mUserNameClickListener;

    public CommentListAdapter(Context context, List<StandardListItemInfo> comments) {
        super((Activity) context, comments);
        setLayoutResId(R.layout.comment_list_item);
    }

    public void setUserNameClickListener(View.OnClickListener listener) {
        mUserNameClickListener = listener;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View row = super.getView(pos, convertView, parent);
        View handle = row.findViewById(R.id.title);
        handle.setTag(getItem(pos));
        handle.setOnClickListener(mUserNameClickListener);
        return row;
    }
}
