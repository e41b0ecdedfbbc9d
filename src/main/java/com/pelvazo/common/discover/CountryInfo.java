/*
 * Holds one country's code, name, flag URL and coordinates as strings, and carries them between
 * Android components through Parcel. The nested parser fills those fields from the matching child
 * elements of one country element. Each child gets an end-text listener that writes its body into
 * the object returned by getResult(), so a field stays null when its child element is absent.
 * Parcel writing and reading must keep the same field order, because Parcel reads are positional.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xml.sax.Attributes;

/**
 * Encapsulates country information, as supplied by API.
 *
 */
public class CountryInfo implements Parcelable {

    /**
     * Fields are set only by the Parcel constructor or the nested parser, which can reach them as
     * a nested class; the class has no setters.
     */
    private String mCode;
    private String mName;
    private String mFlagURL;
    private String mLatitude;
    private String mLongitude;

    /**
     * Leaves every field null; the parser creates instances this way and then fills them.
     */
    public CountryInfo() {}

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getFlagURL() {
        return mFlagURL;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    // ********** Parcelable **********

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the five strings in exactly the order writeToParcel writes them; reordering either
     * side shifts every value into the wrong field.
     */
    public CountryInfo(Parcel in) {
        mCode = in.readString();
        mName = in.readString();
        mFlagURL = in.readString();
        mLatitude = in.readString();
        mLongitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode);
        dest.writeString(mName);
        dest.writeString(mFlagURL);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
    }

    /**
     * Parcelable needs this static creator so instances and arrays can be rebuilt when
     * unparceling.
     */
    public static final Parcelable.Creator<CountryInfo> CREATOR = new Parcelable.Creator<CountryInfo>() {
        public CountryInfo createFromParcel(Parcel in) {
            return new CountryInfo(in);
        }

        public CountryInfo[] newArray(int size) {
            return new CountryInfo[size];
        }
    };


    /**
     * SAX parser for a CountryInfo object
     *
     */
    public static class CountryInfoParser extends ApiXmlResponseParser<CountryInfo> {

        public CountryInfoParser() {
            super();
        }

        /**
         * Ignores the element's attributes and returns an empty instance for the listeners below
         * to populate.
         */
        @Override
        protected CountryInfo createResultInstance(Attributes attrs) {
            return new CountryInfo();
        }

        /**
         * Runs the base registration first, then adds one listener per child element under the
         * parser's namespace; latitude and longitude stay raw text, with no numeric parsing.
         */
        @Override
        public void appendElementsTo(Element elRoot) {
            super.appendElementsTo(elRoot);
            elRoot.getChild(getNamespace(), "code").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().mCode = body;
                }
            });
            elRoot.getChild(getNamespace(), "name").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().mName = body;
                }
            });
            elRoot.getChild(getNamespace(), "flag_url").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().mFlagURL = body;
                }
            });
            elRoot.getChild(getNamespace(), "latitude").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().mLatitude = body;
                }
            });
            elRoot.getChild(getNamespace(), "longitude").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().mLongitude = body;
                }
            });
        }
    }
}
