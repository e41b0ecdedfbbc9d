/*
 * Draws a jittered, filled band that follows a smooth curve fitted through a series of values.
 * setData pads the values with a repeated first and last sample and fits them with either a chain
 * of cubic spline segments or one polynomial. It stores the fit and invalidates the view. onDraw
 * then samples that fit across the view width, maps each value to a pixel row, and traces it
 * forward and back with random offsets. The fit types share RegressionResult, whose getMaxX is the
 * x value onDraw places at the right edge.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class WaveformView extends View {
	private RegressionResult mResult;
	
	/**
	 * Selects which fit setData builds from the padded samples.
	 */
	private Method mMethod = Method.SPLINES;
	
	public WaveformView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The mPaint field initializer runs before this constructor body, so mPaint already exists
		// here even though it is declared further down.
		mPaint.setARGB(255, 73, 204, 228);
		mPaint.setAntiAlias(true);
	}
	
	public WaveformView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaveformView(Context context) {
		this(context, null);
	}

	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mResult == null || mResult.isValid() == false) return;
		
		float width = getWidth();
		float height = getHeight();
		
		// A view not yet laid out has zero size, and width divides the x range below.
		if (height == 0 || width == 0)
			return;
		
		// Maps a pixel column to a fit x. Example: ten values give a spline maxX of 10, and on a
		// 500 px view xScale is 0.02, so column 250 samples x = 5.
		float xScale = mResult.getMaxX() / width;
		
		mPath.reset();
		mPath.moveTo(0, convertYToPixel(mResult.valueAt(1)));
		
		// Forward pass over every second column, with each point shifted by a random offset in
		// [-25, 25) px.
		for(int xx = 0; xx < (int) width; xx+=2) {
			float yy = (float) (convertYToPixel(mResult.valueAt(xScale * xx)) + (Math.random() - 0.5) * 50);
			
			// Out-of-range points are pinned one pixel beyond the edge, so clipped peaks flatten
			// just outside the view.
			if(yy > height)
				yy = height + 1;
			else if(yy < 0)
				yy = -1;
			
			mPath.lineTo(xx, yy);
		}

		// Backward pass with fresh offsets. Paint fills by default, so the area between the two
		// independently jittered traces becomes the band.
		for(int xx = (int) width; xx > 0; xx-=2) {
			float yy = (float) (convertYToPixel(mResult.valueAt(xScale * xx)) + (Math.random() - 0.5) * 50);
			
			if(yy > height)
				yy = height + 1;
			else if(yy < 0)
				yy = -1;
			
			mPath.lineTo(xx, yy);
		}

		canvas.drawPath(mPath, mPaint);
	}
	
	/**
	 * data must be non-empty, because data[0] is read unconditionally. Example: [5,7,9] gives
	 * xData [0,1,2,3,4] and yData [5,5,7,9,9].
	 */
	public void setData(double[] data) {
		double[] xData = new double[data.length + 2];
		double[] yData = new double[xData.length];
		for(int ii = 1; ii < xData.length; ++ii) {
			xData[ii] = ii;
			if(ii != (yData.length -1))
				yData[ii] = data[ii-1];
		}
		yData[0] = data[0];
		yData[yData.length - 1] = data[data.length - 1];
		
		switch(mMethod) {
		case POLYNOMIAL:
			// The order equals the point count, so the polynomial has one coefficient per point
			// and interpolates them when the system is solvable.
			mResult = polynomialRegress(xData, yData, xData.length);
			break;
		case SPLINES:
			mResult = new SplinesResult(yData);
			break;
		}
		invalidate();
	}
	
	public float convertYToPixel(double y){
		// Maps y in [-2000, 2000] linearly onto [height, 0]. Example with height 400: y = 1000
		// gives 400 - 3000*400/4000 = 100.
		return (float) getHeight() - (float) ((2000 + y) * getHeight() / 4000);
	}
	
	/**
	 * a is the slope and b the intercept. Both stay NaN, and isValid stays false, when
	 * linearRegress rejects its input.
	 */
	public static class LinearRegressionResult implements RegressionResult{
		public double a, b;
		public LinearRegressionResult() {
			a = Double.NaN;
			b = Double.NaN;
		}

		@Override
		public double valueAt(double x) {
			return a * x + b;
		}

		@Override
		public boolean isValid() {
			return !Double.isNaN(a) && !Double.isNaN(b);
		}

		@Override
		public int getMaxX() {
			return 0;
		}
	}
	
	public static interface RegressionResult {
		public double valueAt(double x);
		public boolean isValid();
		
		public int getMaxX();
	}
	
	public static class SinusoidalRegressionResult implements RegressionResult {
		public double a, b, c, d;
		
		public SinusoidalRegressionResult() {
			a = Double.NaN;
			b = Double.NaN;
			c = Double.NaN;
			d = Double.NaN;
		}
		
		@Override
		public double valueAt(double x) {
			return a * Math.sin(b * x + c) + d;
		}

		@Override
		public boolean isValid() {
			return !Double.isNaN(a) && !Double.isNaN(b) && !Double.isNaN(c) && !Double.isNaN(d);
		}

		@Override
		public int getMaxX() {
			return 0;
		}
	}
	
	/**
	 * Fits a*sin(b*x + c) + d. d is the mean, and a is half the spread of the centred values. b
	 * and c come from a straight-line fit of asin(y/a) against x. Mismatched arrays or fewer than
	 * two points return the all-NaN result.
	 */
	public static SinusoidalRegressionResult sinusodialRegress(double[] xParam, double[] yParam) {
		SinusoidalRegressionResult out = new SinusoidalRegressionResult();
        if (!(xParam.length == yParam.length && xParam.length > 1))
            return out;

        // copy arrays
        double[] x = new double[xParam.length];
        System.arraycopy(xParam, 0, x, 0, xParam.length);
        double[] y = new double[yParam.length];
        System.arraycopy(yParam, 0, y, 0, yParam.length);

        // substitute values in the array, y(x) to asin(y(x))
        // compute the average of y values
        double y_avg = 0;
        for (int i = 0; i < y.length; ++i)
            y_avg += y[i];
        y_avg /= y.length;
        
        out.d = y_avg;
        
        // compute max = max(y(x)), min = min(y(x))
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        for (int i = 0; i < y.length; ++i)
        {
        	y[i] -= y_avg;
            
            min = Math.min(min, y[i]);
            max = Math.max(max, y[i]);
        }
        
        // amplitude factor
        // it's a scalar that multiplies the sine
        out.a = (max - min) / 2;
        
        // get the inverse sine of the y(x) values
        for (int i = 0; i < y.length; ++i)
        {
            // asin turns the scaled sine back into its linear argument b*x + c.
            y[i] /= out.a;
            y[i] = Math.asin(y[i]);
        }

        // n * S_xy - S_x * S_y
        // S_xx * n - S_x^2
        LinearRegressionResult result = linearRegress(x, y);
        
        // the second factor: x multiplier
        // it's a scalar that multiplies the x values
        out.b = result.a;
        
        // phase shift in the x axis
        out.c = result.b;
		
		return out;
	}
	
	public static LinearRegressionResult linearRegress(double[] x, double[] y) {
		LinearRegressionResult out = new LinearRegressionResult();
		
        if (!(x.length == y.length && x.length > 1))
            return out;
        
        // calculate sums
        double s_x = 0, s_y = 0, s_xy = 0, s_xx = 0;
        for(int i = 0; i < x.length; ++i) {
            s_x += x[i];
            s_y += y[i];
            s_xy += x[i] * y[i];
            s_xx += Math.pow(x[i], 2);
        }
        
        // Least-squares slope. Example: points (0,1),(1,3),(2,5) give a = (39-27)/(15-9) = 2 and b
        // = (9-6)/3 = 1. The denominator is zero when all x are equal.
        out.a = (x.length * s_xy - s_x * s_y)/(x.length * s_xx - Math.pow(s_x, 2));
        out.b = (s_y - out.a * s_x)/x.length;
        
        return out;
	}
	
	/**
	 * order is the number of coefficients, not the degree. The coefficients are solved from the
	 * least-squares normal equations.
	 */
	public static PolynomialRegressionResult polynomialRegress(double[] x, double[] y, int order) {
		PolynomialRegressionResult out = new PolynomialRegressionResult(order);
		
        if (!(x.length == y.length && x.length > 1))
            return out;
		
		final int NUM_EQNS = order;
		// Entry (i,j) needs the sum of x^(i+j), and i+j goes up to 2*(order-1).
		final int NUM_VARS = 2 * order - 1;
		
		// build a matrix (an array of arrays)
		double[][] Sx = new double[NUM_EQNS][NUM_EQNS + 1];
		
		// sums of the powers of x
		double[] Sxy = new double[NUM_VARS];
		
		for (int i = 0; i < x.length; ++i) {
			// x and y value that represent the point (x,y)
			double xx = x[i], yy = y[i];
			
			// sum the powers of the x values
			for (int j = 1; j < NUM_VARS; ++j)
				Sxy[j] += Math.pow(xx, j);
			
			// sum of Y is a special case
			Sx[0][NUM_EQNS] += yy;

			// sum of each X multiplied by Y values
			for (int j = 1; j < NUM_EQNS; ++j)
				Sx[j][NUM_EQNS] += Math.pow(xx, j) * yy;
		}

		// the first entry at the top left corner is the sum of x^0, i.e. the number of points
		Sxy[0] += x.length;
		
		// Each row of the left block holds the same power sums shifted by one, so entry (i,j) is
		// Sxy[i+j].
		for (int i = 0; i < NUM_EQNS; ++i)
			for (int j = 0; j < NUM_EQNS; ++j)
				Sx[i][j] = Sxy[i + j];
		
		// reduce matrix
		echelonReduce(Sx);

		// After reduction, the augmented column holds the coefficient of x^i when the matrix has
		// full rank.
		for (int i = 0; i < NUM_EQNS; ++i)
			out.values[i] = Sx[i][NUM_EQNS];
		
		return out;
	}
	
	/**
	 * values[i] multiplies x^i. getMaxX is order-1, which is the largest x that setData passes in.
	 */
	public static class PolynomialRegressionResult implements RegressionResult {
		public double[] values;
		
		public PolynomialRegressionResult(int order) {
			values = new double[order];
		}
		
		@Override
		public double valueAt(double x) {
			double out = 0;
			for(int i = 0; i < values.length; ++i) {
				out += values[i] * Math.pow(x, i);
			}
			return out;
		}

		@Override
		public boolean isValid() {
			return true;
		}
		
		public int getMaxX() {
			return values.length - 1;
		}
	}
	
	/**
	 * Holds one cubic segment per pair of neighbouring samples, with the sample index serving as
	 * x.
	 */
	public static class SplinesResult implements RegressionResult {
		private ArrayList<Spline> mSplines;
		private double[] mSample;
		
		public SplinesResult(double[] y) {
			mSample = y.clone();
			if(mSample.length > 2)
				mSplines = new Initializer(mSample).calc();
			else
				mSplines = new ArrayList<Spline>();
		}
		
		private static class Spline {
			public double mY;
			public double mA;
			public double mB;
			public double mC;
			
			/**
			 * Evaluates y + c*t + b*t^2 + a*t^3, where t is the offset within the segment. The
			 * powers of t are built up incrementally.
			 */
			public double calc(double x) {
				double p = x;
				double res = mY;
				res += mC * p;
				p *= x;
				res += mB * p;
				p *= x;
				res += mA * p;
				
				return res;
			}
		}
		
		/**
		 * Builds the segments from left to right. mCur carries the current segment between calls,
		 * so calcDy, calcB0, calcCurCompleted(0) and calcCurNext must run in that order.
		 */
		private static class Initializer {
			private int mN;
			private double[] mSample;
			
			private double[] mDy;
			private Spline mCur;
			private ArrayList<Spline> mSplines;
			
			public Initializer(double[] y) {
				mN = y.length;
				mSample = y.clone();
			}
			
			public ArrayList<Spline> calc() {
				if(mN < 3) {
					return new ArrayList<Spline>();
				}

				calcDy();
				mSplines = new ArrayList<Spline>(mN - 1);
				
				mCur = new Spline();
				// c = 0 gives zero slope at the first sample. b0 makes the slope zero at the last
				// sample too. Example: three samples with both differences 1 give b0 = 1.5 and a0
				// = -0.5. The second segment then has c = 1.5, b = 0 and a = -0.5, and its end
				// slope is 1.5 + 0 - 1.5 = 0.
				mCur.mB = calcB0();
				calcCurCompleted(0);
				
				for(int ii = 1; ii < mN - 1; ++ii) {
					calcCurNext(ii);
				}
				
				return mSplines;
			}
			
			private void calcDy() {
				mDy = new double[mN - 1];
				
				for(int ii = 0; ii < mN - 1; ++ii)
					mDy[ii] = mSample[ii + 1] - mSample[ii];
			}
			
			/**
			 * With a = dy - b - c, the slope at t=1 is c + 2b + 3a and the second derivative over
			 * two is b + 3a. Substituting a gives these formulas without dy, and calcCurNext adds
			 * back 3*dy.
			 */
			private void next(Spline data) {
				double nextC = -data.mB - 2 * data.mC;
				double nextB = -2 * data.mB - 3 * data.mC;
				data.mC = nextC;
				data.mB = nextB;
			}
			
			/**
			 * The recurrence in next() has eigenvalues -(2+sqrt3) and -(2-sqrt3), so powers of
			 * 2±sqrt3 with a sign set by the parity of mN give the closed form. Example with mN =
			 * 3: numerator 3*dy1 - 9*dy0 over -4.
			 */
			private double calcB0() {
				double numerator = 0;
				Spline data = new Spline();
				data.mC = 3;
				data.mB = 3;
				
				for(int ii = 0; ii < mN - 1; ++ii) {
					numerator += data.mC * mDy[mN - 2 - ii];
					next(data);
				}
				
				final double sq3 = Math.sqrt(3);
				final double root1 = 2 + sq3;
				final double root2 = 2 - sq3;
				
				double denominator = (Math.pow(root1, mN - 1) - Math.pow(root2, mN - 1)) / (2 * sq3);
				if((mN & 1) != 0)
					denominator = -denominator;

				double b = numerator / denominator; 
				return b;
			}
			
			private void calcCurCompleted(int i) {
				// Choosing a this way makes the segment reach the next sample at t=1, since y + c
				// + b + a = y + dy.
				mCur.mA = mDy[i] - mCur.mB - mCur.mC; 
				mCur.mY = mSample[i];
				
				// A copy is stored because mCur is mutated in place for the following segment.
				Spline spline = new Spline();
				spline.mA = mCur.mA;
				spline.mB = mCur.mB;
				spline.mC = mCur.mC;
				spline.mY = mCur.mY;
				
				mSplines.add(spline);
			}
			
			private void calcCurNext(int i) {
				next(mCur);
				double dy = 3 * mDy[i - 1];
				mCur.mC += dy;
				mCur.mB += dy;
				calcCurCompleted(i);
			}
		}
		
		@Override
		public double valueAt(double x) {
			// The integer part picks the segment, and x outside the segments yields 0. Example: x
			// = 2.25 evaluates segment 2 at t = 0.25.
			int intpart = (int) x;
			if (intpart < 0 || intpart >= mSplines.size())
				return 0;
			return mSplines.get(intpart).calc(x - intpart);
		}

		@Override
		public boolean isValid() {
			return mSplines.size() > 0;
		}

		@Override
		public int getMaxX() {
			return mSplines.size() - 1;
		}
	}
	
	/**
	 * Gauss-Jordan reduction in place to reduced row echelon form, swapping row references. j
	 * advances every pass, but i advances only when a pivot is found, so all-zero columns are
	 * skipped. The pivot is the first entry that is not exactly zero.
	 */
	public static void echelonReduce(double[][] M) {
	    int n = M.length, m = M[0].length;
	    for (int i = 0, j = 0; i < n && j < m; ++j) {
	        // find the first row at or below row i with a non-zero entry in this column
	    	int k;
	        for (k = i; k < n && M[k][j] == 0; ++k)
	            ; // just search
	        if (k < n) {
		        if (k != i) {
		            double[] T = M[k];
		            M[k] = M[i];
		            M[i] = T;
		        }
		        
		        // normalize the value 1
		        if (M[i][j] != 1) {
		            // Columns after j are divided first because M[i][j] is the divisor. It is set
		            // to 1 afterwards.
		            for (k = j + 1; k < m; ++k)
		                M[i][k] /= M[i][j];
		            M[i][j] = 1;
		        }
		        
		        // make 'M[i,j] = 1' the only non-zero entry in the column
		        for (k = 0; k < n; ++k) {
		            if (k != i && M[k][j] != 0) {
		                // Earlier columns of the pivot row are already zero. M[k][j] is still
		                // needed as the factor, so it is cleared only after the loop.
		                for (int l = j + 1; l < m; ++l)
		                    M[k][l] -= M[k][j] * M[i][l];
		                M[k][j] = 0;
		            }
		        }
		        
		        ++i;
	        }
	    }
	}

	private enum Method {
		POLYNOMIAL,
		SPLINES,
	}
}
