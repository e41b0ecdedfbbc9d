/*
 * Connector sends requests to a follow and song-history web service and turns each XML reply into
 * plain data objects using Android SAX element listeners. Every public call builds a GET address
 * from BASE_URL plus a service name and query parameters, opens it through WebURLRunner, and hands
 * the stream to one parser. parsePlainReply reads success or error replies, parseThumbnail reads a
 * text body, and one nested parser class per list reply fills a current object in start listeners
 * and appends it in end listeners. Avatar upload goes through Uploader as a multipart POST, and
 * its reply is read by parsePlainReply. All parsing funnels through doParse, which closes the
 * stream on every path.
 */
package com.pelvazo.common.follow;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.ExecutorServiceFactory;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpPostWorker;
import com.pelvazo.common.http.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Connector {
	private static final String LOG_TAG = "TW::FollowAPI";

	/**
	 * Pattern for the follow_date and date_time texts; SimpleDateFormat reads them in the device's
	 * default time zone and turns them into epoch milliseconds.
	 */
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Every request method appends a service name and its query string to this prefix.
	 */
	private static final String BASE_URL = "http://lyrics.pelvazo.com/pelvazo/services/";

	/**
	 * The empty namespace makes every listener match elements by local name with no namespace.
	 */
	private static final String NAMESPACE = "";
	/**
	 * Compared case-insensitively against element text and attribute values to read a boolean.
	 */
	private static final String TRUE_TEXT = "true";
	/**
	 * just a shorthand
	 */
	public static class User {
		public String uuid;
		public String handle;
	}
	public static class FollowUser extends User {
		/**
		 * Epoch milliseconds parsed from follow_date; users whose date cannot be parsed are left
		 * out of the list.
		 */
		public long when;
	}
	public static class SongUser extends User {
		/**
		 * number of times this user played this song
		 */
		public int playCnt;
		/**
		 * Latitude and longitude stay 0 when their text is not a valid float.
		 */
		public float latitude;
		public float longitude;
		public String ip;
	}
	public static class Song {
		public String title;
		public String titleId;
		public String artist;
		public String artistId;
		public String album;
		public String albumId;
	}
	public static class InboxItem {
		/**
		 * whether the song is marked as new
		 **/
		public boolean isNew;
		/**
		 * Created up front so the title and artist listeners can write into it without a null
		 * check.
		 */
		public Song song = new Song();
		public List<SongUser> users = new ArrayList<SongUser>();
	}

	public static class UserListSong extends Song{
		/**
		 * Epoch milliseconds from date_time, left at 0 when that text cannot be parsed.
		 */
		public long when;
		/**
		 * Taken from the song element's groupId attribute, null when absent.
		 */
		public String groupId;
	}

	public static class UserTopListSong extends Song{
		public String groupId;
		/**
		 * Left at 0 when the rank text is not an integer.
		 */
		public int rank;
	}

	public static class SimpleResult {
		/**
		 * Stays false unless the reply's body is the text true.
		 */
		public boolean success = false;
		/**
		 * Null unless the success element carries attributes, and then the value of its error
		 * attribute, which may itself be null.
		 */
		public String message;
	}


	/**
	 * 
	 * @param root
	 * @param input
	 * @throws CommunicationException in case input can not be read
	 * @throws SAXException
	 */
	protected static void doParse(RootElement root, InputStream input) 
	throws CommunicationException, SAXException 
	{
		// The driver property is set before the factory call so XMLReaderFactory builds the
		// xmlpull SAX2 driver; the property is process-wide.
		try {
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// RootElement's content handler routes SAX events to the listeners registered on the
			// root and its children.
			reader.setContentHandler(root.getContentHandler());

			reader.parse(new InputSource(input));
		} catch (SAXException e) {
			try {
				// Logs whatever StringUtils.slurp returns for the stream after the failure, then
				// the original SAXException is rethrown unchanged.
				Log.e(LOG_TAG, "can not parse data: " + com.pelvazo.common.StringUtils.slurp(input), e);
			} catch (Exception e1) {
				Log.e(LOG_TAG, "can not parse data at all", e);
				Log.e(LOG_TAG, "can not parse data at all ", e1);
			}
			throw e;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Can not read data to parse it.", e);
			// Read failures are wrapped, so callers see CommunicationException rather than
			// IOException.
			throw new CommunicationException("Can not read data." , e);
		} finally {
			// Runs on success and on every failure, so the stream is always closed here and
			// callers must not read it afterwards.
			try {
				input.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Can not close data stream.", e);
			}
		}
	}

	private static String parseThumbnail(InputStream input) throws CommunicationException, Exception {
		final StringBuilder sb = new StringBuilder();
		RootElement root = new RootElement(NAMESPACE, "thumbnail");
		// The body text is appended rather than assigned, and an empty string is returned when the
		// element has no text.
		root.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sb.append(body);
			}
		});

		doParse(root, input);
		return sb.toString();
	}


	protected static SimpleResult parsePlainReply(InputStream input) throws CommunicationException, Exception {
		final SimpleResult replyMessage = new SimpleResult();

		RootElement root = new RootElement(NAMESPACE, "success");
		root.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The error attribute is only looked up when the element has attributes; a reply
				// with attributes but no error attribute leaves message null.
				if(attributes.getLength() > 0) {
					replyMessage.message = attributes.getValue("error");
				}
			}
		});
		root.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if(StringUtils.hasChars(body)) {
					// Lower-casing first does not change the result of equalsIgnoreCase, so "TRUE"
					// gives success; text with surrounding spaces such as " true" gives false.
					replyMessage.success = (TRUE_TEXT.equalsIgnoreCase(body.toLowerCase()));
				} else {
					replyMessage.success = false;
				}
			}
		});

		doParse(root, input);

		return replyMessage;
	}

	/**
	 * Throws ParseException for text not matching the DateFormat. Each list parser creates its own
	 * SimpleDateFormat, since that class is not thread-safe.
	 */
	protected static long stringTS2Long(String stringTS, DateFormat df) throws ParseException {
		Date d = df.parse(stringTS);
		return d.getTime();
	}

	private static InputStream executeURL(String url) throws Exception {
		// A new runner is created for each request; it keeps no state between calls.
		return new WebURLRunner().executeURL(url);
	}

	public static SimpleResult followUser(String u, String u_follow) throws CommunicationException, Exception {
		// Both ids are inserted into the query as given, so they must already be valid
		// query-string text.
		String url = BASE_URL + "setFollowerXML?uuid=" + u + "&follow_uuid="+u_follow;
		InputStream stream = executeURL(url);
		return parsePlainReply(stream);
	}

	public static SimpleResult unfollowUser(String u, String u_unfollow) throws CommunicationException, Exception 
	{
		String url = BASE_URL + 
		"removeFollowerXML?uuid=" + u + "&follow_uuid="+u_unfollow;
		InputStream stream = executeURL(url);
		return parsePlainReply(stream);
	}
	
	public static List<FollowUser> listFollowers(String u) 
	throws CommunicationException, Exception 
	{
		String url = BASE_URL + 
		"getUserFollowersXML?uuid=" + u;
		InputStream stream = executeURL(url);
		// A fresh parser per call is needed because the parser keeps the current user's texts in
		// instance fields while parsing.
		return new usersListParser().parse(stream);
	}

	public static List<FollowUser> listFollowing(String u) 
	throws CommunicationException, Exception 
	{
		String url = BASE_URL + 
		"getUserFollowingXML?uuid=" + u;
		InputStream stream = executeURL(url);
		return new usersListParser().parse(stream);
	}


	public static List<InboxItem> getUserInbox(String u) 
	throws CommunicationException, Exception 
	{
		String url = BASE_URL + 
		"getFollowerSongsXML?uuid=" + u;
		InputStream stream = executeURL(url);
		return new songsInboxParser().parse(stream);
	}

	public static List<UserListSong> getSongsPlayed(String u, int cnt) 
	throws CommunicationException, Exception
	{
		// cnt is sent as the limit parameter, so the service decides how many songs come back.
		String url = BASE_URL + 
		"getUserSongsXML?uuid=" + u+"&limit="+cnt;
		InputStream stream = executeURL(url);
		return new userSongsParser().parse(stream);
	}

	public static List<UserTopListSong> getTopSongs(String u, int limit) 
	throws CommunicationException, Exception
	{
		// limit is sent as the max parameter, ahead of uuid.
		String url = BASE_URL + 
		"getUserTopSongsXML?max=" + limit +"&uuid="+u;
		InputStream stream = executeURL(url);
		return new userTopSongsParser().parse(stream);
	}


	/**
	 * 
	 * @param u user uuid
	 * @param fileURI path of the image file
	 * @return result, including a possible error message
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws CommunicationException
	 * @throws Exception
	 */
	public static SimpleResult uploadAvatar(String u, String fileURI) 
	throws FileNotFoundException, IOException, CommunicationException, Exception {
		String url = BASE_URL + 
		"uploadThumbXML?user_uuid=" + u;
		// The String overload of upload is used, so fileURI is treated as a plain file path by new
		// File(String) and not parsed as a URI.
		InputStream stream = Uploader.upload(url, fileURI);
		return parsePlainReply(stream);
	}

	public static String getAvatarURL(String u) throws CommunicationException, Exception 
	{
		String url = BASE_URL + 
		"getUserThumbXML?uuid=" + u;
		InputStream stream = executeURL(url);
		// Returns the concatenated text of the thumbnail element.
		return parseThumbnail(stream);
	}

	//  parsers 

	/**
	 * Parses the replies of getUserFollowersXML and getUserFollowingXML
	 */
	static protected class usersListParser {
		/**
		 * The three fields carry the current user's child texts from the start of a user element
		 * to its end.
		 */
		String uuid;
		String handle;
		String when;

		public List<FollowUser> parse(InputStream input) throws CommunicationException, Exception {
			final DateFormat df = new SimpleDateFormat(DATETIME_FORMAT);

			final ArrayList<FollowUser> result = new ArrayList<FollowUser>();
			RootElement root = new RootElement(NAMESPACE, "results");
			Element user = root.getChild(NAMESPACE, "user");
			Element uuidT = user.getChild(NAMESPACE, "uuid");
			Element handleT = user.getChild(NAMESPACE, "handle");
			Element followT = user.getChild(NAMESPACE, "follow_date");

			user.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// Resetting to empty strings keeps a missing child from inheriting the
					// previous user's value.
					uuid = when = handle = "";
				}
			});
			user.setEndElementListener(new EndElementListener() {
				public void end() {
					FollowUser fu = new FollowUser();
					fu.uuid=uuid;
					fu.handle=handle;
					// A missing or malformed follow_date drops the user. For example, a user
					// element without follow_date leaves when as "", parsing fails, and return
					// skips result.add.
					try {
						fu.when = stringTS2Long(when, df);
					} catch (Exception e) {
						Log.d(LOG_TAG, "Could not parse datetime from: "+when);
						return;
					}
					result.add(fu);
				}
			});


			uuidT.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					uuid=body;
				}
			});
			handleT.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					handle=body;
				}
			});
			followT.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					when=body;
				}
			});

			doParse(root, input);

			return result;
		}

	}

	/**
	 * Parses the reply of getFollowerSongsXML
	 */
	static protected class songsInboxParser {
		/**
		 * The current song item and the current user inside it, replaced at the start of each song
		 * or user element.
		 */
		InboxItem item;
		SongUser user;

		public List<InboxItem> parse(InputStream input) 
		throws CommunicationException, Exception 
		{
			final ArrayList<InboxItem> result = new ArrayList<InboxItem>();
			RootElement root = new RootElement(NAMESPACE, "results");
			Element song = root.getChild(NAMESPACE, "song");
			Element st = song.getChild(NAMESPACE, "title");
			Element sa = song.getChild(NAMESPACE, "artist");
			Element userT = song.getChild(NAMESPACE, "user");
			Element uuid = userT.getChild(NAMESPACE, "uuid");
			Element handle = userT.getChild(NAMESPACE, "handle");
			Element playCnt = userT.getChild(NAMESPACE, "playCount");
			Element lat = userT.getChild(NAMESPACE, "latitude");
			Element lon = userT.getChild(NAMESPACE, "longitude");
			Element ip = userT.getChild(NAMESPACE, "ip_address");


			song.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// Each song element starts a new item, so titles and users attach to the song
					// that encloses them.
					item = new InboxItem();
					item.isNew = TRUE_TEXT.equalsIgnoreCase(attributes.getValue("new"));
				}
			});
			song.setEndElementListener(new EndElementListener() {
				public void end() {
					// Items are appended when their element closes, so the list keeps document
					// order.
					result.add(item);
				}
			});

			st.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					item.song.title = body;
				}
			});
			sa.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					item.song.artist = body;
				}
			});

			userT.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// Each user element gets a fresh SongUser that the child listeners fill in.
					user = new SongUser();
				}
			});
			userT.setEndElementListener(new EndElementListener() {
				public void end() {
					// The finished user is appended to the enclosing song's list in document
					// order.
					item.users.add(user);
				}
			});

			uuid.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					user.uuid = body;
				}
			});

			handle.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					user.handle = body;
				}
			});

			playCnt.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					try {
						// On a bad count the user is still kept with playCnt 0, unlike the
						// follower list, which drops entries with bad dates.
						user.playCnt = Integer.parseInt(body);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Could not parse play count from: ["+body+"] ");
						return;
					}
				}
			});

			lat.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					try {
						user.latitude = Float.parseFloat(body);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Could not parse latitude from: ["+body+"] ");
						return;
					}
				}
			});

			lon.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					try {
						user.longitude = Float.parseFloat(body);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Could not parse longitude from: ["+body+"] ");
						return;
					}
				}
			});

			ip.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					user.ip = body;
				}
			});

			doParse(root, input);

			return result;
		}

	}

	protected static class userSongsParser {
		/**
		 * The song currently being filled; each song element's start replaces it and its end
		 * appends it.
		 */
		UserListSong song;

		public List<UserListSong> parse(InputStream input) 
		throws CommunicationException, Exception 
		{
			final DateFormat df = new SimpleDateFormat(DATETIME_FORMAT);

			final ArrayList<UserListSong> result = new ArrayList<UserListSong>();
			RootElement root = new RootElement(NAMESPACE, "results");
			Element songT = root.getChild(NAMESPACE, "song");
			Element when = songT.getChild(NAMESPACE, "date_time");
			Element sa = songT.getChild(NAMESPACE, "artist");
			Element salb = songT.getChild(NAMESPACE, "album");
			Element st = songT.getChild(NAMESPACE, "title");

			songT.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// groupId is read in the start listener because attributes are only available
					// there.
					song = new UserListSong();
					song.groupId = attributes.getValue("groupId");
				}
			});
			songT.setEndElementListener(new EndElementListener() {
				public void end() {
					result.add(song);
				}
			});

			when.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					try {
						// A bad timestamp only leaves when at 0; the song is still added to the
						// result.
						song.when = stringTS2Long(body, df);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Could not parse timestamp from: ["+body+"] ");
						return;
					}
				}
			});

			st.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// The id attribute is read when the element opens, before its text arrives in
					// the end listener.
					song.titleId = attributes.getValue("id");
				}
			});
			st.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					song.title = body;
				}
			});

			sa.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					song.artistId = attributes.getValue("id");
				}
			});
			sa.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					song.artist = body;
				}
			});

			salb.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					song.albumId = attributes.getValue("id");
				}
			});
			salb.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					song.album = body;
				}
			});

			doParse(root, input);

			return result;
		}

	}

	protected static class userTopSongsParser {
		UserTopListSong song;

		public List<UserTopListSong> parse(InputStream input) 
		throws CommunicationException, Exception 
		{
			// Same pattern as userSongsParser, with rank in place of the timestamp and no album.
			final List<UserTopListSong> result = new ArrayList<UserTopListSong>();
			RootElement root = new RootElement(NAMESPACE, "results");
			Element songT = root.getChild(NAMESPACE, "song");
			Element rank = songT.getChild(NAMESPACE, "rank");
			Element sa = songT.getChild(NAMESPACE, "artist");
			Element st = songT.getChild(NAMESPACE, "title");

			songT.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					song = new UserTopListSong();
					song.groupId = attributes.getValue("groupId");
				}
			});
			songT.setEndElementListener(new EndElementListener() {
				public void end() {
					result.add(song);
				}
			});

			rank.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					try {
						// A non-integer rank leaves rank at 0, and the song is still added.
						song.rank = Integer.parseInt(body);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Could not parse rank from: ["+body+"] ");
						return;
					}
				}
			});

			st.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					song.titleId = attributes.getValue("id");
				}
			});
			st.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					song.title = body;
				}
			});

			sa.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					song.artistId = attributes.getValue("id");
				}
			});
			sa.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					song.artist = body;
				}
			});

			doParse(root, input);

			return result;
		}

	}

	/**
	 * Uploads files to the server... 
	 */
	protected static class Uploader {

		public static InputStream upload(String url, String file) 
		throws CommunicationException 
		{
			// The string is taken as a file path, not as a URI.
			return upload(url, new File(file));
		}

		/**
		 * 
		 * @param url to which file should be sent with an HTTP POST
		 * @param uri location of the file to be sent
		 * @throws CommunicationException 
		 */
		public static InputStream upload(String url, URI uri) throws CommunicationException {
			// new File(URI) accepts only absolute file URIs and throws IllegalArgumentException
			// otherwise, outside the wrapped try below.
			return upload(url, new File(uri));
		}

		/**
		 * 
		 * @param url to which file should be sent with an HTTP POST
		 * @param f file to be sent
		 * @return content of the response on success
		 */
		public static InputStream upload(String url, File f) 
		throws CommunicationException 
		{
			HttpPost httppost = new HttpPost(url);

			// The file is sent as a single multipart part named "file".
			MultipartEntity entity = new MultipartEntity();
			FileBody fb = new FileBody(f);
			entity.addPart("file", fb);

			httppost.setEntity(entity);

			try {
				// The POST runs as an HttpPostWorker using the client from
				// HttpUtils.getThreadSafeClient, submitted to the executor from
				// ExecutorServiceFactory.
				HttpPostWorker w = new HttpPostWorker(httppost, null, HttpUtils.getThreadSafeClient());
				ExecutorService executorService = ExecutorServiceFactory.getService();

				Future<?> response = executorService
				.submit(w);

				// get() blocks the calling thread until the worker finishes; its result is cast to
				// HttpResponse and the entity's content stream is returned.
				return ((HttpResponse) response.get()).getEntity().getContent();
			} catch (Exception e) {
				// Any failure, including interruption, an execution error or a failed cast, is
				// rethrown as CommunicationException with the original as its cause.
				throw new CommunicationException("Error updating status", e);
			}
		}
	}



	/** 
	 * Opens a url and returns its content
	 */
	public interface urlRunner {
		/**
		 * Returns the content stream for the given address; the caller owns the stream and must
		 * close it.
		 */
		public InputStream executeURL(String url) throws CommunicationException, Exception ;
	}

	/** 
	 * Opens urls over the network
	 */
	protected static class WebURLRunner implements urlRunner {
		public InputStream executeURL(String url) throws CommunicationException, Exception {
			URL cc = null;
			URLConnection conn = null;
			InputStream is = null;
			Log.d(LOG_TAG, "exec url: " + url);
			try {
				cc = new URL(url);
				conn = cc.openConnection();
			} catch (MalformedURLException e) {
				// A malformed address is rethrown as is, while other open failures become
				// CommunicationException without a cause.
				Log.e(LOG_TAG, "Bad url: " + url, e);
				throw e;
			} catch (IOException e) {
				Log.e(LOG_TAG, "Can not open: " + url, e);
				throw new CommunicationException("Can not open: "+url);
			}
			try {
				// Timeouts are set before getInputStream, which is where the connection is
				// actually made: 10 seconds to connect and 15 seconds per read.
				conn.setReadTimeout(15*1000);
				conn.setConnectTimeout(10*1000);
				is = conn.getInputStream();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Can not read from: " + url, e);
				throw new CommunicationException("Can not read from: "+url, e);
			}
			// The stream is returned unread, and doParse later closes it.
			return is;
		}
	}

}
