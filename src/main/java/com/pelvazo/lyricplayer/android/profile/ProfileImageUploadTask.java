/*
 * Uploads a profile picture as a multipart HTTP POST and turns the server's XML reply into an
 * APICallErrorEnum. uploadImage stores the bitmap info, checks that the session connection is
 * verified, and builds a signed URL for the user. postImage then sends the image file and hands
 * the response body to parseResponse. That method wires SAX listeners that receive this task, then
 * returns whatever errorCode holds after parsing. Subclasses supply the ApiTask work that calls
 * uploadImage.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.content.Intent;
import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.common.APICallErrorEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class ProfileImageUploadTask extends ApiTask<Intent, Void, APICallErrorEnum> {

  /**
   * Starts as GENERIC_ERROR_FROM_API, which parseResponse returns when parsing never changes it.
   */
  APICallErrorEnum errorCode = APICallErrorEnum.GENERIC_ERROR_FROM_API;
  String errorMessage = null;
  String errorDetail = null;
  protected MediaStoreUtils.BitmapInfo bitmapInfo;

  public ProfileImageUploadTask(UserSession2 apiConfig) {
    super(apiConfig);
  };

  @Override
  protected final String getApiMethod() {
    return ApiUrls.uploadUserThumbUrl;
  }

  protected final APICallErrorEnum uploadImage(MediaStoreUtils.BitmapInfo info) {

    this.bitmapInfo = info;
    // An unverified connection returns ERROR_CANCELED without sending anything.
    if (!getApiConfig().getSession().getVerifiedConnection())
      return APICallErrorEnum.ERROR_CANCELED;

    SecureUrl url = buildDefaultRequest();
    url.addParam("user_uuid", getApiConfig().getUuid());
    final String fullUrl = url.buildSignedUrl();

    Log.logDebug("Upload URL: " + fullUrl);

    // XMLReaderFactory reads this driver property when it creates a reader, so it has to be set
    // before parseResponse runs.
    System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
    return postImage(fullUrl);
  }

  private APICallErrorEnum postImage(final String fullUrl) {
    final HttpPost httpPostRequest = new HttpPost(fullUrl);

    // bitmapInfo.key is used as a file-system path, and the file it names becomes the "file" part
    // of the body.
    File image = new File(bitmapInfo.key);

    MultipartEntity reqEntity = new MultipartEntity();
    FileBody bin = new FileBody(image, "image/*");
    reqEntity.addPart("file", bin);
    httpPostRequest.setEntity(reqEntity);
    final HttpClient httpClient = HttpUtils.createClient();
    HttpResponse response = null;

    // The last cancellation check before the network call; once execute starts, the request is not
    // stopped here.
    if (isCancelled())
      return APICallErrorEnum.ERROR_CANCELED;

    // A failed execute is only logged, which leaves response null and the result ERROR_MISC.
    try {
      response = httpClient.execute(httpPostRequest);
    } catch(Exception e) {
      Log.verboseWithThrowable("While trying to upload image ", e);
    }

    APICallErrorEnum ret = APICallErrorEnum.ERROR_MISC;
    // An exception while reading or parsing the body returns ERROR_MISC.
    try {
      if (response != null) {
        ret = parseResponse(response.getEntity().getContent());
      } else {
        Log.logInfo("Null response from image upload.");
      }
    } catch(Exception e) {
      Log.verboseTaggedWithThrowable("PelvaZo", "While trying to upload image ", e);
      return APICallErrorEnum.ERROR_MISC;
    }

    return ret;
  }

  private APICallErrorEnum parseResponse(final InputStream input) {

    // Listeners are attached to the root "response" element and its namespace-less "error" child,
    // and each is given this task.
    RootElement root = new RootElement("response");
    Element errorElement = root.getChild("", "error");
    errorElement.setStartElementListener(new AvatarUploadCodeListener(this));
    errorElement.setEndTextElementListener(new AvatarUploadMessageListener(this));
    root.setStartElementListener(new AvatarUploadSuccessListener(this));

    try {
      final XMLReader xr = XMLReaderFactory.createXMLReader();
      xr.setContentHandler(root.getContentHandler());
      xr.parse(new InputSource(input));
    } catch (Exception ex) {
      Log.verboseWithThrowable("exception parsing response", ex);
    } finally {
      // The stream is always closed, even when parsing throws, and a close failure is ignored.
      try {
        input.close();
      } catch (IOException e) {}
    }

    return errorCode;
  }

}
