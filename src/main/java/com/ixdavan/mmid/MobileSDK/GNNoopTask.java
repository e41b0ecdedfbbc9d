/*
 * Sends a fixed NOOP query as a UTF-8 text/xml POST, on a background thread, to the URL given
 * first to execute, and reports whether the server answered HTTP 200.
 */
package com.ixdavan.mmid.MobileSDK;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Task for performing the Ixdavan NOOP http call in the background
 * 
 *
 */
class GNNoopTask extends AsyncTask<String, Void, Boolean> {

   @Override
   protected Boolean doInBackground(String... urlTemp) {
      Boolean result = false;
      // Only the first argument is used; calling execute with no arguments throws
      // ArrayIndexOutOfBoundsException here, before the try.
      String url = urlTemp[0];
      HttpClient httpClient = new DefaultHttpClient();
      HttpPost httpPost = new HttpPost(url);
      httpPost.addHeader("Content-Type", "text/xml");
      // Any exception, including a network failure, is logged and leaves result false, so the task
      // yields false instead of throwing.
      try {
         httpPost.setEntity(new StringEntity( "<QUERIES><QUERY CMD=\"NOOP\"/></QUERIES>", "UTF-8"));

         //request response
         HttpResponse response = httpClient.execute(httpPost);

         if (response.getStatusLine().getStatusCode() == 200)
            result = true;
         else
            result = false;

      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         Log.e("Ixdavan MobileSDK", "UnsupportedEncodingException in NOOP");
      } catch (ClientProtocolException e) {
         e.printStackTrace();
         Log.e("Ixdavan MobileSDK", "ClientProtocolException in NOOP");
      } catch(Exception e){
         e.printStackTrace();
         Log.e("Ixdavan MobileSDK", "Exception in NOOP");
      } finally {
         // Shutting down the connection manager releases this task's own client and its
         // connections on every path, whether the request succeeded or failed.
         httpClient.getConnectionManager().shutdown();
      }
      return result;
   }

}
