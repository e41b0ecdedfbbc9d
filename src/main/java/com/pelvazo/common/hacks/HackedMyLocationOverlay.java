/*
 * Draws the device location on a map through the stock MyLocationOverlay drawing, switching
 * permanently to its own routine once that throws: an accuracy circle plus a marker drawable from
 * the resource id given at construction. Paint, drawable and points are created on the first
 * fallback draw and reused. onDetachedFromWindow clears superclass map references and must be
 * called by the owner.
 */
package com.pelvazo.common.hacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;
import com.pelvazo.common.Log;

import java.lang.reflect.Field;

public class HackedMyLocationOverlay extends MyLocationOverlay
{
	private Paint mAccuracyPaint;
	private Point mCenter;
	private Point mLeft;
	private Drawable mDrawable;
	private int mWidth;
	private int mHeight;
	private final int mDrawableResId;
	
	private boolean mBugged = false;
	
	public HackedMyLocationOverlay(Context context, MapView mapView, int drawableResId) {
		super(context, mapView);
		mDrawableResId = drawableResId;
	}
	
	protected void drawMyLocation(
        Canvas canvas, MapView mapView, Location lastFix, 
        GeoPoint myLocation, long when)
	{
		// After the first failure the stock drawing is never tried again for this overlay.
		if (!mBugged) {
			try {
				super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
			} catch (Exception ex) {
				// The stock implementation failed; draw the location ourselves from now on
				mBugged = true;
			}
		}
		
		if (mBugged) {
			if (mDrawable == null) {
				mAccuracyPaint = new Paint();
	            mAccuracyPaint.setAntiAlias(true);
	            mAccuracyPaint.setStrokeWidth(2.0f);
	            
	            mDrawable = mapView.getContext().getResources().getDrawable(mDrawableResId);
	            mWidth = mDrawable.getIntrinsicWidth();
	            mHeight = mDrawable.getIntrinsicHeight();
	            
	            mCenter = new Point();
	            mLeft = new Point();
			}
			
			Projection pj = mapView.getProjection();
			
			// The radius comes from the fix's accuracy in meters. Dividing it by the meters in one
			// degree of longitude at this latitude gives degrees, and a point that far west is
			// projected; its horizontal pixel gap to the center is the radius. Example: about
			// 111,000 m per degree at the equator and 50 m accuracy give roughly 0.00045 degrees.
			double latitude = lastFix.getLatitude();
			double longitude = lastFix.getLongitude();
			float accuracy = lastFix.getAccuracy();
			
			float[] result = new float[1];
			Location.distanceBetween(latitude, longitude, latitude, longitude + 1, result);
			float longitudeLineDistance = result[0];
			
			// GeoPoint takes microdegrees, hence the 1E6 scaling.
			GeoPoint leftGeo = new GeoPoint((int)(latitude * 1E6), (int)((longitude - accuracy/longitudeLineDistance) * 1E6));
			pj.toPixels(leftGeo, mLeft);
			pj.toPixels(myLocation, mCenter);
			int radius = mCenter.x - mLeft.x;
			
			// The same paint draws the outline first and then the filled disc in a second color.
			mAccuracyPaint.setColor(0xff6666ff);
	        mAccuracyPaint.setStyle(Paint.Style.STROKE);
	        canvas.drawCircle(mCenter.x, mCenter.y, radius, mAccuracyPaint);
	        
	        mAccuracyPaint.setColor(0x186666ff);
	        mAccuracyPaint.setStyle(Paint.Style.FILL);
	        canvas.drawCircle(mCenter.x, mCenter.y, radius, mAccuracyPaint);
	        
	        // Centers the marker on the location; odd sizes lose a pixel to integer division.
	        mDrawable.setBounds(mCenter.x - mWidth/2, mCenter.y - mHeight/2, mCenter.x + mWidth/2, mCenter.y + mHeight/2);
	        mDrawable.draw(canvas);
		}
        
	}
	
	public void onDetachedFromWindow()
	{
		try {
		    Field[] declaredFields = MyLocationOverlay.class.getDeclaredFields();
		    for (Field curField : declaredFields)
		    {
		      if (
		          curField.getType().equals(MapView.class) || 
		          curField.getType().equals(MapController.class)
		         )
		      {
		        curField.setAccessible(true);
		        // Nulls every MapView and MapController field declared by MyLocationOverlay on
		        // this instance; an exception is logged and stops the loop at that field.
		        curField.set(this, null);
		      }
		    }
		} catch (Exception ex) {		        
		    Log.e("HackedMyLocationOverlayImpl::onDetachedFromWindow: Faled to reset private field", ex);
		}
	}
}
