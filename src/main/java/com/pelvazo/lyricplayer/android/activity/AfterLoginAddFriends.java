/*
 * After-login action that opens the profile pager on the invite screen. It carries no state, so
 * parceling writes nothing and reading consumes nothing.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.listeners.InviteActivity;
import com.pelvazo.lyricplayer.android.profile.ViewPagerFragmentProfile;

public class AfterLoginAddFriends implements AfterLoginAction {

    /**
     * Parcelable needs this to rebuild the action; each instance is made through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AfterLoginAddFriends> CREATOR = new Parcelable.Creator<AfterLoginAddFriends>() {
        @Override
        public AfterLoginAddFriends createFromParcel(Parcel in) {
            return new AfterLoginAddFriends(in);
        }

        @Override
        public AfterLoginAddFriends[] newArray(int size) {
            return new AfterLoginAddFriends[size];
        }
    };

    public AfterLoginAddFriends() {
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    public AfterLoginAddFriends(Parcel in) {
    }

    @Override
    public void makeAfterLoginAction(MainTabbedActivity activity) {
        ViewPagerFragmentProfile viewPagerFragmentProfile = new ViewPagerFragmentProfile();
        // The page is chosen by the invite class's canonical name, with null as the second
        // argument.
        viewPagerFragmentProfile.setArguments(InviteActivity.class.getCanonicalName(), null);
        activity.getScreenNavigator().show(viewPagerFragmentProfile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
