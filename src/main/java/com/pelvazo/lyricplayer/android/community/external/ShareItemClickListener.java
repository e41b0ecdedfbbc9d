/*
 * Handles taps on the post-result list by row id. Ids 0 and 1 set the share type to Instagram or
 * Pinterest and call shareImageIfReady; 2 opens a chooser to share the link as text; 3 copies the
 * link to the clipboard. These branches read subject, body and shareUrl from PostResultFragment,
 * and other ids do nothing.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelvazo.lyricplayer.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class ShareItemClickListener
  implements AdapterView.OnItemClickListener
{
  final PostResultFragment fragment;
  
  ShareItemClickListener(PostResultFragment paramPostResultFragment)
  {
    fragment = paramPostResultFragment;
  }
  
  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Switches on the row id rather than the row position.
    switch ((int)paramLong)
    {
    case 0: 
      fragment.shareType = PostResultFragment.ShareType.INSTAGRAM;
      fragment.shareImageIfReady();
      break;
    case 1: 
      fragment.shareType = PostResultFragment.ShareType.PINTEREST;
      fragment.shareImageIfReady();
      break;
    case 2: 
    {
      Intent localIntent1 = new Intent("android.intent.action.SEND");
      localIntent1.setType("text/plain");
      List<ResolveInfo> localList = PostResultFragment.access$2500(fragment).getPackageManager().queryIntentActivities(localIntent1, 0);
      // Drop excluded targets and the app's own activities
      for (int i = localList.size() - 1; i >= 0; i--)
      {
        // The loop runs from the end, so remove(i) never shifts an entry that has not been checked
        // yet. A package is dropped if textSharePackages lists it or its name starts with
        // com.pelvazo.
        String str2 = localList.get(i).activityInfo.packageName;
        boolean bool = false;
        for (String str3 : PostResultFragment.textSharePackages) {
          if (str3.equals(str2))
          {
            bool = true;
            break;
          }
        }
        if ((!bool) && (str2.startsWith("com.pelvazo"))) {
          bool = true;
        }
        if (bool) {
          localList.remove(i);
        }
      }
      ArrayList localArrayList1 = new ArrayList();
      Intent localIntent2 = new Intent(localIntent1);
      localIntent2.putExtra("android.intent.extra.SUBJECT", fragment.subject);
      // The text is the body, a space, then the URL. Each target gets its own copy of this intent,
      // fixed to its package.
      localIntent2.putExtra("android.intent.extra.TEXT", fragment.body + " " + fragment.shareUrl);
      // Preferred targets are listed first in the chooser
      for (String str1 : PostResultFragment.photoSharePackages)
      {
        // Preferred packages are taken in list order, and any one with no matching target is
        // skipped.
        int i9 = localList.size();
        int i10;
        for (i10 = 0; (i10 < i9) && (!str1.equals(localList.get(i10).activityInfo.packageName)); i10++) {}
        if (i10 >= i9) {
          continue;
        }
        Intent localIntent4 = new Intent(localIntent2);
        localIntent4.setPackage(str1);
        localArrayList1.add(localIntent4);
        // Removing the match keeps the same target from being added again by the loop below.
        localList.remove(i10);
      }
      for (ResolveInfo localResolveInfo : localList)
      {
        Intent localIntent3 = new Intent(localIntent2);
        localIntent3.setPackage(localResolveInfo.activityInfo.packageName);
        localArrayList1.add(localIntent3);
      }
      if (!localArrayList1.isEmpty())
      {
        fragment.getAnalytics().trackEvent(fragment.getScreenName(), "Share Link", "", 0L);
        // The last intent becomes the chooser's target and the rest are offered as initial
        // intents; e.g. with [A, B, C], C is the target and A and B are listed first.
        Intent localIntent4 = Intent.createChooser((Intent)localArrayList1.remove(-1 + localArrayList1.size()), fragment.getString(R.string.share_via));
        localIntent4.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[])localArrayList1.toArray(new Parcelable[0]));
        fragment.startActivity(localIntent4);
        break;
      }
      // No target is left after filtering, so a long toast is shown instead of a chooser.
      Toast.makeText(PostResultFragment.access$2500(fragment), R.string.no_applications_for_action, 1).show();
      break;
    }
    case 3: 
      // Any exception during the lookup or the invoke, including a missing class, falls back to
      // the older android.text ClipboardManager, which sets only the URL.
      try
      {
        fragment.getAnalytics().trackEvent(fragment.getScreenName(), "Copy Link", "", 0L);
        // ClipData API is looked up by reflection; older platforms use the text clipboard
        Class localClass1 = Class.forName("android.content.ClipboardManager");
        Class localClass2 = Class.forName("android.content.ClipData");
        Class[] arrayOfClass1 = new Class[1];
        arrayOfClass1[0] = localClass2;
        Method localMethod1 = localClass1.getMethod("setPrimaryClip", arrayOfClass1);
        Class[] arrayOfClass2 = new Class[2];
        arrayOfClass2[0] = CharSequence.class;
        arrayOfClass2[1] = CharSequence.class;
        Method localMethod2 = localClass2.getMethod("newPlainText", arrayOfClass2);
        Class localClass3 = localClass2;
        Object[] arrayOfObject1 = new Object[2];
        arrayOfObject1[0] = fragment.subject;
        arrayOfObject1[1] = fragment.shareUrl;
        // newPlainText is static, so the invoke target is ignored. The clip label is the subject
        // and the clip text is the share URL.
        Object localObject2 = localMethod2.invoke(localClass3, arrayOfObject1);
        Object localObject3 = PostResultFragment.access$2500(fragment).getSystemService("clipboard");
        Object[] arrayOfObject2 = new Object[1];
        arrayOfObject2[0] = localObject2;
        localMethod1.invoke(localObject3, arrayOfObject2);
      }
      catch (Exception localException)
      {
        ((ClipboardManager)PostResultFragment.access$2500(fragment).getSystemService("clipboard")).setText(fragment.shareUrl);
      }
      // The confirmation toast is shown on both paths.
      Toast.makeText(PostResultFragment.access$2500(fragment), R.string.link_copied, 1).show();
      break;
    default: 
      break;
    }
  }
}
