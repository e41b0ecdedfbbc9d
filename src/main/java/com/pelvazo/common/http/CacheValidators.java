package com.pelvazo.common.http;

/**
 * Collection of cache validators optionally passed to/from the network layer.
 */
public final class CacheValidators
{
   /** Previously fetched last-modified */
   public long    lastModified;

   /** Previously fetched E-tag */
   public String  etag;

   /** If true, use validitors at attempt time, else fetch new data */
   public boolean useConditional;
}
