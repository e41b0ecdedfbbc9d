/*
 * On connection to the headset service, uses reflection to obtain a proxy for the non-public
 * IBluetoothHeadset interface. It stores the proxy and its getState and getCurrentHeadset methods
 * in fields of the shared HeadsetButtonProcessor. Each step stops at the first missing piece and
 * logs it, leaving later fields untouched.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;

import java.lang.reflect.Method;

final class HeadsetServiceConnection implements ServiceConnection
{
	final HeadsetButtonProcessor processor;
	HeadsetServiceConnection(HeadsetButtonProcessor p)
	{
		processor=p;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: ");
		try {
			// Obtain the hidden IBluetoothHeadset interface and its methods via reflection
			Class<?> StubClass = Class.forName("android.bluetooth.IBluetoothHeadset");
			// The first nested class of the interface is searched for asInterface, which wraps the
			// raw binder in a proxy; it is invoked with a null receiver, as a static method.
			Method asInterface = AndroidUtils.getDeclaredMethodByName(StubClass.getDeclaredClasses()[0], "asInterface");
			if (asInterface == null) {
				Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: method not found");
			} else {
				asInterface.setAccessible(true);
				processor.headsetProxy = asInterface.invoke(null, binder);
				if (processor.headsetProxy == null) {
					Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: no interface");
				} else {
					// getState is stored as isConnectedMethod, and both method lookups search the
					// proxy's runtime class.
					processor.isConnectedMethod = AndroidUtils.getDeclaredMethodByName(processor.headsetProxy.getClass(), "getState");
					if (processor.isConnectedMethod == null) {
						Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: no getState method");
					} else {
						processor.getDeviceMethod = AndroidUtils.getDeclaredMethodByName(processor.headsetProxy.getClass(), "getCurrentHeadset");
						if (processor.getDeviceMethod == null) {
							Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: no getCurrentHeadset method");
						}
						Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: ok");
					}
				}
			}
		} catch (Exception e) {
			// Any reflection exception is only logged, and fields assigned before the failure keep
			// their values.
			Log.verboseWithThrowable("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: failed", e);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceDisconnected[1d5r4]: ");
		// Only the proxy is cleared; the stored Method fields keep their values from the last
		// connection.
		processor.headsetProxy = null;
	}
}
