/*
 * Uploads a local image file to the upload URL as a multipart POST, tagged with a feature, and
 * asks for a JSON reply. doInBackground builds the signed URL, picks a MIME type from the file
 * extension, sends the file, reads the whole body, and pulls out the identifier. When the protocol
 * has profiling enabled, each of these steps is timed with an ApiProfiler. The outcome goes back
 * as a ResponseBundle, which onPostExecute hands to the ResponseHandler unless the task was
 * cancelled.
 */
package com.pelvazo.common.twapi.task;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.twapi.ApiProfiler;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class UploadImageTask extends ApiTask<Void, Void, UploadImageTask.ResponseBundle> {

    /**
     * On success, data holds the identifier the server returned. Otherwise it holds the raw
     * response text, which is empty when no response arrived.
     */
    public static class ResponseBundle {
        private String mData;
        private boolean mSuccess;

        public ResponseBundle(String data, boolean succcess) {
            mData = data;
            mSuccess = succcess;
        }
        
        public String getData() {
            return mData;
        }
        
        public boolean isSuccess() {
            return mSuccess;
        }
    }
    
    public interface ResponseHandler {
        void onDataReady(ResponseBundle results);
    }
    
    /**
     * toString returns the lower-case wire name rather than the constant name; for example,
     * LYRICART gives "lyric_art".
     */
    public enum UploadImageFeature {
        PHOTO("photo"),
        LYRICART("lyric_art");
        
        private String mName;
        
        private UploadImageFeature(String name) {
            mName = name;
        }
        
        @Override
        public String toString() {
            return mName;
        }
    }
    
    private String mImagePath;
    private UploadImageFeature mFeature;
    private ResponseHandler mResponseHandler;

    /**
     * This is created only if profiling was on at construction time. Every use below is guarded by
     * a null check.
     */
    ApiProfiler profiler = null; 

    public UploadImageTask(PelvaZoProtocol protocol, String imagePath, 
            UploadImageFeature feature, ResponseHandler responseHandler) {
        super(protocol);
        
        mImagePath = imagePath;
        mFeature = feature;
        mResponseHandler = responseHandler;
        
        if (protocol.isProfiling()) {
            profiler = new ApiProfiler(protocol.getApiProfilerStorage());
        }
    }

    @Override
    protected ResponseBundle doInBackground(Void... params) {
        String resId = null;
        ResponseBundle response = null;

        final SecureUrlBuilder b = getUrlBuilder();
        b.append("domain", "shares");
        b.append("feature", mFeature);
        b.append("format", "json");
        final String url = b.getSecureUrl();
        
        final HttpPost post = new HttpPost(url);
        
        final File file  = new File(mImagePath);
        // The extension comes from the file's URI; for example, a path ending in ".png" gives
        // "png", which maps to "image/png". If neither step yields a type, "image/jpeg" is used
        // instead.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = null;
        if (extension != null) 
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) 
            mimeType = "image/jpeg";
        
        final MultipartEntity multiPartEntity = new MultipartEntity();
        final ContentBody body = new FileBody(file, mimeType);
        multiPartEntity.addPart("file", body);
        post.setEntity(multiPartEntity);
        
        final HttpClient client = HttpUtils.getThreadSafeClient();
        HttpResponse httpResponse = null;
        
        // Cancellation is checked after the request is built but before it is sent. A cancelled
        // task returns a null bundle and uploads nothing.
        if (isCancelled()) 
            return response;

        if (profiler != null) {
            profiler.startProfiling(url);
            profiler.eventStartRequest();
        }

        try {
            // A failed send is only logged. httpResponse then stays null, and the code below
            // treats that as a null response.
            httpResponse = client.execute(post);
        } catch (Exception e) {
            Log.e("While trying to upload image ", e);
        }

        final StringBuilder responseSb = new StringBuilder();

        try {
            if (httpResponse != null) {
                if (profiler != null) {
                    profiler.eventMarkResponse();
                }

                final InputStream input = httpResponse.getEntity().getContent();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String line = null;

                if (profiler != null) {
                    profiler.eventMarkStartDownload();
                }

                // readLine drops the line breaks, so the joined body has no newlines. That does
                // not matter for parsing JSON.
                while ((line = reader.readLine()) != null) {
                    responseSb.append(line);
                }

                if (profiler != null) {
                    profiler.eventEndRequest(responseSb.toString().getBytes());
                    profiler.eventStartParsing();
                }

                // The body must have the shape {"response":{"identifier":...}}. Bad JSON or a
                // missing key throws, and the catch below leaves resId null.
                final JSONObject root = new JSONObject(responseSb.toString());
                final JSONObject responseObj = root.getJSONObject("response");
                resId = responseObj.getString("identifier");

                if (profiler != null) {
                    profiler.eventEndParsing();
                }
            } else {
                Log.v("Null response from image upload.");
            }

        } catch (Exception e) {
            Log.e("While trying to upload image: " + responseSb, e);

        } finally {
            // Profiling is closed in finally, so a session that was started still ends when
            // reading or parsing throws.
            if (profiler != null) {
                profiler.endProfiling();
            }
        }
        
        // Success means only that an identifier was parsed. On failure, the raw body is passed
        // back so the caller can inspect it.
        final boolean success = resId != null;
        final String data = success ? resId : responseSb.toString();
        return new ResponseBundle(data, success);
    }
        
    @Override
    protected void onPostExecute(ResponseBundle result) {
        if (!isCancelled()) {
            // The handler is not checked for null and is skipped when the task has been cancelled.
            mResponseHandler.onDataReady(result);
        }
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_UPLOAD_IMAGE;
    }

}
