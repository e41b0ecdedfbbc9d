/*
 * Tells the shared client's connection manager how long an idle connection may be kept, based on
 * the server's Keep-Alive header.
 */
package com.pelvazo.common.http;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

final class KeepAliveStrategy implements ConnectionKeepAliveStrategy
{
   public final long getKeepAliveDuration ( HttpResponse response, HttpContext context )
   {
      long keepAlive = 0;

      // check headers first for keep-alive
      HeaderElementIterator it =
         new BasicHeaderElementIterator ( response.headerIterator ( HTTP.CONN_KEEP_ALIVE ) );
      while ( it.hasNext() )
      {
         HeaderElement he = it.nextElement ();
         String param = he.getName ();
         String value = he.getValue ();
         if ( value != null && param.equalsIgnoreCase ( "timeout" ) )
         {
            try
            {
               // Converts seconds to milliseconds: "Keep-Alive: timeout=5, max=100" gives 5000.
               // The first parsable timeout wins. With none, 0 is returned, which the
               // ConnectionKeepAliveStrategy contract reads as no time limit.
               return Long.parseLong ( value ) * 1000;
            }
            catch ( NumberFormatException ignore )
            {}
         }
      }

      return keepAlive;
   }
}
