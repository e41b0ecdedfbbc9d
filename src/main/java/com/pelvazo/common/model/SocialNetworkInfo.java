/*
 * Describes one social network account option: its id, name, summary, enabled state and two icon
 * resource ids. Callers can copy it field by field through the copy constructor, and it travels in
 * a Parcel. writeToParcel and the private Parcel constructor must handle fields in the same order.
 */
package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SocialNetworkInfo implements Serializable, Parcelable {
    
    private static final long serialVersionUID = 1298379128L;
    private int mActiveIconResId;
    private int mInactiveIconResId;
    private long mNetworkId;
    private boolean mEnabled;
    private String mNetworkName;
    private String mNetworkSummary;

    public SocialNetworkInfo() {
    }

    /**
     * Copies each field through the getters and setters; the strings are shared, not duplicated,
     * which makes no difference for immutable Strings.
     */
    public SocialNetworkInfo(SocialNetworkInfo info) {
        setActiveIconResId(info.getActiveIconResId());
        setInactiveIconResId(info.getInactiveIconResId());
        setNetworkId(info.getNetworkId());
        setNetworkName(info.getNetworkName());
        setNetworkSummary(info.getNetworkSummary());
        setEnabled(info.isEnabled());
    }

    /**
     * Reads in writeToParcel order: two icon ids, network id, name, summary, and then the enabled
     * flag.
     */
    private SocialNetworkInfo(Parcel in) {
        setActiveIconResId(in.readInt());
        setInactiveIconResId(in.readInt());
        setNetworkId(in.readLong());
        setNetworkName(in.readString());
        setNetworkSummary(in.readString());
        // Enabled is read as a one-element boolean array because writeToParcel writes it that way;
        // it is not a single int.
        boolean[] enabled = new boolean[1];
        in.readBooleanArray(enabled);
        setEnabled(enabled[0]);
    }

    public int getActiveIconResId() {
        return mActiveIconResId;
    }

    public void setActiveIconResId(int activeIconResId) {
        mActiveIconResId = activeIconResId;
    }

    public int getInactiveIconResId() {
        return mInactiveIconResId;
    }

    public void setInactiveIconResId(int inactiveIconResId) {
        mInactiveIconResId = inactiveIconResId;
    }

    public long getNetworkId() {
        return mNetworkId;
    }

    public void setNetworkId(long networkId) {
        mNetworkId = networkId;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public void setNetworkName(String networkName) {
        mNetworkName = networkName;
    }

    public String getNetworkSummary() {
        return mNetworkSummary;
    }

    public void setNetworkSummary(String networkSummary) {
        mNetworkSummary = networkSummary;
    }

    public void setEnabled(boolean isEnabled) {
        mEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public String toString() {
        // Shows only name, summary and enabled state; the ids and icons are left out.
        return "{" + mNetworkName + " " + mNetworkSummary + " " + mEnabled
                + "}";
    }

    public static final Parcelable.Creator<SocialNetworkInfo> CREATOR = new Parcelable.Creator<SocialNetworkInfo>() {

        public SocialNetworkInfo createFromParcel(Parcel in) {
            return new SocialNetworkInfo(in);
        }

        public SocialNetworkInfo[] newArray(int size) {
            return new SocialNetworkInfo[size];
        }
    };

    public int describeContents() {
        // No special contents such as file descriptors are carried.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getActiveIconResId());
        dest.writeInt(getInactiveIconResId());
        dest.writeLong(getNetworkId());
        dest.writeString(getNetworkName());
        dest.writeString(getNetworkSummary());
        // Wrapped in a one-element array so it matches the readBooleanArray call in the Parcel
        // constructor.
        dest.writeBooleanArray(new boolean[] { isEnabled() });
    }
}
