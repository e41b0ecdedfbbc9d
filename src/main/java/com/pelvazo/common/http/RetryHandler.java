/*
 * Retry policy for the shared client in HttpUtils. The library default decides whether to retry,
 * allowing 5 retries and never retrying a request already sent. Every accepted retry waits 2 s
 * first.
 */
package com.pelvazo.common.http;

import com.pelvazo.common.Log;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/*
 * Simple RetryHandler.
 */
final class RetryHandler extends DefaultHttpRequestRetryHandler
{
   private static final String TAG = "HttpUtils";

   /** Number of attempts. */
   private static final int DEFAULT_NUMBER_OF_RETRIES = 5;
   /** Milliseconds. */
   private static final long DEFAULT_BACKOFF_PERIOD = 2000L;

   RetryHandler ()
   {
      super ( DEFAULT_NUMBER_OF_RETRIES, false );
   }

   @Override
   public final boolean retryRequest ( IOException exception, final int executionCount, HttpContext context )
   {
      if ( !super.retryRequest ( exception, executionCount, context ) )
      {
         Log.debugTagged ( TAG, "Won't retry" );
         return false;
      }

      // rest for a sec
      try
      {
         // Sleeps on the thread running the request, adding up to 10 s over five retries. An
         // interrupt ends the wait and no retry happens.
         Thread.sleep ( DEFAULT_BACKOFF_PERIOD );
      }
      catch ( InterruptedException e )
      {
         Thread.currentThread ().interrupt ();
         Log.debugTagged ( TAG, "Won't retry" );
         return false;
      }

      Log.debugTagged ( TAG, "Retrying request..." );
      return true;
   }
}
