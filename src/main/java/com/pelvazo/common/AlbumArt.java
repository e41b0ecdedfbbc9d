/*
 * Finds, caches, fetches and scales album cover bitmaps for songs. Local lookups try the
 * MediaStore art first and then a cache directory, where each image's file name is the hex hash of
 * the formatted artist plus album (or title) and a postfix for its variant. Network lookups run in
 * two steps: a metadata query returns an albumArt XML element, from which a size-matched image URL
 * is picked and then downloaded. The nested UserTask subclasses run these lookups and cache writes
 * off the calling thread. An AlbumArt instance only carries a song and an optional MediaStore file
 * path between components via Parcel.
 */
package com.pelvazo.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.Song;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AlbumArt provides functionality to deal with local or on network located album art.
 *
 */
public class AlbumArt implements Parcelable {

   /**
    * Postfixes appended to the hashed cache file name to tell stored variants of one album apart;
    * the cPostfixes array below also holds a null entry, which stands for the bare hash with no
    * postfix, so deleting album art walks all four names.
    */
   public static final String CACHE_POSTFIX_THUMB = "thumb";
   public static final String CACHE_POSTFIX_PLAIN = "plain";
   public static final String CACHE_POSTFIX_REFLECTED = "refl";

   /**
    * Array of postfixes for the cache
    */
   protected static String[] cPostfixes = new String[] { null, CACHE_POSTFIX_THUMB, CACHE_POSTFIX_PLAIN, CACHE_POSTFIX_REFLECTED };

   private final Song mSong;
   /**
    * Retry count lives only in memory; writeToParcel does not write it, so an unparcelled copy
    * starts again at 0.
    */
   private int mMediaStoreRetyCnt = 0;
   private String mMediaStoreCache;

   /**
    * Reads fields in the same order writeToParcel writes them (song first, then the path string);
    * changing one side without the other corrupts the data.
    */
   public AlbumArt(Parcel in) {
      mSong = in.readParcelable(Song.class.getClassLoader());
      mMediaStoreCache = in.readString();
   }
   
   public AlbumArt(Song s, String path) {
      mSong = s;
      mMediaStoreCache = path;
   }

   public Song getSong() {
      return mSong;
   }

   public boolean isMediastoreCached() {
      return StringUtils.hasChars(mMediaStoreCache);
   }

   public String getAlbumMediaStoreCachePath() {
      return mMediaStoreCache;
   }

   /**
    * Prefers the MediaStore cache path over the song title, and returns null only when both are
    * absent; an empty path still wins, because this checks for null rather than calling hasChars
    * as isMediastoreCached does.
    */
   public String getLabel() {
      String res = null;
      if (mMediaStoreCache != null) {
         res = mMediaStoreCache;
      } else if (mSong != null) {
         res = mSong.title;
      }
      return res;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int i) {
      parcel.writeParcelable(mSong, i);
      parcel.writeString(mMediaStoreCache);
   }

   public static final Parcelable.Creator<AlbumArt> CREATOR = new Parcelable.Creator<AlbumArt>() {
      public AlbumArt createFromParcel(Parcel in) {
         return new AlbumArt(in);
      }

      public AlbumArt[] newArray(int size) {
         return new AlbumArt[size];
      }
   };

   /**
    * Builds a key from three parts joined with "-" by implode: "default", a reflection flag and
    * the size, e.g. size 100, photo_size 80, reflected true gives parts default, r and 100x80.
    */
   public static String getDefaulArtCacheKey(int size, int photo_size, boolean reflected) {
      ArrayList<String> parts = new ArrayList<String>(3);
      parts.add(0, "default");
      parts.add(1, getFlags(reflected));
      parts.add(2, getDimens(size, photo_size));

      return StringUtils.implode(parts, "-");
   }

   private static String getDimens(int size, int photo_size) {
      String res;
      // A zero in either dimension means no scaling, so the size part becomes "fullsize" instead
      // of e.g. "0x80".
      if (size == 0 || photo_size == 0) {
         res = "fullsize";
      } else {
         res = String.valueOf(size) + "x" + String.valueOf(photo_size);
      }
      return res;
   }

   private static String getFlags(boolean reflected) {
      StringBuilder sb = new StringBuilder();

      if (reflected) {
         sb.append("r");
      } else {
         sb.append("n");
      }

      return sb.toString();
   }

   /*************************************************************************/
   /********** ALBUMART image utils **********/
   /*************************************************************************/

   public static Bitmap scaleArtToFit(Bitmap bitmap, int width, int height) {
      // Forces a square of the smaller target side, e.g. 200 by 120 yields 120 by 120, so a
      // non-square source is distorted rather than cropped.
      int scale = width < height ? width : height;
      return Bitmap.createScaledBitmap(bitmap, scale, scale, false);
   }

   public static Bitmap getScaledArt(Bitmap bitmap, int width, int height) {
      Bitmap res;
      if (bitmap == null) {
         res = null;
      } else {
         Matrix mat = new Matrix();
         float w = width / (float) bitmap.getWidth();
         float h = height / (float) bitmap.getHeight();
         // Taking the larger factor makes the result cover both targets, e.g. 300 by 200 scaled
         // toward 75 by 75 gives factors 0.25 and 0.375, so 0.375 is used and the result is about
         // 112 by 75.
         float sca = Math.max(w, h);
         mat.postScale(sca, sca);

         // Filtering is enabled here, unlike scaleArtToFit, which passes false.
         res = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
      }
      return res;
   }

   /*************************************************************************/
   /********** ALBUMART instance methods **********/
   /*************************************************************************/

   public void incMediastoreRetryCnt() { 
      ++mMediaStoreRetyCnt;
   }

   public int getMediaStoreRetyCnt() { return mMediaStoreRetyCnt; }

   /*************************************************************************/
   /********** ALBUMART static methos **********/
   /*************************************************************************/

   public static Bitmap getAlbumArtFromCache(Context pCtx, Song pSong, String pPostfix, int pWidth, int pHeight) {
      // Reads the song's artist, album and title, so pSong must not be null.
      return getAlbumArtFromCache(pCtx, pSong.artist, pSong.album, pSong.title, pPostfix, pWidth, pHeight);
   }

   public static Bitmap getAlbumArtFromCache(Context pCtx, String pArtist, String pAlbum, String pTitle, String pPostfix) {
      // Width and height of -1 skip the bounds pass in getAlbumArtFromPath, so the image is
      // decoded at full size.
      return getAlbumArtFromCache(pCtx, pArtist, pAlbum, pTitle, pPostfix, -1, -1);
   }

   public static Bitmap getAlbumArtFromCache(Context pCtx, String pArtist, String pAlbum, String pTitle, String pPostfix, int pWidth, int pHeight) {
      Bitmap res;
      String fileName = getCachedAlbumArtFilePath(pArtist, pAlbum, pTitle, pPostfix);
      // A null path means either no cache name could be built or the file does not exist, and in
      // both cases no decoding is attempted.
      if (fileName == null) {
         res = null;
      } else {
         res = AlbumArt.getAlbumArtFromPath(pCtx, fileName, pWidth, pHeight);
      }
      return res;
   }

   public static Bitmap getAlbumArtFromPath(Context pCtx, String fileName, int pWidth, int pHeight) {
      BitmapFactory.Options bitmapReadOptions = AndroidUtils.getBitmapOptionsDecode();

      // A two-pass decode: the first pass only fills in the image bounds, which
      // calcBitmapSampleSize then uses with the target size to set up the options for the real
      // decode below.
      if (pWidth > 0 && pHeight > 0) {
         bitmapReadOptions.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(fileName, bitmapReadOptions);
         AndroidUtils.calcBitmapSampleSize(bitmapReadOptions, pWidth, pHeight);
         bitmapReadOptions.inJustDecodeBounds = false;
      }

      Bitmap res = BitmapFactory.decodeFile(fileName, bitmapReadOptions);
      // If decoding with the prepared options fails, the file is decoded once more with default
      // options as a fallback; null still comes back when that also fails or the file is missing.
      if (res == null) {
         res = BitmapFactory.decodeFile(fileName);
      }

      return res;
   }

   /**
    * Returns an absolute path only when a name could be built and the file is on disk; otherwise
    * null, so callers can use it as an existence check.
    */
   public static String getCachedAlbumArtFilePath(Song pSong, String pCachePostfix) {
      String ayImageType = getFileName(pSong, pCachePostfix);
      String path = null;
      if (ayImageType == null) {
         path = null;
      } else {
         File img = new File(AlbumArt.getAlbumArtPath() + ayImageType);
         if (!img.exists()) {
            path = null;
         } else {
            path = img.getAbsolutePath();
         }
      }
      return path;
   }

   public static String getCachedAlbumArtFilePath(String pArtist, String pAlbum, String pTitle, String pCachePostfix) {
      String ayImageType = getFileName(pArtist, pAlbum, pTitle, pCachePostfix);
      String path;
      if (ayImageType == null) {
         path = null;
      } else {
         File img = new File(AlbumArt.getAlbumArtPath() + ayImageType);
         if (!img.exists()) {
            path = null;
         } else {
            path = img.getAbsolutePath();
         }
      }
      return path;
   }

   /*************************************************************************/
   /********** CACHE methods **********/
   /*************************************************************************/

   public static String getAlbumArtPath() {
      // Every cache name is appended to this directory by plain string concatenation, so it has to
      // keep its trailing separator.
      return "/sdcard/albumart/";
   }

   public static String getFileName(Song pSong, String pCachePostfix) {
      return getFileName(pSong.artist, pSong.album, pSong.title, pCachePostfix);
   }

   /**
    * Builds the cache name; for artist "The Band" and album "Best Of" the hashed string is
    * "theband, bestof", to which a postfix such as "thumb" is appended after the hex hash.
    */
   public static String getFileName(String pArtist, String pAlbum, String pTitle, String pCachePostfix) {
      String artist   = formatMediaProperty(pArtist);
      String album    = formatMediaProperty(pAlbum);
      String title    = formatMediaProperty(pTitle);
      String filename = null;
      // Without a usable artist no name is built and null is returned; with one, album is
      // preferred over title, so every track of an album shares one file.
      if (StringUtils.hasChars(artist)) {
         if (StringUtils.hasChars(album)) {
            filename = artist + ", " + album;
         } else {
            filename = artist + ", " + title;
         }

         // The hex form of String.hashCode keeps names short and free of path characters, but
         // distinct artist/album pairs with equal hashes would share one file.
         filename = Integer.toHexString(filename.hashCode());
         if (StringUtils.hasChars(pCachePostfix)) {
            filename+= pCachePostfix;
         }
      }
      return filename;
   }

   private static String formatMediaProperty(String val) {
      // The MediaStore placeholder "<unknown>" and null both become "", and spaces are removed
      // after lowercasing and trimming, so "Best Of" and "bestof" map to the same name.
      val = ("<unknown>".equals(val) ? null : val);
      return (val != null ? val.toLowerCase().trim().replace(" ", "") : "");
   }

   /**
    * Returns true only after the PNG was written, flushed and closed without an exception; a
    * missing name or any I/O failure is logged and gives false.
    */
   public static boolean putAlbumArtToCache(Context ctx, Song pSong, Bitmap pAlbumArt, String pCachePostfix) {
      /* Flush the album art to the disk */
      boolean ret = false;
      String lFilename = getFileName(pSong, pCachePostfix);
      if (!StringUtils.hasChars(lFilename)) {
         Log.d("LyricsPlayer", String.format("Can not generate path for song [%1$s]", pSong.toString()));
      } else {
         lFilename = getAlbumArtPath() + lFilename;
         try {
            File aaDir = new File(AlbumArt.getAlbumArtPath());
            // The cache directory is created first, because opening the output stream would fail
            // with FileNotFoundException if it were missing.
            aaDir.mkdirs();

            File saveFile = new File(lFilename);
            FileOutputStream lOut = new FileOutputStream(saveFile);
            try {
               pAlbumArt.compress(Bitmap.CompressFormat.PNG, 100, lOut);
               lOut.flush();
            } finally {
               lOut.close();
            }
            ret = true;
         } catch (FileNotFoundException lExcept) {
            Log.d("LyricsPlayer", String.format("Can not save bitmap to cache [%1$s]", lFilename), lExcept);
         } catch (IOException lExcept) {
            Log.d("LyricsPlayer", String.format("Can not save bitmap to cache [%1$s]", lFilename), lExcept);
         }
      }
      return ret;
   }
   
   public static void putAlbumArtToCache(Context ctx, Song song, Bitmap bitmap) {
      // Images larger than 160 on either side are kept as the plain variant plus a thumbnail
      // scaled toward 75, e.g. 300 by 300 stores plain plus a 75 by 75 thumb; smaller images are
      // stored only as the thumb, unscaled.
      if (bitmap.getWidth() > WEBSIZE_MED || bitmap.getHeight() > WEBSIZE_MED) {
         putAlbumArtToCache(ctx, song, bitmap, CACHE_POSTFIX_PLAIN);
         Bitmap tmpBitmap = getScaledArt(bitmap, WEBSIZE_SMALL, WEBSIZE_SMALL);
         putAlbumArtToCache(ctx, song, tmpBitmap, CACHE_POSTFIX_THUMB);
      } else {
         putAlbumArtToCache(ctx, song, bitmap, CACHE_POSTFIX_THUMB);
      }
   }

   /*************************************************************************/
   /********** NETWORK methods **********/
   /*************************************************************************/

   public static final String URL_GET_ALBUM_ART = "http://lyrics.api.example/services/getAlbumArt?";

   /**
    * Size limits shared by the cache writer and by getAlbumArtUrl when choosing which image URL to
    * use.
    */
   public static final int WEBSIZE_SMALL = 75;
   public static final int WEBSIZE_MED = 160;

   /**
    * Queries the service with whichever of artist, title and album are known, parses the XML reply
    * and returns its first albumArt element; any failure, including network and parse errors, is
    * logged and yields null.
    */
   public static Element getAlbumArtMetaInfo(Song pSong) {
      Element result = null;

      try {
         String url = URL_GET_ALBUM_ART;

         // Only artist is added without a leading "&", so without an artist the query starts with
         // "?&title=" or "?&album=".
         if (pSong.artist != null && !"<unknown>".equals(pSong.artist)) {
            url += "artist=" + URLEncoder.encode(pSong.artist, "UTF-8");
         }
         if (pSong.title != null && !"<unknown>".equals(pSong.title)) {
            url += "&title=" + URLEncoder.encode(pSong.title, "UTF-8");
         }
         if (pSong.album != null && !"<unknown>".equals(pSong.album)) {
            url += "&album=" + URLEncoder.encode(pSong.album, "UTF-8");
         }

         // An unchanged URL means all three fields were missing or "<unknown>", so no request is
         // sent.
         if (URL_GET_ALBUM_ART.equals(url)) {
            Log.d("LyricsPlayer", "no song data to query album art meta info");
         } else {
            URL aaURL = new URL(url);
            URLConnection urlConn = aaURL.openConnection();
            // Read timeout is 15 seconds and connect timeout 10 seconds, matching
            // getAlbumArtFromUrl.
            urlConn.setReadTimeout(15000);
            urlConn.setConnectTimeout(10000);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
               // refuse DOCTYPE declarations so no external entities get resolved
               dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
               dbf.setExpandEntityReferences(false);
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream metaIn = urlConn.getInputStream();
            Document doc;
            try {
               doc = db.parse(metaIn);
            } finally {
               metaIn.close();
            }
            // No albumArt element in the reply is logged and leaves the result null instead of
            // throwing.
            int imageSize = doc.getElementsByTagName("albumArt").getLength();
            if (imageSize <=0) {
               Log.d("LyricsPlayer", "AlbumArt - imageSize was <= 0 (" + aaURL.toString() + ") ");
            } else {
               result = (Element)doc.getElementsByTagName("albumArt").item(0);
            }
         }
      } catch (Exception e) {
         Log.e("LyricsPlayer", "Error while retrieving album art meta info from server.", e);
      }
      return result;
   }

   /**
    * Picks which child element of the meta info to read from the requested size; a missing element
    * or text node throws inside the try and yields null.
    */
   public static String getAlbumArtUrl(Element pMetaInfo, int pWidth, int pHeight) {
      String url = null;

      if (pMetaInfo == null) {
         Log.d("LyricsPlayer", "no meta info about albumart is given!");
      } else {
         try {
            String urlName;
            // Size choice, e.g. 0 by 0 gives large, 60 by 60 small, 100 by 60 medium (not both
            // below 75, but both below 160) and 200 by 100 large.
            if (pWidth < 1 || pHeight < 1) {
               urlName = "largeImageUrl";
            } else if (pWidth < WEBSIZE_SMALL && pHeight < WEBSIZE_SMALL) {
               urlName = "smallImageUrl";
            } else if (pWidth < WEBSIZE_MED && pHeight < WEBSIZE_MED) {
               urlName = "mediumImageUrl";
            } else {
               urlName = "largeImageUrl";
            }

            url = pMetaInfo.getElementsByTagName(urlName).item(0).getChildNodes().item(0).getNodeValue();
         } catch (Exception ignored) {
            Log.d("LyricsPlayer", "could not parse meta info", ignored);
         }
      }

      return url;
   }

   /**
    * Distinguishes two failures: an image that cannot be decoded throws BitmapDecodeException,
    * while connection or read errors are logged and return null.
    */
   public static Bitmap getAlbumArtFromUrl(String url) throws BitmapDecodeException {
      Bitmap art;
      
      try {
         Log.d("LyricsPlayer", "fetching album art: " + url);
         URL dlURL = new URL(url);
         URLConnection dlConn = dlURL.openConnection();
         dlConn.setConnectTimeout(10000);
         dlConn.setReadTimeout(15000);
         dlConn.connect();

         InputStream dlIn = dlConn.getInputStream();
         try {
            art = BitmapFactory.decodeStream(dlIn);
         } finally {
            dlIn.close();
         }
         if (art == null) {
            throw new BitmapDecodeException("bitmap factory returns null");
         }
         Log.d("LyricsPlayer", "got album art: " + url);
      } catch (BitmapDecodeException de) {
         // Rethrown before the general catch below so a decode failure is not turned into a null
         // return.
         throw de;
      } catch (Exception e) {
         art = null;
         Log.d("LyricsPlayer", String.format("Error while downloading album art from [%1$s]", url), e);
      }

      return art;
   }
   
   /*************************************************************************/
   /********** ALBUMART on disk locators **********/
   /*************************************************************************/
   
   public static Bitmap getAlbumArtLocally(Context context, Song song, String postfix) {
      // MediaStore art wins; the disk cache at full size is consulted only when the MediaStore
      // returns nothing.
      Bitmap res = MediaStoreAlbumArt.getAlbumArt(context, song.album_id);
      if (res == null) {
         res = getAlbumArtFromCache(context, song, postfix, -1, -1);
      }
      return res;
   }
   
   public static String getNoArtImagePath(Context ctx) {
      return getAlbumArtPath() + "no_art.png";
   }


   
   /*************************************************************************/
   /********** album art handling by album id **********/
   /*************************************************************************/
   
   /**
    * Uri to an album art. Locates an album based on the internal
    * database or an external file ...
    * @param context Using this context
    * @param album_id The id of an album
    * @param cachePostfix The cache postfix used for the cached file
    * @return when the the album exists it retrieves an uri
    */
   public static Uri getUri(Context context, int album_id, String cachePostfix) {
      // Returns null when the album id has no row or the URI cannot be built; otherwise the
      // MediaStore art path is preferred over the cache file.
      Uri u = null;
      AlbumInfo ai = loadAlbumInfo(context, album_id);

      if (ai != null) {
         try {
            if (StringUtils.hasChars(ai.artURI)) {
               u = Uri.parse(ai.artURI);
            } else {
               // Title is passed as null, so the name depends only on artist and album, matching
               // the key used when album art was cached per album.
               u = Uri.parse("file://" + AlbumArt.getAlbumArtPath()
                     + AlbumArt.getFileName(ai.artist, ai.album, null, cachePostfix));
            }
         } catch (Exception e) {
            Log.e("LyricsPlayer", "can not create URI for album [" + album_id + "]");
         }
      }
      return u;
   }

   public static void deleteAlbumArt(Context context, int album_id) {

      AlbumInfo ai = loadAlbumInfo(context, album_id);
      if (ai != null) {
         // Removes the MediaStore art before the cache files; nothing is removed if the album id
         // has no row.
         MediaStoreAlbumArt.removeAlbumArt(context, album_id);
         try {
            // Walks every entry of cPostfixes, including the null one, so the bare, thumb, plain
            // and reflected files are all deleted.
            for (int i = 0; i < cPostfixes.length; ++i) {
               removeAlbumArt(ai.artist, ai.album, null, cPostfixes[i]);
            }
         } catch (Exception e) {
            Log.e("LyricsPlayer", "can not remove album art for album [" + album_id + "]");
         }
      }
   }

   private static void removeAlbumArt(String artist, String album, String track, String postfix) {
      File file = new File(AlbumArt.getAlbumArtPath() + AlbumArt.getFileName(artist, album, track, postfix));
      if (file.exists()) {
         file.delete();
      }
   }

   public static boolean albumArtExists(Context context, String artist, String album, String cacheExt) {
      boolean ret = false;
      // Like getUri, this checks the artist/album name; a null name from a missing artist gives
      // false without touching the file system.
      String fn = getFileName(artist, album, null, cacheExt);
      if (StringUtils.hasChars(fn)) {
         File file = new File(AlbumArt.getAlbumArtPath() + fn);
         ret = file.exists();
      }
      return ret;
   }

   public static boolean albumArtExists(Context context, int album_id, String cacheExt) {
      // MediaStore art counts first; only otherwise is the album row loaded and the cache file
      // checked, and an unknown album id yields false.
      boolean aiExists = MediaStoreAlbumArt.albumArtExists(context, album_id);

      if (aiExists) {
         aiExists = true;
      } else {
         AlbumInfo ai = loadAlbumInfo(context, album_id);
         aiExists = ai == null ? false : albumArtExists(context, ai.artist, ai.album, cacheExt);
      }

      return aiExists;
   }

   public static AlbumInfo loadAlbumInfo(Context context, int id) {
      // Only the first row is used; the cursor is closed in the finally block whether or not a row
      // was read, and null comes back for no cursor or no row.
      Cursor cursor = MediaCursorFetcher.getAlbums(context, 0, "", id);
      AlbumInfo ai = null;

      try {
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               ai = new AlbumInfo(cursor);
            }
         }
      } finally {
         if (cursor !=null) {
            cursor.close();
         }
      }
      return ai;
   }

   /**
    * Returns true only if a chooser for ACTION_ATTACH_DATA was started; a missing album row, no
    * usable image file or a failure to start the activity give false.
    */
   public static boolean setAs(Context context, int albumId, String setAsTitle) {
      boolean ret = false;
      AlbumInfo ai = loadAlbumInfo(context, albumId);

      if (ai != null) {
         Uri u = null;
         try {
            // The MediaStore art path is used only if that file exists and is readable; otherwise
            // the plain cached variant is tried.
            if (StringUtils.hasChars(ai.artURI)) {
               File uriFile = new File(ai.artURI);
               if(uriFile.exists() && uriFile.canRead()){
                  u = Uri.parse("file://" + ai.artURI);
               }
            }
            if (u == null) {
               if (albumArtExists(context, ai.artist, ai.album, CACHE_POSTFIX_PLAIN)) {
                  u = Uri.parse("file://" + AlbumArt.getAlbumArtPath()
                        + AlbumArt.getFileName(ai.artist, ai.album, null,  CACHE_POSTFIX_PLAIN));
               }
            }

            if (u == null) {
               Log.e("LyricsPlayer", "No image for [" + albumId + "]");
            } else {
               Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);  
               intent.setDataAndType(u, "image/jpeg");  
               intent.putExtra("mimeType", "image/jpeg");  
               context.startActivity(Intent.createChooser(intent, setAsTitle));
               ret = true;
            }
         } catch (Exception ex) {
            Log.e("LyricsPlayer", "Can not start set as activity [" + albumId + "] "
                  + (u == null ? "no uri" : u.toString()), ex);
         }
      } else {
         Log.e("LyricsPlayer", "No album info for [" + albumId + "]");
      }
      return ret;
   }

   /**
    * Older naming scheme kept for migration: unformatted values, no space after the comma, title
    * preferred over album, and a null postfix adding nothing.
    */
   private static String __depricatedGetFileName2_02(String pArtist, String pAlbum, String pTitle, String pCachePostfix) {
      String file = "";
      if ("<unknown>".equals(pArtist)) {
         pArtist  = null;
      }
      if ("<unknown>".equals(pAlbum)) {
         pAlbum   = null;
      }
      if ("<unknown>".equals(pTitle)) {
         pTitle   = null;
      }

      if (StringUtils.hasChars(pArtist)) {
         if (StringUtils.hasChars(pTitle)) {
            file = pArtist + "," + pTitle;
         } else if (StringUtils.hasChars(pAlbum)) {
            file = pArtist + "," + pAlbum;
         } else {
            file = null;
         }
      }
      // An artist with neither title nor album, or no artist at all, yields null, so the old path
      // ends in "null" and matches no stored file.
      if (!StringUtils.hasChars(file)) {
         file = null;
      } else if (pCachePostfix != null) {
         file = Integer.toHexString(file.hashCode()) + pCachePostfix;
      } else {
         file = Integer.toHexString(file.hashCode());
      }
      return file;
   }
   
   /**
    * Walks every song and moves cache files from the old naming scheme to the current one; each
    * file error is logged and skipped, and any other failure stops the walk with a log entry.
    */
   public static void __depricatedUpdateAlbumArts2_02(Context context) {
      Cursor cur = null;
      try {
         cur = MediaCursorFetcher.getSongs(context, 0, 0, 0, null);

         if (cur != null) {
            try {
               if (cur.moveToFirst()) {
                  for (;;) {
                     String artist = null;
                     String album  = null;
                     String track  = null;
                     // Two passes per song: with the title and with a null title, covering files
                     // the old scheme keyed by title and those keyed by album.
                     for (int i = 0; i < 2; ++i) {
                        artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                        album = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                        track = i == 0 ? cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)) : null;

                        // Checks each postfix variant, including the bare name with a null
                        // postfix.
                        for (int j = 0; j < AlbumArt.cPostfixes.length; ++j) {
                           String oldPath = AlbumArt.getAlbumArtPath() + AlbumArt.__depricatedGetFileName2_02(artist, album, track, AlbumArt.cPostfixes[j]);
                           String newPath = AlbumArt.getAlbumArtPath() + AlbumArt.getFileName(artist, album, track, AlbumArt.cPostfixes[j]);

                           if (!oldPath.equals(newPath)) {
                              File oldF = new File(oldPath);
                              File newF = new File(newPath);
                              try {
                                 // If a file already exists under the new name, the old one is
                                 // only deleted, so existing new files are never overwritten.
                                 if (oldF.exists()) {
                                    if (newF.exists()) {
                                       oldF.delete();
                                    } else {
                                       oldF.renameTo(newF);
                                    }
                                 }
                              } catch (Exception e) {
                                 Log.e("LyricsPlayer", "AlbumArt:Failed to update album art from: " + oldPath
                                       + " to: " + newPath, e);
                              }
                           }
                        }
                     }

                     if (!cur.moveToNext()) break;
                  };
               }
            } finally {
               if (cur != null) {
                  try {
                     cur.close();
                  } catch (Exception e) {/*isolate it*/};
               }
            }
         }
      } catch (Exception e) {
         Log.e("LyricsPlayer", "AlbumArt:Failed to update album arts", e);
      }
   }
   
   /*************************************************************************/
   /********** ALBUM INFO **********/
   /*************************************************************************/
   
   public static class AlbumInfo  {

      private static final long serialVersionUID = -4828799319884947662L;

      public int    album_id;
      public String artist;
      public String album;
      public String artURI;

      /**
       * _ID, ARTIST and ALBUM columns must exist or getColumnIndexOrThrow throws; the art column
       * is looked up without that check.
       */
      public AlbumInfo(Cursor albumCur) {
         album_id = albumCur.getInt(albumCur.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
         artist   = albumCur.getString(albumCur.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST));
         album    = albumCur.getString(albumCur.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM));
         artURI   = albumCur.getString(albumCur.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
      }

      /**
       * Builds a partial Song holding only album, album id and artist; its title stays unset.
       */
      public Song getSong() {
         Song song = new Song();
         song.album     = album;
         song.album_id  = album_id;
         song.artist    = artist;
         return song;
      }

   }
   
   /*************************************************************************/
   /********** RETRIEVE albumart async task **********/
   /*************************************************************************/
   
   public static class CacheSaveTask extends UserTask<Void, Void, Void> {

      private final Bitmap mBitmap;
      private final Song mSong;
      private final Context mContext;
      protected int mId;

      public CacheSaveTask(Context context, Bitmap image, Song song) {
         mContext = context;
         mBitmap = image;
         mSong = song;
      }

      /**
       * Writes the bitmap through the size-dependent putAlbumArtToCache, skipping the write if the
       * task was cancelled before it ran.
       */
      @Override
      protected Void doInBackground(Void... params) throws Exception {
         if (!isCancelled()) {
            AlbumArt.putAlbumArtToCache(mContext, mSong, mBitmap);
         }
         return null;
      }

      public int getId() {
         return mId;
      }

      public void setId(int id) {
         mId = id;
      }
      
   }
   
   public static abstract class RetrieveAlbumArtTask extends UserTask<Void, Void, Bitmap> {

      /**
       * Shared across all retrieval tasks; each new task takes its current value and increments
       * it, starting from 1.
       */
      private static volatile int idCnt = 1;
      protected int mId;
      protected int mWidth;
      protected int mHeight;
      protected Context mContext;

      private final AlbumArt mTaskArt;

      public RetrieveAlbumArtTask(Context context, AlbumArt albumArt, int width, int height) {
         this(context, albumArt, width, height, -1);
      }

      /**
       * The last argument is accepted but not stored.
       */
      public RetrieveAlbumArtTask(Context context, AlbumArt albumArt, int width, int height, int possibleTcpSlowDownFactor) {
         mTaskArt = albumArt;

         mContext = context;
         mWidth = width;
         mHeight = height;
         setId();
      }

      synchronized private void setId() {
         mId = idCnt++;
      }

      /**
       * Passes true to UserTask.cancel; subclasses poll isCancelled between their blocking steps.
       */
      public void cancel() {
         super.cancel(true);
      }

      public AlbumArt getTaskArt() {
         return mTaskArt;
      }

   }
   
   public static class BitmapDecodeException extends Exception {

      private static final long serialVersionUID = -7525883540722045252L;
      
      public BitmapDecodeException(String msg) {
         super(msg);
      }
      
   }
   
   public static class RetrieveMediastoreTask extends RetrieveAlbumArtTask {

      public RetrieveMediastoreTask(Context context, AlbumArt albumArt, int width, int height) {
         super(context, albumArt, width, height);
      }

      /**
       * Returns no bitmap; the MediaStore lookup itself is in actuallyRetrieve.
       */
      @Override
      protected Bitmap doInBackground(Void... params) throws Exception {
         return null;
      }
      
      protected Bitmap actuallyRetrieve() {
         Bitmap result = null;
         if (!isCancelled()) {
            result = MediaStoreAlbumArt.getAlbumArt(mContext, getTaskArt().getSong().album_id, mWidth, mHeight);
            // Falls back to the stored MediaStore path only when the MediaStore lookup returned
            // nothing and that file is on disk, decoding it at the task's size.
            if (getTaskArt().isMediastoreCached() && result == null) {
               String path = getTaskArt().getAlbumMediaStoreCachePath();
               if (new File(path).exists()) {
                  result = AlbumArt.getAlbumArtFromPath(mContext, path, mWidth, mHeight);
               }
            }
         }
         return result;
      }

   }
   
   public static class RetrieveNetworkTask extends RetrieveAlbumArtTask {

      public RetrieveNetworkTask(Context context, AlbumArt albumArt, int width, int height) {
         super(context, albumArt, width, height);
      }

      /**
       * Runs the two network steps, meta info and then image download; a null meta element makes
       * getAlbumArtUrl return null, so no download happens, and a BitmapDecodeException passes out
       * of this method to the caller.
       */
      @Override
      protected Bitmap doInBackground(Void... params) throws Exception {
         Bitmap result = null;
         if (!isCancelled()) {
            Song song = getTaskArt().getSong();
            if (song != null) {
               Element imageInfo = AlbumArt.getAlbumArtMetaInfo(getTaskArt().getSong());
               // Cancellation is checked again after the metadata request, so a task cancelled
               // during that call skips the image download.
               if (!isCancelled()) {
                  String url = AlbumArt.getAlbumArtUrl(imageInfo, mWidth, mHeight);
                  Log.d("LyricsPlayer", "[" + mId + "] url + " + url + " from w: [" + mWidth + "]; h[" + mHeight + "]");

                  if (StringUtils.hasChars(url)) {
                     result = AlbumArt.getAlbumArtFromUrl(url);
                  }
               }
            }
         }
         return result;
      }

   }

}
