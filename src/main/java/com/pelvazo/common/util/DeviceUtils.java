package com.pelvazo.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvazo.common.Log;

/**
 * Facts about the device's surroundings that the application reads at start.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True when the device is on the developers' sandbox Wi-Fi network, one whose name holds
     * "sandbox". No Wi-Fi, no permission to read it, or any other network gives false.
     */
    public static boolean isSandboxNetwork(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            return ssid != null && ssid.toLowerCase().contains("sandbox");
        } catch (Exception e) {
            Log.w("DeviceUtils::isSandboxNetwork: " + e);
            return false;
        }
    }
}
