/*
 * Converts between map coordinates and a grid of 0.1-degree cells ("chunks"), and measures
 * distances in miles. A chunk id packs the longitude cell above the low 12 bits and the latitude
 * cell in them; computeChunk, rangeToChunks and chunkToPoints all use this packing. Also converts
 * miles to degree spans and formats points as decimal strings.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pelvazo.lyricplayer.android.common.model.Circle;

public abstract class GeoMath {
	
	// chunk id: longitude cell in the upper bits, latitude cell in the lower 12 bits
	public static int computeChunk(double latitude, double longitude) {
		// Example: lat 40.7, lon -74.0 gives floorLon (106.0*10) = 1060 and floorLat (130.7*10) =
		// 1307, so 1060*4096 | 1307 = 4343067. Latitude cells stop at 1800, below 4096, so the OR
		// acts as an addition.
		return floorLon(longitude) * 4096 | floorLat(latitude);
	}
	
	public static int computeChunk(GeoPoint p) {
		return computeChunk(p.getLatitudeE6() / 1000000d, p.getLongitudeE6() / 1000000d);
	}
	
	protected static int floorLon(double longitude) {
		// Adding the offset makes valid inputs non-negative, so the int cast truncates downward to
		// the cell index.
		return (int) ((longitude + 180d) * 10d);
	}
	
	protected static int floorLat(double latitude) {
		return (int) ((latitude + 90d) * 10d);
	}
	
	protected static int floorLatE6(int latE6) {
		// Micro-degree variant: 100000 micro-degrees is 0.1 degree, so integer division gives the
		// same grid as floorLat.
		return (latE6 + 90000000) / 100000;
	}
	
	protected static int floorLonE6(int lonE6) {
		return (lonE6 + 180000000) / 100000;
	}
	
	public static long[] mapViewToChunks (MapView mapView) {
		GeoPoint center = mapView.getMapCenter();
		// Half spans are in micro-degrees; the shift halves them, so a and b are the view's
		// lower-left and upper-right corners.
		int halfLngSpan = mapView.getLongitudeSpan() >> 1;
		int HalfLatSpan= mapView.getLatitudeSpan() >> 1;
		
		GeoPoint a = new GeoPoint(center.getLatitudeE6() - HalfLatSpan, center.getLongitudeE6() - halfLngSpan);
		GeoPoint b = new GeoPoint(center.getLatitudeE6() + HalfLatSpan, center.getLongitudeE6() + halfLngSpan);
		
		return rangeToChunks(a, b);
	}
	
	public static String pointToDecimal(GeoPoint p) {
		return new StringBuilder().append(p.getLatitudeE6() / 1000000d).append(",").append(p.getLongitudeE6() / 1000000d).toString();
	}

    public static String[] pointToDecimalCoords(GeoPoint p) {
        String[] points = new String[2];
        points[0] = Double.toString(p.getLatitudeE6() / 1000000d);
        points[1] = Double.toString(p.getLongitudeE6() / 1000000d);
        return points;
    }
	
	public static Circle chunkToCircle(long chunkId) {
		GeoPoint[] corners = chunkToPoints(chunkId);
		// The center lies 50000 micro-degrees (0.05 degree) from the lower-left corner on each
		// axis, and the radius is the corner-to-center distance in miles, so the circle covers the
		// whole cell.
		GeoPoint centerPoint = new GeoPoint(corners[0].getLatitudeE6() + 50000, corners[0].getLongitudeE6() + 50000);
	
		return new Circle(centerPoint, getDistance(corners[0], centerPoint));
	}
	
	public static GeoPoint[] chunkToPoints (long chunkId) {
		GeoPoint[] points = new GeoPoint[2];
		// Decodes the packing: the low 12 bits give the latitude cell and the rest the longitude
		// cell. For 4343067: 1307/10 - 90 = 40.7 and 1060/10 - 180 = -74.0.
		double lat = ((chunkId & 0xFFF) / 10d) - 90d;
		double lng = ((chunkId >> 12) / 10d) - 180d;
		points[0] = new GeoPoint((int)(lat * 1000000d), (int)(lng * 1000000d));
		// The opposite corner lies 0.1 degree (100000 micro-degrees) further on each axis.
		points[1] = new GeoPoint((int)((lat * 1000000d) + 100000d), (int)((lng * 1000000d) + 100000d));
		return points;
	}
	
	public static long[] rangeToChunks(GeoPoint cornerA, GeoPoint cornerB) {
		int left = floorLonE6(Math.min(cornerA.getLongitudeE6(), cornerB.getLongitudeE6()));
		int bottom = floorLatE6(Math.min(cornerA.getLatitudeE6(),cornerB.getLatitudeE6()));
		int right = floorLonE6(Math.max(cornerA.getLongitudeE6(),cornerB.getLongitudeE6()));
		int top = floorLatE6(Math.max( cornerA.getLatitudeE6(),cornerB.getLatitudeE6()));

		// Bounds are inclusive on both axes, so a view covering cells 1060 to 1062 by 1307 to 1308
		// yields 3 * 2 = 6 chunks.
		int size = ((right-left) + 1) *  ((top-bottom) + 1);
		
		long[] chunks = new long[size];
		int i = 0;
		for (int lon = left; lon  <= right; lon++) {
			for (int lat = bottom; lat <= top; lat++) {
				// Packed as in computeChunk and listed longitude-major, with all latitude cells of
				// one column before the next column.
				chunks[i] =  (((long)lon) << 12) | lat;
				i++;
			}
		}
		return chunks;
	}
	
	public static double milesToLatitude(double miles) {
	    // The factor equals 1/69.172, taken as the miles in one degree of latitude, so 10 miles is
	    // about 0.1446 degree.
	    return 0.014456717297434807d * miles;
	 }

	 /**
	  * Get the relative longitude value that represents the distance range of n miles.
	  *
	  * @param miles  Distance in miles
	  * @param latitude  Latitude as reference
	  * @return  Relative longitude value that represents the distance range of n miles.
	  */
	 public static double milesToLongitude(double miles, double latitude) {
	    // Miles per degree shrink with cos(latitude): at 60 degrees, 0.5 * 69.172 = 34.586, so one
	    // mile is about 0.0289 degree. Float arithmetic limits the precision.
	    float milesInOneDegreeOfLatitude = ((float) Math.cos(Math.toRadians(latitude))) * (float)69.172;
	    float latitudeForOneMile = (float) 1.0 / milesInOneDegreeOfLatitude;
	   
	    return latitudeForOneMile * miles;
	 }
	 
	 public static GeoPoint getPoint(double lat, double lng) {		 
		 return new GeoPoint((int)(lat * 1000000d), (int)(lng * 1000000d));
	 }
	 
	 // calculated in miles
	 public static double getDistance(GeoPoint a, GeoPoint b) {
	        double long1 = a.getLongitudeE6() / (1000000d);
	        double lat1 = a.getLatitudeE6() / (1000000d);
	        double long2 = b.getLongitudeE6() / (1000000d);
	        double lat2 = b.getLatitudeE6() / (1000000d);
	         
	        double cosaob = (cos(lat1)*
	                                cos(lat2)*
	                                cos(long2 - long1))
	                        + (sin(lat1) *sin (lat2));
	        double aob = (Math.acos(cosaob));
	     
	        return 3959.0 * aob;
	    }
	 
	 private static double sin(double a) {
	        return Math.sin(Math.toRadians(a));
	    }
	 
	 private static double cos(double a) {
	        double rv = Math.cos(Math.toRadians(a));
	        return rv;
	 }
	    
}
