/*
 * Outcome of one request made by RedirectChecker. status stays 0 when no response arrived, and
 * isSuccessful treats that as failure.
 */
package com.pelvazo.common.http;

public final class RedirectStep
{
   /** The URL that this result points to. Can be null. */
   public String    nextUrl;

   /** The response code the server returned*/
   public int       status;
   
   /** Did we detect this step previously in our iteration? */
   public boolean   inLoop = false;
   
   /** Exception raised while fetching this step, or null. */
   public Exception exception;

   public final boolean isSuccessful ()
   {
      // Example: a 302 with a new Location is successful. The same 302 with inLoop set, a 404, or
      // any exception is not.
      return status >= 200 && status < 400 && !inLoop && exception == null;
   }

   @Override
   public final String toString ()
   {
      StringBuilder sb = new StringBuilder ();
      sb.append ( "[[nextUrl : " )
         .append ( nextUrl )
         .append ( "][status : " )
         .append ( status )
         .append ( "][in loop : " )
         .append ( inLoop )
         .append ( "][exception " )
         .append ( exception )
         .append ( "][isSuccessful : " )
         .append ( isSuccessful() )
         .append ( "]]" );
      return sb.toString ();
   }
}
