/*
 * Listens for the platform media scanner's start and finish broadcasts and turns them into onStart
 * and onFinished calls, which subclasses override. startListening registers it on a context, and
 * stopListening removes it from that same context.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvazo.common.Log;

public class MediaScannerReceiver extends BroadcastReceiver {
   
   public void onReceive(Context context, Intent intent) {
      
      Log.v("PelvaZo", "MediaScannerReceiver receiving, action is: " + intent.getAction());
      
      // Any other action is logged and otherwise ignored.
      if(Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())) {
         onStart();
      }
      else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
         onFinished();
      }
   }
   
   
   public void onStart() {
      // override to add any behavior
   }

   public void onFinished() {
      // override to add any behavior
   }
   
   public void startListening(Context ctx) {
      
      IntentFilter startFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
      IntentFilter stopFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED); 
      // Scanner broadcasts carry a file URI as data, and a filter with no data scheme does not
      // match intents that carry data.
      startFilter.addDataScheme("file");      
      stopFilter.addDataScheme("file");      
      ctx.registerReceiver(this, startFilter);
      ctx.registerReceiver(this, stopFilter);
      
   }
   
   public void stopListening(Context ctx) {
      
      ctx.unregisterReceiver(this);
   }

}
