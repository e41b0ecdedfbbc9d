/*
 * Parcelable creator for LocationInfo: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a typed array of null slots of the given length.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationInfoCreator implements Parcelable.Creator<LocationInfo> {
        
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
        
    }
