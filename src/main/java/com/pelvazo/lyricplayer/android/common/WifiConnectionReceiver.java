/*
 * Broadcast receiver base that turns Wi-Fi network state broadcasts into two callbacks, one for a
 * connected Wi-Fi network and one for a disconnected one. Register it with getIntentFilter,
 * because that filter holds the only action it inspects.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

/**
 * Use to detect when Wi-Fi connections are established or lost.
 * 
 *
 */
public abstract class WifiConnectionReceiver extends BroadcastReceiver
{
    /**
     * Holds the context from the latest broadcast so subclass callbacks can use it.
     */
    protected Context context;
    
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;

        String action = intent.getAction();

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
        {  
            NetworkInfo net_info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A broadcast with no network info is ignored.
            if (net_info != null)
            {
            	// Both the state and the Wi-Fi type must match. Intermediate states such as
            	// connecting give no callback.
            	if (State.CONNECTED.equals(net_info.getState()) && net_info.getType() == ConnectivityManager.TYPE_WIFI)
            	{
            		onWifiConnected(net_info);
            	}
            	else if (State.DISCONNECTED.equals(net_info.getState()) && net_info.getType() == ConnectivityManager.TYPE_WIFI)
            	{
            		onWifiDisconnected(net_info);
            	}
            }
        }
    }
    
    public static IntentFilter getIntentFilter()
    {
    	IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }
    
    protected abstract void onWifiConnected(NetworkInfo info);
    protected abstract void onWifiDisconnected(NetworkInfo info);
}
