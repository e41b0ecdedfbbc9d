/*
 * Uploads an avatar image to the API as a multipart POST and maps the XML reply to an
 * APICallErrorEnum. runUpload is the entry point: it checks the user, builds a signed URL and
 * hands off to doUpload. doUpload posts the file named by mAvatarFileInfo.strPath and passes the
 * reply stream to parseImagePostResponse. Its SAX listeners write into the shared fields mResult,
 * mApiErrorCode and mResponseMessage, and mResult is then returned. setUpBitmap can first rewrite
 * strPath to a scaled JPEG copy, so the upload then sends that copy.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.FileUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.common.APICallErrorEnum;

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

public abstract class AbsUploadAvatarTask extends ApiTask<Intent, Void, APICallErrorEnum> {
	private Bitmap mBitmap;
	/**
	 * Returned unchanged when the reply never starts a response element, for example on a parse
	 * failure before the root.
	 */
	private APICallErrorEnum mResult = APICallErrorEnum.GENERIC_ERROR_FROM_API;
	protected MediaStoreUtils.BitmapInfo mAvatarFileInfo;
	private String mResponseMessage = null;
	private String mApiErrorCode = null;
	
	public AbsUploadAvatarTask(final PelvaZoProtocol protocol) {
		super(protocol);
	}
	
	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_AVATAR_UPLOAD;
	}

	/**
	 * Stores the file info before any check, so later steps read it from the field rather than the
	 * parameter.
	 */
	protected APICallErrorEnum runUpload(final MediaStoreUtils.BitmapInfo avatarFilePath) {
		APICallErrorEnum result;
		mAvatarFileInfo = avatarFilePath;
		
		// An unverified user gets ERROR_CANCELED and no network call is made.
		if (!getProtocol().getUser().isVerified()) {
			result = APICallErrorEnum.ERROR_CANCELED;
		} else {
			final SecureUrlBuilder builder = getUrlBuilder();
			builder.append("user_uuid", getProtocol().getUserUuid());
			final String uploadUrl = builder.getSecureUrl();
			
			Log.d("Upload URL: " + uploadUrl);

			//use the XmlPull SAX2 driver for XMLReaderFactory; set early.
			System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");

			// The driver property is set before this call because parseImagePostResponse creates
			// its XMLReader through XMLReaderFactory.
			result = doUpload(uploadUrl);
		}

		return result;
	}

	private APICallErrorEnum doUpload(final String uploadUrl) {
	    final HttpPost post = new HttpPost(uploadUrl);
	    final File imageFile = new File(mAvatarFileInfo.strPath);
	    final MultipartEntity entity = new MultipartEntity();
	    
	    // The server receives the image under the part name "file".
	    final ContentBody content = new FileBody(imageFile, "image/*");
	    
	    entity.addPart("file", content);
	    post.setEntity(entity);
	    
	    final HttpClient client = HttpUtils.getThreadSafeClient();
	    HttpResponse response = null;
	    APICallErrorEnum result;
	    
	    // A task cancelled before sending skips the request and reports ERROR_CANCELED.
	    if (isCancelled()) {
	    	result = APICallErrorEnum.ERROR_CANCELED;
	    } else {
	    	try {
	    		response = client.execute(post);
	    	} catch (final Exception e) {
	    		Log.e("While trying to upload image ", e);
	    	}	    	
	    	
	    	// The default covers both a failed execute, where response stays null, and a
	    	// null-response case.
	    	result = APICallErrorEnum.ERROR_MISC;
	    	
	    	try {
	    		if (response != null) {
	    			// An exception while reading or parsing the entity also ends as ERROR_MISC.
	    			result = parseImagePostResponse(response.getEntity().getContent());
	    		} else {
	    			Log.v("Null response from image upload.");
	    		}
		} catch (final Exception e) {
		    Log.e("PelvaZo", "While trying to upload image ", e);
		    result = APICallErrorEnum.ERROR_MISC;
		}
	    }
		    
	    return result;
	}
	
	private void setUpBitmap() {
		if (mAvatarFileInfo != null) {
			try {
				// The bitmap is scaled against 500 and rotated to zero orientation. A missing file
				// cancels the task and leaves strPath untouched.
				mBitmap = FileUtils.getScaledBitmapAtZeroOrientation(500.0f, mAvatarFileInfo);
			} catch (final FileNotFoundException e) {
				Log.e("AbsUploadAvatarTask: Avatar file not found. Cancelling.", e);
				cancel();
				return;
			}
		}
		
		// Redirecting strPath makes doUpload send this re-encoded thumbnail instead of the source
		// image.
		mAvatarFileInfo.strPath = Environment.getExternalStorageDirectory() + "/PelvaZo/tempthumb.jpg";
		final File thumbFile = new File(mAvatarFileInfo.strPath);
				
		try {
			if (!thumbFile.exists()) {
				thumbFile.createNewFile();
			}
			
			final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(thumbFile));
			try {
				// JPEG quality 70 keeps the upload small. A write failure is only logged, so the
				// path may point to a partial or empty file.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			} finally {
				out.close();
			}
			
		} catch (final Exception e) {
			Log.e("While attempting to scale avatar: ", e);
		}
		
		// Recycled even when writing failed, so the native pixel memory is freed.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	private APICallErrorEnum parseImagePostResponse(InputStream response) {
		final RootElement responseNode = new RootElement("response");
		final Element errorNode = responseNode.getChild("", "error");
		
	    errorNode.setStartElementListener(new StartElementListener() {

			public void start(Attributes attr) {
				mApiErrorCode = attr.getValue("code");
				
				// The check is a substring match, so a code such as "E2202" also maps to
				// ERROR_IMAGE_TOO_BIG.
				if ((mApiErrorCode != null) && (mApiErrorCode.contains("2202"))) {
					mResult = APICallErrorEnum.ERROR_IMAGE_TOO_BIG;
				}
				
				Log.d("AbsUploadAvatarTask: Error from API: Code " + mApiErrorCode);
			}
		});
	    
	    errorNode.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mResponseMessage = body;
				Log.d("AbsUploadAvatarTask: Error message from API " + mResponseMessage);
			}
		});
	    
	    // The root's start fires before its error child's, so an error code seen later can
	    // overwrite NO_ERROR or GENERIC_ERROR_FROM_API.
	    responseNode.setStartElementListener(new StartElementListener() { 
			public void start(Attributes attributes) {
				final String success = attributes.getValue("success");
				Log.v("PelvaZo", "Success from Image Upload: " + success);
				
				// Only a case-insensitive "true" counts as success; an absent attribute gives
				// GENERIC_ERROR_FROM_API.
				if ("true".equalsIgnoreCase(success)) {
					mResult = APICallErrorEnum.NO_ERROR;
				} else {
					mResult = APICallErrorEnum.GENERIC_ERROR_FROM_API;
				}
			}
		});

	    try {
	        XMLReader reader;
			reader = XMLReaderFactory.createXMLReader();
	
	    	reader.setContentHandler(responseNode.getContentHandler());
	    	reader.parse(new InputSource(response));
		} catch (final Exception e) {
			Log.e("exception parsing response", e);
		} finally {
			try {
				response.close();
			} catch (final IOException e) {
				// ignore possible
			}
		}

	    // The result lives in a field, so a value set by an earlier parse survives if this reply
	    // sets nothing.
	    return mResult;
	}
}
