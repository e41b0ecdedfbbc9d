package com.pelvazo.common.testutil;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The test device's telephony (robolectric.properties): Robolectric's, except that its ready SIM
 * names an operator ("" until a test sets one) as a phone's does, where Robolectric answers null;
 * the ad agent reads it on every start of the launcher (CarrierUtils.isOnVerizon).
 */
@Implements(TelephonyManager.class)
public class ShadowDeviceTelephony extends ShadowTelephonyManager {

    @Implementation
    @Override
    protected String getSimOperatorName() {
        String name = super.getSimOperatorName();
        return name != null ? name : "";
    }
}
