package com.pelvazo.lyricplayer.android.common.media;

import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.ProtocolVersion;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

public final class SampleRequestHandler implements HttpRequestHandler {

  public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
    ProtocolVersion currentProtocol = request.getRequestLine().getProtocolVersion();
    String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
    if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
      throw new MethodNotSupportedException(method + " method not supported");
    }

    String target = request.getRequestLine().getUri();
    if (request instanceof HttpEntityEnclosingRequest) {
      HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
      EntityUtils.toByteArray(entity);

    }
    
    if (method.equals("HEAD")) return;
    if (method.equals("GET")) {
      InputStream upstreamStream = null;
      try {
        // The request target has the form /url=<URL-encoded upstream URL>
        URL entryUrl = new URL(URLDecoder.decode(target.replace("/url=", ""), "UTF-8"));
        Log.debugTagged("PelvaZo", "HttpServer Received URL: " + entryUrl.toString());
        // Only http:// sources are relayed through this proxy
        if (!"http".equalsIgnoreCase(entryUrl.getProtocol())) {
          response.setStatusCode(HttpStatus.SC_FORBIDDEN);
          return;
        }
        URLConnection tester = entryUrl.openConnection();        

        tester.setConnectTimeout(15000);
        tester.setReadTimeout(20000);

        // Pass "Icy-Metadata:1" header on to the upstream server
        // This will return us the metadata for this stream.
        boolean supportsMetadata =
          currentProtocol.getMajor() == 1 & currentProtocol.getMinor() > 0;

        if (supportsMetadata) {
          tester.setRequestProperty("Icy-Metadata", "1");
        }
        
        // Get headers from the upstream stream server
        Map<String, List<String>> entryHeaders = tester.getHeaderFields();

        // Wrap the upstream stream in an entity that relays it to the client
        Log.debugTagged("PelvaZo", "Opening InputStream: " + entryUrl.toString());
        upstreamStream = tester.getInputStream();
        ShoutCastEntity upstreamEntity = new ShoutCastEntity(upstreamStream, !supportsMetadata);
       
        long contentLength = 0;
        for (String key : entryHeaders.keySet()) {
        	// Skip null or empty header names
        	if (TextUtils.isEmpty(key)) continue;
        	
        	// Convert value (get value, convert to String, strip out
        	// square brackets around value) 
          String valueString = TextUtils.join(", ", entryHeaders.get(key));
          
          // Content-Length goes to the entity; all other headers are passed through.
          if (key.toLowerCase(Locale.US).startsWith("content-length")) {
        	  valueString = valueString.replace("[", ""); 
              valueString = valueString.replace("]", "");
            Log.debug("len = " + valueString);
            contentLength = Long.parseLong(valueString);
            Log.debug("length = " + contentLength);
          } else if (!key.equalsIgnoreCase("transfer-encoding")) {
              response.setHeader(key, valueString);
          }
        }

        // Always report the stream as MP3
          response.setHeader("content-type", "audio/mpeg");

        // Set output entity
        upstreamEntity.setContentLength(contentLength);        
        response.setEntity(upstreamEntity);
        
        response.setStatusCode(HttpStatus.SC_OK);
        String headers = new String();
        for (Header header : response.getAllHeaders()) {
           headers += header.toString();
        }
        Log.debugTagged("PelvaZo", "headers 2" + headers);
      }
      catch (Exception ex) {
        Log.verboseWithThrowable("SongSampleStreamProxyHanlder: Internal Error handling request.", ex);
        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
        if (upstreamStream != null) {
          try {
            upstreamStream.close();
          } catch (IOException ignored) {
          }
        }
      }
    }

  }
}
