/*
 * Passes the providers of a failed ShareTask's request to PostFragment.access$5900 when run.
 */
package com.pelvazo.lyricplayer.android.community.external;

final class ShareRetry
  implements Runnable
{
  final ShareTask owner;
  
  ShareRetry(ShareTask paramShareTask)
  {
    owner = paramShareTask;
  }
  
  @Override
  public final void run()
  {
    PostFragment.access$5900(owner.fragment, owner.request.providers);
  }
}
