package com.pelvazo.common.twapi;

import android.content.Context;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScrobbleUploader {
    /**
     * This is a mutable public static, and saveUploadResults reads it when deciding to abort a
     * row.
     */
    public static int DISCARD_FAILURE_COUNT = 5;

    /**
     * DO NOT CALL THIS THING DIRECTLY. Use jobinvoker to trigger it, so it will
     * be delayed for networks that have high latencies. This is a blocking upload,
     * so make sure to call it from a thread. This method is synchronized as a
     * mechanism for preventing concurrent uploads, because
     * it may vary a lot depending on who/how you call it. If you muck around with
     * this, please keep that in mind.
     * @param ctx
     * @param protocol
     * @param user must be current user, requires they be logged in as well.
     */
    public synchronized static void triggerUpload(Context ctx,
            PelvaZoProtocol protocol, PelvaZoUser user,
            String apiKey, String apiSecret, String udid) {
        
        //If there's nowhere to upload, then uploading is impossible.
        if (!AndroidUtils.hasConnectivity(ctx)) {
            Log.d("ScrobbleUploader::triggerUpload: No network");
            return;
        }
        
        //Grab the currently marked for upload items.
        ArrayList<ScrobbleEvent> events = ScrobbleQueue.getRecordsForUpload(ctx);
        
        //if there's no upload to be done, bail out now.
        if (events == null || events.size() == 0) {
            return;
        }
        
        // Held across the upload so startingTwobbleEvent waits until the result is saved.
        FileLock twobbleLock = ScrobbleQueue.obtainFileLock(ctx);
        
        // A JSONException leaves this true, so badly formed responses still mark the rows as sent
        // and they are not retried.
        boolean uploadOkay = true;
        
        try {
            doUpload(ctx, protocol, events, user, apiKey, apiSecret, udid);
            Log.d("ScrobbleUploader::triggerUpload: Uploaded "+events.size()+" events.");
        }
        catch (JSONException e) {
            // there could be times where we would really want to delete this since it will never change.
            Log.e("ScrobbleUploader::triggerUpload: invalid JSON", e);
        }
        catch (IOException e) {
            //This exception indicates a true communications failure
            //between us and the service.  These are typically transient
            //failures, and as such we should not scrub this data.
            Log.e("ScrobbleUploader::triggerUpload: Uploading events failed.", e);
            // Only I/O failures count toward the retry and abort limit.
            uploadOkay = false;
        }
        finally {
        
        //If we were successful in getting the data out the door,
        //mark the uploaded records as complete.  Otherwise, reset them
        //to 'not for upload'
        ScrobbleQueue.saveUploadResults(ctx, events, uploadOkay);
        
        //When we clear the status flags on the records for upload,
        //we should release this lock.
        ScrobbleQueue.releaseLock(twobbleLock);
        }
    }

    public static void doUpload(Context ctx, PelvaZoProtocol protocol, List<ScrobbleEvent> events, PelvaZoUser user,  
            String apiKey, String apiSecret, String udid)
		throws IOException, JSONException
	{
		SecureUrlBuilder urlService = new SecureUrlBuilder(user, apiKey, apiSecret, UrlServiceApi.API_URL_SCROBBLE);
		
		// add POST vars
		List<NameValuePair> postVars = new ArrayList<NameValuePair>();
		
		Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// On a UTC calendar, zeroing the zone offset field leaves the epoch unchanged, so
		// device_time is true UTC seconds.
		gc.set(Calendar.ZONE_OFFSET, 0);
		long now = gc.getTimeInMillis() / 1000;
		postVars.add(new BasicNameValuePair("device_time", String.valueOf(now)));
		
		
		//The API for this call prefers a [] numbering scheme in the parameters.
		
		for (int i = 0; i < events.size(); i++) {
			ScrobbleEvent item = events.get(i);
			postVars.add(fmtPrm("a", i, item.song.artist));
			
			postVars.add(fmtPrm("t", i, item.song.title));
			
			// Duration is sent in whole seconds, so 215500 ms is sent as 215.
			postVars.add(fmtPrm("l", i, String.valueOf(item.song.duration / 1000)));
			
			postVars.add(fmtPrm("p", i, String.valueOf(item.endedPosition)));  // TODO: fix in impl or here, is this overwritten in delayed *updates*
			
			//Users that are not verified are identified by their uuid.
			if (!user.isVerified())
				postVars.add(fmtPrm("u", i, user.getUuid()));
			
			//The device this was played on.
			postVars.add(fmtPrm("d", i, udid));
			
			//name of source app.
			postVars.add(fmtPrm("s", i, item.source));
			
			postVars.add(fmtPrm("v", i, "1"));
			
			postVars.add(fmtPrm("e", i, String.valueOf(item.playTime)));
			
			postVars.add(fmtPrm("g", i, String.valueOf(item.song.lyrics_groupId)));
			
			//if youtube, send in it
			if("youtube".equals(item.source)) {
				postVars.add(fmtPrm("r", i, item.song.youtubeVideoId));
				
			}
			
			if (StringUtils.hasChars(item.lat)) {
                postVars.add(fmtPrm("la", i, item.lat));				
			}
			
			if (StringUtils.hasChars(item.lon)) {				
                postVars.add(fmtPrm("lo", i, item.lon));
			}
			
			postVars.add(fmtPrm("f", i, String.valueOf(item.foregroundSecs)));
			
			postVars.add(fmtPrm("b", i, item.song.album));

			if (StringUtils.hasChars(item.lyrics))
				postVars.add(fmtPrm("ll",i, item.lyrics));

			postVars.add(fmtPrm("c", i, item.message));
			postVars.add(fmtPrm("lk", i, item.like ? "1" : "0"));
		}
		
		if (!user.isVerified())
			urlService.append("anonymous", "true");
		
		urlService.append("locale", AndroidUtils.getIETFLanguageTagForDefaultLocale());
		urlService.append("json", "true");
		urlService.setPostVars(postVars);
		String url = urlService.getSecureUrl();
		
		HttpPost post = HttpUtils.getPost(url, protocol.getConsumer(), postVars);
		
		Log.d("ScrobbleUploader::doUpload: Making call to " + url);
		Log.d("ScrobbleUploader::doUpload: Params:");
		
		for (NameValuePair nvp : postVars) {
		    Log.d("ScrobbleUploader::doUpload: " + nvp.getName() + ":" + nvp.getValue());
		}
		
		if (post != null) {
		    Log.d("ScrobbleUploader::doUpload: Headers:");
		    for (Header h : post.getAllHeaders()) {
		        // header values may carry signed credentials, so only names are logged
		        Log.d("ScrobbleUploader::doUpload: " + h.getName() + " : <hidden>");
		    }
		}

		WebAnalytics analytics = protocol.getAnalytics();
		if (analytics != null)
			analytics.onRequestBegin(UrlServiceApi.API_URL_SCROBBLE, System.currentTimeMillis());

        // This stream is closed once slurp finishes, whether or not it succeeds.
        InputStream response = HttpUtils.getPostHttpStream(url, postVars, true, post, protocol.getUserAgent());
        if (analytics != null)
			analytics.onRequestEnd(UrlServiceApi.API_URL_SCROBBLE, System.currentTimeMillis());
        String jsonStr;
        try {
            jsonStr = StringUtils.slurp(response);
        } finally {
            response.close();
        }
        
        Log.d("ScrobbleUploader::doUpload: Response: " + jsonStr);
        
        //Parse the response JSON
        try
        {
            Object value = new JSONTokener(jsonStr).nextValue();
            
            
            if (!(value instanceof JSONObject))
            {
                Log.d("ScrobbleUploader::doUpload: value.cls="+ (value != null ? value.getClass().getSimpleName() : "") + " bad content["+jsonStr+"]");
                throw new JSONException("Couldn't parse response");
            }

            JSONObject json = (JSONObject)value;
            
            // getJSONObject and getString throw if these keys are missing, which becomes a
            // JSONException in the caller.
            if (json.getJSONObject("response").getString("@success").equals("true")) {
                // values are stored for each element by position, it is guaranteed that
                // API returns in consistent order
                JSONArray details = null;
                JSONObject obj = json.getJSONObject("response").getJSONObject("details");
                details = obj.optJSONArray("play");
                if (details != null) {
                    // if second item exist, we return array, when one item it is a single object
                    for (int i = 0; i < details.length(); i++) {
                        obj = details.getJSONObject(i);
                        ScrobbleEvent ev = events.get(i);
                        ev.twobbleId = getTwobbleId(obj);
                        // DO NOT UDPATE EVENT IN DB HERE, updated on final pass in caller
                    }
                    
                    if (analytics != null)
                        analytics.logMetricSongPlay(details.length());
                } else {
                    // A single play comes back as an object, not an array. optJSONObject returns
                    // null if it is absent, and the event's twobble id is then left null.
                    obj = json.getJSONObject("response").getJSONObject("details");
                    obj = obj.optJSONObject("play");
                    ScrobbleEvent ev = events.get(0);
                    if (obj != null)
                        ev.twobbleId = getTwobbleId(obj);
                    if (analytics != null)
                        analytics.logMetricSongPlay(1); // we have single item here
                }
                return;
            }
            
            //If we were not okay, then fail
            throw new IOException("API did not accept history events:" + jsonStr);
            
            
        }
        catch (JSONException e)
        {
            Log.e("ScrobbleUploader::doUpload: Could not parse json string.", e);
            throw new JSONException("Error parsing response: " + jsonStr);
        }
        
		
	}
	
	private static String getTwobbleId(JSONObject obj) throws JSONException {
	    String twobbleId = null;
	    int index;
	    
        // Non-success entries leave the event's twobble id null.
        if ("success".equals(obj.getString("@status"))) {
            index = obj.getInt("@index");
            twobbleId = obj.getString("@id");
            Log.d("ScrobbleUploader::getTwobbleId: Found TWobble ID: " + twobbleId + " idx=" + index);
        }
        
        return twobbleId;
	}

	
	private static NameValuePair fmtPrm(String name, int idx, String value) {
		// Null values are sent as empty strings, so every indexed field is always present.
		if (value == null)
			value = "";
		return new BasicNameValuePair(name+"["+idx+"]", value);
	}
}
