/*
 * A place as the community API and the location lookup describe it: country code and name,
 * region, city, an optional text the user typed instead, and the map point. The display name is
 * built from city, region and country (prepareName) unless one is set.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.StringUtils;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Holds a place that is filled by copying, by reading a Parcel, or by LocationInfoParser from XML,
 * and turns it into a display name. Coordinates are kept twice: as float degrees in
 * mLatitude/mLongitude, which survive Java serialization, and as a GeoPoint in microdegrees, which
 * prepareGeoPoint derives from them. getName builds the name lazily through prepareName only while
 * none is set, so a name given to setName wins over the parts. The parser fills fields one child
 * element at a time and derives the point and name only when the whole element ends.
 */
public class LocationInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<LocationInfo> CREATOR = new LocationInfoCreator();

	/** Country code. */
	public String country;
	public String region;
	public String city;
	/** Not serialized: GeoPoint is not Serializable; mLatitude/mLongitude keep the place. */
	public transient GeoPoint point;
	/**
	 * Degrees; the parser treats 0 for both as no coordinate and then leaves point null.
	 */
	public float mLatitude;
	public float mLongitude;
	/**
	 * Preferred over the country code when the display name is built.
	 */
	private String mCountryName;
	/**
	 * Counts for isEmpty but never appears in the name prepareName builds.
	 */
	private String mCustomLocation;
	/**
	 * Cached display name; null or empty makes getName rebuild it from the parts.
	 */
	private String mName;

	public LocationInfo() {
	}

	/**
	 * The GeoPoint reference is shared with the copy, not duplicated.
	 */
	public LocationInfo(LocationInfo copy) {
		country = copy.country;
		region = copy.region;
		city = copy.city;
		point = copy.point;
		mLatitude = copy.mLatitude;
		mLongitude = copy.mLongitude;
		mCountryName = copy.mCountryName;
		mCustomLocation = copy.mCustomLocation;
		mName = copy.mName;
	}

	/**
	 * Must read in exactly the order writeToParcel writes; the int flag tells whether two
	 * microdegree ints for the point follow.
	 */
	public LocationInfo(Parcel in) {
		country = in.readString();
		region = in.readString();
		city = in.readString();
		mLatitude = in.readFloat();
		mLongitude = in.readFloat();
		mCountryName = in.readString();
		mCustomLocation = in.readString();
		mName = in.readString();
		if (in.readInt() != 0) {
			point = new GeoPoint(in.readInt(), in.readInt());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(country);
		dest.writeString(region);
		dest.writeString(city);
		dest.writeFloat(mLatitude);
		dest.writeFloat(mLongitude);
		dest.writeString(mCountryName);
		dest.writeString(mCustomLocation);
		dest.writeString(mName);
		// 1 or 0 so the reader knows whether the two point ints follow; a null point writes
		// nothing more.
		dest.writeInt(point != null ? 1 : 0);
		if (point != null) {
			dest.writeInt(point.getLatitudeE6());
			dest.writeInt(point.getLongitudeE6());
		}
	}

	public boolean isEmpty() {
		// mName, mCountryName and the float coordinates are not checked, so a location with only
		// mLatitude/mLongitude and no point counts as empty.
		return !StringUtils.hasChars(country) && !StringUtils.hasChars(region) && !StringUtils.hasChars(city)
				&& !StringUtils.hasChars(mCustomLocation) && point == null;
	}

	/** Makes the point from mLatitude and mLongitude. */
	public void prepareGeoPoint() {
		prepareGeoPoint((double) mLatitude, (double) mLongitude);
	}

	/**
	 * Unboxing a null Float here throws NullPointerException.
	 */
	public void prepareGeoPoint(Float latitude, Float longitude) {
		prepareGeoPoint(latitude.doubleValue(), longitude.doubleValue());
	}

	/**
	 * The cast truncates toward zero, e.g. latitude 1.5 becomes 1500000 microdegrees; the fields
	 * keep only float precision of the doubles.
	 */
	public void prepareGeoPoint(double latitude, double longitude) {
		mLatitude = (float) latitude;
		mLongitude = (float) longitude;
		point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/** Builds the display name "city, region, country" from the parts that are there. */
	public void prepareName() {
		StringBuilder sb = new StringBuilder();
		// Falls back to the code when no country name was given.
		String countryText = StringUtils.hasChars(mCountryName) ? mCountryName : country;
		// Empty parts are skipped with their separator, e.g. city "Lyon", no region, country name
		// "France" gives "Lyon, France"; all empty gives "".
		for (String part : new String[] { city, region, countryText }) {
			if (StringUtils.hasChars(part)) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(part);
			}
		}
		mName = sb.toString();
	}

	public String getName() {
		// Also true for the "" prepareName gives when every part is empty, so that case is rebuilt
		// on each call.
		if (TextUtils.isEmpty(mName)) {
			prepareName();
		}
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCustomLocation() {
		return mCustomLocation;
	}

	public void setCustomLocation(String customLocation) {
		mCustomLocation = customLocation;
	}

	public void setCountryCode(String countryCode) {
		country = countryCode;
	}

	public void setCountryName(String countryName) {
		mCountryName = countryName;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Fills a LocationInfo from an element with country, country_name, region, city, lat and long
	 * children; the point and the name are made when the element ends.
	 */
	public static class LocationInfoParser extends ApiXmlResponseParser<LocationInfo> {
		@Override
		protected LocationInfo createResultInstance(Attributes attr) {
			return new LocationInfo();
		}

		@Override
		protected void notifyResultListener() {
			LocationInfo result = getResult();
			if (result != null) {
				// Unreadable coordinates parse to 0, so both being 0 means no coordinates; a place
				// exactly at 0,0 therefore gets no point.
				if (result.mLatitude != 0 || result.mLongitude != 0) {
					result.prepareGeoPoint();
				}
				// Rebuilt on every parse, replacing any name set earlier.
				result.prepareName();
			}
			// Called last so the listener receives the finished point and name.
			super.notifyResultListener();
		}

		@Override
		public void appendElementsTo(Element owner) {
			super.appendElementsTo(owner);
			final String ns = getNamespace();
			// Each listener writes into getResult(), the instance made for the element being
			// parsed.
			owner.getChild(ns, "country").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().country = body;
				}
			});
			owner.getChild(ns, "country_name").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().mCountryName = body;
				}
			});
			owner.getChild(ns, "region").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().region = body;
				}
			});
			owner.getChild(ns, "city").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().city = body;
				}
			});
			owner.getChild(ns, "lat").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().mLatitude = parseCoordinate(body);
				}
			});
			owner.getChild(ns, "long").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					getResult().mLongitude = parseCoordinate(body);
				}
			});
		}

		private static float parseCoordinate(String body) {
			try {
				return Float.parseFloat(body);
			} catch (NumberFormatException e) {
				// Unreadable text gives 0, which notifyResultListener reads as no coordinate.
				return 0;
			}
		}
	}
}
