/*
 * Holds a message made of an id, title, body text, an action label and URL, and a close label, and
 * passes it between Android components as a Parcelable. The Parcel constructor reads the six
 * strings back in the order writeToParcel writes them, so a field added to one must go at the same
 * place in the other.
 */
package com.pelvazo.common.twapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SystemMessage implements Parcelable {
    public String mUuid;
    public String mText;
    public String mTitle;
    public String mActionText;
    public String mActionUrl;
    public String mCloseText;

    public SystemMessage()
    {

    }

    /**
     * True only when both uuid and text are non-null and non-empty; the other four fields are not
     * checked.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(mUuid) && !TextUtils.isEmpty(mText);
    }

    public SystemMessage(Parcel in){
        mUuid       = in.readString();
        mText       = in.readString();
        mTitle      = in.readString();
        mActionText = in.readString();
        mActionUrl  = in.readString();
        mCloseText  = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUuid);
        out.writeString(mText);
        out.writeString(mTitle);
        out.writeString(mActionText);
        out.writeString(mActionUrl);
        out.writeString(mCloseText);
    }
    
    public static final Parcelable.Creator<SystemMessage> CREATOR
            = new Parcelable.Creator<SystemMessage>() {
        public SystemMessage createFromParcel(Parcel in) {
            return new SystemMessage(in);
        }
        
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };
    
    /**
     * Prints each field in brackets on its own line, and a null field shows as null.
     */
    public String toString(){
        return 
            "uuid["        + mUuid         + "]\n" +
            "text["        + mText         + "]\n" +
            "title["       + mTitle        + "]\n" +
            "actiontext["  + mActionText   + "]\n" +
            "actionurl["   + mActionUrl    + "]\n" +
            "closetext["   + mCloseText    + "]";
    }
}
