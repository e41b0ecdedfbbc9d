/*
 * Builds the header rows of the post-result list by position: 0 Instagram, 1 Pinterest, 2 share
 * link and 3 copy link all use one shared row layout, and 4 is a done row with its own layout and
 * click listener. Positions outside 0–4 return null. A new view is always inflated; the passed-in
 * view is ignored.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.HeaderViewProvider;

final class ShareItemAdapter
  implements HeaderViewProvider
{
  final PostResultFragment fragment;
  
  ShareItemAdapter(PostResultFragment paramPostResultFragment)
  {
    fragment = paramPostResultFragment;
  }
  
  @Override
  public final View getView(View paramView, int paramInt)
  {
    TextView localTextView;
    ImageView localImageView;
    View localView1;
    // For positions 0–3, the title and right icon are set visible (0 is View.VISIBLE) before the
    // switch fills them in.
    if ((paramInt != 0) && (1 != paramInt) && (2 != paramInt) && (3 != paramInt))
    {
      localImageView = null;
      localTextView = null;
      localView1 = null;
    }
    else
    {
      localView1 = fragment.getLayoutInflater(null).inflate(R.layout.standard_list_item_text_dark, null);
      localTextView = (TextView)localView1.findViewById(R.id.title);
      localTextView.setVisibility(0);
      localImageView = (ImageView)localView1.findViewById(R.id.right_icon);
      localImageView.setVisibility(0);
    }
    switch (paramInt)
    {
    case 0: 
      localTextView.setText(R.string.share_lyric_art_on_instagram);
      // The icon is the installed app's own icon, looked up by its package name.
      localImageView.setImageDrawable(AndroidUtils.getAppIcon(PostResultFragment.access$2100(fragment), "com.instagram.android"));
      break;
    case 1: 
      localTextView.setText(R.string.share_lyric_art_on_pinterest);
      localImageView.setImageDrawable(AndroidUtils.getAppIcon(PostResultFragment.access$2100(fragment), "com.pinterest"));
      break;
    case 2: 
      localTextView.setText(fragment.getString(R.string.share_link));
      localImageView.setImageResource(R.drawable.ic_menu_share_holo_dark);
      break;
    case 3: 
      localTextView.setText(fragment.getString(R.string.copy_link));
      TextView localTextView3 = (TextView)localView1.findViewById(R.id.text1);
      // Only the copy-link row shows the URL itself as a second line, limited to two lines.
      localTextView3.setText(fragment.shareUrl);
      localTextView3.setVisibility(0);
      localTextView3.setMaxLines(2);
      localImageView.setImageResource(R.drawable.ic_menu_copy_holo_dark);
      break;
    case 4: 
      // Position 4 skips the shared setup and uses its own layout, whose done button gets a
      // DoneClickListener.
      localView1 = fragment.getLayoutInflater(null).inflate(R.layout.post_result_done_list_item, null);
      ViewUtils.setOnClickListener(localView1.findViewById(R.id.done), new DoneClickListener(this));
      break;
    default: 
      break;
    }
    return localView1;
  }
}
