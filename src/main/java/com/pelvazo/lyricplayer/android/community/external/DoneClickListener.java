/*
 * Handles the done button on the post-result list by calling getContainerLayout and then detaching
 * the fragment from its pager.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;

final class DoneClickListener
  implements View.OnClickListener
{
  final ShareItemAdapter owner;
  
  DoneClickListener(ShareItemAdapter paramShareItemAdapter)
  {
    owner = paramShareItemAdapter;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    owner.fragment.getContainerLayout();
    owner.fragment.detachFromPager();
  }
}
