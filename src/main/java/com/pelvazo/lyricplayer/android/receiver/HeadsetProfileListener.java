/*
 * Keeps HeadsetButtonProcessor.headsetConnected in step with the headset profile proxy: it becomes
 * true only when the HEADSET profile connects with at least one connected device, and false when
 * that profile disconnects. Other profiles are only logged.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.pelvazo.common.Log;

final class HeadsetProfileListener implements BluetoothProfile.ServiceListener
{
	final HeadsetButtonProcessor processor;
	HeadsetProfileListener(HeadsetButtonProcessor p)
	{
		processor=p;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		if (profile == BluetoothProfile.HEADSET)
		{
            BluetoothHeadset headset = (BluetoothHeadset) proxy;
            // The device count is read once, at connection time, and later device changes do not
            // update the flag here.
            processor.headsetConnected=headset.getConnectedDevices().size()>0;
		}
		Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[bpl]: p=" + profile + " bth=" + processor.headsetConnected);
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		if (profile == BluetoothProfile.HEADSET)
		{
			processor.headsetConnected=false;
		}
		Log.debug("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceDisconnected[bpl]: p=" + profile + " bth=" + processor.headsetConnected);
	}
}
