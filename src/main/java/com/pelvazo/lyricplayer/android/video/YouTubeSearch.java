/*
 * Builds request URLs for a media web service, fetches the XML responses over HTTP and turns them
 * into YouTubeVideo arrays through a per-instance YouTubeSearchParser, with a field-name map
 * chosen per endpoint. The top-50 list works in two steps: cacheTop50XML downloads the feed to a
 * private file named by the day value, and getTop50Videos later parses that file, so the file must
 * be cached before it is read. Network and parse failures become CommunicationException, while
 * top-50 file failures become IOException. Static helpers create a fresh instance per call to
 * resolve stream URLs or build Song lists.
 */
package com.pelvazo.lyricplayer.android.video;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.Song;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.exception.CommunicationException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class YouTubeSearch {
	private static final String API_URL = "http://media.service.example/services/getYouTubeVideoXML";
	private static final String TOP50_URL = "http://media.service.example/services/getTop50VideoXML.php?min=1&max=50&youtube=false";
	/**
	 * %1$s is filled by String.format with the URL-encoded playlist id or artist name.
	 */
	private static final String PLAYLIST_SEARCH = "http://media.service.example/services/getHotPlaylistsXML?playlistId=%1$s&video=true";
	private static final String TOP50_ARTIST_SONGS = "http://media.service.example/services/getArtistTop50XML?artist=%1$s&video=true";
	private static final String TOP50_FILE = "top50.xml";

	/**
	 * Each instance owns its parser; the static helpers build a new YouTubeSearch for every call.
	 */
	private YouTubeSearchParser parser = new YouTubeSearchParser();

	/*************************** TOP 50 ARTIST FUNCTIONS ****************************/

	public YouTubeVideo[] getTop50ArtistVideos(String pTop50Artist) throws CommunicationException {

		try {

			// The artist is URL-encoded first, so "Daft Punk" becomes artist=Daft+Punk.
			String url = String.format(TOP50_ARTIST_SONGS, URLEncoder.encode(pTop50Artist,"UTF-8"));
			Log.v("LyricPlayer","Searching youtube: " + url.toString());
			return prepareTop50Videos(parser.parse(fetchXml(url),YouTubeSearchParser.cNamesMapTop50ArtistSongs));

		} catch (Exception e) {
			Log.e("LyricPlayer","Exception Caught", e);
			// Any failure, from encoding to fetching to parsing, is logged and rethrown as
			// CommunicationException carrying the original cause.
			throw new CommunicationException(e);
		}
	}

	/**
	 * Fills a blank song_title with youtube_title, editing the items in place and returning the
	 * same array; applied to both artist and playlist results.
	 */
	private YouTubeVideo[] prepareTop50Videos(YouTubeVideo[] pList) {

		//now tweak the top50 data
		for(int lCnt1 = 0; lCnt1 < pList.length; lCnt1++) {
			YouTubeVideo lItem = pList[lCnt1];
			if(!StringUtils.hasChars(lItem.song_title)) {
				lItem.song_title=lItem.youtube_title;
			}

		}

		return pList;

	}

	/*************************** PLAYLIST FUNCTIONS ****************************/

	public YouTubeVideo[] getPlayListVideos(String pPlayListId) throws CommunicationException {

		try {

			String url = String.format(PLAYLIST_SEARCH, URLEncoder.encode(pPlayListId,"UTF-8"));

			Log.v("LyricPlayer","Searching youtube: " + url.toString());
			return prepareTop50Videos(parser.parse(fetchXml(url),YouTubeSearchParser.cNamesMapHotPlaylists));

		} catch (Exception e) {
			Log.e("LyricPlayer","Exception Caught", e);
			throw new CommunicationException(e);
		}
	}

	/**************************** VIDEO SEARCHES ****************************/

	public YouTubeVideo[] getVideos(String artist, String title) throws CommunicationException {
		// Defaults to 10 results and no video id.
		return getVideos(artist,title,10,null,false);
	}
	public YouTubeVideo[] getVideos(String artist, String title, int max_results) throws CommunicationException {
		return getVideos(artist,title,max_results,null,false);
	}
	public YouTubeVideo[] getVideos(String artist, String title, int max_results, String youtube_id, boolean get_url) throws CommunicationException {
		try {
			String url;
			// A video id takes precedence and artist and title are ignored, so both may be null on
			// this path, as getSingleVideo passes them.
			if(youtube_id != null)
			{
				url = API_URL + "?videoID=" + youtube_id + "&max="+max_results+"&conn=1&format=6";
			}
			else
			{
				// With max_results 10, for example, &max=10 follows the encoded artist and title.
				url = API_URL + "?artist=" + URLEncoder.encode(artist,"UTF-8") + "&title=" + URLEncoder.encode(title,"UTF-8") + "&max="+max_results+"&conn=1&format=6";
			}
			Log.v("LyricPlayer","Searching youtube: " + url.toString());
			// Unlike getVideos(String), an empty result here comes back as an empty array, not
			// null.
			return parser.parse(fetchXml(url));
		} catch (Exception e) {
			Log.e("LyricPlayer","Exception Caught", e);
			throw new CommunicationException();
		}
	}

	/**
	 * Fetches and parses the videos from the given url.
	 * Returns null when no videos are found.
	 */
	public YouTubeVideo[] getVideos(String url) throws CommunicationException {
		try {
			Log.v("LyricPlayer","Searching youtube: " + url);
			YouTubeVideo[] videos = parser.parse(fetchXml(url));
			return videos.length>0?videos:null;
		} catch (Exception e) {
			Log.e("LyricPlayer","Exception Caught", e);
			throw new CommunicationException();
		}
	}

	public YouTubeVideo[] getTop50Videos(Context ctx,int dayValue) throws IOException {
		try {
			Log.v("LyricPlayer","Parsing top 50");
			// The file name depends on the day value: dayValue 7 reads day_7_top50.xml, which
			// cacheTop50XML must have written earlier.
			if(!ctx.getFileStreamPath("day_"+dayValue+"_" + TOP50_FILE).exists())
				throw new FileNotFoundException("day_"+dayValue+"_" +TOP50_FILE +" not found.");

			StringBuilder xmldata = new StringBuilder();
			BufferedReader input = null;
			input = new BufferedReader(new FileReader(ctx.getFileStreamPath("day_"+dayValue+"_" + TOP50_FILE)));
			try {
				String line = null;
				// Lines are rejoined with the platform line separator before parsing.
				while ((line = input.readLine()) != null){
					xmldata.append(line);
					xmldata.append(System.getProperty("line.separator"));
				}
			} finally {
				input.close();
			}
			YouTubeVideo[] videos = parser.parse(xmldata.toString(),YouTubeSearchParser.cNamesMapTop50Songs);
			return videos.length>0?videos:null;

		} catch (Exception e) {
			Log.e("LyricPlayer","Exception Caught", e);
			// A missing file, read errors and parse errors all collapse into this one IOException,
			// which Top50VideosActivity reports as a communications error.
			throw new IOException("Could not parse top 50 file.");
		}
	}

	/**
	 * Downloads the top 50 xml from the server into a local file.
	 * @param ctx
	 */
	public static void cacheTop50XML(Context ctx,int dayValue,String country)
	{
		InputStream stream = null;
		FileOutputStream out = null;
		try {
			// dayValue 7 appends &days=7 to the fixed query; country is added only when it has
			// characters.
			String api = new String(TOP50_URL+"&days="+dayValue);
			if(StringUtils.hasChars(country))
				api+="&country="+country;

			Log.v("LyricPlayer","Downloading top 50 cache:"+api);
			URL url = new URL(api);
			URLConnection cn = url.openConnection(); 
			// Reading may stall for 15 seconds and connecting for 10 seconds before the call
			// fails.
			cn.setReadTimeout(15000);
			cn.setConnectTimeout(10000);
			stream = cn.getInputStream();

			// Opening in private mode replaces any earlier cache for this day value, so a failure
			// before this point leaves the old file in place for getTop50Videos.
			out = ctx.openFileOutput("day_"+dayValue+"_" + TOP50_FILE,  Context.MODE_PRIVATE);
			byte[] buf = new byte[128];
			int numread;
			// Copies the response in 128-byte chunks until read returns -1 at the end of the
			// stream.
			do
			{
				numread=stream.read(buf);
				if(numread>0) out.write(buf, 0, numread);
			}
			while(numread>0);
		} catch (Exception e) {
			Log.e("LyricPlayer","Exception Caught", e);
			// A partly written file is closed and deleted so getTop50Videos cannot parse truncated
			// XML, and out is nulled so the finally block does not close it twice; errors are only
			// logged, never thrown.
			if(out != null) {
				closeQuietly(out);
				out = null;
				ctx.deleteFile("day_"+dayValue+"_" + TOP50_FILE);
			}
		} finally {
			closeQuietly(out);
			closeQuietly(stream);
		}
	}

	/**
	 * Closes without throwing: null is ignored and close failures are only logged.
	 */
	private static void closeQuietly(Closeable c) {
		if(c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			Log.e("LyricPlayer","Exception Caught", e);
		}
	}

	public static YouTubeVideo getSingleVideo(String youtube_id) throws CommunicationException
	{
		YouTubeSearch s = new YouTubeSearch();
		YouTubeVideo[] vids = s.getVideos(null, null, 1,youtube_id,true);
		// Requests a single result by id and returns null when the response has none.
		return vids.length>0?vids[0]:null;
	}

	public static String[] getURL(String youtube_id) throws CommunicationException
	{
		YouTubeVideo v = getSingleVideo(youtube_id);
		// Returns {low quality, high quality} only when both URLs have characters; otherwise null.
		return (v==null)?null:StringUtils.hasChars(v.hq_url)&&StringUtils.hasChars(v.lq_url)?new String[]{v.lq_url,v.hq_url}:null;
	}

	public static String[] getURL(String artist, String title) throws CommunicationException
	{
		YouTubeSearch s = new YouTubeSearch();
		// Takes the first search hit and then queries again by its id, so resolving by artist and
		// title costs two requests.
		YouTubeVideo[] vids = s.getVideos(artist, title, 1, null, true);
		if(vids.length>0)
		{
			YouTubeVideo v = vids[0];
			return getURL(v.youtube_id);
		}
		return null;
	}
	/********************** GET TOP 50 SONGS *************************/

	public static List<Song> getTop50Songs(Context ctx,int dayValue) throws IOException
	{
		YouTubeSearch srch = new YouTubeSearch();
		YouTubeVideo[] vids = srch.getTop50Videos(ctx,dayValue);
		// getTop50Videos returns null when the list is empty
		if(vids != null && vids.length>0)
		{
			List<Song> songs  = new ArrayList<Song>();
			// Each video is wrapped in a Song, keeping the feed order.
			for(int i=0;i<vids.length;i++)
			{
				songs.add(new Song(vids[i]));
			}
			return songs;
		}
		return null;
	}

	private String fetchXml(String path) throws CommunicationException {

		URL url;
		URLConnection conn;
		try {

			url = new URL(path);
			conn = url.openConnection(); 
			// Allows 15 seconds to connect and 20 seconds to read; any failure, timeouts included,
			// becomes CommunicationException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);

			return StringUtils.slurp(conn.getInputStream());
		} catch (Exception e) {
			throw new CommunicationException("Error connecting to server", e);
		}
	}
}
