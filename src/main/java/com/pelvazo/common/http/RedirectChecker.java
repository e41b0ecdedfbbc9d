/*
 * Background task that issues GET requests with automatic redirects turned off and records each
 * outcome as a RedirectStep. It stops when a step fails, a Location already seen comes back, 20
 * requests have been made, or nextUrl fully matches the pattern. Each step is published as it
 * completes, and the last one is the task result. seenUrls lives on the instance, so URLs from an
 * earlier run still count as seen.
 */
package com.pelvazo.common.http;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;

import com.pelvazo.common.task.AsyncTaskBase;

public class RedirectChecker extends AsyncTaskBase
{
   private int           maxRedirects = 20;
   private String        userAgent;
   private Pattern       pattern;

   // URLs seen so far, used to detect redirect loops
   private Set<String>   seenUrls     = new HashSet<String>();

   public final void setPattern ( String value )
   {
      // Must be called before the task runs, because with no pattern the loop never executes. The
      // whole URL must match, since the loop calls matches(). An invalid expression throws
      // PatternSyntaxException.
      pattern = Pattern.compile ( value, 0 );
   }

   public RedirectChecker ( String userAgent )
   {
      this.userAgent = userAgent;
   }
   
   @Override
   protected final Object runInBackground ( Object... args )
   {
      String[] urls = (String[]) args;
      // first request is from the original URL
      RedirectStep step = new RedirectStep ();
      // Seeded with status 200 so that isSuccessful is true and the first request is made.
      step.nextUrl = urls[ 0 ];      
      step.status = HttpStatus.SC_OK;      

      int loopCount = 0;      
      // continue while steps succeed and the pattern has not been reached
      while ( step.isSuccessful() && loopCount < maxRedirects && pattern != null
         && !pattern.matcher ( step.nextUrl ).matches () )
      {
         // publish last
         step = fetchStep ( step.nextUrl );
         loopCount++;
         publishResult ( new RedirectStep[] { step } );
      }

      // done      
      return step;
   }
   
   private RedirectStep fetchStep ( String url )
   {     
      // we always catch exceptions and transform into different status
      RedirectStep step = new RedirectStep ();      
      if ( TextUtils.isEmpty ( url ) )
      {
         step.exception = new Exception ( "URL for this step is blank" );
      }
      else
      {  
         HttpClient client = HttpUtils.createClient();

         // Turns redirects off so a 3xx comes back here with its Location header instead of being
         // followed.
         HttpClientParams.setRedirecting ( client.getParams (), false );

         HttpGet getMethod = HttpUtils.createGet ( url, userAgent );

         try
         {
            HttpResponse response = client.execute ( getMethod );
            step.status = response.getStatusLine ().getStatusCode();
            if ( step.status >= 300 && step.status < 400 )
            {
               // A 3xx without Location throws NullPointerException, which the catch turns into a
               // failed step.
               step.nextUrl = response.getFirstHeader ( "Location" ).getValue ();
               boolean added = seenUrls.add ( step.nextUrl );
               if ( !added )
                  step.inLoop = true;
            }            
         }
         catch ( Exception ex )
         {
            step.exception = ex;
         }
         finally
         {
            client.getConnectionManager ().shutdown ();
         }
      }
      
      return step;
   }
}
