package com.ixdavan.mmid.MobileSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Class which reads the GN ID and the album, title, artist and genre tags of the files provided as a list of file paths.
 */
class GNID3TagReader {

   /**
    * Get MusicID Attributes for a list of file paths
    *
    * @param albums                  paths of the files to read
    * @param album_id_search_results result that collects errors for files that could not be found
    * @param getGnIds                true to read the GN IDs
    * @param getTagAttributes        true to read the album, title, artist and genre tags
    * @param hthDOM                  table of cancelled searches
    * @param resultReady             callback of this search; if it is in hthDOM the read is abandoned
    * @return array list contain individual Id3 attribute for each file, or null if the search was cancelled
    */
   public static ArrayList<GNAlbumIdAttributes> getId3AttributesFromFilesArray(List<String> albums,
                                                                        GNAlbumIDSearchResult album_id_search_results,
                                                                        boolean getGnIds, boolean getTagAttributes,
                                                                        Hashtable hthDOM, GNSearchResultReady resultReady) {
      // The list only gains an entry for files that exist and have a known media type, so its size
      // and order need not match the input paths.
      ArrayList<GNAlbumIdAttributes> id3_attribs = new ArrayList<GNAlbumIdAttributes>(); // new arraylist is created which contain Id3 attributes of all files

      for (String albm : albums) {
         File albmFile = new File(albm);
         // A missing file adds an error to the shared result instead of an attribute entry; the
         // error list is created on first use.
         if (!albmFile.exists()) {
            String error_message = "Could not find " + albmFile.getName();
            ArrayList<GNAlbumIDFileError> fle_rspns;
            if (album_id_search_results.getErrorResponses() == null) {
               fle_rspns = new ArrayList<GNAlbumIDFileError>();
            } else fle_rspns = album_id_search_results.getErrorResponses();
            GNAlbumIDFileError fileError = new GNAlbumIDFileError(error_message, "", albm);
            fle_rspns.add(fileError);
            album_id_search_results.setErrorResponses(fle_rspns);

         } else if (MediaType.getFileType(albm) != MediaType.GNMediaFileType.SRC_UNKNOWN) {
            GNAlbumIdAttributes id3_attribs_result = getID3InfoFromFileNative(albm, getGnIds, getTagAttributes);
            id3_attribs.add(id3_attribs_result);
         }
         // Cancellation is checked after each file, so the file in progress is still read before
         // the whole result is discarded as null.
         if (hthDOM.containsKey(resultReady)) {
            id3_attribs = null;
            break;
         }
      }
      return id3_attribs;
   }

   /**
    * Get GNID3Info from files using a native code
    *
    * @param file       path of the file
    * @param get_gn_ids true or false
    * @param get_tags   true or false
    * @return id3Info contain Id3 attribute for one file
    */
   static GNAlbumIdAttributes getID3InfoFromFileNative(String file, boolean get_gn_ids, boolean get_tags) {
      // The tag reader is chosen per file: the ID3 reader for MP3, the AAC reader for every other
      // known type.
      ID3TAGJNI tag_jni = new ID3TAGJNI();
      tag_jni.GetGNID(file);
      AACTAGJNI aac_tag_jni = new AACTAGJNI();
      GNAlbumIdAttributes id3Info = new GNAlbumIdAttributes(file);
      // Each field is only set when its flag is true; with both flags false the result carries
      // only the file path.
      if (get_gn_ids == true) {
         if (MediaType.getFileType(file) == (MediaType.GNMediaFileType.SRC_MP3))
            id3Info.setGnId(tag_jni.GetGNID(file));
         else
            id3Info.setGnId(aac_tag_jni.GetGNID(file));
      }
      if (get_tags == true) {
         if (MediaType.getFileType(file) == (MediaType.GNMediaFileType.SRC_MP3)) {
            id3Info.setAlbumTitle(tag_jni.GetAlbum(file));
            id3Info.setTrackTitle(tag_jni.GetTitle(file));
            id3Info.setArtist(tag_jni.GetArtist(file));
            id3Info.setGenre(tag_jni.GetGenre(file));
         } else {
            id3Info.setAlbumTitle(aac_tag_jni.GetAlbum(file));
            id3Info.setTrackTitle(aac_tag_jni.GetTitle(file));
            id3Info.setArtist(aac_tag_jni.GetArtist(file));
            id3Info.setGenre(aac_tag_jni.GetGenre(file));
         }

      }

      return id3Info;
   }

   /**
    * Prints each entry with a counter that starts at zero, after first printing how many entries
    * there are.
    */
   void getResult(ArrayList<GNAlbumIdAttributes> album) {
      int cnt = 0;
      System.out.println(album.size());
      for (GNAlbumIdAttributes a : album) {
         System.out.println("===================================================");
         System.out.println("File Number :"+cnt);
         System.out.println("===================================================");
         System.out.println("File Name :"+a.getFilePath());
         System.out.println("Track Title :"+ a.getTrackTitle());
         System.out.println("Album Name:" + a.getAlbumTitle());
         System.out.println("Artist Name :"+a.getArtist());
         System.out.println("GN ID:" + a.getGnId());

         cnt++;
      }
   }
}
