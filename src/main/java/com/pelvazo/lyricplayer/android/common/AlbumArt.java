/*
 * Finds, downloads and caches cover images for songs, and turns a cover into a mirrored reflection
 * bitmap sized to the screen. Static helpers map an artist plus album (or title) to a hashed file
 * name under one fixed directory, then read, locate or delete those files, sometimes looking the
 * names up first in SQLDataHelper's album table. The instance methods run network work on new
 * background threads: they query the lookup service for an XML reply, then save or decode the
 * large and small images. They report progress and completion through two Handlers back on the
 * thread that built the object. A caller sets the listeners, the song and, for reflections, the
 * screen size before starting one of the getAlbumArt or generate methods.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.legacy.SQLDataHelper;
import com.pelvazo.common.Log;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelvazo.lyricplayer.android.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Handles fetching album art from the web server for a
 * specific song.
 *
 */
public class AlbumArt {
	/**
	 * Song the background methods work on; each worker clones it when it starts, and saveAlbumArt
	 * also derives its cache file names from this field.
	 */
	private Song mSong;
	/**
	 * Starts as the cache directory, then holds the result of the last saveAlbumArt: the saved
	 * large image's absolute path, or the no-art image path on any failure; saveReflectedBitmap
	 * decodes whatever it holds.
	 */
	public String albumArtPath = "";
	private OnParseCompleteListener mListener;
	private OnStatusChangedListener mStatusListener;
	private Context mCtx;
	/**
	 * Mirrored bitmap built by the generate methods on a worker thread; setSong clears it so a new
	 * song does not show the previous song's reflection.
	 */
	private Bitmap mReflected;
	
	/**
	 * Target size in pixels for reflections; while either stays 0, getReflectedArt returns null,
	 * so setSize has to be called before generating.
	 */
	private int screen_width=0;
	private int screen_height=0;
	
	/**
	 * Base query of the lookup service; the encoded artist, title and album parameters are
	 * appended directly after the question mark.
	 */
	public static final String URL_GET_ALBUM_ART = "http://art.music-service.example/services/getAlbumArt?";
		
	// listener
	public interface OnParseCompleteListener {
	    /**
	     * Receives the worker's song clone, not the live mSong, after a background job finishes.
	     */
	    void onParseComplete(AlbumArt x,Song s);
	}
	
	// handles when songs have been parsed
	private Handler handler = new Handler() {
		// Created with no Looper argument, so the Handler binds to the constructing thread's
		// Looper; the object must be built on a thread that has one, and listeners run there
		// rather than on the worker.
		public void handleMessage(Message msg) {
			if(mListener != null) {
				mListener.onParseComplete(AlbumArt.this,(Song)msg.obj);
			}
		}
	};
	
	// status listener
		public interface OnStatusChangedListener {
		    /**
		     * status is one of the STATUS_ constants below, carried in Message.what.
		     */
		    void onStatusChanged(int status);
		}
		
		// possible statuses
		public static final int STATUS_FOUND_LOCAL = 1;
		public static final int STATUS_SEARCHING_NETWORK = 2;
		public static final int STATUS_NOTHING_FOUND = 3;
		public static final int STATUS_FOUND_ON_NETWORK = 4;
		
		// forwards status changes to the status listener
		private Handler statusHandler = new Handler() {
			// Bound to the constructing thread like the completion handler; status codes arrive in
			// the order the worker posted them.
			public void handleMessage(Message msg) {
				if(mStatusListener != null) {
					mStatusListener.onStatusChanged(msg.what);
				}
			}
		};
		
	/**
	 * albumArtPath holds the bare cache directory until a save attempt runs.
	 */
	public AlbumArt(Context ctx) {
		super();
		this.mCtx = ctx;
		albumArtPath = getAlbumArtPath();
	}
	
	// sets the listener
	public void setOnParseCompleteListener(OnParseCompleteListener listener) {
		this.mListener = listener;
	}
	
	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.mStatusListener = listener;
	}
	
	public void setSize(int w,int h) {
		this.screen_height = h;
		this.screen_width = w;
	}
	
	public void setSong(Song s)
	{
		this.mSong = s;
		this.mReflected = null;
	}
	
	public Song getSong() {
		return mSong;
	}
	
	/**
	 * Both branches return the field, so this yields null until a generate method has produced a
	 * bitmap.
	 */
	public Bitmap getReflectedBitmap() { 
		if(this.mReflected != null) {
			return this.mReflected;
		} else {
			return null;
		}
	}
	
		
	// checks the cache for an album art. if no album art is found, returns a default image
	public static Bitmap getCachedReflected(Context ctx,Song s) {		
		// getFileName returns null when the artist is missing or both album and title are missing;
		// that case goes straight to the bundled full-size placeholder.
		String fileName = getFileName(s,POSTFIX_REFLECTED);
		Bitmap bitmap;
		if(fileName == null) {
			bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.no_coverart_full);
		} else {
			File f = new File(getAlbumArtPath() + fileName);
			if(f.exists()) {
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			} else {
				bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.no_coverart_full);	
			}		
		}
		return bitmap;
	}
	
	/**
	 * Passes showDefault as true, so a song with no cached file gets the placeholder image.
	 */
	public static Bitmap getCachedAlbumArt(Context ctx,Song s) {
		return getCachedAlbumArt(ctx,s,true);
	}
	
	/**
	 * Needs both artist and album; otherwise the helper returns null, string concatenation turns
	 * it into a file literally named "null", and that is what exists() checks.
	 */
	public static boolean albumArtExists(Context ctx, String artist, String album) {
		String fileName = getFileName(artist, album, null, null);
		File f = new File(getAlbumArtPath() + fileName);
		return f.exists();
	}
	

    /**
     * Delegates with no postfix, which selects the large image file.
     */
    public static Bitmap getCachedAlbumArt(Context ctx, int album_id) {
            return getCachedAlbumArt(ctx, album_id, null);
        }
    /**
     * @param ctx
     * @param album_id
     * @param postfix full, thumb, or null
     * @return
     */
    public static Bitmap getCachedAlbumArt(Context ctx, int album_id, String postfix) {
	    // Opens a readable helper, reads artist_name and album_name from the first row for the id,
	    // and closes the cursor and the helper before returning; no row, or no cached file, yields
	    // null.
	    Bitmap b = null;
	    SQLDataHelper db = new SQLDataHelper(ctx,true);
	    Cursor c = db.getAlbum(album_id);
	    if(c != null && c.moveToFirst()) {
			String artist = c.getString(c.getColumnIndexOrThrow("artist_name"));
			String album = c.getString(c.getColumnIndexOrThrow("album_name"));
	    	// Title is passed as null, so the name is built from artist plus album only; an album
	    	// row with no artist gives a null name and thus a null bitmap.
	    	b= getCachedAlbumArt(artist, album, null, postfix);
	    }
	    if(c != null) {
	    	c.close();
	    }
	    db.close();
	    return b;
    }
	    
	    
	    /**
	     * Returns null both when no name can be built and when the file does not exist, since
	     * getCachedAlbumArtFilePath reports both as null; decodeFile also gives null for a file it
	     * cannot decode.
	     */
	    public static Bitmap getCachedAlbumArt(String artist, String album, String title, String postfix) {
	    Bitmap bitmap;
	    	
		String fileName = getCachedAlbumArtFilePath(artist, album, title, postfix);
		
		if(fileName == null) {
			bitmap = null;
		} else {
			bitmap = BitmapFactory.decodeFile(fileName);
		}
		return bitmap;
	}
    
    /**
     * Checks for a null name first, so a missing name returns null without touching the disk;
     * otherwise the absolute path is returned only if the file exists.
     */
    public static String getCachedAlbumArtFilePath(String artist, String album, String title, String postfix) {
    	String filePath = null;
    	
    	String fileName = getFileName(artist, album, title, postfix);	
		if(fileName == null) {
			filePath = null;
		} else {
			File f = new File(getAlbumArtPath() + fileName);
			if(f.exists()) {
				filePath = f.getAbsolutePath();
			}
		}
    	return filePath;
    }
	
	// checks the cache for an album art. if no album art is found, returns a default image
	public static Bitmap getCachedAlbumArt(Context ctx,Song s, boolean showDefault) {
		// A null song returns null even when showDefault is true; only a real song with no cached
		// file gets the no_coverart placeholder.
		Bitmap bitmap;
		if(s==null)
			bitmap = null;
		else {
			// Looks up the large image, named from artist plus album, or from artist plus title
			// when album is null.
			bitmap = getCachedAlbumArt(s.artist, s.album, s.title, null);
		
		if(bitmap == null && showDefault) {
			bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.no_coverart);
		}
		}
		return bitmap;
	}
	
	public static Bitmap getCachedAlbumArt(Context ctx,Song s, String postfix) {
		return getCachedAlbumArt(s.artist, s.album, s.title, postfix);
	}

	// fetches and saves the album art cover art to the SD card
	private void saveAlbumArt(Song s) {
		// Both streams are declared outside the try so the finally block can close whichever is
		// still open when any step throws or returns.
		FileOutputStream out = null;
		InputStream stream = null;
		
		try {
			// make the folders necessary before saving
			new File(getAlbumArtPath()).mkdirs();
		
			// if the file already exists, return
			File file = new File(getAlbumArtPath() + getFileName());
			File fileSmall = new File(getAlbumArtPath() + getFileName(POSTFIX_THUMB));
			
			Log.v("LyricApp", "Album art - Trying to get album art to: " + getAlbumArtPath() + getFileName());
			
			// A null file name concatenates to a path ending in "/null"; that path is not treated
			// as a cached hit, so such a song goes on to the network lookup.
			if (file.exists() && !file.getPath().endsWith("/null")) {
				this.albumArtPath = file.getAbsolutePath();
				raiseStatusChangedEvent(STATUS_FOUND_LOCAL);
				return;
			} else {
				raiseStatusChangedEvent(STATUS_SEARCHING_NETWORK);
			}

			// album artist title images attribution database lookup
			String url = URL_GET_ALBUM_ART;
			// Each value is URL-encoded as UTF-8, so "A B" becomes "A+B"; if the artist is null,
			// the query begins with "&title=" instead of "artist=".
			if(s.artist != null) { url += "artist=" + URLEncoder.encode(s.artist,"UTF-8"); }
			if(s.title != null) { url += "&title=" + URLEncoder.encode(s.title,"UTF-8"); }
			if(s.album != null) { url += "&album=" + URLEncoder.encode(s.album,"UTF-8"); }

			URL aaURL = new URL(url);
			URLConnection urlConn = aaURL.openConnection();
			
			Log.v("LyricApp", "Fetching album art: " + aaURL.toString());

			// now that we have the url, let's go ahead and read it in
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Parses the reply as XML straight from the connection stream; a reply that is not XML
			// throws SAXException, which the catches below turn into STATUS_NOTHING_FOUND.
			Document doc = db.parse(urlConn.getInputStream());

			// Only the first albumArt element is used; zero matches counts as nothing found and
			// records the no-art path.
			int imageSize = doc.getElementsByTagName("albumArt").getLength();
			if(imageSize <= 0) {
				Log.e("LyricApp","AlbumArt - imageSize was <= 0 (" + aaURL.toString() + ")  -- setting to " + getNoArtImagePath(mCtx));
				this.albumArtPath = getNoArtImagePath(mCtx);
				raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			} else {
				Element images = (Element)(doc.getElementsByTagName("albumArt").item(0));
				if(images.getElementsByTagName("largeImageUrl").getLength() <= 0) {
					Log.e("LyricApp","AlbumArt - image URL length was <= 0 (" + aaURL.toString() + ")  -- setting to " + getNoArtImagePath(mCtx));
					this.albumArtPath = getNoArtImagePath(mCtx);
					raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
				} else {
					// Uses the text of the first child node of the first largeImageUrl element as
					// the download address; an element without text gives a null node here, and
					// the resulting exception reaches the general catch.
					URL dlURL = new URL(images.getElementsByTagName("largeImageUrl").item(0).getChildNodes().item(0).getNodeValue());
					URLConnection dlConn = dlURL.openConnection();
					dlConn.connect();
					stream = dlConn.getInputStream();
					
					if(stream == null) {
						Log.e("LyricApp","AlbumArt - failed to download " + dlURL.toString() + " -- setting to " + getNoArtImagePath(mCtx));
						this.albumArtPath = getNoArtImagePath(mCtx);
						raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
					} else {
						// createNewFile returns false if the file appeared after the exists()
						// check or cannot be created; that branch reports nothing found without
						// downloading.
						if(file.createNewFile()) {
							out = new FileOutputStream(file);
							int numread;
							// Copies in 128-byte chunks until read stops returning a positive
							// count, so the whole response body lands in the file.
							byte[] buf = new byte[128];
							try {
								while ((numread = stream.read(buf)) > 0) {
									out.write(buf, 0, numread);
								}
							} catch (IOException e) {
								// Removes the partial file before rethrowing, so a later exists()
								// check does not take a truncated image for a cached one.
								closeQuietly(out);
								file.delete();
								throw e;
							}
							// The large image is fully written and both streams closed before the
							// stream variable is reused for the thumbnail download.
							out.close();
							stream.close();
							
							// Reads the thumbnail address the same way but without a length check;
							// if smallImageUrl is absent, item(0) is null and the exception goes
							// to the general catch after the large file has been saved.
							URL dlURL2 = new URL(images.getElementsByTagName("smallImageUrl").item(0).getChildNodes().item(0).getNodeValue());
							URLConnection dlConn2 = dlURL2.openConnection();
							dlConn2.connect();
							stream = dlConn2.getInputStream();
					
							if(stream == null) {
								Log.e("LyricApp","AlbumArt - failed to download " + dlURL2.toString() + " -- setting to " + getNoArtImagePath(mCtx));
								this.albumArtPath = getNoArtImagePath(mCtx);
								raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
								return;
							} else {
								// When the thumbnail file cannot be created, the large file stays
								// on disk; only albumArtPath and the status report failure.
								if(fileSmall.createNewFile()) {
									out = new FileOutputStream(fileSmall);
									
									try {
										while ((numread = stream.read(buf)) > 0) {
											out.write(buf, 0, numread);
										}
									} catch (IOException e) {
										closeQuietly(out);
										fileSmall.delete();
										throw e;
									}
									out.close();
								} else {
									Log.e("LyricApp","Album art - failed to create the albumart art file -- setting to " + getNoArtImagePath(mCtx));
									this.albumArtPath = getNoArtImagePath(mCtx);
									raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
									return;
								}
							}
							
							// Success is reported only after both files are written; albumArtPath
							// points at the large image, not the thumbnail.
							this.albumArtPath = file.getAbsolutePath();
							raiseStatusChangedEvent(STATUS_FOUND_ON_NETWORK);
							
						} else {
							Log.e("LyricApp","Album art - failed to create the albumart art file -- setting to " + getNoArtImagePath(mCtx));
							this.albumArtPath = getNoArtImagePath(mCtx);
							raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
						}
					}
				}
			}
		} catch (MalformedURLException e) {
			// Each failure branch logs, reports STATUS_NOTHING_FOUND and points albumArtPath at
			// the no-art image, so callers see one outcome whatever went wrong.
			Log.e("LyricApp","Album art - MalformedURLException -- setting to " + getNoArtImagePath(mCtx));
			Log.e("LyricApp","Caught Exception",e);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} catch (UnsupportedEncodingException e) {
			Log.e("LyricApp","Album art - UnsupportedEncodingException -- setting to " + getNoArtImagePath(mCtx));
			Log.e("LyricApp","Caught Exception",e);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} catch (DOMException e) {
			Log.e("LyricApp","Album art - DOMException -- setting to " + getNoArtImagePath(mCtx));
			Log.e("LyricApp","Caught Exception",e);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} catch (FileNotFoundException e) {
			Log.e("LyricApp","Album art - FileNotFoundException -- setting to " + getNoArtImagePath(mCtx));
			Log.e("LyricApp","Caught Exception",e);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} catch (IOException e) {
			Log.e("LyricApp","Album art - IOException -- setting to " + getNoArtImagePath(mCtx));
			Log.e("LyricApp","Caught Exception",e);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} catch (FactoryConfigurationError e) {
			Log.e("LyricApp","Album art - FactoryConfigurationError -- setting to " + getNoArtImagePath(mCtx));
			Log.e("LyricApp","Caught Exception",e);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} catch (ParserConfigurationException e) {
			Log.e("LyricApp","Album art - ParserConfigurationException -- setting to " + getNoArtImagePath(mCtx));
			Log.e("LyricApp","Caught Exception",e);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} catch (SAXException e) {
			Log.e("LyricApp","Album art - SAXException -- setting to " + getNoArtImagePath(mCtx));
			Log.e("LyricApp","Caught Exception",e);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} catch (Exception e) {
			// Catches anything else, including the null-pointer cases from missing XML nodes, with
			// the same result as the specific catches.
			Log.e("LyricApp","Album art - Unknown exception: " + e.toString());
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			this.albumArtPath = getNoArtImagePath(mCtx);
		} finally {
			// Runs on every exit, including the early returns, so a stream left open by a failure
			// or return gets closed; closing one already closed has no effect.
			closeQuietly(out);
			closeQuietly(stream);
		}
	}
	
	/**
	 * Swallows IOException on close, so cleanup in a finally or catch block cannot replace the
	 * exception being handled.
	 */
	private static void closeQuietly(Closeable c) {
		if(c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
	
	public void getAlbumArt() {
		// Each call starts a fresh thread; concurrent calls are not coordinated and share
		// albumArtPath and the status handler.
		Thread t = new Thread() {
	        public void run() {
	            // run at background priority
	            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

	            // mSong is read when the thread starts, not when getAlbumArt was called; the clone
	            // then keeps this run's song fixed.
	            Song s = (Song)mSong.clone();
	            saveAlbumArt(s);
	            
	            // Posts completion whatever saveAlbumArt ended with; the caller tells success
	            // apart by albumArtPath or the status events.
	            raiseCompleteEvent(s);
	        }
	    };
	    t.start();
	}
	
	private void raiseCompleteEvent(Song s) {
        // raise completion event
        Message msg = new Message();
        // The handler ignores what; the song travels in obj.
        msg.what = 0;msg.obj = s;
        handler.sendMessage(msg);
	}
	
	private void raiseStatusChangedEvent(int status) {
        // raise status event
        statusHandler.sendEmptyMessage(status);
	}

	public String getFileName() {
		return getFileName(mSong,null);
	}
	
	public static final String POSTFIX_THUMB = "thumb";
	public static final String POSTFIX_REFLECTED = "full";
	
	private String getFileName(String postfix) {
		return getFileName(mSong, postfix);
	}

	/**
	 * song must not be null; its artist, album and title feed the naming rules below.
	 */
	public static String getFileName(Song song, String postfix) {
		return getFileName(song.artist, song.album, song.title, postfix);
	}
	
	/**
	 * Builds "artist,album", or "artist,title" when album is null, and returns the hex
	 * String.hashCode of that text plus the optional postfix; without an artist, or without both
	 * album and title, it returns null. For artist "A" and album "B", "A,B" hashes to
	 * (65*31+44)*31+66 = 63895, hex "f997", giving "f997", "f997thumb" or "f997full". Negative
	 * hashes print as eight hex digits.
	 */
	public static String getFileName(String artist, String album, String title, String postfix) {
		String together;
		if(artist != null && album != null) {
            together = artist + "," + album;
		} else if(artist != null && title != null) {
			together = artist + "," + title;			
		} else { 
			return null;
		}
		if(postfix != null) {
			return Integer.toHexString(together.hashCode()) + postfix;
		} else {
	        return Integer.toHexString(together.hashCode());
		}
	} 
	
	private void saveReflectedBitmap(Song s) {
		// Decodes whatever albumArtPath holds after saveAlbumArt, the saved large image or the
		// no-art image; a missing or undecodable file gives null and so a null reflection.
		Bitmap origTemp = BitmapFactory.decodeFile(albumArtPath);
		mReflected = getReflectedArt(origTemp);
	}
	
	private Bitmap getReflectedArt(Bitmap origTemp) {
		Bitmap reflected;
		if(screen_height != 0 && screen_width != 0) {
			Matrix scaleMat = new Matrix();
			// Both sides use the screen width, so the cover is stretched into a square as wide as
			// the screen whatever its original aspect.
			int newWidth = screen_width;
			int newHeight = screen_width;

			Bitmap orig = null;
			if(origTemp != null) {
				// rescale
				float scaleWidth = ((float) newWidth) / origTemp.getWidth();
				float scaleHeight = ((float) newHeight) / origTemp.getHeight();
				scaleMat.postScale(scaleWidth, scaleHeight);

				// create the bitmap
				orig = Bitmap.createBitmap(origTemp, 0, 0, origTemp.getWidth(), origTemp.getHeight(), scaleMat, true);
			} 

			if(orig != null) {
				Matrix mat = new Matrix();
				// Scales y by -1, a vertical flip, so the mirror shows the cover upside down.
				mat.preScale(1.0f, -1.0f);
				
				int src_x = orig.getWidth();
				int src_y = orig.getHeight();

				Bitmap mirror = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), mat, false);
				Canvas canvas_mirror = new Canvas(mirror);
				
				// The output is a full-screen ARGB bitmap, with the cover on top and the mirror
				// filling the rest.
				reflected = Bitmap.createBitmap(screen_width, screen_height, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(reflected);
				Rect src = new Rect(0,0,src_x,src_y);
				// Height is screen_width * src_y / src_x, about screen_width since orig is square;
				// for a 480x800 screen the top rect is 480x480.
				Rect target_top = new Rect(0,0,screen_width,screen_width * src_y / src_x);
				// Continuing that example, the mirror gets x 0..480 and y 480..800, so the whole
				// flipped image is squeezed into 320 pixels of height.
				Rect target_bottom = new Rect(0,target_top.bottom,screen_width,screen_height);

				Paint blur = new Paint(Paint.FILTER_BITMAP_FLAG);
				// The gradient runs down the mirror from transparent at y 0 to partly opaque black
				// at half the cover's height (240 in the example). CLAMP keeps that darkest colour
				// below that point, and drawPaint on the mirror's own canvas darkens it in place
				// before it is copied.
				LinearGradient shader = new LinearGradient(screen_width/2, 0, screen_width/2, src.bottom/2, Color.parseColor("#00000000"), Color.parseColor("#99000000"), Shader.TileMode.CLAMP);
				blur.setShader(shader);
				canvas_mirror.drawPaint(blur);


				target_bottom.offsetTo(0,target_top.bottom);
				// Both draws use the full source rect, scaling it into each target with bitmap
				// filtering.
				canvas.drawBitmap(orig, src, target_top, new Paint(Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(mirror, src, target_bottom, new Paint(Paint.FILTER_BITMAP_FLAG));

			} else {
				reflected = null;			
			}
		} else {
			reflected = null;			
		}
		return reflected;
	}
	
	 public void generateReflected(Activity act) {
		 Thread t = new Thread() {
		        public void run() {
		            // run at background priority
		            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		            Song s = (Song)mSong.clone();
	                saveAlbumArt(s);
		            // Must follow saveAlbumArt, which sets albumArtPath to the file this step
		            // decodes.
		            saveReflectedBitmap(s);

		            
		            raiseCompleteEvent(s);
		        }
		    };
		    t.start();
	 }
	 
	 public void generateTemporaryReflected() {
		 Thread t = new Thread() {
		        public void run() {
		            // run at background priority
		            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		            // Fetches the large image straight into memory and writes nothing to the
		            // cache.
		            Song s = (Song)mSong.clone();
		            
		            Bitmap b = getLargeArtBitmap(s);
		            if(b != null) {
			            // Raises completion only when a bitmap arrived; on failure the listener
			            // gets only STATUS_NOTHING_FOUND from getLargeArtBitmap.
			            mReflected = getReflectedArt(b);		            
			            raiseCompleteEvent(s);
		            }
		        }
		    };
		    t.start();
	 }
	 
	 public void generateReflected(Activity act, final String urlString) {
		 Thread t = new Thread() {
		        public void run() {
		            // run at background priority
		            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		            // Downloads urlString itself instead of asking the lookup service; this path
		            // raises no status events.
		            Song s = (Song)mSong.clone();
	                try {
		            	URL url = new URL(urlString);
		            	URLConnection conn = url.openConnection();
		            	conn.connect();
		            	InputStream in = conn.getInputStream();
		            	Drawable d;
		            	try {
		            		// The finally closes the stream whether decoding succeeds or throws.
		            		d = Drawable.createFromStream(in, "album_art");
		            	} finally {
		            		in.close();
		            	}
		            	// On any failure mReflected keeps its previous value, which is null after
		            	// setSong.
		            	if(d != null) {
		            		Bitmap orig = getBitmap(d);
		            		mReflected = getReflectedArt(orig);
		            	}
		            	
		            } catch (MalformedURLException e) {
		            	// cannot get image
		            } catch (IOException e) {
		            	// cannot get image
		            }
		            
		            // Completion is raised even after a failed download.
		            raiseCompleteEvent(s);
		        }
		    };
		    t.start();
	 }

	
private Bitmap getLargeArtBitmap(Song s)
{
	Bitmap b;
	try
	{
		// Repeats the lookup in saveAlbumArt but decodes the large image directly from the stream
		// instead of saving it; it fetches no thumbnail and raises no success status.
		raiseStatusChangedEvent(STATUS_SEARCHING_NETWORK);

		// album artist title images attribution database lookup
		String url = URL_GET_ALBUM_ART;
		if(s.artist != null) { url += "artist=" + URLEncoder.encode(s.artist,"UTF-8"); }
		if(s.title != null) { url += "&title=" + URLEncoder.encode(s.title,"UTF-8"); }
		if(s.album != null) { url += "&album=" + URLEncoder.encode(s.album,"UTF-8"); }

		URL aaURL = new URL(url);
		URLConnection urlConn = aaURL.openConnection();
		
		Log.v("LyricApp", "Fetching album art: " + aaURL.toString());

		// now that we have the url, let's go ahead and read it in
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(urlConn.getInputStream());

		int imageSize = doc.getElementsByTagName("albumArt").getLength();
		if(imageSize <= 0) {
			Log.e("LyricApp","AlbumArt - imageSize was <= 0 (" + aaURL.toString() + ")  -- setting to " + getNoArtImagePath(mCtx));
			this.albumArtPath = getNoArtImagePath(mCtx);
			raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
			return null;			
		} else {
			Element images = (Element)(doc.getElementsByTagName("albumArt").item(0));
			if(images.getElementsByTagName("largeImageUrl").getLength() <= 0) {
				Log.e("LyricApp","AlbumArt - image URL length was <= 0 (" + aaURL.toString() + ")  -- setting to " + getNoArtImagePath(mCtx));
				this.albumArtPath = getNoArtImagePath(mCtx);
				raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
				return null;
			} else {
				URL dlURL = new URL(images.getElementsByTagName("largeImageUrl").item(0).getChildNodes().item(0).getNodeValue());
				URLConnection dlConn = dlURL.openConnection();
				dlConn.connect();
				InputStream stream = dlConn.getInputStream();
				
				if(stream == null) {
					Log.e("LyricApp","AlbumArt - failed to download " + dlURL.toString() + " -- setting to " + getNoArtImagePath(mCtx));
					this.albumArtPath = getNoArtImagePath(mCtx);
					raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
					return null;
				} else {
					try {
						// decodeStream returns null for data it cannot decode, which the caller
						// treats as no image.
						b = BitmapFactory.decodeStream(stream);
					} finally {
						stream.close();
					}
				}
			}
		}
	} catch (Exception e) {
		// Any failure, including missing XML nodes, ends here with null and STATUS_NOTHING_FOUND;
		// this catch leaves albumArtPath unchanged.
		Log.e("LyricApp","Could not fetch large art",e);
		b = null;
		raiseStatusChangedEvent(STATUS_NOTHING_FOUND);
	}
	return b;
}

	/**
	 * The placeholder path lies inside the cache directory; nothing here creates the file.
	 */
	public static String getNoArtImagePath(Context ctx) {
		return getAlbumArtPath() + "no_art.png";	
	}
	
	/**
	 * Ends in a slash because callers append the file name directly.
	 */
	public static String getAlbumArtPath() {
		return "/sdcard/albumart/";
	}
	
	public static Uri getUri(Context ctx,int album_id, String postfix) {
		Uri u = null;
        SQLDataHelper db = new SQLDataHelper(ctx,true);
        Cursor c = db.getAlbum(album_id);
		try {
        	if(c != null && c.moveToFirst()) {
        		String album = c.getString(c.getColumnIndexOrThrow("album_name"));
        		String artist = c.getString(c.getColumnIndexOrThrow("artist_name"));
        		// A missing artist or album gives a null name, which becomes a URI ending in
        		// "null"; the URI is built whether or not the file exists.
        		u = Uri.parse("file://" + getAlbumArtPath() + AlbumArt.getFileName(artist, album, null, postfix));
        	}

		} catch (Exception e) {
			// return whatever was found so far
		} finally {
	        if(c != null) { c.close(); }
			db.close();
		}
		return u;
	}
	
	public static void deleteAlbumArt(Context ctx,int album_id) {
        SQLDataHelper db = new SQLDataHelper(ctx,true);
        Cursor c = db.getAlbum(album_id);
		try {
        	if(c != null && c.moveToFirst()) {
        		String album = c.getString(c.getColumnIndexOrThrow("album_name"));
        		String artist = c.getString(c.getColumnIndexOrThrow("artist_name"));
        		
        		// Covers the large, thumbnail and reflected ("full") variants of the album's name;
        		// each is deleted only if present.
        		File lg = new File(getAlbumArtPath() + getFileName(artist, album, null, null));
        		File sm = new File(getAlbumArtPath() + getFileName(artist, album, null, POSTFIX_THUMB));
        		File reflected = new File(getAlbumArtPath() + getFileName(artist, album, null, POSTFIX_REFLECTED));
        		
        		if(lg.exists()) {
        			lg.delete();
        		}
        		if(sm.exists()) {
        			sm.delete();
        		}
        		if(reflected.exists()) {
        			reflected.delete();
        		}
        	}

		} catch (Exception e) {
			// nothing more to delete
		} finally {
	        if(c != null) { c.close(); }
			db.close();
		}
	}
	
	/**
	 * Draws the drawable at its intrinsic size into a new bitmap.
	 */
	public static Bitmap getBitmap(Drawable d)
	{
		// Draws at the intrinsic size; RGB_565 has no alpha channel, so transparent areas of the
		// drawable come out black.
		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		d.setBounds(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		d.draw(canvas);

		return bitmap;
	}
	
	public static Bitmap getAlbumArtFromWeb(Song s, boolean needBig) {
		// Each step returns null on failure and the next one accepts it: a null meta node gives a
		// null url, and a null url fails inside getAlbumArtFromUrl, which then returns null.
		Element info = getAlbumArtMetaInfo(s);
		String url = getAlbumArtUrl(info, needBig);
		return getAlbumArtFromUrl(url);
	}
	
	/**
	 * get image meta data from webserver
	 * @param s
	 * @return "albumArt"-xml-node if successful; otherwise null
	 */
	public static Element getAlbumArtMetaInfo(Song s)
	{
		// Builds the same query as saveAlbumArt; any exception from encoding, connecting or
		// parsing is logged and turned into null.
		try
		{
			// album artist title images attribution database lookup
			String url = URL_GET_ALBUM_ART;
			if(s.artist != null) { url += "artist=" + URLEncoder.encode(s.artist,"UTF-8"); }
			if(s.title != null) { url += "&title=" + URLEncoder.encode(s.title,"UTF-8"); }
			if(s.album != null) { url += "&album=" + URLEncoder.encode(s.album,"UTF-8"); }

			URL aaURL = new URL(url);
			URLConnection urlConn = aaURL.openConnection();
			
			Log.v("LyricApp", "Fetching album art info : " + aaURL.toString());

			// now that we have the url, let's go ahead and read it in
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(urlConn.getInputStream());

			int imageSize = doc.getElementsByTagName("albumArt").getLength();
			if(imageSize <= 0) {
				Log.e("LyricApp","AlbumArt - imageSize was <= 0 (" + aaURL.toString() + ") ");
				return null;
			} else {
				// Returns the node of the parsed document; callers read largeImageUrl or
				// smallImageUrl from it.
				return (Element)(doc.getElementsByTagName("albumArt").item(0));
			}
			
		} catch (Exception e) {
			Log.e("LyricApp","Error while retrieving album art meta info from server.",e);
			return null;
		}
	}
	
	/**
	 * extract image url from album-art-meta-info given by getAlbumArtMetaInfo()
	 * @param metaInfo
	 * @param needBig whether large-image-url or small-image-url should be returned 
	 * @return string containing the image url (if metaInfo == null there is none)
	 */
	public static String getAlbumArtUrl(Element metaInfo, boolean needBig)
	{
		if (metaInfo == null)
		{
			Log.i("LyricApp", "no meta info about albumart is given!");
			return null;
		}
		try
		{
			// Takes the text of the first matching element's first child; a missing or empty
			// element leads to a null-pointer exception, which the catch turns into null.
			String albumArtURL = metaInfo.getElementsByTagName(needBig ? "largeImageUrl" : "smallImageUrl").item(0).getChildNodes().item(0).getNodeValue();
			return albumArtURL;
		}
		catch (Exception e)
		{
			Log.e("LyricApp", "Error while parsing album art meta info (from server).", e);
			return null;
		}
	}
	
	/**
	 * download and decode the image at the given url
	 * @param url
	 * @return the decoded bitmap, or null if it could not be fetched
	 */
	public static Bitmap getAlbumArtFromUrl(String url)
	{
		try
		{
			Log.v("LyricApp", "fetching album art: " + url);
			// A null or malformed url throws here and is caught below, so the method returns null
			// instead of throwing.
			URL dlURL = new URL(url);
			URLConnection dlConn = dlURL.openConnection();
			dlConn.connect();
			InputStream in = dlConn.getInputStream();
			Bitmap result;
			try {
				// The finally closes the input even if decoding throws; a null result from
				// decodeStream is returned as is.
				result = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			Log.v("LyricApp", "got album art: " + url);
			return result;
		}
		catch (Exception e)
		{
			Log.e("LyricApp", String.format("Error while downloading album art from [%1$s]", url), e);
			return null;
		}
	}
	
}
