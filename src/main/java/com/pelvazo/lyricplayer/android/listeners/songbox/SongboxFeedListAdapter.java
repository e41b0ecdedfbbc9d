/*
 * Renders the feed list with four view types, so that header, footer, single and grouped rows are
 * each recycled only into rows of the same kind. Header rows are drawn here with an avatar and a
 * clickable profile link. Every other row goes to the base adapter's getView, using the feed item
 * layout.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.util.URLSpanNoUnderline;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.AvatarView;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.util.List;

/** List adapter implementing the Songbox screen list. */
public class SongboxFeedListAdapter extends SongboxListAdapter {

    @Override
    public int getLayoutResId() {
        return R.layout.songbox_feed_list_item;
    }
    
    private boolean mCurrentListItemIsSingle;
    /**
     * Attached to each header row as it is bound; if it was never set, header rows get a null
     * click listener.
     */
    private View.OnClickListener mHeaderClickListener;
    
    public void setOnHeaderClickListener(View.OnClickListener lis) {
        mHeaderClickListener = lis;
    }

    public SongboxFeedListAdapter(Context ctx, List<SongboxListItemInfo> data) {
        super(ctx, data);
    }
    
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values from getItemViewType, 0 to 3, so that each kind
        // of row is recycled only into its own layout.
        return 4;
    }
    
    @Override
    public int getItemViewType(int position) {
        int ret = 0;
        SongboxListItemInfo si = (SongboxListItemInfo)getItem(position);
        // Checks run in order: header wins over footer, footer over single, and anything else is a
        // grouped play.
        if(si.isHeader()) {
            ret = 0;
        } else if (si.isFooter()) {
            ret = 1;
        } else if (si.isSingleListItem()) {
            ret = 2;
        } else {
            ret = 3;
        }
        return ret;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongboxListItemInfo si = (SongboxListItemInfo)getItem(position);
        mCurrentListItemIsSingle = si.isSingleListItem();
        View ret = null;
        if(getItemViewType(position) == 0) { //header
            // Header rows have their own view type, so a recycled convertView here is always a
            // header layout.
            if(convertView == null) { //need to reinflate
                convertView = getInflater().inflate(R.layout.list_section_header_w_avatar_songbox, null);
            }

            // Builds the caption link from name and uuid, which Html.fromHtml turns into a
            // clickable span.
            String caption = StringUtils.createProfileLink(si.getUserName(), si.getUserUuid(), null);
            String avatarurl = si.getAvatarUrl();
            AvatarView view = (AvatarView)convertView.findViewById(R.id.avatar);
            view.initialize(((LyricPlayerLib) convertView.getContext().getApplicationContext()).getDataCache()
                    .getRemoteImageLoader(), BitmapCache.BitmapType.AVATAR_OTHER);
            view.setUrl(avatarurl);
            
            convertView.setOnClickListener(mHeaderClickListener);
            // The item is kept as the tag so the header click listener can read which user was
            // tapped.
            convertView.setTag(si);

            TextView tv = (TextView)convertView.findViewById(R.id.header_caption);
            tv.setText(Html.fromHtml(caption));
            // LinkMovementMethod lets the caption link receive taps; its link color is fixed, and
            // underlines are then stripped from its spans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setLinkTextColor(Color.parseColor("#ff008ed0"));
            URLSpanNoUnderline.stripUnderlines(tv);
            
            ret = convertView;
        } else { //else regular list item
            // Footer, single and grouped rows use the base adapter's binding.
            ret = super.getView(position, convertView, parent);
        }
        return ret;
    }
}
