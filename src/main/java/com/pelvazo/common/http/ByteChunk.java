/*
 * Holds an array of which only the first length bytes are valid. getTrimmedBytes returns the array
 * itself when it is exactly full, and otherwise a copy, such as 300 bytes out of 1024.
 */
package com.pelvazo.common.http;

public final class ByteChunk
{
   public final int    length;

   public final byte[] bytes;

   public ByteChunk ( byte[] bytes, int length )
   {
      this.bytes = bytes;
      this.length = length;
   }

   public final byte[] getTrimmedBytes ()
   {
      // returns the bytes array if it's already trimmed
      if ( length == bytes.length )
         return bytes;

      // copy only leading part over
      byte[] newBytes = new byte[ length ];
      System.arraycopy ( bytes, 0, newBytes, 0, length );
      return newBytes;
   }
}
