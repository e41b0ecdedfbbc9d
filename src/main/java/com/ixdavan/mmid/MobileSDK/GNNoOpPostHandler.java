/*
 * Runs a NOOP request on a background thread through the web service path. formatXML supplies the
 * fixed NOOP query body, while doPost and postResult do nothing, so the response is discarded.
 */
package com.ixdavan.mmid.MobileSDK;

import android.os.AsyncTask;

/**
 * Task for performing the Ixdavan NOOP http call in the background
 * 
 *
 */
class GNNoOpPostHandler extends AsyncTask<String,Void,Void> implements GNPostHandler{
   private GNConfig config;
   private FPXCallback callback;

   public GNNoOpPostHandler(GNConfig config, FPXCallback callback) {
      this.config = config;
      this.callback = callback;
   }

   public String formatXML() {
      return "<QUERIES><QUERY CMD=\"NOOP\"/></QUERIES>";
   }

   public void doPost(String s) {
   }

   public void postResult(String data, int http_status, String err_message) {
   }

   @Override
   protected Void doInBackground(String... urlTemp) {
      // The first execute argument becomes the web service's first argument, and this object is
      // passed as the handler whose empty postResult receives the outcome.
      FpxWebService webservice = new FpxWebService(urlTemp[0],true,config,this,callback);
      webservice.setTimerAndWebservicesBlockingPost(60);
      webservice.webservicesBlockingPost();
      webservice.cancelTimer();
      return null;
   }
}
