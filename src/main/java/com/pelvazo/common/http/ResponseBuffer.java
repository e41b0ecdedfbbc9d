/*
 * Capacity starts at the larger of size and 1024, so an unknown length of -1 becomes 1024. Write
 * nothing after toResult, since later writes may change or replace the shared array.
 */
package com.pelvazo.common.http;

import java.io.ByteArrayOutputStream;

/*
 * Simple byte-output stream: we use this form of passing back resulting bytes
 * within a HTTP response. The backing buffer is handed out together with its
 * length instead of being copied.
 */
final class ResponseBuffer extends ByteArrayOutputStream
{
   public ResponseBuffer ( int size )
   {
      super ( Math.max ( size, 1024 ));  // min size
   }

   public final ByteChunk toResult ()
   {
      return new ByteChunk ( buf, count );
   }
}
