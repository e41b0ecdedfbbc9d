/*
 * A started, unbound service that sends one crash report per start request. The debug text and
 * subject come from the starting intent. They are URL-encoded into a form together with the device
 * id and software version from the subclass hooks. The form is posted on a new thread. When that
 * attempt ends, whether it succeeded or failed, the thread posts a message to a Handler, and the
 * handler stops the service.
 */
package com.pelvazo.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.UrlServiceApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public abstract class AbsCrashReportService extends Service {

	public static final String KEY_DEBUG_STRING = "debug_string";
	public static final String KEY_SUBJECT = "subject";
	
	/**
	 * Any message received by this handler stops the service. It is the only place the service
	 * stops itself.
	 */
	private final Handler mHandler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.v("PelvaZo", "CrashReportService stopSelf() called");
            AbsCrashReportService.this.stopSelf();
        }
    };
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts a sticky service, so both extras fall
		// back to null.
		String debugString = intent != null ? intent.getStringExtra(KEY_DEBUG_STRING) : null;
		String subject = intent != null ? intent.getStringExtra(KEY_SUBJECT) : null;
		// Without a debug text nothing is sent and no stop message is posted, so the service keeps
		// running.
		if(debugString != null)
		{
			sendReport(debugString, subject);
		}
		return Service.START_STICKY_COMPATIBILITY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void sendReport(final String debugString, final String subject) {
		Log.e("PelvaZo", "CATCHING UNCAUGHT EXCEPTION");
        Thread t = new Thread(){
            
            @Override
            public void run(){
                super.run();
                try
                {
                    // With a subject of "boom" and a version of "1.2", the subject field becomes
                    // "[android-error] (1.2) boom" before encoding. A null subject gives the text
                    // "null". If a hook returns null, encode throws, and the catch below handles
                    // it.
                    String data = URLEncoder.encode("errMsg", "UTF-8") + "=" + URLEncoder.encode(debugString, "UTF-8");
                    data += "&" + URLEncoder.encode("device", "UTF-8") + "=" + URLEncoder.encode(getDeviceId_2(), "UTF-8");
                    data += "&" + URLEncoder.encode("subject", "UTF-8") + "=" + URLEncoder.encode("[android-error] " + "(" + getSoftwareVersion() + ") " + subject, "UTF-8");
                    
                    URL url = new URL(UrlServiceApi.API_URL_SUBMIT_ERROR);
                    URLConnection conn = url.openConnection();
                    // Connecting and reading are each limited to 15000 ms (15 seconds). A timeout
                    // surfaces as an exception, which the catch below logs.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Enabling output is what turns an HTTP connection into a POST that carries
                    // the form as its body.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = null;
                    BufferedReader rd = null;
                    try
                    {
                        wr = new OutputStreamWriter(conn.getOutputStream());
                        wr.write(data);
                        wr.flush();
                        
                        // Get the response
                        rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        // The response is read to its end and discarded. Only a failure to get it
                        // counts, and such a failure throws.
                        while (rd.readLine() != null) {}
                    }
                    finally
                    {
                        // The nested finally blocks make each close run even if the one before it
                        // throws. The disconnect runs last.
                        try
                        {
                            if (wr != null) wr.close();
                        }
                        finally
                        {
                            try
                            {
                                if (rd != null) rd.close();
                            }
                            finally
                            {
                                if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
                            }
                        }
                    }
                    Log.e("PelvaZo", "Error log sent to server");
                }
                catch(Exception e){
                    // On any failure, the report texts are written to the local log instead.
                    Log.e("PelvaZo", "Could not send error log: " + e.getMessage());
                    Log.e("Pelvazo", debugString);
                    Log.e("Pelvazo", subject);
                }
                finally
                {
                	// This runs in every case, so each attempt that has started eventually stops
                	// the service.
                	mHandler.sendEmptyMessage(0);
                }
            }  
        };
        t.start();
	}
	
	protected abstract String getDeviceId_2();
	protected abstract String getSoftwareVersion();
}
