/*
 * Turns a lyric-art description into a fixed 480x480 picture. It decodes the source image within a
 * memory budget and fixes its EXIF orientation. It then crops and scales the image by the art's
 * scale and crop origin, can run a filter on it, applies brightness and draws the text lines on
 * top. The decoded image, thumbnail, typeface and filter are cached in fields and filled lazily on
 * first use; applyArt drops the caches whose inputs change. Other helpers decode previews and
 * square images from content URIs, unpack fonts and render font sample images into a cache folder
 * under one static lock, save PNGs and build an instruction image.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterFactory;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;
import com.pelvazo.lyricplayer.android.lyricart.filters.impl.FilterFactoryImpl;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;

public class RenderEngine {
	private static final String		MIME_JPEG = "image/jpeg";
	/**
	 * Upper bound on the decoded source image budget in mebibytes; the constructor multiplies it
	 * by 1024*1024 to compare in bytes.
	 */
	private static final int		MAX_IMAGE_SIZE = 6;			// Mb
	
	/**
	 * Static, so all RenderEngine instances serialize on it; loadTypeface and renderFontImage hold
	 * it while they create, read or delete files in the fonts cache folder.
	 */
	private static final Object		FONT_FILESYSTEM_LOCK = new Object();
	
	private Context					mContext;
	private LyricArt				mArt;
	/**
	 * The RGB_565 picture filled by render; null until render gets past its checks, and recycled
	 * and cleared by applyArt.
	 */
	private Bitmap					mResult;

	/**
	 * Byte budget for a decoded source image at 4 bytes per pixel, used by preloadImage to pick
	 * inSampleSize.
	 */
	private int						mImageSizeMax;
	/**
	 * Decoded, orientation-corrected source image; filled lazily by preloadImage or directly by
	 * setImage, and dropped by applyArt when the image URI changes.
	 */
	private Bitmap					mImage;
	private Bitmap					mImageThumbnail;
	private Typeface 				mTypeface;
	/**
	 * Filter for the current art's filter type, created lazily by prepareFilter and cleared by
	 * applyArt when the type changes.
	 */
	private Filter					mFilter;
	
	/**
	 * Created on first use by getFilterFactory under the instance lock.
	 */
	private FilterFactory mFilterFactory;
	
	////////////////////////////////////////////////////////////////////////////////////////////////

	public RenderEngine(Context context, LyricArt art)
	{
		mContext = context;
		mArt = art;
		
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		
		// The budget is one eighth of the per-app heap class in bytes, capped at MAX_IMAGE_SIZE; a
		// memory class of 32 gives 4 MiB, while 64 would give 8 MiB and is capped to 6 MiB.
		mImageSizeMax = Math.min((1024*1024 * memClass) / 8, MAX_IMAGE_SIZE*1024*1024);
		
		Log.d("RenderEngine::RenderEngine: mem.cls=" + memClass);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////

	public LyricArt getArt()
	{
		return mArt;
	}
	
	public Bitmap getResult()
	{
		return mResult;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void render()
	{
		// Cleared first so a call that returns early leaves getResult null rather than an older
		// picture.
		mResult = null;
		
		if (mArt == null) {
			Log.d("RenderEngine::render: no art");
			return;
		}
		
		if (!mArt.hasInfoToRender())
			return;
		
		// Every coordinate in renderImage and renderText assumes this 480x480 size; the black fill
		// shows wherever the image does not reach.
		mResult = Bitmap.createBitmap(480, 480, Bitmap.Config.RGB_565);
        mResult.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(mResult);
        
        // Image first, then text, so the text is painted over the picture.
        renderImage(canvas);
        renderText(canvas);
	}

	private void renderImage(Canvas canvas)
	{
		Bitmap cutImage 	= null;
		Bitmap resultImage	= null;
		try
		{
			// prepare input image
			if (preloadImage() == null)
				return;

			// The crop origin is in scaled-image coordinates: the output is the 480x480 window of
			// the scaled image whose top-left corner sits at origin.
			final Point origin = mArt.getImageCropOrigin();
			
			final PointF scaledImage = new PointF();
			// Returns the per-axis factor from source pixels to scaled pixels and writes the
			// scaled image size into scaledImage.
			final PointF scale = calcScaleEffective(mArt.getImageScale(), 
					mImage.getWidth(), mImage.getHeight(), scaledImage);

			RectF rectSrcF = new RectF(0,0, 480,480);

			// adjust to crop origin
			rectSrcF.offset(origin.x, origin.y);
			
			// The window is clamped to the scaled image and the part outside stays black; origin
			// (-40,0) clamps left to 0, so after the shift back below the picture starts at x=40
			// in the output.
			if (rectSrcF.left < 0)
				rectSrcF.left = 0;
			
			if (rectSrcF.right > scaledImage.x)
				rectSrcF.right = scaledImage.x;
			
			if (rectSrcF.top < 0)
				rectSrcF.top = 0;
			
			if (rectSrcF.bottom > scaledImage.y)
				rectSrcF.bottom = scaledImage.y;
			
			// An empty window means the origin puts the image wholly outside the output.
			if (rectSrcF.isEmpty())
				return;
			
			Rect rectDest = new Rect();
			// rectDest takes the clamped window before rectSrcF is divided into source pixels, so
			// it stays in scaled units and only needs shifting back by the origin.
			rectSrcF.round(rectDest);
			
			rectDest.offset(-origin.x, -origin.y); // adjust to image result rect
			
			if (rectDest.isEmpty())
				return;
			
			// prepare source rect
			rectSrcF.left /= scale.x;
			// Dividing by the scale maps the window back into unscaled source pixels. With scale 2
			// and origin (100,50) on a 1000x800 scaled image, the window is (100,50,580,530),
			// rectDest (0,0,480,480) and rectSrc (50,25,290,265).
			rectSrcF.right /= scale.x;

			rectSrcF.top /= scale.y;
			rectSrcF.bottom /= scale.y;

			Rect rectSrc = new Rect();
			rectSrcF.round(rectSrc);
			
			// Rounding can collapse a tiny source region to zero size, so it is checked again.
			if (rectSrc.isEmpty())
				return;
			
			// draw source
            Paint paintBitmap = new Paint(Paint.DITHER_FLAG);
    		// Brightness goes only on the final draw, whichever branch draws; the cut copy below
    		// uses a plain paint so brightness is applied once.
    		paintBitmap.setColorFilter(createBrightnessCorrectionFilter(
    				mArt.getSettings().getImageBrightness()));
			
    		// apply filter
    		try
    		{
				// A null filter, as when the art has no filter type, skips the cut and leaves
				// resultImage null so the unfiltered branch draws.
				if (prepareFilter() == null)
					;
				else
				{
		            // cut required region
					cutImage = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
	                // The cut is drawn at rectDest, so the filter receives the picture already
	                // laid out as it would be shown, with the uncovered area left unpainted.
	                Canvas canvasCut = new Canvas(cutImage);
	                
		            canvasCut.drawBitmap(mImage, rectSrc, rectDest, 
		            		new Paint(Paint.DITHER_FLAG));
	            	
					// The filter may return a new bitmap, the cut itself, or null; null falls back
					// to the unfiltered draw.
					resultImage = mFilter.execute(cutImage, mArt.getFilterDesc().getParams());
					if (resultImage == null)
						Log.d("RenderEngine::renderImage: filter [" + mArt.getFilterDesc() + "] failed");
				}
    		}
    		catch (Throwable e)
    		{
    			// Any throwable from the filter, out-of-memory errors included, is logged and
    			// treated like a failed filter.
    			Log.e("RenderEngine::renderImage: filter failed", e);
    		}
    		
    		if (resultImage != null)
    		{
    			// render filtered version
    			rectDest.left = rectDest.top = 0;
    			// The filtered bitmap already holds the final layout, so it is copied 1:1 over the
    			// whole output.
    			rectDest.right = 480;
    			rectDest.bottom = 480;
    			canvas.drawBitmap(resultImage, rectDest, rectDest, paintBitmap);
    		}
    		else // render original version
    			canvas.drawBitmap(mImage, rectSrc, rectDest, paintBitmap);
		}
		finally
		{
			// The filter output is recycled only when it is a separate bitmap; if the filter
			// returned cutImage, recycling here and again below would recycle one bitmap twice.
			if (resultImage != null && 
					resultImage != cutImage)
			{
				resultImage.recycle();
				resultImage = null;
			}
			
			if (cutImage != null)
			{
				cutImage.recycle();
				cutImage = null;
			}
		} // try..finally
	}
	
	/**
	 * Returns identity (1,1) for a null scale or a source side of 1 or less, and writes the scaled
	 * size into result when it is not null; the FIT modes target the 480 output side.
	 */
	public PointF calcScaleEffective(
			final ImageScale scale, 
			float imageWidth, 
			float imageHeight,
			PointF result)
	{
		final PointF scaleEffective = new PointF(1,1);
		final PointF resultSize = new PointF(imageWidth, imageHeight);
		
		if (scale != null && !(imageWidth <= 1 || imageHeight <= 1))
		{
			switch (scale.getType())
			{
			case COEFF:
				float coeff = scale.getCoeff();
				float absCoeff = Math.abs(coeff);
				// Magnitudes up to 1 leave the image unscaled. A positive coefficient above 1
				// enlarges by it; a negative one shrinks by its inverse, so -2 gives 0.5 and a
				// 1000x800 image becomes 500x400.
				if (!(absCoeff <= 1))
				{
					if (!(coeff > 0))
						absCoeff = 1/absCoeff;
					
					scaleEffective.x = scaleEffective.y = absCoeff;
					
					resultSize.x *= scaleEffective.x;
					resultSize.y *= scaleEffective.y;
				}
				break;

			case FITX:
				// Width becomes exactly 480 and height keeps the aspect: 960x600 gives 0.5 and
				// 480x300.
				scaleEffective.x = scaleEffective.y = 480 / imageWidth;
				
				resultSize.x = 480;
				resultSize.y *= scaleEffective.y;
				break;

			case FITY:
				scaleEffective.x = scaleEffective.y = 480 / imageHeight;
				
				resultSize.x *= scaleEffective.x;
				resultSize.y = 480;
				break;

			case FITXY:
				// Each axis is scaled on its own, so the aspect ratio is not kept.
				scaleEffective.x = 480 / imageWidth;
				scaleEffective.y = 480 / imageHeight;
				
				resultSize.x = 480;
				resultSize.y = 480;
				break;

			case FIT_SMART:
				float smallerSide = Math.min(imageWidth, imageHeight);
				// The smaller side is brought to 480 so the image covers the whole square:
				// 800x1200 gives 0.6 and 480x720. A smaller side under 100 leaves the image
				// unscaled.
				if (smallerSide >= 100)
				{
					scaleEffective.x = scaleEffective.y = 480 / smallerSide;

					if (imageWidth == imageHeight)
					{
						resultSize.x = 480;
						resultSize.y = 480;
					}
					else if (imageWidth < imageHeight)
					{
						resultSize.x = 480;
						resultSize.y *= scaleEffective.y;
					}
					else 
					{
						resultSize.y = 480;
						resultSize.x *= scaleEffective.x;
					}
				}
				break;
			}
		}
		
		if (result != null)
			result.set(resultSize);
		
		return scaleEffective;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Bitmap getImage()
	{
		return mImage;
	}
	
	public void setImage(final Bitmap image)
	{
		mImage = image;
	}
	
	public Bitmap getImageThumbnail()
	{
		return mImageThumbnail;
	}
	
	public Filter getFilter()
	{
		return mFilter;
	}
	
	@TargetApi(10)
	public Options calcImageDecodeOptions(boolean inspectOnly)
	{
		// Full-colour decode options for the render path; with inspectOnly only bounds and MIME
		// type are read.
		Options result = new Options();
        result.inPreferredConfig = Bitmap.Config.ARGB_8888;
        result.inDither = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        	result.inPreferQualityOverSpeed = true;
        
        result.inSampleSize = 1;
        result.inJustDecodeBounds = inspectOnly;
        
        return result;
	}
	
	/**
	 * Decodes the art's original image once and caches it in mImage; later calls return the cache.
	 * Only URIs accepted by isLocalUri are opened, and each failure is logged and leaves null.
	 */
	public Bitmap preloadImage()
	{
		InputStream file 		= null;
		AssetFileDescriptor afd	= null;
		Bitmap originalImage 	= null;
		
		try
		{
			if (mImage == null)
			{
				if (mArt == null) {
					Log.d("RenderEngine::preloadImage: no art");
				}
				else
				{
					String uriImage = mArt.getImageOriginalUri();
					if (TextUtils.isEmpty(uriImage))
						Log.d("RenderEngine::preloadImage: no original image URI");
					else if (!isLocalUri(uriImage))
						Log.d("RenderEngine::preloadImage: not local uri[" + uriImage + "]");
					else
					{
						final Uri uri = Uri.parse(uriImage);
						
						// The bounds pass consumes the stream, which is why the file is opened
						// again for the pixel pass.
						afd = mContext
								.getContentResolver()
								.openAssetFileDescriptor(uri, "r");
						
						file = afd.createInputStream();
						final Options options = calcImageDecodeOptions(true);
						BitmapFactory.decodeStream(file, null, options);
						
						if (!(options.outWidth > 0 && options.outHeight > 0))
							Log.d("RenderEngine::preloadImage: invalid source dimensions(" + 
									options.outWidth + "," + options.outHeight + ") uri[" + uriImage + "]");
						else
						{
							// Needs options.outMimeType, which only the bounds pass has filled.
							int orientation = getImageOrientation(uri, options);
							if ((orientation != ExifInterface.ORIENTATION_NORMAL) &&
									(orientation != ExifInterface.ORIENTATION_UNDEFINED))
								Log.d("RenderEngine::preloadImage: orientation=" + orientation);
							
							// check if we need to downscale the image
							boolean tooNarrow = false;
							// Estimate at 4 bytes per pixel, matching the ARGB_8888 decode.
							double imageSize = 1.0f * options.outWidth * options.outHeight * 4; // 4 bytes per pixel
							if (imageSize > mImageSizeMax)
							{
								// A sample size of 2^p divides the pixel count by 4^p, hence log2
								// of the ratio halved and rounded up. 4000x3000 is 48,000,000
								// bytes; against 4 MiB the ratio is about 11.4, log2 about 3.5,
								// half 1.76, so p=2, sample 4, and the decode is 1000x750 at
								// 3,000,000 bytes.
								int power = (int)Math.ceil(
										(Math.log(imageSize/mImageSizeMax)/Math.log(2))/2);
								
								options.inSampleSize = 1 << power;
								// A sample size above the smaller side would shrink that side to
								// nothing, so the image is skipped and mImage stays null.
								if (options.inSampleSize > 
										Math.min(options.outWidth, options.outHeight))
								{
									Log.d("RenderEngine::preloadImage: too narrow image (" + 
											options.outWidth + "," + options.outHeight + ") uri[" + uriImage + "]");
									
									tooNarrow = true;
								}
							}
							
							if (!tooNarrow)
							{
								options.inJustDecodeBounds = false;
								
								// re-read the file
								file.close();
								afd.close();

								afd = mContext
										.getContentResolver()
										.openAssetFileDescriptor(uri, "r");
								
								file = afd.createInputStream();
								originalImage = BitmapFactory.decodeStream(file, null, options);
								
								if (originalImage == null)
									Log.d("RenderEngine::preloadImage: decodeStream failed: uri[" + uriImage + "]");
								else
								{
									// When the orientation fix makes a new bitmap, the decoded one
									// is recycled in the finally block; when it returns the same
									// bitmap, originalImage is cleared so the cached mImage is not
									// recycled.
									mImage = fixImageOrientation(originalImage, orientation);
									if (mImage == null)
										Log.d("RenderEngine::preloadImage: fixImageOrientation failed");
									else if (mImage == originalImage)
										originalImage = null;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("RenderEngine::prepareImage: failed", e);
		}
		finally
		{
			// cleanup
			if (file != null)
			{
				try
				{
					file.close();
					file = null;
				}
				catch (IOException e1)
				{
				} 
			}
		
			if (afd != null)
			{
				try
				{
					afd.close();
					afd = null;
				}
				catch (IOException e)
				{
				} 
			}

			// Only a decoded bitmap that did not become mImage is still set here.
			if (originalImage != null)
			{
				originalImage.recycle();
				originalImage = null;
			}
		}
		
		return mImage;
	}

	/**
	 * Builds a colour matrix for brightness in [-1,1], clamping values outside; zero returns null,
	 * which setColorFilter takes as no filter.
	 */
	public ColorMatrixColorFilter createBrightnessCorrectionFilter(float brightness)
	{
		ColorMatrixColorFilter result = null;

		if (brightness == 0)
			;
		else
		{
			// Four rows of five in row-major order: indices 0, 6 and 12 scale red, green and blue,
			// 4, 9 and 14 add offsets, and 18 scales alpha.
			float[] array = new float[20]; // 20 is not a typo!
			
			for (int i = 0; i < array.length; ++i)
				array[i] = 0;
			
			// brightness [-1; +1]
			brightness = Math.min(Math.max(-1, brightness), 1);

			// Darkening scales channels toward black: -0.25 maps each channel c to 0.75c.
			if (brightness <= 0)
			{
				// scale
				array[0] = array[6] = array[12] = 1+brightness;
			}
			else
			{
				// scale&displace
				array[0] = array[6] = array[12] = 1 - brightness;

				// Brightening blends toward white: 0.5 maps c to 0.5c + 127.5, so 0 becomes 127.5
				// and 255 stays 255.
				array[4] = array[9] = array[14] = 255 * brightness;
			}
			
			// Keeps alpha unchanged; without it the alpha row would be all zero.
			array[18] = 1;
			
			result = new ColorMatrixColorFilter(array);
		}
		
		return result;
	}
	
	/**
	 * Draws each non-empty line of the art, centred on its position, inside the padded output
	 * area.
	 */
	private void renderText(Canvas canvas)
	{
		final ArrayList<ArtText> lines = mArt.getLines();
		if (lines.isEmpty())
			return;

		// text max.rect
		final Rect rectText = new Rect(0, 0, 480, 480);
		
		// exclude padding
		rectText.left += Config.TEXT_PADDING.left;
		rectText.top += Config.TEXT_PADDING.top;
		rectText.right -= Config.TEXT_PADDING.right;
		rectText.bottom -= Config.TEXT_PADDING.bottom;

		if (rectText.isEmpty())
			return; // nothing to draw
		
		// REPLACE drops any earlier clip on this canvas and limits all text to the padded
		// rectangle.
		canvas.clipRect(rectText, Op.REPLACE);

		// get font
		if (preloadTypeface() == null) 
			Log.d("RenderEngine::renderText: preloadTypeface failed[" + mArt.getSettings().getFont() + "]");
		
		// Without a typeface the paint's default is used; the load failure above is only logged.
		final TextPaint paintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		if (mTypeface != null)
			paintText.setTypeface(mTypeface);
		
		final Font font = mArt.getSettings().getFont();
		// Default size for lines that carry no size of their own.
		final int fontSize = validateFontSize(mArt.getSettings().getFontSize(), font);
		
		paintText.setColor(mArt.getSettings().getTextColor());

		final Rect lineRect 	= new Rect();
		final int rectTextWidth = rectText.width();
		
		for (ArtText text : lines)
		{
			String textString = text.getText();
			if (TextUtils.isEmpty(textString))
				continue;
			
			// text size
			int textSize = text.getFontSize();
			// A positive per-line size overrides the default; both pass through validateFontSize.
			if (textSize > 0)
				textSize = validateFontSize(textSize, font);
			else
				textSize = fontSize;
			
			paintText.setTextSize(textSize);

			// compute required lines count
			StaticLayout layout = new StaticLayout(
					textString, 0, textString.length(), 
					paintText,
					rectTextWidth, Alignment.ALIGN_CENTER, 1,0, 
					false, 
					null, 
					rectTextWidth);
			
			// The first layout at full width only finds the widest wrapped line; the second layout
			// uses that width, so lineRect is exactly as wide as the text and centring on the
			// line's x holds.
			int filledWidth = 0;
			
			final int count = layout.getLineCount();
			for (int i = 0; i < count; ++i)
			{
				float lineWidth = layout.getLineWidth(i);
				
				filledWidth 	= Math.max(filledWidth, Math.round(lineWidth));
			}

			// re-layout with the filled width
			layout = new StaticLayout(
					textString, 0, textString.length(), 
					paintText,
					filledWidth, Alignment.ALIGN_CENTER, 1,0, 
					false,
					null,
					filledWidth);
			
			Point linePos = text.getPos();
			
			// The line's position is the top-centre of its block: x 240 with a widest line of 300
			// gives left 90 and right 390.
			lineRect.left = linePos.x - filledWidth / 2;
			lineRect.right = lineRect.left + filledWidth;
			lineRect.top = linePos.y;
			lineRect.bottom = lineRect.top + layout.getHeight();
			
			// Lines wholly outside the padded area are skipped.
			if (Rect.intersects(rectText, lineRect)) // line is visible
			{
				// save and restore keep each line's intersect clip and translation from carrying
				// over to the next line.
				canvas.save();
				try
				{
					canvas.clipRect(lineRect, Op.INTERSECT);

					canvas.translate(lineRect.left, lineRect.top);
					
					// draw with filled width
					layout.draw(canvas);
				}
				finally
				{
					canvas.restore();
				}
			}
		}
	}
	
	/**
	 * Adds the font's mSizeOffset, zero for a null font, and clamps to [24,200]: size 10 with
	 * offset 4 gives 24, size 250 gives 200.
	 */
	public static int validateFontSize(int size, Font font)
	{
		return Math.min(200, Math.max(24, (font != null ? font.mSizeOffset : 0) + size));
	}

	/**
	 * Unpacks the font's raw resource into the fonts cache folder once, then builds a Typeface
	 * from that file; returns null on any failure.
	 */
	public Typeface loadTypeface(final Font font)
	{
		synchronized (FONT_FILESYSTEM_LOCK)
		{
			Typeface result = null;
			
			File fontFile = null;
			try
			{
				if (font == null)
					Log.d("RenderEngine::loadTypeface: no font specified");
				else
				{
					final String fontFilePath = calcFontFileName(font);
					fontFile = new File(fontFilePath);

					// An existing file is reused without checking its contents.
					if (!fontFile.exists()) // need to unpack
					{
						FileOutputStream fstream = null;
						InputStream istream		 = null;
						
						try
						{
							// create font folder
							com.pelvazo.common.CacheUtils.getCacheFolder("lyricart/fonts");
							
							// The output file is created only after getCacheFolder has been
							// called; its return value is unused.
							fstream = new FileOutputStream(fontFile);
							
							istream = mContext
									.getResources()
									.openRawResource(font.mResId);

							byte[] buf = new byte[16*1024];
							
							int len = 0;
							// Copies in 16 KiB chunks until read returns 0 or -1.
							while((len = istream.read(buf, 0, buf.length)) > 0)
								fstream.write(buf, 0, len);
							
							fstream.flush();
						}
						finally
						{
							// Closed here even when copying throws; the exception then reaches the
							// outer catch.
							if (fstream != null)
							{
								try {fstream.close();}
								catch (IOException e) {}
								fstream = null;
							}
							
							if (istream != null)
							{
								try {istream.close();}
								catch (IOException e) {}
								istream = null;
							}
						}
					}
					
					result = Typeface.createFromFile(fontFilePath);
				}
			}
			catch (Exception e)
			{
				Log.e("RenderEngine::loadTypeface: failed", e);
				result = null;
			}
			finally
			{
				// A file that gave no typeface, a partly written one included, is deleted so the
				// next call unpacks it again.
				if (result == null && fontFile != null)
					fontFile.delete();
			}
			
			return result;
		}
	}
	
	public Typeface getTypeface()
	{
		return mTypeface;
	}
	
	/**
	 * Loads the current art's font once and caches it; applyArt clears the cache when the font
	 * changes.
	 */
	public Typeface preloadTypeface()
	{
		try
		{
			if (mTypeface == null) 
				mTypeface = loadTypeface(mArt.getSettings().getFont());
		}
		catch (Exception e)
		{
			Log.e("RenderEngine::preloadTypeface: failed", e);
			mTypeface = null;
		}
		
		return mTypeface;
	}

	/**
	 * Builds the cached font path from the part of mFileName before its first dot, plus mVersion
	 * and a fixed suffix. mFileName must contain a dot; without one substring(0,-1) throws.
	 */
	private String calcFontFileName(final Font font)
	{
		final int dotIndex = font.mFileName.indexOf('.');
		
		return com.pelvazo.common.CacheUtils.CACHE_ROOT + "lyricart/fonts" + "/" + 
			font.mFileName.substring(0, dotIndex) + 
			font.mVersion + "bgq";
	}
	
	public String calcFontImageUri(final Font font, int imageSize, String text, int color)
	{
		return "file://" + calcFontImageFileName(font, imageSize, text, color);
	}
	
	public String calcFontImageFileName(final Font font, int imageSize, String text, int color)
	{
		final int dotIndex = font.mFileName.indexOf('.');
		
		// The text becomes the hex of its bytes in the platform default charset, read as a signed
		// BigInteger: "A" gives "41". Leading zero bytes vanish, a first byte of 0x80 or more adds
		// a leading minus, and empty text becomes "_".
		if (!TextUtils.isEmpty(text))
			text = new BigInteger(text.getBytes()).toString(16);
		else
			text = "_";
		
		// Size, encoded text and hex colour all go into the name, so each combination has its own
		// file; size 64, text "A" and opaque white add "_6441_ffffffff" before the suffix.
		return com.pelvazo.common.CacheUtils.CACHE_ROOT + "lyricart/fonts" + "/" + 
			font.mFileName.substring(0, dotIndex) + 
			font.mVersion + 
			"_" + imageSize + text + 
			"_" + Integer.toHexString(color) + "qwq";
	}
	
	/**
	 * Renders text as a square sample image in the font and saves it as PNG, unless the file
	 * already exists; returns true when the file exists or was saved. Sizes of 16 or less and
	 * empty text are rejected.
	 */
	public boolean renderFontImage(final Font font, int imageSize, String text, int color)
	{
		synchronized (FONT_FILESYSTEM_LOCK)
		{
			try
			{
				if (font == null)
					Log.d("RenderEngine::renderFontImage: no font");
				else if (imageSize <= 16)
					Log.d("RenderEngine::renderFontImage: invalid size(" + imageSize + ")");
				else if (TextUtils.isEmpty(text))
					Log.d("RenderEngine::renderFontImage: no text");
				else
				{
					final String imageFileName = calcFontImageFileName(font, imageSize, text, color);
					
					File imageFile = new File(imageFileName);
					
					if (imageFile.exists())
						return true;
					
					Typeface typeface = loadTypeface(font);
					if (typeface == null)
						Log.d("RenderEngine::renderFontImage: loadTypeface failed[" + font + "]");
					else
					{
						// split the image height into ascent and descent parts
						int sizeDescent = (int)(imageSize * 0.25f + 0.5f);
						// A quarter of the height, rounded, goes below the baseline: 64 gives
						// descent 16 and ascent 48.
						int sizeAscent = imageSize - sizeDescent;

						// find minimum text size to fit an approx.height
						TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
						paint.setColor(color);
						paint.setTypeface(typeface);
						paint.setTextSize(imageSize);
						
						// pick ascent+descent
						float sizeMin = sizeAscent / Math.abs(paint.ascent());
						
						// sizeMin scales the text so its ascent fits sizeAscent, lowered further
						// if the descent needs it. If at size 64 the ascent were 59 and descent
						// 15, sizeMin is min(48/59, 16/15), about 0.81, and textSize starts at 53.
						float descent = Math.abs(paint.descent());
						if (descent > 0)
							sizeMin = Math.min(sizeMin, sizeDescent / descent);
						
						int textSize = (int)(paint.getTextSize() * sizeMin + 1); // to round if necessary
						
						// shrink until the text fits the image width
						while (true)
						{
							paint.setTextSize(textSize);
							
							// Shrinks one step at a time until the single-line width is below
							// imageSize.
							if (paint.measureText(text) < imageSize)
								break;
							
							textSize--;
						}
						
						// shrink until the text fits an approx.height
						StaticLayout layout;
						while (true)
						{
							paint.setTextSize(textSize);
							
							// The layout truncates at the end; the loop stops once there is one
							// line whose ascent and descent fit their parts.
							layout = new StaticLayout(text, 0, text.length(), paint, 
									imageSize,
									Alignment.ALIGN_CENTER, 1, 0, false, TruncateAt.END, imageSize);
							
							if (layout.getLineCount() <= 1 &&
									Math.abs(layout.getLineAscent(0)) < sizeAscent &&
									Math.abs(layout.getLineDescent(0)) < sizeDescent)
								break;
							
							textSize--;
						}
						
						// render text
						Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						
						// Shifts the layout so its baseline lands sizeAscent pixels from the top.
						canvas.translate(0, sizeAscent - Math.abs(layout.getLineAscent(0)));
						layout.draw(canvas);
						
						// save
						if (TextUtils.isEmpty(saveImage(bitmap, imageFileName)))
							Log.d("RenderEngine::renderFontImage: saveImage failed[" + imageFileName + "]");
						else
							return true;
					}
				} // text & size & color
			}
			catch (Exception e)
			{
				Log.e("RenderEngine::renderFontImage: failed", e);
			}
			
			return false; 
		}
	}

	/**
	 * Decodes any URI the content resolver can open into a square bitmap no larger than size,
	 * taking the top-left square of the smaller side; returns null on failure. No local-URI check
	 * is made here.
	 */
	@TargetApi(10)
	public Bitmap prepareImage(final String uriImage, final int size)
	{
		InputStream file 		= null;
		AssetFileDescriptor afd	= null;
		Bitmap originalImage 	= null;
		Bitmap result			= null;
		
		try
		{
			if (size <= 0)
				Log.d("RenderEngine::prepareImage: invalid size(" + size + ")");
			else if (TextUtils.isEmpty(uriImage))
				Log.d("RenderEngine::prepareImage: no original image URI");
			else
			{
				final Uri uri = Uri.parse(uriImage);
				
				afd = mContext
						.getContentResolver()
						.openAssetFileDescriptor(uri, "r");
				
				file = afd.createInputStream();
				
				final Options options = new Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        options.inDither = true;
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
		        	options.inPreferQualityOverSpeed = true;

		        options.inSampleSize = 1;
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeStream(file, null, options);
				
				if (!(options.outWidth > 0 && options.outHeight > 0))
					Log.d("RenderEngine::prepareImage: invalid source dimensions(" + 
							options.outWidth + "," + options.outHeight + ")");
				else
				{
					// The sample size is the integer ratio of the smaller side to size: 1000
					// against 300 gives 3. A smaller side at or below size keeps 1.
					int outSz = Math.min(options.outWidth, options.outHeight);
					if (outSz > size)
					{
						// calculate down coeff
						options.inSampleSize = (outSz / size);
					}
					
					options.inJustDecodeBounds = false;
					
					// re-read the file
					file.close();
					afd.close();

					afd = mContext
							.getContentResolver()
							.openAssetFileDescriptor(uri, "r");
					
					file = afd.createInputStream();
					originalImage = BitmapFactory.decodeStream(file, null, options);
					if (originalImage == null)
						Log.d("RenderEngine::prepareImage: loading original image failed");
					else
					{
						int w = originalImage.getWidth();
						int h = originalImage.getHeight();
						// A square decode that already fits is returned as is, so the cleanup
						// below does not recycle it.
						if (w == h && 
								w <= size)
							result = originalImage;
						else
						{
							// draw into Bitmap
							outSz = Math.min(w, h);
							
							// The top-left square of side min(w,h) is drawn into destSz: a 400x300
							// decode with size 300 copies its 300x300 top-left square unscaled.
							int destSz = Math.min(size, outSz);
							result = Bitmap.createBitmap(destSz, destSz, Bitmap.Config.ARGB_8888);
							
							final Canvas canvas = new Canvas(result);
							canvas.drawBitmap(originalImage, 
									new Rect(0,0, outSz,outSz),
									new Rect(0,0, destSz,destSz),
									null);
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
			// Throwable, so out-of-memory errors while decoding also end in a logged null result.
			Log.e("RenderEngine::prepareImage: failed", e);
		}

		// cleanup
		if (file != null)
		{
			try
			{
				file.close();
				file = null;
			}
			catch (IOException e1)
			{
			} 
		}
		
		if (afd != null)
		{
			try
			{
				afd.close();
				afd = null;
			}
			catch (IOException e)
			{
			} 
		}

		// The decoded bitmap is recycled unless it is the returned one.
		if (originalImage != null &&
				originalImage != result)
		{
			originalImage.recycle();
			originalImage = null;
		}
		
		return result;
	}

	/**
	 * Same as calcImageDecodeOptions but decodes to RGB_565 for preview images.
	 */
	@TargetApi(10)
	public Options calcImageForShowDecodeOptions(boolean inspectOnly)
	{
		Options result = new Options();
        result.inPreferredConfig = Bitmap.Config.RGB_565;
        result.inDither = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        	result.inPreferQualityOverSpeed = true;
        
        result.inSampleSize = 1;
        result.inJustDecodeBounds = inspectOnly;
        
        return result;
	}

	/**
	 * When either side exceeds maxSize, the longer side becomes maxSize and the aspect is kept;
	 * otherwise the size is unchanged. A null originalSize gives 0x0 for both outputs, and a
	 * maxSize of 0 or less disables scaling.
	 */
	public void calcImageSizeForShow(final Point originalSize, int maxSize, Point outShowSize, Point outOriginalSize)
	{
		final Point recalcShowSize = new Point();
		final Point recalcOriginalSize = new Point();
		
		if (originalSize != null) 
		{
			recalcOriginalSize.set(originalSize.x, originalSize.y);
			
			if (maxSize > 0 && 
					(recalcOriginalSize.x > maxSize || recalcOriginalSize.y > maxSize))
			{
				// 4000x3000 with maxSize 1000 gives fact 0.25 and 1000x750.
				final float fact = 1.0f * maxSize / Math.max(recalcOriginalSize.x, recalcOriginalSize.y);

				recalcShowSize.set(
						Math.round(recalcOriginalSize.x * fact), 
						Math.round(recalcOriginalSize.y * fact));

				// 5000x4 with maxSize 1000 rounds to 1000x1, so the source becomes a 4x4 square
				// and the preview 4x4 as well.
				if (recalcShowSize.x <= 1 || recalcShowSize.y <= 1)
				{
					// too narrow: use a square crop of the smaller side
					recalcOriginalSize.x = recalcOriginalSize.y = Math.min(recalcOriginalSize.x, recalcOriginalSize.y);
					recalcShowSize.x = recalcShowSize.y = Math.min(recalcOriginalSize.x, maxSize);
				}
			}
			else
				recalcShowSize.set(recalcOriginalSize.x, recalcOriginalSize.y);
		}
		
		if (outShowSize != null)
			outShowSize.set(recalcShowSize.x, recalcShowSize.y);
		
		if (outOriginalSize != null)
			outOriginalSize.set(recalcOriginalSize.x, recalcOriginalSize.y);
	}
	
	/**
	 * Produces a preview limited to maxSize, either from the preloaded bitmap or by decoding a
	 * local URI. A non-null size switches to measuring only: the URI path decodes no pixels,
	 * result stays null, and the preview size is written into size.
	 */
	public Bitmap prepareImageForShow(final String uriImage, final int maxSize, Point size, final Bitmap preloadedImage)
	{
		InputStream file 		= null;
		AssetFileDescriptor afd	= null;
		Bitmap originalImage 	= null;
		Bitmap result			= null;
		
		final Point recalcSize = new Point();
		try
		{
			if (maxSize <= 0)
				Log.d("RenderEngine::prepareImageForShow: invalid max.size(" + maxSize + ")");
			else if (TextUtils.isEmpty(uriImage))
				Log.d("RenderEngine::prepareImageForShow: no original image URI");
			else
			{
				final Point originalSize = new Point();
				boolean sizeKnown = false;
				
				Bitmap tmpImage = null;
				if (preloadedImage == null)
				{
					if (!isLocalUri(uriImage))
						Log.d("RenderEngine::prepareImageForShow: not local URI");
					else
					{
						final Uri uri = Uri.parse(uriImage);
						
						afd = mContext
								.getContentResolver()
								.openAssetFileDescriptor(uri, "r");
						
						file = afd.createInputStream();
						
						final Options options = calcImageForShowDecodeOptions(true);
						BitmapFactory.decodeStream(file, null, options);
						
						if (!(options.outWidth > 0 && options.outHeight > 0))
							Log.d("RenderEngine::prepareImageForShow: invalid source dimensions(" + 
									options.outWidth + "," + options.outHeight + ")");
						else
						{
							int outSz = Math.min(options.outWidth, options.outHeight);
							// Integer ratio of the smaller side to maxSize, as in prepareImage;
							// calcImageSizeForShow then brings the longer side of the decoded size
							// down to maxSize.
							if (outSz > maxSize)
							{
								// calculate down coeff
								options.inSampleSize = (outSz / maxSize);
							}
							
							// decode pixels only when a bitmap is requested
							if (size == null)
								options.inJustDecodeBounds = false;
							
							// re-read the file
							file.close();
							afd.close();
		
							afd = mContext
									.getContentResolver()
									.openAssetFileDescriptor(uri, "r");
							
							file = afd.createInputStream();
							// With size set, inJustDecodeBounds is still true, so this returns
							// null and only fills the options.
							originalImage = BitmapFactory.decodeStream(file, null, options);
							tmpImage = originalImage;
							// originalSize is read from the options after this second pass.
							originalSize.set(options.outWidth, options.outHeight);
							sizeKnown = true;
						} // check dimensions
					} // local uri
				} // preload Bitmap
				else
				{
					// A preloaded bitmap is used as given and never recycled here, since
					// originalImage stays null.
					tmpImage = preloadedImage;
					originalSize.set(tmpImage.getWidth(), tmpImage.getHeight());
					sizeKnown = true;
				}
				
				if (!sizeKnown)
					; // nothing was loaded
				else if (!(originalSize.x > 0 && originalSize.y > 0))
					Log.d("RenderEngine::prepareImageForShow: invalid source dimensions(" + 
							originalSize.x + "," + originalSize.y + ")");
				else
				{
					// For very narrow images calcImageSizeForShow turns originalSize into a square
					// of the smaller side, so the draw below takes only that top-left square.
					calcImageSizeForShow(originalSize, maxSize, recalcSize, originalSize);
		
					// When no resize is needed the source bitmap itself is returned, which may be
					// the preloaded one.
					if (size == null) // bitmap requested
					{
						if (tmpImage == null)
							Log.d("RenderEngine::prepareImageForShow: loading original image failed");
						else if (recalcSize.equals(originalSize))			
							result = tmpImage;
						else
						{
							// draw into Bitmap
							result = Bitmap.createBitmap(recalcSize.x, recalcSize.y, tmpImage.getConfig());
							
							final Canvas canvas = new Canvas(result);
							canvas.drawBitmap(tmpImage, 
									new Rect(0,0, originalSize.x,originalSize.y),
									new Rect(0,0, recalcSize.x,recalcSize.y),
									null);
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
			Log.e("RenderEngine::prepareImageForShow: failed", e);
		}

		// cleanup
		if (file != null)
		{
			try
			{
				file.close();
				file = null;
			}
			catch (IOException e1)
			{
			} 
		}
		
		if (afd != null)
		{
			try
			{
				afd.close();
				afd = null;
			}
			catch (IOException e)
			{
			} 
		}

		if (originalImage != null &&
				originalImage != result)
		{
			originalImage.recycle();
			originalImage = null;
		}
		
		// Written even when nothing loaded, in which case it is 0x0.
		if (size != null)
			size.set(recalcSize.x, recalcSize.y);
		
		return result;
	}
	
	/**
	 * Saves to a file name supplied by the art's allocateImageFileName; returns the saved path, or
	 * null when any step fails.
	 */
	public String saveImage(Bitmap image)
	{
		String fileResultName = null;
		try
		{
			if (mArt == null) {
				Log.d("RenderEngine::saveImage: no art");
			}
			else if (image == null) {
				Log.d("RenderEngine::saveImage: no image");
			}
			else
			{
				final String fileName = mArt.allocateImageFileName();
				
				if (TextUtils.isEmpty(fileName))
					Log.d("RenderEngine::saveImage: allocateImageFileName failed");
				else
					if (TextUtils.isEmpty((fileResultName = saveImage(image, fileName))))
						Log.d("RenderEngine::saveImage: saveImage failed[" + fileName + "]");
			}
		}
		catch (Throwable e)
		{
			Log.e("RenderEngine::saveImage: failed", e);
		}
		
		return fileResultName;
	}
	
	/**
	 * Writes image as PNG to fileName and returns fileName on success, null otherwise.
	 */
	public String saveImage(Bitmap image, final String fileName)
	{
		String fileResultName = null;
		String fileNameRemove = null;
		OutputStream outputStream = null;
		try
		{
			if (image == null) {
				Log.d("RenderEngine::saveImage: no image");
			}
			else if (TextUtils.isEmpty(fileName))
				Log.d("RenderEngine::saveImage: no filename");
			else
			{
				// The target is marked for removal before the stream opens; only a successful
				// compress clears the mark, so a failed or partial write is deleted after the
				// stream closes.
				fileNameRemove = fileName;
				
				outputStream = new FileOutputStream(fileNameRemove);
				if (!image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outputStream))
					Log.d("RenderEngine::saveImage: compress failed[" + fileNameRemove + "]");
				else
				{
					fileResultName = fileNameRemove;
					fileNameRemove = null;
				}
			}
		}
		catch (Throwable e)
		{
			Log.e("RenderEngine::saveImage: failed", e);
	    }
		
	    // cleanup
	    if (outputStream != null)
	    {
	    	try { outputStream.close();}
	    	catch (IOException e2) {} // ignore, nothing to do
	    	outputStream = null;
	    }

	    if (!TextUtils.isEmpty(fileNameRemove))
	    	new File(fileNameRemove).delete();
	    
		return fileResultName;
	}

	/**
	 * Reports whether the URI opens and its header decodes to positive dimensions; no pixels are
	 * decoded and no local-URI check is made.
	 */
	public boolean verifyImage(final String uriImage)
	{
		boolean result = false;
		InputStream file			= null;
		AssetFileDescriptor afd	= null;

		try
		{
			if (TextUtils.isEmpty(uriImage))
				Log.d("RenderEngine::verifyImage: no image URI");
			else
			{
				final Uri uri = Uri.parse(uriImage);
				
				afd = mContext
						.getContentResolver()
						.openAssetFileDescriptor(uri, "r");
				
				file = afd.createInputStream();
				
				final Options options = new Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeStream(file, null, options);
				
				if (!(options.outWidth > 0 && options.outHeight > 0))
					Log.d("RenderEngine::verifyImage: invalid source dimensions(" + 
							options.outWidth + "," + options.outHeight + ")");
				else
					result = true;
			}
		}
		catch (Throwable e)
		{
			Log.e("RenderEngine::verifyImage: failed", e);
		}

		// cleanup
		if (file != null)
		{
			try
			{
				file.close();
				file = null;
			}
			catch (IOException e1)
			{
			} 
		}
		
		if (afd != null)
		{
			try
			{
				afd.close();
				afd = null;
			}
			catch (IOException e)
			{
			} 
		}

		return result;
	}
	
	/**
	 * Takes over a new art and drops cached work whose inputs differ from the current art; a null
	 * art or the same instance does nothing.
	 */
	public void applyArt(final LyricArt art)
	{
		if (art != null &&
				mArt != art) // apply
		{
			// With no current art, the comparisons below run against a new LyricArt.
			if (mArt == null)
				mArt = new LyricArt(); // create new one
			
			// All comparisons below read mArt's current values, so they come before mArt.apply.
			if (mResult != null) // clear result
			{
				// A bitmap earlier obtained from getResult is recycled here and must not be used
				// afterwards.
				mResult.recycle();
				mResult = null;
			}
			
			if (!TextUtils.equals(
					mArt.getImageOriginalUri(),
					art.getImageOriginalUri()))
			{
				// Image and thumbnail are dropped, not recycled, when the URI text differs; equal
				// URIs keep them.
				mImage = mImageThumbnail = null;
			}
				
			if (mArt.getFilterDesc().getType() != 
					art.getFilterDesc().getType()) // need to re-create filter
				mFilter = null;
			
			// Fonts are compared by reference.
			if (mArt.getSettings().getFont() !=
					art.getSettings().getFont())
				mTypeface = null;
			
			// store the supplied art
			mArt.apply(art);
		}
	}
	
	public void dumpMemoryInfo()
	{
		Runtime runtime = Runtime.getRuntime();
		
		Log.d("RenderEngine::dumpMemoryInfo:" + 
				" runtime: free=" + runtime.freeMemory() + " max=" + runtime.maxMemory() + " total=" + runtime.totalMemory() +
				"");

		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		
		Log.d("RenderEngine::dumpMemoryInfo:" + 
				" activity_service: class=" + memClass + " max.img.sz=" + mImageSizeMax);
		
		Log.d("RenderEngine::dumpMemoryInfo:" + 
				" debug: native.allocated=" + Debug.getNativeHeapAllocatedSize() + 
				" native.free=" + Debug.getNativeHeapFreeSize() +
				" native.size=" + Debug.getNativeHeapSize());
	}
	
	/**
	 * Reads the EXIF orientation only for JPEG images behind file: URIs; content: and other URIs,
	 * and any EXIF failure, give ORIENTATION_NORMAL.
	 */
	private int getImageOrientation(final Uri uri, final Options options)
	{
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		if (uri == null)
			Log.d("RenderEngine::getImageOrientation: no URI");
		else if (MIME_JPEG.equalsIgnoreCase(options.outMimeType) &&
				ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
		{
			String path = uri.getPath();
			if (!TextUtils.isEmpty(path))
			{
				try
				{
					orientation = new ExifInterface(path)
							.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
									orientation);
				}
				catch (Throwable e)
				{
					Log.e("RenderEngine::getImageOrientation: exif failed on path[" + path + "]", e);
				}
			}
		}
		
		return orientation;
	}

	/**
	 * Returns the same bitmap for normal, undefined or unhandled orientations, otherwise a new
	 * rotated or mirrored copy; preloadImage compares the result with its input to know which.
	 */
	private Bitmap fixImageOrientation(final Bitmap image, int orientation)
	{
		Bitmap result = null;
		if (image == null)
			Log.d("RenderEngine::fixImageOrientation: no image");
		else
		{
			Matrix matrix = null;
			
			switch (orientation)
			{
			case ExifInterface.ORIENTATION_NORMAL:
			case ExifInterface.ORIENTATION_UNDEFINED:
				;
				break;
				
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix = new Matrix();
				matrix.postRotate(180);
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix = new Matrix();
				matrix.postRotate(90);
				break;
				
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix = new Matrix();
				matrix.postRotate(-90);
				break;
				
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix = new Matrix();
				// Row-major 3x3 matrix with x scaled by -1, a horizontal mirror; the vertical case
				// below scales y instead.
				matrix.setValues(new float[] {-1,0,0, 0,1,0, 0,0,1});
				break;
				
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix = new Matrix();
				matrix.setValues(new float[] {1,0,0, 0,-1,0, 0,0,1});
				break;
				
				// TODO TRANSPOSE/TRANSVERSE
			}
			
			if (matrix == null)
				result = image;
			else
				result = Bitmap.createBitmap(image, 0, 0, 
						image.getWidth(), image.getHeight(),
						matrix, true);
		}
		
		return result;
	}
	
	public void tryToFreeMemory()
	{
		System.gc();
		System.runFinalization();
		// The second gc collects objects whose finalizers ran in between.
		System.gc();
	}
	
	public boolean isLocalUri(final String uri)
	{
		return (TextUtils.isEmpty(uri) ? true : (
					uri.startsWith(ContentResolver.SCHEME_FILE) ||
					uri.startsWith(ContentResolver.SCHEME_CONTENT) ||
					uri.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)
					));
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////

	public Bitmap prepareImageInstructions(int size)
	{
		// Builds a square image of three title-and-text steps from string resources; a size below
		// 480 is rejected with null, as is any failure.
		Bitmap imageInstructions = null;
		try
		{
			if (size < 480)
				Log.d("RenderEngine::prepareImageInstructions: invalid size: " + size);
			else
			{
				int[] resTitles = new int[] 
				{ 
						R.string.lyricart_instructions_step1_title,
						R.string.lyricart_instructions_step2_title,
						R.string.lyricart_instructions_step3_title
				};
				
				int[] resTexts = new int[] 
				{ 
						R.string.lyricart_instructions_step1_text,
						R.string.lyricart_instructions_step2_text,
						R.string.lyricart_instructions_step3_text
				};

				String[] textTitles = new String[resTitles.length];
				String[] textTexts 	= new String[resTitles.length];
				
				// pull & build strings
				String[] text = new String[resTitles.length];
				for (int i = 0; i < text.length; ++i)
				{
					textTitles[i] = mContext.getString(resTitles[i]);
					textTexts[i]  = mContext.getString(resTexts[i]);
					
					text[i] = textTitles[i] + "\n" + textTexts[i];
				}
				
				// layout constants
				final float kf 		= 1.0f * size / 480;
				
				// Margins scale with size relative to 480: size 960 gives kf 2, margin 64 and gap
				// 32.
				final int offsetX 	= Math.round(32 * kf);
				final int gap 		= Math.round(16 * kf);
				
				imageInstructions = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				imageInstructions.eraseColor(0xFF242424);
				Canvas canvas = new Canvas(imageInstructions);
				
				Rect rect = new Rect(0,0, size, size);
				rect.inset(offsetX, offsetX);
				
				// Two gaps are removed and the rest split among the steps: at 960 the inset square
				// is 832, so each block is (832-64)/3 = 256 pixels high.
				int blockHeight = (rect.height() - 2*gap) / text.length;
				int blockWidth  = rect.width();
				
				TextPaint paintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				
				// Starts at a third of the block height (85 at 960) and steps down until every
				// step's title and text, laid out together, fit one block.
				for (int stepTextSize = Math.round(blockHeight / 3); ; --stepTextSize)
				{
					paintText.setTextSize(stepTextSize);
					
					boolean done = true;
					for (int i = 0; i < text.length; ++i)
					{
						StaticLayout layout = new StaticLayout(
								text[i], 0, text[i].length(), 
								paintText,
								blockWidth, Alignment.ALIGN_NORMAL, 1, 0, 
								false, null, blockWidth);
						
						if (layout.getHeight() > blockHeight)
						{
							done = false;
							break;
						}
					}
					
					if (!done)
						continue;
					else
					{
						// render
						for (int i = 0; i < text.length; ++i)
						{
							// Title and text are drawn as two layouts stacked downward, title in
							// the accent colour and text in white, with the gap added after each
							// step.
							paintText.setColor(0xFF65B8E3);
							
							StaticLayout layout = new StaticLayout(
									textTitles[i], 0, textTitles[i].length(), 
									paintText,
									blockWidth, Alignment.ALIGN_NORMAL, 1, 0, 
									false, null, blockWidth);

							canvas.save();
							try
							{
								canvas.translate(rect.left, rect.top);
								layout.draw(canvas);
							}
							finally
							{
								canvas.restore();
							}
							
							rect.top += layout.getHeight();

							paintText.setColor(Color.WHITE);

							layout = new StaticLayout(
									textTexts[i], 0, textTexts[i].length(), 
									paintText,
									blockWidth, Alignment.ALIGN_NORMAL, 1, 0, 
									false, null, blockWidth);

							canvas.save();
							try
							{
								canvas.translate(rect.left, rect.top);
								layout.draw(canvas);
							}
							finally
							{
								canvas.restore();
							}
							
							rect.top += layout.getHeight();
							
							rect.top += gap;
						}
						
						break;
					}
				} // find size
			}
		}
		catch (Throwable e)
		{
			Log.e("RenderEngine::prepareImageInstructions: failed sz=" + size, e);
			
			// release resources
			if (imageInstructions != null)
			{
				// A partly drawn bitmap is recycled so a failure returns null.
				imageInstructions.recycle();
				imageInstructions = null;
			}
		}
		
		return imageInstructions;
	}
	
	public synchronized FilterFactory getFilterFactory()
	{
		if (mFilterFactory == null)
		{
			// Created once; the synchronized method keeps concurrent callers from building two
			// factories.
			mFilterFactory = new FilterFactoryImpl();
		}
		
		return mFilterFactory;
	}
	
	public Bitmap prepareImageThumbnail(int size)
	{
		// Builds once from mImage a size x size thumbnail of its centred square and caches it;
		// later calls return the cache whatever size they pass, and without mImage the result is
		// null.
		Bitmap result = null;
		try
		{
			if (mImageThumbnail != null)
				;
			else if (mImage != null)
			{
				if (size <= 0)
					Log.d("RenderEngine::prepareImageThumbnail: invalid size=" + size);
				else
				{
					int w = mImage.getWidth();
					int h = mImage.getHeight();
					
					int inSqSize = Math.min(w, h);
					if (inSqSize <= 0)
						Log.d("RenderEngine::prepareImageThumbnail: invalid input size=" + inSqSize);
					else
					{
						// centered square of the source
						int srcLeft = (w - inSqSize)/2;
						// 800x600 gives a 600 square starting at x 100.
						int srcTop = (h - inSqSize)/2;
						Rect src = new Rect(srcLeft, srcTop, srcLeft + inSqSize, srcTop + inSqSize);
						Rect dst = new Rect(0,0, size,size);
						
						result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(result);
						
						canvas.drawBitmap(mImage, src, dst, new Paint(Paint.DITHER_FLAG));
						mImageThumbnail = result;
					}
				}
			}
		}
		catch (Throwable e)
		{
			Log.e("RenderEngine::prepareImageThumbnail: failed sz=" + size, e);
			
			// release resources
			if (result != null)
			{
				result.recycle();
				result = null;
			}
		}
		
		return mImageThumbnail;
	}

	public Filter prepareFilter()
	{
		try
		{
			// Created once for the art's filter type; a null type or a factory without that type
			// leaves null, and applyArt clears it when the type changes.
			if (mFilter == null)
			{
				FilterType filterType = mArt.getFilterDesc().getType();
				
				if (filterType != null)
				{
					mFilter = getFilterFactory().createFilter(filterType);
					
					if (mFilter == null)
						Log.d("RenderEngine::prepareFilter: no filter for [" + filterType + "]");
				}
			}
		}
		catch (Throwable e)
		{
			Log.e("RenderEngine::prepareFilter: failed", e);
		}
		
		return mFilter;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
}
