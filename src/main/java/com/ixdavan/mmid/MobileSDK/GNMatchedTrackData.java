package com.ixdavan.mmid.MobileSDK;

/**
 * This class is created by GNAlbumIDSearch when returning matched album track using id3 tags of the file
 * 
 *
 */

class GNMatchedTrackData
{
   private String fileIdent;
   private String trackNumber;

   /**
    * Pairs a file identifier with the album track number that matched it.
    */
   public GNMatchedTrackData(String fileIdent, String trackNumber)
   {
      this.fileIdent = fileIdent;
      this.trackNumber = trackNumber;
   }
   public String getFileIdent()
   {
      return fileIdent;
   }
   public String getTrackNumber()
   {
      return trackNumber;
   }
}
