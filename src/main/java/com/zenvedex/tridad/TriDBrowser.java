/*
 * Bridges a native script engine (loaded from the "tridad" library) to Android. It renders text,
 * plays sounds, does HTTP transfers, reads images, captures the screen, runs hit tests and stores
 * preferences. The constructor loads the library, copies bundled scripts into dataDir and extracts
 * the asset archive. The first setViewSize call then creates the native handle and records the
 * calling thread as owner. notifyMessage sends messages to native code directly only on that owner
 * thread. Other threads queue into pendingMessages, which draw() delivers before each native run.
 * finalize sets finalizing so that transfers still running on other threads stop early, then
 * releases the handle.
 */
package com.zenvedex.tridad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.FloatMath;
import android.view.View;
import android.view.Window;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TriDBrowser {
	public final static String ACCELERATION_MSGTYPE = "_SENSOR_ACCELERATION";
	public final static String ORIENTATION_MSGTYPE = "_SENSOR_ORIENTATION";
	public final static String SHOWKEYBOARD_MSGTYPE = "_SHOW_KEYBOARD";
	public final static String HIDEKEYBOARD_MSGTYPE = "_HIDE_KEYBOARD";
	public final static String IME_MSGTYPE = "_SET_IME_COMPOSITION";

	/**
	 * Implemented in the native library, so it can only be called after "tridad" has been loaded.
	 */
	public static native int getVersion();
	
	/**
	 * A type/value pair held in pendingMessages until the owner thread delivers it in draw().
	 */
	private class PendingMessage
	{
		public String type, value;

		public PendingMessage(String type, String value) {
			this.type = type;
			this.value = value;
		} 		
	}
	
	private boolean logEnabled = false;
	/**
	 * Set by a "_CHECK_HIT_TEST" notification in notifyToAndroid; while false, checkHitTest
	 * accepts every point.
	 */
	private boolean hitTestEnabled = false;	
	/**
	 * Set by initFordeviceLost and consumed by the next setViewSize, which then sends
	 * "_DEVICE_LOST" with "false".
	 */
	private boolean deviceLostPending;
	/**
	 * Stays 0 until the first setViewSize calls init; pause and deviceLost do nothing while it is
	 * 0.
	 */
	private long nativeHandle;
	private Paint paint;
	private Bitmap temporaryBitmap;
	/**
	 * Maps sound ids to players; id 0 is the exclusive slot that playSound reuses when
	 * stopAllShowingOthers is true.
	 */
	private HashMap<Integer, MediaPlayer> players;
	/**
	 * Used as a set, with each key mapped to itself, of the players pause(true) stopped;
	 * resumeSounds restarts them and then clears it.
	 */
	private HashMap<Integer, Integer> pausedPlayers;
	private int lastSoundId;
	private String dataDir, resourceDir, startupApp, startArgs;
	/**
	 * Checked by the read and write loops in getHttpFile and sendHttpData so that finalize can cut
	 * those transfers short.
	 */
	private boolean finalizing = false;
	/**
	 * Filled by threads other than the owner; every access is wrapped in synchronized blocks on
	 * this vector.
	 */
	private Vector<PendingMessage> pendingMessages;
	private HashMap<Integer, Rect> hitRects;
	private OnNotifyListener notifyListener = null;
	/**
	 * Stays -1 until setViewSize runs, and no thread has id -1, so every notifyMessage before then
	 * is queued.
	 */
	private long ownerThreadId = -1;
	private Context context;
	/**
	 * Created by createTextBitmap; fillRect, drawText and getPixels all need it to exist first.
	 */
	private Canvas textCanvas;
	private Bitmap textBitmap;

	TriDBrowser(Context context, String assetPath, String startupApplicationFileName, String _startArgs, 
			OnNotifyListener _notifyListener, String _dataDir, boolean externalStoriage, boolean loadNativeLib) {
		// If the library fails to load, the constructor returns here, so none of the fields below
		// are initialized.
		if (loadNativeLib) {
			try {
				System.loadLibrary("tridad");
			}
			catch (Exception e) {
				e.printStackTrace();
				return;
			}
			catch (StackOverflowError e) {
				new StringBuilder("TriDBrowser - can not load engine [2].").append(e);
				return;
			}
			catch (java.lang.Error e) {
				new StringBuilder("TriDBrowser - can not load engine [3].").append(e);
				return;
			}
			catch (Throwable e) {
				return;
			}
		}
		
		boolean assetEnabled = false;
		boolean startupApplicationEnabled = false;
		
		// The asset archive and the startup file each count only when non-null and non-empty.
		if (assetPath != null && assetPath.equals("") == false) {
			assetEnabled = true;
		}
		if (startupApplicationFileName != null && startupApplicationFileName.equals("") == false) {
			startupApplicationEnabled = true;
		}
		startArgs = _startArgs;
		if (startArgs == null) {
			startArgs = "";
		}
		notifyListener = _notifyListener;
		nativeHandle = 0;
		paint = new Paint();
		players = new HashMap<Integer, MediaPlayer>();
		pausedPlayers = new HashMap<Integer, Integer>();
		pendingMessages = new Vector<PendingMessage>();
		hitRects = new HashMap<Integer, Rect>();
		lastSoundId = 0;

		dataDir = _dataDir;
		
		String packageName = context.getPackageName();
		File f;
		// The resource folder is either <external storage>/<package>/resource/ or <files
		// dir>/resource/; mkdirs creates it if missing.
		if (externalStoriage) {
			f = Environment.getExternalStorageDirectory();
			resourceDir = f.getAbsolutePath() + "/" + packageName + "/resource/";
		}
		else {
			f = context.getFilesDir();
			resourceDir =  f.getAbsolutePath() + "/resource/";
		}
		f = new File(resourceDir);
		f.mkdirs();		
		
		// With an asset archive the startup file is resolved inside the folder unzipFile extracts
		// to, e.g. dataDir "/d", assetPath "app.zip", file "main.lua" gives "/d/app.zip/main.lua".
		startupApp = "";
		if (startupApplicationEnabled) { 
			startupApp = startupApplicationFileName;
			if (assetEnabled) {
				startupApp = dataDir + "/" + assetPath + "/" + startupApplicationFileName;
			}
		}
		
		this.context = context;
		deviceLostPending = false;

		// setViewSize and goToApp later refer to the loading UI script by the path dataDir +
		// "/tridadloadingui.lua", so this copy must succeed first.
		copyAsset("tridadcauly.lua", "tridadcauly.lua");
		copyAsset("tridadloadingui.lua", "tridadloadingui.lua");
		copyAsset("logo_total0.png", "logo_total0.png");
		
		if (loadNativeLib) {
			// The engine support scripts are copied under underscore names, and only when this
			// constructor loaded the native library.
			copyAsset("tridcommon.lua", "_TriDCommon.lua");
			copyAsset("triddynamicdata.lua", "_TriDDynamicData.lua");
			copyAsset("tridstartup.lua", "_TriDStartup.lua");
			copyAsset("json.lua", "json.lua");
		}
		
		// Extraction runs after the copies; any failure is printed and construction still
		// completes.
		if (assetEnabled) {
			try {
				unzipFile( this.context.getAssets().open(assetPath), dataDir, assetPath);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setViewSize(int width, int height) {
		// startupApp is null only when the constructor returned after a failed library load, so
		// that object is skipped here.
		if (startupApp != null) {
			// This thread becomes the one notifyMessage delivers on directly, so it must also be
			// the thread that calls draw().
			ownerThreadId = Thread.currentThread().getId();
			
			if (nativeHandle == 0) {
				// ownerThreadId was set just above, so the notifications that follow go straight
				// to native code instead of the queue.
				nativeHandle = init(dataDir, resourceDir, width, height, "", "");
				notifyMessage("_SET_WAIT_SCRIPT", dataDir + "/tridadloadingui.lua");
				if (startupApp.equals("") == false) {
					goToApp(startupApp, startArgs);
				}
			}
			else {
				// A pending device loss is reported as recovered before the surface is resized.
				if (deviceLostPending) {
					boolean log = logEnabled;
					deviceLostPending = false;
					notifyMessage("_DEVICE_LOST", "false"); 
				}
				setSize(nativeHandle, width, height);
			}
		}
	}
	
	/**
	 * Tells the engine its surface was lost; when called off the owner thread the message is
	 * queued until the next draw().
	 */
	public void deviceLost() {
		if (nativeHandle != 0) {
			boolean log = logEnabled;
			notifyMessage("_DEVICE_LOST", "true");
		}
	}
	
	/**
	 * Only marks the loss; setViewSize sends the matching "_DEVICE_LOST" "false" message.
	 */
	public void initFordeviceLost() {
		if (nativeHandle != 0) {
			deviceLostPending = true;
		}
	}
	
	/**
	 * With true it pauses every playing sound, records it and sends "_GO_TO_BACKGROUND" "true".
	 * With false it restarts only the recorded sounds and sends "false". Any throwable from the
	 * sound loop is swallowed so the notification is always sent.
	 */
	public void pause(boolean pausePlay) {
		if (nativeHandle != 0) {
			if (pausePlay) {
				try {
					boolean log = logEnabled;
					MediaPlayer player;
			        for(Integer key : players.keySet()) {
			        	player = players.get(key);
						if (player != null && player.isPlaying()) {
				        	if (logEnabled)
				        		new StringBuilder("pause ").append(key);
							pausedPlayers.put(key, key);
							player.pause();
						}
			        }
			        log = logEnabled;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				catch (StackOverflowError e) {
					new StringBuilder("pauseAllSounds - [2].").append(e);
				}
				catch (java.lang.Error e) {
					new StringBuilder("pauseAllSounds - [3].").append(e);
				}
				catch (Throwable e) {
				}				
				notifyMessage("_GO_TO_BACKGROUND", "true");
			}
			else {
				resumeSounds();
				notifyMessage("_GO_TO_BACKGROUND", "false");
			}
		}
	}
	
	/**
	 * Builds the "_GO_TO_URL" value; e.g. file "main.lua" with args "-x 1" gives "\"main.lua\" -x
	 * 1", and empty args send the bare name.
	 */
	public void goToApp(String startupApplicationFileName, String _startArgs) {
		String value = startupApplicationFileName;
		if (_startArgs != null && _startArgs.equals("") == false)
			value = "\"" + startupApplicationFileName + "\" " +  _startArgs;
		notifyMessage("_GO_TO_URL", value);
		notifyMessage("_SET_LOADING_GUI_FILE", dataDir + "/tridadloadingui.lua");		
	}	
	
	public void draw() {
		// deliver messages queued from other threads before running a frame
		boolean hasPending;
		synchronized (pendingMessages) {
			hasPending = pendingMessages.size() != 0;
		}
		
		if (hasPending) {
			// Messages are copied out under the lock and delivered after it is released. Native
			// notify calls therefore run without holding the lock, other threads can keep
			// queueing, and the order of arrival is kept.
			Vector<PendingMessage> v = new Vector<PendingMessage>();
			synchronized (pendingMessages) {
				PendingMessage p, np;
				for(Iterator<PendingMessage> it = pendingMessages.iterator(); it.hasNext(); ) {
					p = it.next();
					np = new PendingMessage(p.type, p.value);
					v.add(np);
				}
				pendingMessages.clear();
			}
			
			PendingMessage p;
			for(Iterator<PendingMessage> it = v.iterator(); it.hasNext(); ) {
				p = it.next();
				// Delivery goes straight to native code only when draw() runs on the owner thread;
				// otherwise these messages would be queued again.
				notifyMessage(p.type, p.value);
			}
			v.clear();
		}

		// Runs one native frame with nativeHandle, which is still 0 if setViewSize has not been
		// called yet.
		run(nativeHandle);
	}
		
	/**
	 * Unlike notifyMessage, touch input goes straight to native code on whatever thread calls
	 * this.
	 */
	public void sendTouchMessage(int action, long x, long y) {
		touchMessage(nativeHandle, action, x, y);
	}
	
	/**
	 * Returns 0 for a queued message; otherwise it returns the native notify result.
	 */
	public int notifyMessage(String type, String value) {
		if (ownerThreadId != Thread.currentThread().getId()) {
			PendingMessage pm = new PendingMessage(type, value);
			synchronized (pendingMessages) {
				pendingMessages.add(pm);					
			}
			return 0;
		}
		
		return notify(nativeHandle, type, value);
	}

	
	@Override
	protected void finalize() throws Throwable {
		new StringBuilder("TriDBrowser - finalize start. ").append(this);
		// Set before uninit so that transfer loops on other threads stop, and remove their partial
		// output, instead of continuing.
		finalizing = true;
		uninit(nativeHandle);
		new StringBuilder("TriDBrowser - finalize ok. ").append(this);
		super.finalize();
	}	
	
	// asset copy util
    private void copyAsset(String fileToCopy, String destinationFile) {
    	InputStream myInput = null;
    	FileOutputStream myOutput = null;
    	try {
			int length = 100 * 1024;
			myInput = context.getAssets().open(fileToCopy);	
			BufferedInputStream in = 
				  new BufferedInputStream(myInput, length);

			String outFileName = dataDir + "/" + destinationFile;
			
			byte[] buffer = new byte[length];

			myOutput = new FileOutputStream(outFileName);
			BufferedOutputStream out = 
				  new BufferedOutputStream(myOutput, length);
			
			int n;
			while ((n = in.read(buffer, 0, length)) != -1)
			  out.write(buffer, 0, n);
			
			out.flush();
			out.close();	
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		closeQuietly(myInput);
    		closeQuietly(myOutput);
    	}
    }
    
    private static void closeQuietly(Closeable c) {
    	if (c != null) {
    		try {
    			c.close();
    		}
    		catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Extracts every entry under path + "/" + exportFolderName + "/", or under path + "/" when the
     * folder name is null. It returns true only if the whole archive was read without an
     * exception.
     */
    static public boolean unzipFile(InputStream is, String path, String exportFolderName) 
    {
    	boolean ok = false;
    	ZipInputStream zin = null;
    	BufferedOutputStream out = null;
    	try  
    	{ 
    		zin = new ZipInputStream(
    			    new BufferedInputStream(is, 100 * 1024));
    		ZipEntry ze = null;
    		String name;
    		byte[] buffer = new byte[100 * 1024];
    		
    		String exportPath = path + "/";
    		if (exportFolderName != null) {
    			exportPath += exportFolderName + "/";
        		File dirs = new File(exportPath);
        		dirs.mkdirs();    			
    		}
    		
    		while ((ze = zin.getNextEntry()) != null) 
    		{
				System.out.println( "Extracting: " + ze );
				name = ze.getName();

				// Entries that resolve outside the export folder are skipped; e.g. "../x"
				// canonicalizes to the parent folder and fails the prefix check.
				if (!isInsideFolder(exportPath, new File(exportPath + name))) {
					continue;
				}

    			if(ze.isDirectory()) { 
            		File dirs = new File(exportPath + name);
            		dirs.mkdirs();    			
                } 
    			else {
                    int size;                        
					
        			new File(exportPath + name).getParentFile().mkdirs();
        			FileOutputStream fileOutputStream = new FileOutputStream(exportPath + name);
        			out = new BufferedOutputStream(fileOutputStream, 100 * 1024);
        			
        			while ((size = zin.read(buffer, 0, 100 * 1024)) != -1) {
        				out.write(buffer, 0, size);
        				Thread.sleep(0);
        			}
        			out.flush();
        			out.close();    				
                }
    		}
    		zin.close();
    		ok = true;
    	} 
    	catch(Exception e)  
    	{ 
    		e.printStackTrace();
    	} 
    	
    	finally {
    		closeQuietly(out);
    		closeQuietly(zin);
    	}
    	return ok;
    }
    
    /**
     * Canonical paths resolve ".." segments. The separator appended to the base stops "/a/b" from
     * matching "/a/bc/x", since the base becomes "/a/b/".
     */
    private static boolean isInsideFolder(String folder, File target) throws IOException
    {
    	String basePath = new File(folder).getCanonicalPath();
    	String targetPath = target.getCanonicalPath();
    	if (!basePath.endsWith(File.separator)) {
    		basePath += File.separator;
    	}
    	return targetPath.startsWith(basePath);
    }
    
    /**
     * Unknown font names fall back to sans-serif. The style is passed to Typeface.create, and the
     * settings stay on the shared paint used by getStringSize and drawText.
     */
    public void setFont(String fontName, int size, int style)
	{
    	Typeface tf;
    	if (fontName.equalsIgnoreCase("sans"))
    	{
    		tf = Typeface.create(Typeface.SANS_SERIF, style);	
    	}
    	else if (fontName.equalsIgnoreCase("serif"))
    	{
    		tf = Typeface.create(Typeface.SERIF, style);	    		
    	}
    	else if (fontName.equalsIgnoreCase("monospace"))
    	{
    		tf = Typeface.create(Typeface.MONOSPACE, style);	    		
    	}
    	else 
    	{
    		tf = Typeface.create(Typeface.SANS_SERIF, style);
    	}
    		
		paint.setTypeface(tf);
		paint.setTextSize(size);
		paint.setAntiAlias( true);
		paint.setTextAlign(Paint.Align.LEFT);		
	}
    
	/**
	 * out needs at least two slots: out[0] is the advance width and out[1] is the font spacing
	 * plus 2, rounded up; e.g. spacing 18.3 gives 21.
	 */
	public void getStringSize( String text, int[] out)
	{		
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		out[0] = (int)paint.measureText(text);
		out[1] = (int)FloatMath.ceil(paint.getFontSpacing() + 2);
	}
	
	/**
	 * Replaces any earlier text bitmap and clears it to all-zero, fully transparent pixels.
	 */
	public void createTextBitmap(int width, int height)
	{
		textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);		
		textCanvas = new Canvas(textBitmap);
		textBitmap.eraseColor(0);
	}
	
	public void fillRect(int x, int y, 
					int width, int height, 
					int color)
	{
		Paint p = new Paint();
		p.setColor(color);
		// SRC mode replaces the destination pixels, alpha included, so a transparent color clears
		// the area instead of blending.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		textCanvas.drawRect(x, y, x + width, y + height, p);
	}	


	/**
	 * y is treated as the top of the text: the baseline is moved down by the string's own ascent,
	 * e.g. bounds top -14 with y 10 draws at baseline 24.
	 */
	public void drawText(String text, int x, int y, int color)
	{
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);		
		paint.setColor(color);
		float offsetY = Math.abs(rect.top);
		textCanvas.drawText(text, x, offsetY + y, paint);				
	}
	
	
	public void getPixels(int width, int height, int[] out)
	{
		// Reads the top-left width by height block using the bitmap's width as the row stride, so
		// out must hold enough ints for that layout.
		textBitmap.getPixels(out, 0, textBitmap.getWidth(), 0, 0, width, height);		
	}

	
	public void createTemporaryBitmap(int width, int height, int[] inData)
	{
		// Builds an ARGB bitmap from caller pixels and keeps it in temporaryBitmap.
		temporaryBitmap = Bitmap.createBitmap(inData, width, height, Bitmap.Config.ARGB_8888);		
	}
	
	// sound play 
	public int playSound( String soundFileName, float volume, boolean isLoopShow, boolean stopAllShowingOthers) {
		int soundId = 0;
		MediaPlayer player = null;
		if (!stopAllShowingOthers)
		{
			lastSoundId += 1;
			soundId = lastSoundId;
			player = new MediaPlayer();
			players.put(soundId, player);
		}
		else 
		{
			soundId = 0;
			player = players.get(soundId);
			if (player != null)
			{
				player.release();
			}
			player = new MediaPlayer();
			players.put(soundId, player);			
		}
		
		// A failure while opening or preparing the file is only printed; the player stays in the
		// map and its id is still returned.
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			FileInputStream soundStream = new FileInputStream(soundFileName);
			try {
				player.setDataSource(soundStream.getFD());
			}
			finally {
				soundStream.close();
			}
			player.prepare();
			player.setLooping(isLoopShow);
			player.setVolume(volume, volume);
			player.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}				
		
		return soundId;
	}
	
	/**
	 * Pauses rather than stops and returns the position in milliseconds, or 0 for an unknown id;
	 * playSoundByID can resume from that position.
	 */
	public int stopSound(int soundId){
		int currentPosition = 0;
		MediaPlayer player = players.get(soundId);
		if (player != null)
		{
			player.pause();
			currentPosition = player.getCurrentPosition();
		}
		return currentPosition;
	}

	/**
	 * Only a player that is not already playing is restarted, after seeking to startPointSeek
	 * milliseconds.
	 */
	public void playSoundByID(int soundId, float volume, int startPointSeek){
		MediaPlayer player = players.get(soundId);
		if (player != null) {
			if (player.isPlaying() == false) {
				player.setVolume(volume, volume);
				player.seekTo(startPointSeek);
				player.start();
			}
		}
	}
	
	public void setVolume(int soundId, float volume){
		// Id -1 sets the device music stream volume to a fraction of its maximum; e.g. max 15 at
		// 0.5 gives 7 after truncation.
		if (soundId == -1)
		{
			// change system volume!
	        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	        if (audioManager != null)
	        {
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, (int)(volume * maxVolume), 0);
	        }
		}
		else
		{
			MediaPlayer player = players.get(soundId);
			if (player != null) {
				player.setVolume(volume, volume);
			}
		}
	}
	
	/**
	 * The released player is removed, and because lastSoundId only grows its id is never handed
	 * out again, except the reused slot 0.
	 */
	public void resetSound(int soundId){
		MediaPlayer player = players.get(soundId);
		if (player != null)
		{
			player.release();
			players.remove(soundId);
		}
	}

	/**
	 * Restarts only the players pause(true) recorded; ids reset in the meantime come back null
	 * from players and are skipped.
	 */
	private void resumeSounds() {
		try {
			boolean log = logEnabled;
			MediaPlayer player;
	        for(Integer key : pausedPlayers.keySet()) {
				player = players.get(key);
				if (player != null && player.isPlaying() == false) {
					if (logEnabled)
						new StringBuilder("resume ").append(key);
					player.start();
				}
	        }
	        pausedPlayers.clear();
	        if (logEnabled) {
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (StackOverflowError e) {
			new StringBuilder("resumeAllSounds - [2].").append(e);
		}
		catch (java.lang.Error e) {
			new StringBuilder("resumeAllSounds - [3].").append(e);
		}
		catch (Throwable e) {
		}				
	}
		
	// handle message from script to java 
	public int notifyToAndroid(String type, String value) {
		int result = 0;
		
		if (type.equals("_SHOW_WEB_")) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setData(Uri.parse(value));
			context.startActivity(intent);
		}
		else {
			if (type.equals("_CHECK_HIT_TEST")) {
				hitTestEnabled = value.equals("true");
			}
			
			if (notifyListener != null)
			{
				result = notifyListener.onNotify(type, value);
			}
		}
		
		return result;
	}

	public static int downloadFile( String fileUrl, String filePathName) {
		InputStream is = null;
		try {
			Uri uri = Uri.parse(fileUrl);
			// Rebuilding through the multi-argument URI constructor quotes characters that are
			// illegal in a URL, e.g. a space becomes %20.
			URI fileUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), uri.getQuery(), uri.getFragment());
			String url = fileUri.toString();
			
			HttpClient httpClient = null;
			httpClient = new DefaultHttpClient ();

			HttpGet httpGet = new HttpGet(url);
			HttpResponse response;
			response = httpClient.execute(httpGet);
			int responseCode = 0;
			responseCode = response.getStatusLine().getStatusCode();

			if (responseCode != 200) {
				new StringBuilder("downloadFile - ").append(url).append("[").append(responseCode).append("]");
				return -1;
			}
			
			is = response.getEntity().getContent();

			// Data goes to a ".tmp" file that is renamed only after the full body is written, so
			// the target path never holds a partial download.
			String tmpFile = filePathName + ".tmp";
			BufferedOutputStream out = 
				  new BufferedOutputStream(new FileOutputStream(tmpFile), 32768);
			
			try {
				byte[] buf = new byte[32768];
				int nread;
				
				// The loop ends when read returns 0 or -1; success returns 0, and every failure
				// path returns -1.
				while ((nread = is.read(buf, 0, buf.length)) > 0) {
					out.write(buf, 0, nread);
					Thread.sleep(0);
				}		
				out.close();
				File file = new File(tmpFile);
				file.renameTo(new File(filePathName));
				return 0;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (out != null) {
					try {
						out.close();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeQuietly(is);
		}
		
		return -1;
	}
	
	/**
	 * Works like downloadFile, but it is an instance method so it can stop when finalize begins.
	 * In that case it deletes the partial temp file and returns -1.
	 */
	public int getHttpFile(String fileUrl, String filePathName) {
		InputStream is = null;
		try {
			Uri uri = Uri.parse(fileUrl);
			URI fileUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), uri.getQuery(), uri.getFragment());
			String url = fileUri.toString();
						
			HttpClient httpClient = null;
	        httpClient = new DefaultHttpClient ();
	        HttpGet httpConnection;
			
			httpConnection = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpConnection);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode != 200) {
				new StringBuilder("getHttpFile - ").append(url).append("[").append(responseCode).append("]");
				return -1;
			}
			
			long start = System.currentTimeMillis();
			is = response.getEntity().getContent();

			// The start time in milliseconds is appended to the temp name, so two downloads to the
			// same target do not write the same temp file.
			String tmpFile = filePathName + ".tmp" + start;
			
			BufferedOutputStream out = 
				  new BufferedOutputStream(new FileOutputStream(tmpFile), 32768);
			
			try {
				byte[] buf = new byte[32768];
				int nread;
				int total = 0;
				
				// stop early when the browser is being finalized
				while (!finalizing) {
					nread = is.read(buf, 0, buf.length);
					if (nread <= 0)
						break;
					out.write(buf, 0, nread);
					total += nread;
				}
				out.close();
				
				if (finalizing) {
					boolean success = new File(tmpFile).delete();
					new StringBuilder("getHttpFile - now finishing : ").append(url).append(" : ").append(total).append(" : ").append(success);				
					return -1;
				}
				
				File file = new File(tmpFile);
				file.renameTo(new File(filePathName));

				return 0;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (out != null) {
					try {
						out.close();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeQuietly(is);
		}
		return -1;
	}

	
	/**
	 * A non-empty filePathName sends a multipart POST of data plus the file. Otherwise the body is
	 * form-encoded text. The response body is returned, or null on a missing file, non-200 status,
	 * exception or finalization.
	 */
	public String sendHttpData(String fileUrl, String data, int timeOut, String filePathName, String fileName, String fileFieldName)
	{
		String responseText = null;
		HttpClient httpClient = new DefaultHttpClient ();
		HttpURLConnection connection = null;
		FileInputStream fileInputStream = null;
		DataOutputStream dos = null;
		BufferedReader r = null;
		
		try {
			if (timeOut <= 0) {
				timeOut = 10000;
			}
			
			HttpParams params = httpClient.getParams();
	        // These timeouts are set on the HttpClient, which only the form-encoded branch uses; a
	        // non-positive timeOut becomes 10000 ms.
	        HttpConnectionParams.setConnectionTimeout(params, timeOut);
	        //set socket timeout 
	        HttpConnectionParams.setSoTimeout(params, timeOut);
	        		
			HttpResponse response;
			InputStream is;
			if (!filePathName.equals("")) {
				File file = new File(filePathName);
				if (file.exists() == false) {
					return null;
				}
				
				String urlString = fileUrl;
				connection = (HttpURLConnection)new URL(urlString).openConnection();

		//       Allow Inputs & Outputs
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				
		//       Enable POST method
				connection.setRequestMethod("POST");
				
				String BOUNDARY = "_pup_Xu02=$";
				String DATAHEAD = "--";
				String LINEEND = "\r\n";
				
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

				dos = new DataOutputStream(connection.getOutputStream());

				// The first part, named fileFieldName, carries data; the second part is always
				// named "file1" and carries the file bytes under fileName.
				dos.writeBytes(DATAHEAD+BOUNDARY+LINEEND);
				dos.write(("Content-Disposition: form-data; name=\"" + fileFieldName + "\"" + LINEEND + LINEEND).getBytes("UTF-8"));
				dos.write((data+LINEEND).getBytes("UTF-8"));
				
				dos.writeBytes(DATAHEAD+BOUNDARY+LINEEND);
				dos.write(("Content-Disposition: form-data; name=\"file1\"; filename=\"" + fileName + "\"" + LINEEND).getBytes("UTF-8"));
				dos.writeBytes("Content-Type: application/octet-stream" + LINEEND+LINEEND);

				fileInputStream = new FileInputStream(file);
				int bufferSize = Math.min(fileInputStream.available(), 32 * 1024);
				byte[] buffer = new byte[bufferSize];
				
				int length = fileInputStream.read(buffer, 0, bufferSize);
				
				// Stops once the file is exhausted or finalize begins; in the second case null is
				// returned before the closing boundary is sent.
				while(length > 0 && !finalizing) {
					dos.write(buffer, 0, bufferSize);
					bufferSize = Math.min(fileInputStream.available(), 32 * 1024);
					length = fileInputStream.read(buffer, 0, bufferSize);
				}
				fileInputStream.close();
				
				if (finalizing) {
					return null;
				}

				dos.writeBytes(LINEEND);
				// The closing delimiter is the boundary with "--" on both sides, which ends the
				// multipart body.
				dos.writeBytes(DATAHEAD+BOUNDARY+DATAHEAD+LINEEND);

				dos.flush();
				
				is = connection.getInputStream();
			}
			else {
				HttpPost httpPost = new HttpPost(fileUrl);
				httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
				
				String sendData = data;
				// A non-empty fileFieldName turns the body into "name=data"; otherwise data is
				// sent as it is.
				if (!fileFieldName.equals("")) {
					sendData = fileFieldName + "=" + data;
				}

				StringEntity stringEntity = new StringEntity(sendData, "UTF-8");
				httpPost.setEntity(stringEntity);

				response = httpClient.execute(httpPost);
				int responseCode = response.getStatusLine().getStatusCode();
			
				if (responseCode != 200) {
					if (logEnabled)
						new StringBuilder("sendHttpData - ").append(fileUrl).append("[").append(responseCode).append("]");
					return null;
				}
				
				is = response.getEntity().getContent();
			}
			
			r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			String line;
			while (!finalizing) {
				// readLine drops line breaks, so a multi-line response is returned as one joined
				// string.
				line = r.readLine();
				if (line == null)
					break;
			    total.append(line);
			}
			r.close();
			
			if (finalizing) {
				return null;
			}
						
			responseText = total.toString();
			
			if (logEnabled)
				new StringBuilder("response : ").append(responseText);			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		finally {
			closeQuietly(fileInputStream);
			closeQuietly(dos);
			closeQuietly(r);
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return responseText;
	}
	
	public static void getImageSize( String imageFilePath, int[] outSize)
	{
		// Bounds-only decoding reads the dimensions without allocating pixel memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, options);
		outSize[0] = options.outWidth;
		outSize[1] = options.outHeight;
	}
	
	/**
	 * outPixels must hold width times height ints; returns 1 when the decoded bitmap has alpha,
	 * else 0.
	 */
	public static int getImagePixels( String imageFilePath, int[] outPixels)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
		if (bitmap == null) {
			return 0;
		}
		bitmap.getPixels(outPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return bitmap.hasAlpha() ? 1 : 0;
	}

	/**
	 * Only names ending in png or jpg, in any case, are accepted; e.g. "a.JPG" passes and "a.jpeg"
	 * returns false. The context must be an Activity for the cast below.
	 */
	public boolean captureScreen(int x, int y, int width, int height, String fileName, int quality) {
		boolean result = false;

		int pos = fileName.lastIndexOf(".");
		if (pos == -1) {
			return result;
		}
		
		String ext = fileName.substring(pos + 1, fileName.length());
		ext = ext.toLowerCase();
		
		boolean png = ext.equals("png");
		boolean jpg = ext.equals("jpg");

		if (png == false &&
			jpg == false)
			return result;
		
    	Activity activity = (Activity)context;
        View view = activity.getWindow().getDecorView();

        Rect r = new Rect();
        Window w = activity.getWindow();
        w.getDecorView().getWindowVisibleDisplayFrame( r);
        int statusBarHeight = r.top;
        
        Rect rect = new Rect();
        w.findViewById( android.R.id.content).getWindowVisibleDisplayFrame(rect);

        // The content view's top gives the offset of the app area; when it is 0 the status bar
        // height is used instead, so y counts from below that bar.
        int fullScreenHeight = w.findViewById ( android.R.id.content).getTop();

        if (fullScreenHeight == 0 && statusBarHeight > 0) {
        	fullScreenHeight = statusBarHeight;
        }
        new StringBuilder ("statusBarHeight = ").append(statusBarHeight).append(" full BarHeight = ").append(fullScreenHeight).append(" rect = ").append(rect);
                
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        
        // The crop is clamped to the bitmap; e.g. on 1080x1920 with offset 60, y 1800 and height
        // 200 give startY 1860 and cropHeight 60.
        if (width > 0 && height > 0) {
        	int startX = x;
        	if (startX < 0)
        		startX = 0;
        	int startY = fullScreenHeight + (y < 0 ? 0 : y);
        	int cropWidth = width;
        	if (startX + cropWidth > bitmap.getWidth())
        		cropWidth = bitmap.getWidth() - startX;
        	int cropHeight = height;
        	if (startY + cropHeight > bitmap.getHeight())
        		cropHeight = bitmap.getHeight() - startY;
        	if (cropWidth <= 0 || cropHeight <= 0)
        		return false;
            bitmap = Bitmap.createBitmap(bitmap, startX, startY, cropWidth, cropHeight);
        }
        else if (fullScreenHeight > 0){
            bitmap = Bitmap.createBitmap(bitmap, 0, fullScreenHeight, bitmap.getWidth(), bitmap.getHeight() - fullScreenHeight);        	
        }
        
        OutputStream os;
        try {
        	File file = new File(fileName);
        	file.createNewFile();
        	os = new FileOutputStream(file);

        	if (png) {
        		bitmap.compress ( Bitmap.CompressFormat.PNG, 100, os);
        	}
        	else if (jpg) {
        		// A non-positive quality defaults to 90 for JPEG; PNG is always written at 100.
        		if (quality <= 0) {
        			quality = 90;
        		}
        		bitmap.compress ( Bitmap.CompressFormat.JPEG, quality, os);
        	}
        	
        	os.close();
        	result = true;
        }
        catch (IOException e) {
        	e.printStackTrace();
        }
        
        view.setDrawingCacheEnabled(false);

        return result;		
	}
	
	public void setGUIRectForHitTest( int id, 
			int x, int y, int width, int height) {
		// Stores left, top, right and bottom; e.g. x 10 with width 20 gives right 30. Reusing an
		// id replaces its rectangle.
		Rect rc = new Rect( x, y, x + width, y + height);
		synchronized(hitRects) {
			hitRects.put(id, rc);
		}
	}

	public void resetGUIRectForHitTest( int id) {
		synchronized(hitRects) {
			Rect rc = hitRects.get(id);
			if (rc != null) {
				hitRects.remove(id);
			}
		}
	}
	

	/**
	 * Disabled hit testing accepts every point, while enabled testing with no rectangles rejects
	 * every point. Rect.contains includes the left and top edges but not the right and bottom, so
	 * (10,10,30,40) contains (10,10) but not (30,10).
	 */
	public boolean checkHitTest( int x, int y) {
		if (hitTestEnabled == false) {
			return true;
		}
		
		synchronized(hitRects) {			
			if (hitRects.size() == 0) {
				return false;
			}

			Integer k;
			for(Iterator<Integer> it = hitRects.keySet().iterator(); it.hasNext(); ) {
				k = it.next();
				if (hitRects.get(k).contains( x, y)) {
					return true;
				}
			}		
		}
		
		return false;
	}
	
	public String getSystemInfo(int type, String key)
	{
		String info = "";
		// Type 0 joins SDK level, model, language, package and ANDROID_ID with tabs; empty values
		// become a space so splitting on tabs always yields five fields.
		if (type == 0) {
			String mode, ver, pkg, androidId;
			mode = Build.MODEL;
			if (mode.equals("")) {
				mode = " ";
			}
			ver = Locale.getDefault().getLanguage();
			if (ver.equals("")) {
				ver = " ";
			}
			pkg = context.getPackageName();
			if (pkg.equals("")) {
				pkg = " ";
			}			
			androidId = Settings.Secure.getString(this.context.getContentResolver(), 
                    Settings.Secure.ANDROID_ID);
			if (androidId.equals("")) {
				androidId = " ";
			}			
			
			info = String.valueOf(Build.VERSION.SDK_INT) + "\t" + mode + "\t" + ver + "\t" + pkg + "\t" + androidId; 
		}
		else if (type == 1) {
			// Type 1 reads a private preferences file named after the package; any other type
			// returns "".
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			info = prefs.getString(key, "");			
		}
		
		return info;		
	}
	
	public void setSystemInfo(int type, String key, String value)
	{
		if (type == 1) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
			// An empty value removes the key, which getSystemInfo then reports as "" just as for a
			// key never set.
			if (value.equals("")) {
				prefsPrivateEditor.remove(key);
			}
			else {
				prefsPrivateEditor.putString(key, value);
			}
			prefsPrivateEditor.commit();
		}
	}
	
	public void enableLog( boolean logEnable) {
		logEnabled = logEnable;
	}	

	/**
	 * Returns the handle kept in nativeHandle, which every native call below receives as its first
	 * argument.
	 */
	private native long init(String dataDir, String resourceDir, int width, int height, String extraArg1, String extraArg2);

	private native int notify(long handle, String type, String value);

	private native void run(long handle);

	private native void setSize(long handle, int width, int height);

	private native void touchMessage(long handle, int action, long x, long y);

	private native void uninit(long handle);
}
