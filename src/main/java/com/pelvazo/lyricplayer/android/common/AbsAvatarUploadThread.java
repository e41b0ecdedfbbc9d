/*
 * Uploads an avatar image as a multipart HTTP POST on its own thread and reports the parsed result
 * to a subclass callback. run calls doUpload, which first has setUpBitmap write a JPEG temp file
 * to external storage (scaling from the given file path if there was one), then posts that file
 * and hands the response stream to parseImagePostResponse. The parser's SAX listeners write into
 * the shared fields mImgResult and mApiErrorCode, which run passes to onCompletion unless cancel
 * was called. After setUpBitmap, mImagePath points at the temp file and mBitmap is null whichever
 * constructor was used.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.FileUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 
 *  Asynchronous helper class that manages the upload of an avatar image.
 *  
 *  This can be used to upload an image to the avatar upload url.
 *  You can either instantiate it with a Bitmap to upload, or
 *  pass a file path to the constructor.
 *  
 *  This thread will save out a scaled-down version of the bitmap on
 *  the SD card before uploading it.
 *  
 *  This thread will call onCompletion upon completion of the upload.
 *  
 *  To cancel the thread, call the cancel method.
 */
@Deprecated
public abstract class AbsAvatarUploadThread extends Thread {
	/**
	 * Empty namespace, so the error child is matched as an element with no namespace.
	 */
	private static final String NAMESPACE = ""; 
	private Bitmap mBitmap = null;
	private String mUrl = null;
	private String mImagePath = null;
	private Context mContext = null;
	/**
	 * Checked at only two points, before the POST is sent and before onCompletion, so cancelling
	 * during the request does not stop it and only suppresses the callback.
	 */
	private volatile boolean mCancelled = false;
	
	/**
	 * Starting value; a parsed root element overwrites it with NO_ERROR or GENERIC_ERROR_FROM_API,
	 * and an error child can then change it again.
	 */
	private APICallErrorEnum mImgResult = APICallErrorEnum.GENERIC_ERROR_FROM_API;
	private String mImgResponseMessage = null;
	private String mApiErrorCode = null;
	
	/**
	 * Constructor for the upload thread.
	 * Initiates the thread for the image specified by the given bitmap.
	 * 
	 * @param ctx the application Context
	 * @param url URL to upload the image to
	 * @param img a Bitmap with the image to upload
	 */
	public AbsAvatarUploadThread(Context ctx, String url, Bitmap img) {
		// The URL must also be non-empty, although the message mentions only the bitmap.
		if((null == img) || (StringUtils.hasChars(url) == false)) {
			throw new IllegalArgumentException("Must supply a bitmap");
		}
		
		mContext = ctx;
		mUrl = url;
		mBitmap = img;
	}
	
	/**
	 * Constructor for the upload thread. 
	 * Upload an image specified by the given file path.
	 * 
	 * @param ctx application context
	 * @param url URL to upload the image to
	 * @param imagePath Path where the image to upload may be found on the device.
	 */
	public AbsAvatarUploadThread(Context ctx, String url, String imagePath) {
		if( (!StringUtils.hasChars(imagePath)) || 
			(!StringUtils.hasChars(url)) ) {
			throw new IllegalArgumentException("Must supply an image path");
		}
		
		mUrl = url;
		mImagePath = imagePath;
		mContext = ctx;
	}
	
	/** 
	 * Cancel the avatar upload in progress, if possible.
	 */
	public void cancel() {
		mCancelled = true;
	}
	
	/**
	 * Initiates the avatar upload
	 */
	@Override
	public void run() {		
		// The code below is needed to set the XmlReader to read XmlPull format.
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");

		// The SAX driver property must be set before doUpload runs, because parseImagePostResponse
		// gets its reader from XMLReaderFactory, which reads that property.
		APICallErrorEnum errEnum = doUpload();
		
		// A cancelled upload reports nothing, not even the ERROR_CANCELED that doUpload returns in
		// that case.
		if(!mCancelled) {
			onCompletion(errEnum, mApiErrorCode);
		}
	}
	
	/**
	 * Subclasses need to implement this so they can be alerted when the upload completes.
	 */
	public abstract void onCompletion(APICallErrorEnum errEnum, String apiErrorCode);
	
	/**
	 * Prepares the bitmap for upload. Loads a scaled bitmap if an
	 * image path was given, then saves that bitmap on the SD card
	 * in a temp file.
	 */
	private void setUpBitmap() {
		if(mImagePath != null) {		
			try {
				// Loads the file through FileUtils as a scaled Bitmap; the original file is only
				// read, because mImagePath is replaced below.
				mBitmap = FileUtils.getScaledBitmap(200.0f, mImagePath);
			} catch (FileNotFoundException e) {
				Log.e("AbsAvatarUploadThread: Avatar file not found. Cancelling.", e);
				// Setting the cancelled flag here makes doUpload return ERROR_CANCELED without
				// sending anything, and makes run skip onCompletion.
				cancel();
				return;
			}
		}	
		
		// The temp path replaces mImagePath, so doUpload always posts this file, whether a Bitmap
		// or a path was passed in.
		mImagePath = Environment.getExternalStorageDirectory() + "/" + "PelvaZo" + "/" + "tempthumb.jpg";
		File file = new File(mImagePath);

		try
		{
			if( ! file.exists() ) {
				file.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				// Quality 70 on the 0 to 100 scale of Bitmap.compress.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
			} finally {
				bos.close();
			}
		}
		catch (Exception e)
		{
			// A write failure is only logged; doUpload still posts whatever file exists at the
			// temp path.
			Log.e("While attempting to scale avatar: ",e);
		}
		// Drops the reference so the bitmap can be reclaimed while the network call runs.
		mBitmap = null;
	}
	
	/**
	 * Does the actual image upload.
	 * Returns the result of the upload.
	 */
	private APICallErrorEnum doUpload() {
		APICallErrorEnum errEnum = APICallErrorEnum.ERROR_MISC;
		//Want to sent it to the server, send it..
		setUpBitmap();
		
		HttpPost httppost = new HttpPost(mUrl);				        	
		
        File newImage = new File(mImagePath);

	    MultipartEntity mpEntity = new MultipartEntity();
	    ContentBody cbFile = new FileBody(newImage, "image/*");
	    mpEntity.addPart("file", cbFile);
	    httppost.setEntity(mpEntity);	
	    
		HttpClient httpClient = HttpUtils.getThreadSafeClient();
		HttpResponse response = null;
		// The cancel check comes after the request is built and just before it is sent.
		if(mCancelled) {
			errEnum = APICallErrorEnum.ERROR_CANCELED;
		}
		else {
			try {
			    response = httpClient.execute(httppost);
			}catch (Exception e){
			     // A failed execute leaves response null, which the next block turns into
			     // ERROR_MISC.
			     Log.e("PelvaZo", "While trying to upload image ", e);		     
			}
			try {			
				errEnum = APICallErrorEnum.ERROR_MISC;
				if(response != null) {
					errEnum = parseImagePostResponse(response.getEntity().getContent());
				}
				else {
					Log.v("Null response from image upload.");
				}
			}
			catch (Exception e){
			     Log.e("PelvaZo", "While trying to upload image ", e);
			     // A failure while reading the response entity is reported as ERROR_MISC.
			     errEnum = APICallErrorEnum.ERROR_MISC;
			}
		}
		
		return errEnum;
	}
	
	/**
	 * Registers android.sax listeners on the root response element and its error child, then runs
	 * one SAX parse; the listeners store results in fields, so the return value is whatever
	 * mImgResult holds when parsing ends or fails.
	 */
	private APICallErrorEnum parseImagePostResponse(InputStream in) {
		
	RootElement response = new RootElement("response");
	
	Element error = response.getChild(NAMESPACE, "error");
	error.setStartElementListener(new StartElementListener(){
		@Override
		public void start(Attributes attributes) {
			mApiErrorCode = attributes.getValue("code");
			// Example: a root with success="false" first sets GENERIC_ERROR_FROM_API, then an
			// error child whose code contains "2202" changes it to ERROR_IMAGE_TOO_BIG; any other
			// code leaves the generic error in place.
			if (mApiErrorCode.contains("2202")) {
				mImgResult = APICallErrorEnum.ERROR_IMAGE_TOO_BIG;
			}
			Log.d("AbsAvatarUploadThread: Error from API: Code " + mApiErrorCode);
		
		}								
		});
	
	error.setEndTextElementListener(new EndTextElementListener(){
		@Override
		public void end(String body) {
			// The message text is stored but never passed on; onCompletion receives only the code.
			mImgResponseMessage = body;
			Log.d("AbsAvatarUploadThread: Error message from API " + mImgResponseMessage);
		
		}								
		});						
	
		response.setStartElementListener(new StartElementListener(){
		String success = null;
		@Override
		public void start(Attributes attributes) {
			success = attributes.getValue("success");
            Log.v("PelvaZo", "Success from Image Upload: " + success);			
			// Only a case-insensitive "true" counts as success; a missing attribute gives null and
			// so GENERIC_ERROR_FROM_API.
			if("true".equalsIgnoreCase(success)) {
				mImgResult = APICallErrorEnum.NO_ERROR;
			}
			else {
				mImgResult = APICallErrorEnum.GENERIC_ERROR_FROM_API;
			}
		}			
	});
	
	try { 	                    
        XMLReader reader = XMLReaderFactory.createXMLReader();
        reader.setContentHandler(response.getContentHandler());
        reader.parse(new InputSource(in));          
    }
	catch(Exception e) {
		// A parse error is logged, and whatever result the listeners had set so far is returned.
		Log.e("exception parsing response", e);
	} 
	finally {
		try {
			// Closing in finally releases the response stream even after a parse failure; errors
			// on close are ignored.
			in.close();
		} catch (IOException ioe) {
		}
	}
	return mImgResult;  
}
}
