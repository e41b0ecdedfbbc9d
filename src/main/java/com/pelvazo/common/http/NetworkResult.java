/*
 * Filled by HttpUtils.getNetworkData. data is set only on SUCCEEDED_WITH_DATA, and at most one of
 * etag, lastModified and expires is set, with 0 meaning absent.
 */
package com.pelvazo.common.http;

public final class NetworkResult
{
   /** Contents of the request */
   public ByteChunk          data;

   /** Most recent last-modified date derived from the server */
   public long               lastModified;

   /** Most recent e-tag (cache key) derived from the server */
   public String             etag;
   
   /** Time to expire, same idea as other validators */
   public long             expires;

   /** HTTP status code */
   public int                statusCode;

   /** Specific status of the request */
   public HttpUtils.NetworkRequestStatus status;
}
