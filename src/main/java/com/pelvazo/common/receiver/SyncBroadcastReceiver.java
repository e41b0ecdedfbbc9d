package com.pelvazo.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvazo.common.Log;

/**
 * This is an abstract class that needs to be subclassed, which defines a Broadcast Receiver.
 *
 * The actual receiver is a static inner class that only keeps a back reference to its owner.
 * That reference is cleared on unregister, so a broadcast arriving later is not forwarded to
 * an owner whose ui views may have been destroyed already in say onDestroy().
 */
public abstract class SyncBroadcastReceiver {
	/**
	 * This is created by the first register and cleared by unregister; null means nothing is
	 * registered.
	 */
	private Receiver mReceiver;

	//because your receiver can be called back any time inside onReceive, this is
	//a static object that maintains a reference back to the parent, so you don't hold references
	//to objects that no longer exist.
	private static class Receiver extends BroadcastReceiver {
		private SyncBroadcastReceiver mParent;

		/** create the receiver, passing a back pointer of your parent*/
		Receiver(SyncBroadcastReceiver parent) {
			mParent = parent;
		}

		/** turn off receiving, do not call me directly, call unregister on the
		 * outer class
		 */
		void stop() {
			mParent = null;
		}

		/**************************************
		 * BroadCastReceiver implementation
		 **************************************/
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once stopped, the receiver only logs, so the owner never sees a broadcast after
			// unregister.
			if (mParent != null) {
				mParent.onReceive(context, intent);
			} else {
				Log.e("SyncBroadcastReceiver got it " + intent);
			}
		}
	}
    
	/** register our custom receiver with this method, and override onReceive to pick 
	 * up the actions
	 */
	public void register(Context context, IntentFilter filter) {
		// The existing receiver is reused, so several filters share it and one unregister removes
		// them all.
		if (mReceiver == null) {
			mReceiver = new Receiver(this);
		}
		context.registerReceiver(mReceiver, filter);
	}
	
	/** unregisters our custom receiver and stops receiving from the outside world.
	 */
	public void unregister(Context context) {
		if(mReceiver != null)
		{
			// The back reference is cut before unregistering, so a broadcast already on its way is
			// dropped instead of forwarded.
			mReceiver.stop();
			context.unregisterReceiver(mReceiver);
			// After this, a later register builds a fresh receiver, because the stopped one can no
			// longer forward anything.
			mReceiver = null;
		}
		else
		{
			/* unregister called twice or without a prior register */
			Log.e("SyncBroadcastReceiver unregister");
		}
	}
	
	/** this method is invoked when the receiver processes the broadcast, 
	 * it is not forwarded any more after the receiver is unregistered  **/
	public abstract void onReceive(Context context, Intent intent) ;
}
