/*
 * Bundles three arrays, indexes, match locations and float values, keeping the references passed
 * to the constructor as they are.
 */
package com.ixdavan.mmid.MobileSDK;

class GNLocalLookUp_MatchResultJNI
{
    int[] indexArr;
    int[] matchLocArr;
    float[] berArr;
    
    public GNLocalLookUp_MatchResultJNI( int[] indexArr, int[] matchLocArr, float [] berArr) {
        this.indexArr       = indexArr;
        this.matchLocArr    = matchLocArr;
        this.berArr         = berArr;
    }

}
