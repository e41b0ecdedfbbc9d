/*
 * Public static requests for fingerprinting, recognition, album identification, text, id and lyric
 * searches each check and copy the caller's GNConfig, build an empty result and a matching
 * GNOperation, and put it on the copy's operation queue. Each operation is an AsyncTask: its
 * no-argument doInBackground does the work on a worker thread, progress and debug messages travel
 * through publishProgress to the UI thread, and onPostExecute removes the task from the queue and
 * hands the filled result to the listener. The static cancelTable, keyed by listener, is shared
 * state: cancel marks running work there, and the progress, delivery, recording and album-id loops
 * all consult it. Search requests may first start an asynchronous webservices registration whose
 * outcome is reported back to the operation queue. Album identification fans groups of files out
 * to its own worker threads and polls until all of them have gone through a web call.
 */
package com.ixdavan.mmid.MobileSDK;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Every entry point returns at once; results arrive later through the listener, except early
 * validation failures, which call the listener synchronously on the caller's thread before
 * anything is queued.
 */
public class GNOperations
{		
	//===========================================================================================================================================================
	// private constructor (can't make an object of this helper class)
	private GNOperations()
	{}
		
	//===========================================================================================================================================================
	// converts an exception stack trace to a String
	static String stackTraceToString(Throwable e)
	{
		// Used by the task base classes to put the whole trace of an unexpected throwable into the
		// debug log; the PrintWriter is opened with autoflush and flushed again so the writer
		// holds the complete text before toString.
		String s = null;
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer, true);
		e.printStackTrace(printWriter);
		printWriter.flush();
		s = writer.toString();
		return s;
	}
	
	// makes sure that a non-null GNConfig was passed
	private static boolean validateConfig(GNConfig config, GNFingerprintResultReady resultReady)
	{
		// A null config is reported by throwing, not through the listener, so this method returns
		// true whenever it returns, and the callers' false branch is not reached from here.
		if(config == null)
			throw new RuntimeException("null can't be passed as GNConfig argument");
		
		return true;
	}	
	/**
	 * Same check as the overload above; the listener type only selects the overload so both
	 * request families can call validateConfig the same way.
	 */
	private static boolean validateConfig(GNConfig config, GNSearchResultReady resultReady)
	{
		if(config == null)
			throw new RuntimeException("null can't be passed as GNConfig argument");
		
		return true;
	}
	
	//===========================================================================================================================================================
	// make copy of the config (since users can change values of their config they pass in while quering stuff)
	private static GNConfig copyConfig(GNConfig config) 
	{		
		// The copy is what the operation, its result object and the queue lookup use, so changes
		// the caller makes to their own config afterwards do not reach work already queued. A
		// clone failure becomes an unchecked exception thrown on the caller's thread.
		try 
		{
			return (GNConfig) config.clone();
		}
		catch (CloneNotSupportedException e) 
		{
			throw new RuntimeException("GNConfig.close() not supported");
		}
	}

	//===========================================================================
	// fingerprint-only operations need no webservices login
	private static boolean commonLoginCheck(GNFingerprintResultReady resultReady, GNConfig config)
	{
		return true;
	}
	/**
	 * For search requests, a client id rejected by an earlier finished registration is reported to
	 * the listener right away, and false stops the caller from queuing the operation.
	 */
	private static boolean commonLoginCheck(GNSearchResultReady resultReady, GNConfig config)
	{
		if(reportWebservicesInvalidClientId(resultReady, config)) // if your clientId is invalid you can't login
						return false;	
		
		// if webservices logic need to be executed (like registration)
		if(config.isRegisterNeeded())
			asyncWebservicesLogin(config);
		
		return true;		
	}
	
	/** 
	* fingerprint an audio stream recorded from the system microphone
	*/
	public static void fingerprintMIDStreamFromMic(GNFingerprintResultReady resultReady, GNConfig config)
	{		
		// The order is the same in every entry point: validate before copying, because copying
		// null would fail inside clone, then copy before the login check so the check and the
		// operation see the same snapshot of settings.
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;

		GNOperationQueue opQueue = config.getOpQueue();
		// The result starts empty; the operation fills it on the worker thread and onPostExecute
		// passes this same object to resultReady.
		GNFingerprintResult result = new GNFingerprintResult(config);
		GNOperation operation = new GNOperationFingerprintStreamFromMic(config, resultReady, result);
		// enque only hands the operation over; this method returns without waiting for recording
		// or fingerprinting to start.
		opQueue.enque(operation);
	}

	/** 
	* fingerprint an audio stream from a PCM audio buffer
	* 
	* NOTE: the GNSampleBuffer here has to match the format the audio stream was captured at
	*/
	public static void fingerprintMIDStreamFromPcm(GNFingerprintResultReady resultReady, GNConfig config, GNSampleBuffer sampleBuffer)
	{		
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNFingerprintResult result = new GNFingerprintResult(config);
		// The operation keeps a reference to sampleBuffer in a field, so the samples it
		// fingerprints are the ones in that buffer when the worker thread reads them.
		GNOperation operation = new GNOperationFingerprintMIDStreamFromPCM(config, resultReady, result, sampleBuffer);
		opQueue.enque(operation);
	}

	/** 
	* fingerprint a file from a PCM audio buffer
	*  
	* NOTE: the GNSampleBuffer here has to match the format the audio was captured at
	*/
	public static void fingerprintMIDFileFromPcm(GNFingerprintResultReady resultReady, GNConfig config, GNSampleBuffer sampleBuffer)
	{		
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNFingerprintResult result = new GNFingerprintResult(config);
		// Whole-file PCM fingerprinting skips the music/not-music classification step that the
		// stream variants run.
		GNOperation operation = new GNOperationFingerprintMIDFileFromPCM(config, resultReady, result, sampleBuffer);
		opQueue.enque(operation);
	}

	/** 
	* fingerprint a file
	*/
	public static void fingerprintMIDFileFromFile(GNFingerprintResultReady resultReady, GNConfig config, String filename)
	{			
		// The filename is not checked here; a null name throws when the worker wraps it in a File,
		// which the task base class turns into an UnhandledError result.
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNFingerprintResult result = new GNFingerprintResult(config);
		GNOperation operation = new GNOperationFingerprintMIDFileFromFile(config, resultReady, result, filename);
		opQueue.enque(operation);
	}	
	
	//===========================================================================================================================================================
	// recognize an audio stream from system microphone
	public static void recognizeMIDStreamFromMic(GNSearchResultReady resultReady, GNConfig config)
	{		
		// Unlike the fingerprint requests, search requests go through the invalid-client-id check
		// and may trigger registration before the operation is queued.
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		GNOperation operation = new GNOperationRecognizeStreamFromMic(config, resultReady, result);
		opQueue.enque(operation);
	}

	// recognize an audio stream from a PCM audio buffer (pass a GNSampleBuffer)
	public static void recognizeMIDStreamFromPcm(GNSearchResultReady resultReady, GNConfig config, GNSampleBuffer sampleBuffer)
	{	
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		// Recognition from a PCM stream classifies, fingerprints, then tries the local lookup
		// before the webservice, like the microphone variant.
		GNOperation operation = new GNOperationRecognizeMIDStreamFromPCM(config, resultReady, result, sampleBuffer);
		opQueue.enque(operation);
	}

	// recognize a File from a PCM audio buffer (pass a GNSampleBuffer)
	public static void recognizeMIDFileFromPcm(GNSearchResultReady resultReady, GNConfig config, GNSampleBuffer sampleBuffer)
	{		
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		// Whole-file PCM recognition goes straight to the webservice after fingerprinting, with no
		// local lookup.
		GNOperation operation = new GNOperationRecognizeMIDFileFromPCM(config, resultReady, result, sampleBuffer);
		opQueue.enque(operation);
	}

	// recognize an audio file given by its filename
	public static void recognizeMIDFileFromFile(GNSearchResultReady resultReady, GNConfig config, String filename)
	{		
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		GNOperation operation = new GNOperationRecognizeMIDFileFromFile(config, resultReady, result, filename);
		opQueue.enque(operation);
	}
	
	/** 
	 * AlbumId search an array of files 
	 * 
	 * @param resultReady
	 * @param config
	 * @param filenames Array of filenames to query (i.e. "/foo/data/gfs/ipod/library/filename.mp3")
	 */
	public static void albumIdFile(GNSearchResultReady resultReady, GNConfig config, List<String> filenames)
	{	
		// Log
		config.appendToDebugLog("Call albumIdFile :"+new java.sql.Timestamp(System.currentTimeMillis()));
		// At least one of the three album-id query preferences must be true; with all three false
		// an AlbumIdFailure result is delivered synchronously and the config is neither copied nor
		// queued.
		if(validateConfig(config, resultReady) == false)
			return;
		if(config.getBooleanProperty("content.albumId.queryPreference.useTagData") == false
				&& config.getBooleanProperty("content.albumId.queryPreference.useFingerprint")==false
				&&config.getBooleanProperty("content.albumId.queryPreference.useGN_ID")==false){
			GNSearchResult errorResult = new GNSearchResult(config);
			errorResult.setErrCode(GNResult.AlbumIdFailure);
			errorResult.setErrMessage("Gn Service configuration preferences are incorrect.");				
			resultReady.GNResultReady(errorResult);
			return;
		}
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNAlbumIDSearchResult result = new GNAlbumIDSearchResult(config);
		// An empty list is answered immediately on the caller's thread with AlbumIdNoMatchStatus,
		// and no operation is created.
		if(filenames.size()==0)
		{
			result.setStatusCode(GNResult.AlbumIdNoMatchStatus);
			resultReady.GNResultReady(result);
		}else{
			// FILE_OPERATION tells the constructor to treat the list as file paths that the worker
			// will read tags from.
			GNOperation operation = new GNOperationAlbumIdFile(config, resultReady, result, filenames,GNOperations.Opeartion.FILE_OPERATION);
			opQueue.enque(operation);
		}
		
	}
	
	/** 
	 * AlbumId search all files in a directory
	 * 
	 * @param resultReady
	 * @param config
	 * @param directoryPath Directory to query (i.e. "/foo/data/gfs/ipod/library/musicforlder")
	 */
	public static void albumIdDirectory(GNSearchResultReady resultReady, GNConfig config, String directoryPath) {
		// Log
		config.appendToDebugLog("Call albumIdDirectory :"+new java.sql.Timestamp(System.currentTimeMillis()));
		
		// Same preference check as albumIdFile, but here the error result is a
		// GNAlbumIDSearchResult.
		if(validateConfig(config, resultReady) == false)
			return;
		if(config.getBooleanProperty("content.albumId.queryPreference.useTagData") == false
				&& config.getBooleanProperty("content.albumId.queryPreference.useFingerprint")==false
				&&config.getBooleanProperty("content.albumId.queryPreference.useGN_ID")==false){
			GNAlbumIDSearchResult errorResult = new GNAlbumIDSearchResult(config);
			errorResult.setErrCode(GNResult.AlbumIdFailure);
			errorResult.setErrMessage("Gn Service configuration preferences are incorrect");				
			resultReady.GNResultReady(errorResult);
			return;
		}
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNAlbumIDSearchResult result = new GNAlbumIDSearchResult(config);
		// The directory is only walked later, on the worker thread, in doInBackground; an empty or
		// unreadable directory then ends with AlbumIdNoMatchStatus.
		GNOperation operation = new GNOperationAlbumIdFile(config, resultReady, result, directoryPath);
		opQueue.enque(operation);
		
	}
	
	/**
	 * AlbumId search an array of descriptions
	 * 
	 * @param resultReady
	 * @param config
	 * @param fileAttributes
	 */
	public static void albumIdList(GNSearchResultReady resultReady,
			GNConfig config, List<GNAlbumIdAttributes> fileAttributes) {

		// Log
		config.appendToDebugLog("Call albumIdList :" + new java.sql.Timestamp(System.currentTimeMillis()));
		if (validateConfig(config, resultReady) == false)
			return;
		if (config.getBooleanProperty("content.albumId.queryPreference.useTagData") == false
				&& config.getBooleanProperty("content.albumId.queryPreference.useFingerprint")==false
				&&config.getBooleanProperty("content.albumId.queryPreference.useGN_ID")==false) {
			GNSearchResult errorResult = new GNSearchResult(config);
			// With all three preferences off, this variant reports the bare status code 6000
			// instead of an error code and message.
			errorResult.setStatusCode(6000);
			resultReady.GNResultReady(errorResult);
			return;
		}
		config = copyConfig(config);
		if (commonLoginCheck(resultReady, config) == false)
			return;
		GNOperationQueue opQueue = config.getOpQueue();
		GNOperation operation;
		GNAlbumIDSearchResult result = new GNAlbumIDSearchResult(config);
		// The constructor casts the list to ArrayList and validates and filters the descriptions
		// right here on the caller's thread; a List that is not an ArrayList throws
		// ClassCastException at this point.
		operation = new GNOperationAlbumIdFile(config, resultReady, result,
				fileAttributes, GNOperations.Opeartion.FILE_LIST_OPERATION);
		opQueue.enque(operation);
	}
	
	/**
	 * Collects the path of every non-directory entry under path, descending into subdirectories
	 * first as they are met; the order follows File.listFiles, which is not sorted.
	 */
	private static ArrayList<String> getFilesFromDirectory (String path){
		ArrayList<String> filenames = new ArrayList<String>();
		getdirectory(path, filenames);
		return filenames;
	
	}
	/**
	 * No filtering by file type happens here; type checks come later when the tags are read.
	 */
	private static void getdirectory(String dirPath, ArrayList<String> filenames) {

		File dir = new File(dirPath);
		// A path that does not exist adds nothing, so the caller gets an empty list.
		if (dir.exists()) {
			File entries[] = dir.listFiles();
			// listFiles also returns null when dirPath names a regular file, so passing a single
			// file path yields an empty list rather than that file.
			if (entries == null) // not a readable directory
				return;
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].isDirectory()) {
					getdirectory(entries[i].getPath(), filenames);
				} else {
					filenames.add(entries[i].getPath());
				}
			}
		}
	}
	/** 
	* Search GNService by fingerprint data
	* 
	* @param fingerprintData fingerprint data
	*/
	public static void searchByFingerprint(GNSearchResultReady resultReady, GNConfig config, String fingerprintData)
	{
		// The fingerprint text is not checked for null or empty here, unlike the text, id and
		// lyric searches.
		if(validateConfig(config, resultReady) == false)
			return;
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		// The operation has no field of its own for the data; it travels on the result object,
		// which the cover-art post handler receives.
		result.setFingerprintData(fingerprintData);
		GNOperation operation = new GNOperationRecognizeFingeprint(config, resultReady, result);
		opQueue.enque(operation);
	}
	
	/** 
	 * Search GNService by album, artist, track title
	 * 
	 * @param artist
	 * @param albumTitle
	 * @param trackTitle
	 */	
	public static void searchByText(GNSearchResultReady resultReady, GNConfig config, String artist, String albumTitle, String trackTitle)
	{
		if(validateConfig(config, resultReady) == false)
			return;
		
		// Any one non-empty field is enough to search: artist "", albumTitle null and trackTitle
		// "Yesterday" goes on to the webservice, while all three empty or null returns
		// WSTextSearchNoMatchStatus synchronously.
		if(		(artist == null || artist.length() == 0)
				&& (albumTitle == null || albumTitle.length() == 0)
				&& (trackTitle == null || trackTitle.length() == 0) )
		{
			GNSearchResult errorResult = new GNSearchResult(config);
			errorResult.setStatusCode(GNResult.WSTextSearchNoMatchStatus);
			resultReady.GNResultReady(errorResult);
			return;
		}
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		GNOperation operation = new GNOperationTextSearch(config, resultReady, result, artist, albumTitle, trackTitle);
		opQueue.enque(operation);
	}	
	
	/** 
	 * Get MusicId-File matches by a Ixdavan Id
	 * 
	 * @param resultReady result listener
	 * @param config configuration
	 * @param gnid Ixdavan Id (i.e. "88756145-9049870")
	 */
	public static void fetchByTrackId(GNSearchResultReady resultReady, GNConfig config, String gnid)
	{
		if(validateConfig(config, resultReady) == false)
			return;
		
		// A null or empty id is answered immediately with WSAlbumFetchNoMatchStatus and nothing is
		// queued.
		if(	gnid == null || gnid.length() == 0)
		{
			GNSearchResult errorResult = new GNSearchResult(config);
			errorResult.setStatusCode(GNResult.WSAlbumFetchNoMatchStatus);
			resultReady.GNResultReady(errorResult);
			return;
		}
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		// The track-id and album-id entry points build the same GNOperationAlbumFetch and pass the
		// id string as given.
		GNOperation operation = new GNOperationAlbumFetch(config, resultReady, result, gnid);
		opQueue.enque(operation);
	}

	/** 
	 * Get MusicId-File matches by a Ixdavan Id
	 * 
	 * @param resultReady result listener
	 * @param config configuration
	 * @param gnid Ixdavan Id (i.e. "88756145")
	 */
	public static void fetchByAlbumId(GNSearchResultReady resultReady, GNConfig config, String gnid)
	{
		if(validateConfig(config, resultReady) == false)
			return;
		
		if(	gnid == null || gnid.length() == 0)
		{
			GNSearchResult errorResult = new GNSearchResult(config);
			errorResult.setStatusCode(GNResult.WSAlbumFetchNoMatchStatus);
			resultReady.GNResultReady(errorResult);
			return;
		}
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		GNOperation operation = new GNOperationAlbumFetch(config,resultReady,result, gnid);
		opQueue.enque(operation);
	}	
	
	/** 
	 * Search by lyric fragment
	 * 
	 * @param resultReady result listener
	 * @param config configuration
	 * @param lyricFragment lyric text string to match
	 * @param artist optional artist string
	 */
	public static void searchByLyricFragment(GNSearchResultReady resultReady, GNConfig config, String lyricFragment, String artist)
	{
		if(validateConfig(config, resultReady) == false)
			return;
		
		// Only the lyric fragment is required; artist may be null or empty and is passed through
		// unchanged to the post handler.
		if(lyricFragment == null || lyricFragment.length() == 0)
		{
			GNSearchResult errorResult = new GNSearchResult(config);
			errorResult.setStatusCode(GNResult.WSLyricFragmentSearchNoMatchStatus);
			resultReady.GNResultReady(errorResult);
			return;
		}
		
		config = copyConfig(config);
		if(commonLoginCheck(resultReady, config) == false)
			return;				
		
		GNOperationQueue opQueue = config.getOpQueue();
		GNSearchResult result = new GNSearchResult(config);
		GNOperation operation = new GNOperationLyricFragmentSearch(config, resultReady, result, lyricFragment, artist);
		opQueue.enque(operation);
	}
	
	//===========================================================================
	// resultReady objects whose running operations have been cancelled
	private static final Hashtable cancelTable = new Hashtable();
	
	// operations still waiting in the queue are removed; for operations already executing the
	// resultReady is marked cancelled so that its result is not delivered.
	private static void cancelWithResultReady(Object resultReady)
	{
		// if query was already canceled or default config was never set, do nothing
		if(cancelTable.containsKey(resultReady) || GNConfig.getDefaultConfig() == null)
			return;

		// Only the queue of GNConfig.getDefaultConfig() is searched. A listener already present in
		// cancelTable is skipped above, so a second cancel while the mark is still there does
		// nothing.
		GNOperationQueue opQueue = GNConfig.getDefaultConfig().getOpQueue();

		// The executing list is searched first, so a running operation is marked instead of
		// removed; the search stops at the first operation with this listener, so waiting ones
		// with the same listener are then left in place.
		synchronized(opQueue.executing) // get exclusive access to executing list while going through it
		{
			for(GNOperation operation : opQueue.executing)
			{
				if(operation instanceof GNOperationFingerprintTask)
				{
					if(((GNOperationFingerprintTask)operation).resultReady == resultReady)
					{
						// A marked operation still runs to its end, but onProgressUpdate and
						// onPostExecute drop its messages and result, and the microphone and
						// album-id loops check the table to stop early. The value is only a
						// placeholder; lookups use the listener's equals and hashCode.
						cancelTable.put(resultReady, ""); // mark it cancelled
						return;
					}
				}
				else if(operation instanceof GNOperationSearchTask)
				{
					if(((GNOperationSearchTask)operation).resultReady == resultReady)
					{
						cancelTable.put(resultReady, ""); // mark it cancelled
						return;
					}
				}
				else
					GNAssert.Assert(false, "ResultReady must be an instance of either GNFingerprintResultReady or GNSearchResultReady"); // unexpected condition occured in operation
			}
		}

		synchronized(opQueue.waiting) // get exclusive access to waiting list while removing tasks
		{
			for(GNOperation operation : opQueue.waiting)
			{
				if(operation instanceof GNOperationFingerprintTask)
				{
					if(((GNOperationFingerprintTask)operation).resultReady == resultReady)
					{
						// The remove call is the assertion's argument, so it runs whatever Assert
						// does with the outcome. The return right after means the for-each
						// iterator is not advanced again after the list changed.
						GNAssert.Assert(opQueue.waiting.remove(operation), "failed to remove operation from waiting queue"); // delete operation from waiting queue
						return;
					}
				}
				else if(operation instanceof GNOperationSearchTask)
				{
					if(((GNOperationSearchTask)operation).resultReady == resultReady)
					{
						GNAssert.Assert(opQueue.waiting.remove(operation), "failed to remove operation from waiting queue"); // delete operation from waiting queue
						return;
					}
				}
				else
					GNAssert.Assert(false, "ResultReady must be an instance of either GNFingerprintResultReady or GNSearchResultReady");
			}
		}
	}

	/**
	 * A waiting operation that is cancelled is removed without any callback; a running one
	 * finishes without calling the listener.
	 */
	public static void cancel(GNFingerprintResultReady resultReady)
	{
		cancelWithResultReady(resultReady);
	}
	public static void cancel(GNSearchResultReady resultReady)
	{
		cancelWithResultReady(resultReady);
	}

	/**
	 * The pending flag is set before the task starts, so reportWebservicesInvalidClientId ignores
	 * an older invalid-client-id failure while a new registration is in flight; the assertion
	 * above rejects a second registration while one is pending.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static void asyncWebservicesLogin(GNConfig config)
	{
		GNAssert.Assert(config != null, "config is null"); // function called with illegal argument
		GNAssert.Assert(!config.isRegisterResultPending(), "register result already pending"); // request to (re)register when a previous requested was pending.

		config.setRegisterResultPending(true);
		GNOperationsAsyncWebservicesLogin asyncWebservices = new GNOperationsAsyncWebservicesLogin();
		// Handler and task refer to each other: the handler gets the task, and the task needs its
		// handler set before it starts, because doInBackground and onPostExecute read it without a
		// null check.
		GNRegistrationPostHandler registrationHandler = new GNRegistrationPostHandler(config, asyncWebservices);
		asyncWebservices.setHandler(registrationHandler);
		// On Honeycomb and later, plain execute runs tasks one after another on a single serial
		// executor; the thread pool lets registration run next to other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			asyncWebservices.execute();
		else
			asyncWebservices.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reports only when no registration is in flight and the last finished one failed with an
	 * invalid client id, the flag onPostExecute of the login task sets; the error goes to the
	 * listener on the calling thread.
	 */
	static boolean reportWebservicesInvalidClientId(GNFingerprintResultReady resultReady, GNConfig config)
	{
		if (config.isRegisterResultPending() == false && config.isRegisterInvalidClientIdFailure())
		{
			GNFingerprintResult errorResult = new GNFingerprintResult(config);
			errorResult.setErrCode(GNResult.WSRegistrationInvalidClientIdFailure); // invalid clientId
			errorResult.setErrMessage("Invalid clientId");
			resultReady.GNResultReady(errorResult); // invalid clientId returns no results right away
			return true;
		}
		return false;
	}

	static boolean reportWebservicesInvalidClientId(GNSearchResultReady resultReady, GNConfig config)
	{
		if (config.isRegisterResultPending() == false && config.isRegisterInvalidClientIdFailure())
		{
			GNSearchResult errorResult = new GNSearchResult(config);
			errorResult.setErrCode(GNResult.WSRegistrationInvalidClientIdFailure); // invalid clientId
			errorResult.setErrMessage("Invalid clientId");
			resultReady.GNResultReady(errorResult); // invalid clientId returns no results right away
			return true;
		}
		return false;
	}

	/**
	 * Runs the registration post on a worker thread and, back on the UI thread, records the
	 * outcome on the config and releases or fails the operations waiting on the queue.
	 */
	private static class GNOperationsAsyncWebservicesLogin extends AsyncTask<Void, Object, Void> implements FPXCallback
	{
		protected GNRegistrationPostHandler handler;

		GNOperationsAsyncWebservicesLogin()
		{}

		void setHandler(GNRegistrationPostHandler h)
		{
			handler = h;
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			// Both the XML formatting and the post run on the worker thread; the handler keeps the
			// outcome for onPostExecute to read.
			String registrationXML = handler.formatXML();
			handler.doPost(registrationXML);
			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			GNResult registartionResult = handler.getResult();
			GNConfig config = handler.getConfig();

			// once login failed no actual operations are executed, we just notify them its done.
			GNOperationQueue opQueue = config.getOpQueue();
			// On failure, an invalid client id is remembered so later search requests fail fast in
			// commonLoginCheck, and the raw response goes to the debug log.
			if (registartionResult.isFailure())
			{
				if (registartionResult.getErrCode() == GNResult.WSRegistrationInvalidClientIdFailure)
					config.setRegisterInvalidClientIdFailure(true);

				// save the registration response for debug
				config.appendToDebugLog(handler.getResultData());
				// Pending is cleared before the queue is told, so code run from
				// webservicesLoginFailed already sees no registration in flight.
				config.setRegisterResultPending(false);
				opQueue.webservicesLoginFailed(registartionResult);
			}
			else
			{
				// The user id is saved before the queue is released, so operations started by
				// webservicesLoginWorked run after it is stored.
				handler.saveUserId();
				config.setRegisterResultPending(false);
				opQueue.webservicesLoginWorked();
			}
		}

		@Override
		public void fpxStatusUpdate(GNStatusEnum gnse, String msg, int progress)
		{
			// Registration only reports debug text; a status update here is treated as an
			// unexpected condition.
			GNAssert.Assert(false, "fpxStatusUpdate() can't be invoked on login");
		}
		
		@Override
		public void fpxDebugMsg(String msg)
		{
			GNAssert.Assert(msg!=null, "fpxDebugMsg msg is null"); // upper layer received debug msg with null ptr - unexpected condition
			// Debug text can arrive on the worker thread; publishProgress moves it to the UI
			// thread, where onProgressUpdate appends it to the log.
			publishProgress("DEBUG", msg);
		}
		
		@Override
		protected void onProgressUpdate(Object... progress) 
		{
			// web service login only supports debug log updates
			GNConfig config = handler.getConfig();
			String type = (String)progress[0];
			String msg = (String)progress[1];
			// Only the "DEBUG" entries published by fpxDebugMsg are expected, so the array holds
			// exactly a type and a message.
			GNAssert.Assert(type.equals("DEBUG"), "DEBUG is only supported option"); // only debug log should be supported here
			config.appendToDebugLog(msg);
		}
	}
	
	/**
	 * Records a fixed amount of microphone audio, rejects it if the classifier says it is not
	 * music, and otherwise stores a fingerprint with the classification inserted before the AUDIO
	 * element.
	 */
	private static class GNOperationFingerprintStreamFromMic extends GNOperationFingerprintTask
	{	
		/**
		 * Static, so one stop flag is shared by every instance of this class; it is separate from
		 * the flag in the recognition variant.
		 */
		private static boolean isCancelled = false;		
		private String error;				
		
		/**
		 * Number of bytes to record; with 16-bit mono samples at 8000 Hz one second is 16000
		 * bytes.
		 */
		int length; // based on config setting determine how many bytes you need to fingerprint			
		byte []samples;		
		
		GNOperationFingerprintStreamFromMic(GNConfig config, GNFingerprintResultReady resultReady, GNFingerprintResult result)
		{
			super(config, resultReady, result);
			
			// The property is parsed on the caller's thread because the constructor runs inside
			// fingerprintMIDStreamFromMic; a missing or non-numeric value throws
			// NumberFormatException there.
			int minFingerprintTime = Integer.valueOf(config.getProperty("content.musicid.querypreference.minfingerprintblockrequired"));
			
			// 56000 bytes is 3.5 seconds and each step adds 48000 bytes, 3 seconds; any value
			// other than 1 to 4, including 0 or a negative one, gives 248000 bytes, 15.5 seconds.
			switch(minFingerprintTime)
			{
				case 1:
					length = 56000;
					break;
				case 2:
					length = 104000;
					break;
				case 3:
					length = 152000;
					break;
				case 4:
					length = 200000;
					break;
				default:
					length = 248000;
					break;
			}
			
			// The buffer is exactly length bytes, which the read loop relies on: it never asks for
			// more than length minus bytesRead.
			samples = new byte[length];
			
			// app should provide a gui and call cancelMic() to notify us not to continue recording.
			isCancelled = false;
		}
			
		// this should be called from upper layer to stop recording
		static void cancelMic()
		{
			isCancelled = true;
		}
			
		// return true if sucessfully read samples from mic, returns false when not able to read buffers.
		private boolean recordFromMic()
		{
			int bytesRead = 0;
			boolean result = true;
			// Reads are requested in tenths of the total: for 56000 bytes, 5600 at a time.
			int bytesTogetInOneGo = length/10;	
			// The recorder's internal buffer is sized to the whole recording.
			AudioRecord audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, length);							
			
		    // Every failure path releases the recorder and leaves a message in error for
		    // doInBackground to report.
		    if (audioRecorder.getState() == AudioRecord.STATE_UNINITIALIZED)
		    {
		    	error = "An error occurred while recording from the microphone. The audio record state returned uninitialized";
		    	audioRecorder.release();
		    	return false;
		    }
		            
		    try
		    {
		    	audioRecorder.startRecording();
		    }
		    catch (Exception e)
		    {
		    	error = "An exception occurred while recording from the microphone: " + e.getMessage();
		    	audioRecorder.release();
		    	return false;	    
		    }
		    
		    // startRecording can return without throwing yet not be recording, so the state is
		    // checked before reading.
		    if(audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
		    {		    
		    	// NOTE: samples.length equals length so we won't overflow the buffer
		    	while(bytesRead < length)
		    	{
		    		// Checked before every read: cancelMic sets the static flag, and cancel puts
		    		// the listener in cancelTable. Resetting the flag consumes the stop request so
		    		// the next recording is not stopped by it.
		    		if(isCancelled || cancelTable.containsKey(resultReady))
		    		{
		    			isCancelled = false; // the stop request applies to this recording only
		    			error = "Cancelled during recording.";
		    			break;
		    		}
		    		// make sure you request the proper amount smallest between what you still need and what you setup to get in one go
		    		if((bytesRead + bytesTogetInOneGo) < length)
		    			;
		    		else
		    			bytesTogetInOneGo = length - bytesRead;
		    		
		    		// The request is clipped to what is still missing: if short reads left
		    		// bytesRead at 52000 of 56000, 52000 + 5600 is not below 56000, so only 4000
		    		// bytes are asked for. read may return fewer bytes than asked; zero just
		    		// repeats the loop.
		    		int read = audioRecorder.read(samples, bytesRead, bytesTogetInOneGo);
		    		// Any negative error code from read ends the loop here.
		    		if(read >= 0)
		    			bytesRead += read; // we are good to continue
		    		else
		    		{
		    			error = "Error reading audio buffer. No bytes read.";
		    			break;   	    		  
		    		}
		    		
		    		// update user
		    		int percentComplete = (int)(bytesRead != 0 ? (bytesRead*100.0)/length : 0);
		    		// For example 28000 of 56000 bytes gives 50 percent; the update reaches the
		    		// listener through publishProgress.
		    		this.fpxStatusUpdate(GNStatusEnum.LISTENING, "Listening", percentComplete);
		    	}	
		    	
		    	// Stop and release run whether the loop filled the buffer, was cancelled, or hit a
		    	// read error.
		    	audioRecorder.stop();
		    	audioRecorder.release();
	    		
		    	// A cancelled or failed recording has fewer than length bytes, which makes the
		    	// method return false even though error was set in the loop.
		    	if(bytesRead < length)
		    		result = false;	    		    	
		    }
		    else
		    {
		    	error = "An error occurred while recording from the microphone. The audio recording not able to start.";
		    	audioRecorder.release();
		        result = false;
		    }
			
			return result;
		}

		/**
		 * Writes the raw bytes to recorded.pcm under the debugLog directory only when debugEnabled
		 * is true, replacing the file from the previous recording.
		 */
		private void saveRecordedPcmToDebugLog(GNSampleBuffer recordedPCM)
		{
			if (recordedPCM != null && recordedPCM.samples != null)
			{
				// check debug flag whether to save file.
				boolean debugOn = config.getBooleanProperty("debugEnabled");
				if (! debugOn)
					return;

				String pcmFile = config.getProperty("debugLog") + "/recorded.pcm";
				File recordedFile = new File(pcmFile);

				try
				{
					// make sure path exists
					File parentDir = recordedFile.getParentFile();
					// mkdir creates only the last directory of the path; if its parent is missing
					// too, the exists check below fails and nothing is written.
					if (! parentDir.exists())
						parentDir.mkdir();
					if (parentDir.exists())
					{
						FileOutputStream fos = null;
						try
						{
							fos = new FileOutputStream(recordedFile, false); // overwrite previous file.
							fos.write(recordedPCM.samples);
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
						}
						finally
						{
							if (fos != null)
							{
								try
								{
									fos.close();
								}
								catch (IOException ex) // nothing we can do here
								{
									ex.printStackTrace();
								}
							}
						}
					}
				}
				catch (Exception ex) // debug output must not break the operation
				{
					Log.d("Ixdavan MobileSDK", "Can't write PCM data to log file.");
				}
			}
		}
	
		/**
		 * The stop flag is checked before recording, so a cancelMic call that arrived before the
		 * worker started skips the microphone entirely.
		 */
		@Override
		protected void doInBackground() 
		{	
			// make sure you accquired mic 
			if(	isCancelled == false && recordFromMic())			
			{						
				// The arguments describe the same 16-bit mono 8000 Hz format the recorder was
				// opened with.
				final GNSampleBuffer micSamples = new GNSampleBuffer(samples, 2, 1, 8000);

				fingerprinter = new FPXJNI();
				String[] classify = fingerprinter.classifyMIDStreamFromPcm(micSamples, this, config);
				// Both fingerprinter calls return a two-element array: index 0 holds an error
				// message or null, index 1 the data. A classifier message means the audio is not
				// music, and the recording is saved for debugging before the result is marked
				// FPXNotMusic.
				if(classify[0] != null)
				{
					// save the PCM that was not recognized
					saveRecordedPcmToDebugLog(micSamples);

					result.setErrCode(GNResult.FPXNotMusic);
					result.setErrMessage(classify[0]);
				}
				else
				{
					// The PCM is saved after fingerprinting on this path, so the debug file is
					// written whether fingerprinting succeeds or fails.
					String []fingerprintData = fingerprinter.fingerprintMIDStreamFromPcm(micSamples, this, config);
			
					// save the recorded PCM
					saveRecordedPcmToDebugLog(micSamples);

					if(fingerprintData[0] != null)
					{
						result.setErrCode(GNResult.FPXFailure);
						result.setErrMessage(fingerprintData[0]);
					}
					else
					{
						String fp = fingerprintData[1];
						// The classification fragment is spliced in just before the AUDIO tag:
						// "<Q><AUDIO>x</AUDIO></Q>" with classification "<C/>" becomes
						// "<Q><C/><AUDIO>x</AUDIO></Q>". Without that tag indexOf gives -1,
						// substring throws, and the base class reports UnhandledError.
						int clPos = fp.indexOf("<AUDIO>");
						fp = fp.substring(0, clPos) + classify[1] + fp.substring(clPos);
						result.setFingerprintData(fp);
					}
				}
			}
			else
			{
				// error is still null only when the stop flag was already set on entry and
				// recordFromMic never ran; every false return from recordFromMic sets a message.
				if (error == null)
					error = "Cancelled during recording.";
				result.setErrCode(GNResult.FPXFailure);
				result.setErrMessage(error);
			}
		}	
	}
	
	/**
	 * Classifies and fingerprints a caller-supplied PCM buffer the same way as the microphone
	 * path, without saving debug audio.
	 */
	private static class GNOperationFingerprintMIDStreamFromPCM extends GNOperationFingerprintTask
	{
		protected GNSampleBuffer sampleBuffer;		
		
		GNOperationFingerprintMIDStreamFromPCM(GNConfig config, GNFingerprintResultReady resultReady, GNFingerprintResult result, GNSampleBuffer sampleBuffer)
		{
			super(config, resultReady, result);
			this.sampleBuffer = sampleBuffer;
		}
			
		@Override
		protected void doInBackground() 
		{
			fingerprinter = new FPXJNI();
			// The first status update goes out before the native calls, so a listener sees
			// fingerprinting start even if they take long.
			fpxStatusUpdate(GNStatusEnum.FINGERPRINTING, "Fingerprinting PCM ", 0);
			
			String []classify = fingerprinter.classifyMIDStreamFromPcm(sampleBuffer, this, config);
			if(classify[0] != null)
			{
				result.setErrCode(GNResult.FPXNotMusic);
				result.setErrMessage(classify[0]);
			}
			else
			{
				String []fingerprintData = fingerprinter.fingerprintMIDStreamFromPcm(sampleBuffer, this, config);
				if(fingerprintData[0] != null)
				{
					result.setErrCode(GNResult.FPXFailure);
					result.setErrMessage(fingerprintData[0]);
				}
				else
				{
					String fp = fingerprintData[1];
					int clPos = fp.indexOf("<AUDIO>");
					fp = fp.substring(0, clPos) + classify[1] + fp.substring(clPos);
					result.setFingerprintData(fp);
				}
			}
		}	
	}

	/**
	 * Fingerprints a whole PCM buffer as a file, with no classification step, so the stored data
	 * has no classification fragment.
	 */
	private static class GNOperationFingerprintMIDFileFromPCM extends GNOperationFingerprintTask
	{
		protected GNSampleBuffer sampleBuffer;		
				
		GNOperationFingerprintMIDFileFromPCM(GNConfig config, GNFingerprintResultReady resultReady, GNFingerprintResult result, GNSampleBuffer sampleBuffer)
		{
			super(config, resultReady, result);
			this.sampleBuffer = sampleBuffer;
		}
			
		@Override
		protected void doInBackground() 
		{
			fingerprinter = new FPXJNI();
			fpxStatusUpdate(GNStatusEnum.FINGERPRINTING, "Fingerprinting PCM ", 0);
			
			String []fingerprintData = fingerprinter.fingerprintMIDFileFromPcm(sampleBuffer, this, config);
			
			if(fingerprintData[0] != null)
			{
				result.setErrCode(GNResult.FPXFailure);
				result.setErrMessage(fingerprintData[0]);
			}
			else
				result.setFingerprintData(fingerprintData[1]);
		}	
	}

	/**
	 * Fingerprints a file by path; a missing or unreadable file comes back as the fingerprinter's
	 * error message in FPXFailure.
	 */
	private static class GNOperationFingerprintMIDFileFromFile extends GNOperationFingerprintTask
	{
		protected String filename;		
		
		GNOperationFingerprintMIDFileFromFile(GNConfig config, GNFingerprintResultReady resultReady, GNFingerprintResult result, String filename)
		{
			super(config, resultReady, result);
			this.filename = filename;
		}

		@Override
		protected void doInBackground() 
		{
			fingerprinter = new FPXJNI();
			fpxStatusUpdate(GNStatusEnum.FINGERPRINTING, "Fingerprinting " + filename, 0);
			
			File file = new File(filename);
			String []fingerprintData = fingerprinter.fingerprintMIDFileFromFile(file, this, config);
			if(fingerprintData[0] != null)
			{
				result.setErrCode(GNResult.FPXFailure);
				result.setErrMessage(fingerprintData[0]);
			}
			else
				result.setFingerprintData(fingerprintData[1]);
		}
	}
	
	/**
	 * Records from the microphone like the fingerprint variant, sends one no-op request while
	 * recording, then looks the fingerprint up locally and, if allowed, on the webservice.
	 */
	private static class GNOperationRecognizeStreamFromMic extends GNOperationSearchTask
	{
		/**
		 * Per instance, so at most one no-op request is sent per recording.
		 */
		public boolean isNoopSent = false;
		/**
		 * Static and shared by all instances of this class, but separate from the flag of the
		 * fingerprint-only microphone operation, so each class's cancelMic stops only its own
		 * recordings.
		 */
		private static boolean isCancelled = false;		
		private String error;
		
		int length; // based on config setting determine how many bytes you need to fingerprint	
		byte []samples;	
		
		GNOperationRecognizeStreamFromMic(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result)
		{
			super(config, resultReady, result);
			
			// As in the fingerprint variant, a missing or non-numeric value throws on the caller's
			// thread, and values outside 1 to 4 select the longest recording.
			int minFingerprintTime = Integer.valueOf(config.getProperty("content.musicid.querypreference.minfingerprintblockrequired"));
			
			switch(minFingerprintTime)
			{
				case 1:
					length = 56000;
					break;
				case 2:
					length = 104000;
					break;
				case 3:
					length = 152000;
					break;
				case 4:
					length = 200000;
					break;
				default:
					length = 248000;
					break;
			}
			
			samples = new byte[length];
			
			// app should provide a gui and call cancelMic() to notify us not to continue recording.
			isCancelled = false;
		}
			
		// this should be called from upper layer to stop recording
		static void cancelMic()
		{
			isCancelled = true;
		}
			
		// return true if sucessfully read samples from mic, returns false when not able to read buffers.
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private boolean recordFromMic()
		{
			int bytesRead = 0;
			boolean result = true;
			int bytesTogetInOneGo = length/10;	
			AudioRecord audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, length);							
			
		    if (audioRecorder.getState() == AudioRecord.STATE_UNINITIALIZED)
		    {
		    	error = "An error occurred while recording from the microphone. The audio record state returned uninitialized";
		    	audioRecorder.release();
		    	return false;
		    }
		            
		    try
		    {
		    	audioRecorder.startRecording();
		    }
		    catch (Exception e)
		    {
		    	error = "An exception occurred while recording from the microphone: " + e.getMessage();
		    	audioRecorder.release();
		    	return false;	    
		    }
		    
		    if(audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
		    {		    
		    	// NOTE: samples.length equals length so we won't overflow the buffer
		    	while(bytesRead < length)
		    	{
		    		// The same two stop signals as the fingerprint variant; a cancel through
		    		// cancelTable also prevents any later web lookup, because recording then
		    		// returns false.
		    		if(isCancelled || cancelTable.containsKey(resultReady))
		    		{
		    			isCancelled = false; // the stop request applies to this recording only
		    			error = "Cancelled during recording.";
		    			break;
		    		}
		    		// make sure you request the proper amount smallest between what you still need and what you setup to get in one go
		    		if((bytesRead + bytesTogetInOneGo) < length)
		    			;
		    		else
		    			bytesTogetInOneGo = length - bytesRead;
		    		
		    		int read = audioRecorder.read(samples, bytesRead, bytesTogetInOneGo);
		    		if(read >= 0)
		    			bytesRead += read; // we are good to continue
		    		else
		    		{
		    			error = "Error reading audio buffer. No bytes read.";
		    			break;   	    		  
		    		}
		    		
		    		// update user
		    		int percentComplete = (int)(bytesRead != 0 ? (bytesRead*100.0)/length : 0);
		    		
		    		// The trigger is read on every pass. A request goes out on the first pass
		    		// whose percentage lies between the trigger and 80: with 56000 bytes and
		    		// 5600-byte reads the percentages run 10, 20, 30, so a trigger of 30 sends at
		    		// 30, while a trigger above 80 never sends. A non-numeric value throws and
		    		// ends the operation through the base class's catch.
		    		int trigerTime = Integer.parseInt(config.getProtectedProperty("content.noop.trigertime"));
		    			    		
		    		GNNoOpPostHandler noOpPostHandler = new GNNoOpPostHandler(config,this);
		    		// send a single no-op request once recording has passed the trigger percentage
		    		if(percentComplete >= trigerTime && percentComplete <= 80 && !isNoopSent){
		    			String noOpXml = noOpPostHandler.formatXML();			    			
		    			if(!TextUtils.isEmpty(noOpXml)){
		    				// The no-op post runs as its own AsyncTask, so recording continues
		    				// without waiting for its reply; on newer platforms the thread pool
		    				// keeps it from queuing behind other tasks on the serial executor.
		    				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		    					noOpPostHandler.execute(noOpXml);
		    				else
		    					noOpPostHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,noOpXml);
		    				
		    				isNoopSent = true;
		    			
		    			}
		    		}
		    		
		    		this.fpxStatusUpdate(GNStatusEnum.LISTENING, "Listening", percentComplete);
		    	}	
		    	
		    	audioRecorder.stop();
		    	audioRecorder.release();
	    		
		    	if(bytesRead < length)
		    		result = false;	    		    	
		    }
		    else
		    {
		    	error = "An error occurred while recording from the microphone. The audio recording not able to start.";
		    	audioRecorder.release();
		        result = false;
		    }
			
			return result;
		}

		private void saveRecordedPcmToDebugLog(GNSampleBuffer recordedPCM)
		{
			if (recordedPCM != null && recordedPCM.samples != null)
			{
				// check debug flag whether to save file.
				boolean debugOn = config.getBooleanProperty("debugEnabled");
				if (! debugOn)
					return;

				String pcmFile = config.getProperty("debugLog") + "/recorded.pcm";
				File recordedFile = new File(pcmFile);

				try
				{
					// make sure path exists
					File parentDir = recordedFile.getParentFile();
					if (! parentDir.exists())
						parentDir.mkdir();
					if (parentDir.exists())
					{
						FileOutputStream fos = null;
						try
						{
							fos = new FileOutputStream(recordedFile, false); // overwrite previous file.
							fos.write(recordedPCM.samples);
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
						}
						finally
						{
							if (fos != null)
							{
								try
								{
									fos.close();
								}
								catch (IOException ex) // nothing we can do here
								{
									ex.printStackTrace();
								}
							}
						}
					}
				}
				catch (Exception ex) // debug output must not break the operation
				{
					Log.d("Ixdavan MobileSDK", "Can't write PCM data to log file.");
				}
			}
		}
		
		@Override
		protected void doInBackground() 
		{	
			// make sure you accquired mic 
			if(	isCancelled == false && recordFromMic())			
			{						
				final GNSampleBuffer micSamples = new GNSampleBuffer(samples, 2, 1, 8000);

				fingerprinter = new FPXJNI();
				// Same classify, fingerprint and splice sequence as the fingerprint variant; only
				// a successful fingerprint goes on to lookup.
				String []classify = fingerprinter.classifyMIDStreamFromPcm(micSamples, this, config);
				if(classify[0] != null)
				{
					// save the PCM that was not recognized
					saveRecordedPcmToDebugLog(micSamples);

					result.setErrCode(GNResult.FPXNotMusic);
					result.setErrMessage(classify[0]);
				}
				else
				{
					String []fingerprintData = fingerprinter.fingerprintMIDStreamFromPcm(micSamples, this, config);

					// save the recorded PCM
					saveRecordedPcmToDebugLog(micSamples);

					if(fingerprintData[0] != null)
					{
						result.setErrCode(GNResult.FPXFailure);
						result.setErrMessage(fingerprintData[0]);
					}
					else
					{
						String fp = fingerprintData[1];
						int clPos = fp.indexOf("<AUDIO>");
						fp = fp.substring(0, clPos) + classify[1] + fp.substring(clPos);
						
						// The fingerprint is stored before the lookup, so it stays on the result
						// whichever lookup path fills in the responses.
						result.setFingerprintData(fp);
						
						boolean isLocalMatched = false;
						GNSearchResponse localMatchResponse[] = null;
						
						// Local-only mode forbids the webservice fallback when nothing matches
						// locally.
						boolean serverFallBackAllowed = !Boolean.valueOf(config.getBooleanProperty("lookupmodelocalonly")); //If local lookup only is set then server fallback is not allowed

						fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing ", 0);
						
						// 1. Local lookup must be done now
						config.appendToDebugLog("Performing local lookup.");
						// Only the raw fingerprint values are extracted from the XML for the local
						// matcher.
						String[] fpOnlyData = GNLocalLookUp.extractFpDataFromXML(fp);
						// Without a local lookup object the response stays null, which counts as
						// no local match.
						if(config.gnLocalLookUp != null){ //check if gnLocalLookup isn't null
							localMatchResponse = config.gnLocalLookUp.localMatch(fpOnlyData, config);
						}
						// Any non-null array counts as a match, even an empty one.
						isLocalMatched =  (localMatchResponse != null); //true if local lookup matched

						// If local match present
						if(isLocalMatched){ 

							// A full record is fetched only when both allowfullresponse and
							// singleBestMatch are true; otherwise the local responses are used as
							// they are.
							boolean userWantsFullResult = config.getBooleanProperty("content.allowfullresponse") && config.getBooleanProperty("content.musicId.queryPreference.singleBestMatch");
							if(userWantsFullResult){ 
								config.appendToDebugLog("Contacting Webservices");
								//when the localMatchResponse is used we always expect that it is only one result
								GNAssert.Assert(localMatchResponse.length==1, "Responses length must be one here.");
								// The song position string must parse as an int; a non-numeric
								// value throws and ends in UnhandledError.
								String tempTrackId = localMatchResponse[0].getTrackId();
								// fetch the full result for the locally matched track
								GNFetchFromIDPostHandlerForStream idHandler = new GNFetchFromIDPostHandlerForStream(config,resultReady, result, this, tempTrackId, Integer.parseInt(localMatchResponse[0].getSongPosition()));  
								String fullResultXML = idHandler.formatXML();
								// The post runs on this worker thread; the handler fills the
								// shared result before onPostExecute delivers it.
								idHandler.doPost(fullResultXML);
							}else{
								// Local responses become the result directly, with no web call.
								result.setResponses(localMatchResponse);
							}
						}
						else{ //if local lookup doesn't match
							if(serverFallBackAllowed){ //FallBack allowed
								config.appendToDebugLog("Contacting Webservices");
								// With no local match the webservice is asked with the fingerprint
								// already stored on the result.
								GNAlbumCoverArtPostHandler albumCoverArtHandler = new GNAlbumCoverArtPostHandler(config, resultReady, result, this);
								albumCoverArtHandler.doPost(albumCoverArtHandler.formatXML());		
							}else{ //if fall back is not allowed
								// Local-only with no match sets a no-match status but no error
								// code.
								result.setStatusCode(GNResult.WSFingerprintSearchNoMatchStatus);
							}
						}
					}
				}
					
			}
			else
			{
				if (error == null)
					error = "Cancelled during recording.";
				result.setErrCode(GNResult.FPXFailure);
				result.setErrMessage(error);
			}
		}	
	}
		
	/**
	 * Recognizes a caller-supplied PCM stream with the same classify, fingerprint, local and web
	 * lookup sequence as the microphone operation, without recording or debug audio.
	 */
	private static class GNOperationRecognizeMIDStreamFromPCM extends GNOperationSearchTask
	{
		protected GNSampleBuffer sampleBuffer;		
		
		GNOperationRecognizeMIDStreamFromPCM(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result, GNSampleBuffer sampleBuffer)
		{
			super(config, resultReady, result);
			this.sampleBuffer = sampleBuffer;
		}
		
		@Override
		protected void doInBackground() 
		{
			fingerprinter = new FPXJNI();
			fpxStatusUpdate(GNStatusEnum.FINGERPRINTING, "Fingerprinting PCM ", 0);
			
			String []classify = fingerprinter.classifyMIDStreamFromPcm(sampleBuffer, this, config);
			if(classify[0] != null)
			{
				result.setErrCode(GNResult.FPXNotMusic);
				result.setErrMessage(classify[0]);
			}
			else
			{
				String []fingerprintData = fingerprinter.fingerprintMIDStreamFromPcm(sampleBuffer, this, config);
				if(fingerprintData[0] != null)
				{
					result.setErrCode(GNResult.FPXFailure);
					result.setErrMessage(fingerprintData[0]);
				}
				else
				{
					// Here the classification is spliced in only when the classifier returned one;
					// a null fragment leaves the fingerprint unchanged.
					if (classify[1] != null)
					{
						String fp = fingerprintData[1];
						int clPos = fp.indexOf("<AUDIO>");
						fp = fp.substring(0, clPos) + classify[1] + fp.substring(clPos);
						fingerprintData[1] = fp;
					}
					result.setFingerprintData(fingerprintData[1]);
					
						boolean isLocalMatched = false;
						GNSearchResponse localMatchResponse[] = null;
						
						boolean serverFallBackAllowed = !Boolean.valueOf(config.getBooleanProperty("lookupmodelocalonly")); //If local lookup only is set then server fallback is not allowed
						fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing ", 0);
						
						// 1. Local lookup must be done now
						config.appendToDebugLog("Performing local lookup.");
						// The local matcher gets values from the final fingerprint XML, including
						// any inserted classification.
						String[] fpOnlyData = GNLocalLookUp.extractFpDataFromXML(fingerprintData[1]);
						if(config.gnLocalLookUp != null){ //check if gnLocalLookup isn't null
							localMatchResponse = config.gnLocalLookUp.localMatch(fpOnlyData, config);
						}
						isLocalMatched =  (localMatchResponse != null); //true if local lookup matched

						// If local match present
						if(isLocalMatched){ 

							boolean userWantsFullResult = config.getBooleanProperty("content.allowfullresponse") && config.getBooleanProperty("content.musicId.queryPreference.singleBestMatch");
							if(userWantsFullResult){ 
								config.appendToDebugLog("Contacting Webservices");
								//when the localMatchResponse is used we always expect that it is only one result
								GNAssert.Assert(localMatchResponse.length==1, "Responses length must be one here.");
								String tempTrackId = localMatchResponse[0].getTrackId();
								// fetch the full result for the locally matched track
								GNFetchFromIDPostHandlerForStream idHandler = new GNFetchFromIDPostHandlerForStream(config,resultReady, result, this, tempTrackId, Integer.parseInt(localMatchResponse[0].getSongPosition()));  
								String fullResultXML = idHandler.formatXML();
								idHandler.doPost(fullResultXML);
							}else{
								result.setResponses(localMatchResponse);
							}
						}
						else{ //if local lookup doesn't match
							if(serverFallBackAllowed){ //FallBack allowed
								config.appendToDebugLog("Contacting Webservices");
								GNAlbumCoverArtPostHandler albumCoverArtHandler = new GNAlbumCoverArtPostHandler(config, resultReady, result, this);
								albumCoverArtHandler.doPost(albumCoverArtHandler.formatXML());
							}else{ //if fall back is not allowed
								result.setStatusCode(GNResult.WSFingerprintSearchNoMatchStatus);
							}
						}
					}
			}
		}	
	}


	/**
	 * Fingerprints a whole PCM buffer and sends it straight to the webservice; there is neither
	 * classification nor local lookup.
	 */
	private static class GNOperationRecognizeMIDFileFromPCM extends GNOperationSearchTask
	{
		protected GNSampleBuffer sampleBuffer;		
		
		GNOperationRecognizeMIDFileFromPCM(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result, GNSampleBuffer sampleBuffer)
		{
			super(config, resultReady, result);
			this.sampleBuffer = sampleBuffer;
		}
			
		@Override
		protected void doInBackground() 
		{
			fingerprinter = new FPXJNI();
			fpxStatusUpdate(GNStatusEnum.FINGERPRINTING, "Fingerprinting PCM ", 0);
			
			String []fingerprintData = fingerprinter.fingerprintMIDFileFromPcm(sampleBuffer, this, config);
			
			if(fingerprintData[0] != null)
			{
				result.setErrCode(GNResult.FPXFailure);
				result.setErrMessage(fingerprintData[0]);
			}
			else
			{
				result.setFingerprintData(fingerprintData[1]);
				
				fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing ", 0);
				config.appendToDebugLog("Contacting Webservices");
				GNAlbumCoverArtPostHandler lookUpHandlerWithAlbumCover = new GNAlbumCoverArtPostHandler(config, resultReady, result, this);
				// The post runs synchronously on the worker thread, so the result is complete when
				// doInBackground returns.
				lookUpHandlerWithAlbumCover.doPost(lookUpHandlerWithAlbumCover.formatXML());				
			}
		}	
	}	
	
	/**
	 * Fingerprints a file by path and sends it to the webservice; failures stop before any network
	 * call.
	 */
	private static class GNOperationRecognizeMIDFileFromFile extends GNOperationSearchTask
	{
		protected String filename;		
		
		GNOperationRecognizeMIDFileFromFile(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result, String filename)
		{
			super(config, resultReady, result);
			this.filename = filename;
		}

		@Override
		protected void doInBackground() 
		{
			fingerprinter = new FPXJNI();
			fpxStatusUpdate(GNStatusEnum.FINGERPRINTING, "Fingerprinting " + filename, 0);
			
			File file = new File(filename);
			String []fingerprintData = fingerprinter.fingerprintMIDFileFromFile(file, this, config);
			if(fingerprintData[0] != null)
			{
				result.setErrCode(GNResult.FPXFailure);
				result.setErrMessage(fingerprintData[0]);
			}
			else
			{
				result.setFingerprintData(fingerprintData[1]);
				
				fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing ", 0);
				config.appendToDebugLog("Contacting Webservices");
				GNAlbumCoverArtPostHandler lookUpHandlerWithAlbumCover = new GNAlbumCoverArtPostHandler(config, resultReady, result, this);
				lookUpHandlerWithAlbumCover.doPost(lookUpHandlerWithAlbumCover.formatXML());
			}
		}	
	}
	
	/**
	 * Tells the list constructor of GNOperationAlbumIdFile whether its list holds file paths or
	 * GNAlbumIdAttributes.
	 */
	enum Opeartion{
		FILE_OPERATION,
		FILE_LIST_OPERATION;
	}
	
	/**
	 * Resolves its input into attributes, groups them, fingerprints each group on up to
	 * MAX_GROUPQUEUECOUNT threads, sends each group to the webservice on up to MAX_WSQUEUECOUNT
	 * threads, and holds the AsyncTask worker in a polling loop until every group has been posted.
	 */
	private static class GNOperationAlbumIdFile extends GNOperationSearchTask{
		
		/**
		 * After construction or scanning this holds only the descriptions that will be queried.
		 */
		protected ArrayList<GNAlbumIdAttributes> attributeList;
		protected List<String> filenames;
		/**
		 * Files the webservice answered with no match, collected by the web threads; created fresh
		 * in doInBackground.
		 */
		protected ArrayList<GNAlbumIdAttributes> albumId_NoMatchFiles;
		
		protected String directoryPath;
		
		/**
		 * Set by worker threads when they fail; the polling loop in doInBackground rethrows
		 * exception so the base class turns it into an error result.
		 */
		private boolean unhandledException = false;
		private ArrayList<ArrayList<GNAlbumIdAttributes>> webServicePendingQueue;
		private Exception exception;
		/**
		 * The counters and pending queues are changed inside synchronized methods or blocks on
		 * this instance.
		 */
		private int currentWebserviceRunningTasks =0;
		private int MAX_WSQUEUECOUNT=1;
		/**
		 * Counts groups whose web call has not finished; only a finished web call or a cancel
		 * lowers it.
		 */
		int numberofGroupsToProcess;
		private ArrayList<GNAlbumIdGroup> groupPendingQueue;
		private int currentGroupRunningTasks =0;
		private int MAX_GROUPQUEUECOUNT=2;
		
		/**
		 * For a directory, both lists stay null until doInBackground walks the directory on the
		 * worker thread.
		 */
		GNOperationAlbumIdFile(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result, String directoryPath){
			super(config, resultReady, result);
			
			this.directoryPath = directoryPath;
			filenames = null;
			attributeList = null;
		}
		
		GNOperationAlbumIdFile(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result, List<?> filenames,GNOperations.Opeartion fileType){
			super(config, resultReady, result);
			
			directoryPath = null;
			switch(fileType){
			case FILE_OPERATION:
				// Unchecked cast; the entry point passes a List<String> for FILE_OPERATION.
				this.filenames = (List<String>) filenames;
				attributeList = null;
				break;
			case FILE_LIST_OPERATION:
				attributeList = (ArrayList<GNAlbumIdAttributes>) filenames;
				this.filenames = null;
				
				// albumIdList always supplies a GNAlbumIDSearchResult, so this cast holds for list
				// requests.
				GNAlbumIDSearchResult albumResult = (GNAlbumIDSearchResult) this.result;
				ArrayList<GNAlbumIdAttributes> typedAttributes= new ArrayList<GNAlbumIdAttributes>();
				for (GNAlbumIdAttributes attribute : attributeList) {
					String artist = attribute.getIdentifier();
					String metaData = attribute.getFilePath();
					boolean isError = false;
					String errorMessage = "";
										
					// An empty identifier falls back to the file path; only when both are empty is
					// the description an error. Example: identifier "" and path "/m/a.mp3" gives
					// identifier "/m/a.mp3".
					if(artist.equals("")){
						if(metaData.equals("")){
							isError = true;
							errorMessage = "No file identifier specified";
						}else{
							attribute.setIdentifier(metaData);
						}
					}
					
					// descriptions with an unknown file type are ignored
					if(!metaData.equals("") && MediaType.getFileType(metaData)!=MediaType.GNMediaFileType.SRC_UNKNOWN){
						// Kept only with a non-empty path of a known media type; a description
						// with identifier "x" and path "" is dropped without an error entry.
						typedAttributes.add(attribute);
					}
										
					if(isError){
						ArrayList<GNAlbumIDFileError> errorResponses;
						
						// The error list is created on the first error and reused for later ones.
						if(albumResult.getErrorResponses()==null){
							errorResponses = new ArrayList<GNAlbumIDFileError>();
						}else{
							errorResponses = albumResult.getErrorResponses();
						}
						
						GNAlbumIDFileError error = new GNAlbumIDFileError(errorMessage, "", metaData);
						errorResponses.add(error); 
						albumResult.setErrorResponses(errorResponses);
						
					}
					
				}
				// From here on the operation works only with the filtered descriptions.
				attributeList = typedAttributes;
				this.result = albumResult;
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Void v) 
		{
			// Overrides the base onPostExecute to derive an overall album-id status and sort the
			// responses before delivery.
			config.getOpQueue().removeFromQueue(this);
			config.appendToDebugLog("Interface complete :"+new java.sql.Timestamp(System.currentTimeMillis()));
			// A cancelled request consumes its mark and delivers nothing.
			if(cancelTable.containsKey(resultReady))
				cancelTable.remove(resultReady);
			else
			{
				try{
					// The base class's catch replaces result with a plain GNSearchResult, so after
					// an exception it is wrapped back into the album-id type.
					if(!(result instanceof GNAlbumIDSearchResult)){
						result = new GNAlbumIDSearchResult(result);
					}
					
					GNAlbumIDSearchResult albumIdResult = (GNAlbumIDSearchResult) result;
				
					
					// Errors plus any matches or no-matches give 6001; errors alone give
					// AlbumIdFailure; no-matches with matches give 6001, without matches
					// AlbumIdNoMatchStatus; matches alone keep the status already set. Any
					// exception while deriving this is ignored and the result is still delivered.
					boolean hasErrorResult = albumIdResult.getErrorResponses().size() >0;
					boolean hasNoMatches = albumIdResult.getNoMatchResponses().size() >0;
					boolean hasMatches = (albumIdResult.getResponses().length >0);
					if(hasErrorResult){
						if(hasMatches || hasNoMatches ){
							result.setStatusCode(6001);
						}else{
							result.setErrCode(GNResult.AlbumIdFailure);
							result.setErrMessage("AlbumId failed, please check files for errors.");
						}
					}else if(hasNoMatches){
						if(hasMatches)
							result.setStatusCode(6001);
						else
							result.setStatusCode(GNResult.AlbumIdNoMatchStatus);
					}
				}catch(Exception e){
					
				}
				
				// Arrays.asList is a fixed-size view backed by the array, so sorting it sorts that
				// array, which is then copied into a new array for setResponses.
				List<GNSearchResponse> modifiedList = Arrays.asList(result.getResponses());
				Collections.sort(modifiedList, new AlbumIdResponseComparator());
				GNSearchResponse[] responses = new GNSearchResponse[modifiedList.size()];
				modifiedList.toArray(responses);
				result.setResponses(responses);
				resultReady.GNResultReady(result);
			}
			
		}
		

		/**
		 * Posts one group on the calling worker thread and adds any no-match files from the reply
		 * to albumId_NoMatchFiles; an empty request body skips the post.
		 */
		protected void callWebserviceWithcurrentgroupToQuery(ArrayList<GNAlbumIdAttributes> currentGroupToQuery,boolean isFallBack) {
			// Web Post handler
			GNAlbumIDPostHandler handler = new GNAlbumIDPostHandler(
					config, resultReady, (GNAlbumIDSearchResult) result, this,
					currentGroupToQuery, isFallBack);
			
			String XMLPostRequest = handler.formatXML();
			if (!XMLPostRequest.equals("") && XMLPostRequest != null) {
				fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing ",
						0);
				config.appendToDebugLog("Contacting Webservices");
				config.appendToDebugLog("Web service call :"+new java.sql.Timestamp(System.currentTimeMillis()));
				handler.doPost(XMLPostRequest);

				// Received some nomatch files
				ArrayList<GNAlbumIdAttributes> nomatchFiles = handler
						.getNo_MatchResponses();
				
				//Save these in a member variable
				if (nomatchFiles != null
						&& nomatchFiles.size() > 0) {
					// Appends while holding the list's own lock.
					synchronized (albumId_NoMatchFiles) {
						albumId_NoMatchFiles
								.addAll(nomatchFiles);
					}
				}
			
			}
			
		}
		
		/**
		 * Takes the oldest waiting group, so web calls run in the order groups finished
		 * fingerprinting; called right after a finished call has freed its slot.
		 */
		private void checkAndEnqueueForNextWebserviceCall()
		{
			synchronized(this){
			if(webServicePendingQueue.size() > 0){
				ArrayList<GNAlbumIdAttributes> attribute = webServicePendingQueue.get(0);
				webServicePendingQueue.remove(0);
				enQueueWebserviceTaskWithGroup(attribute);
			}
			}
		}
		
		protected synchronized void enQueueWebserviceTaskWithGroup(final ArrayList<GNAlbumIdAttributes> currentAttributesArrayForCurrentGroup) {
			// After a cancel, no new web call starts, and the pending work is cleared so the
			// polling loop can end.
			if (cancelTable.containsKey(resultReady))
			{
				cancelAlbumIdCalled();
				return;
			}
			/****   Submit this group to a thread that makes web call   ****/
			if(currentWebserviceRunningTasks < MAX_WSQUEUECOUNT){
				// Enqueue the group processing
				currentWebserviceRunningTasks++;
				// With MAX_WSQUEUECOUNT at 1, at most one web call runs at a time; later groups
				// wait in webServicePendingQueue.
				Runnable webServiceTask = new Runnable() {
					
					@Override
					public void run() {
						try{
						callWebserviceWithcurrentgroupToQuery(currentAttributesArrayForCurrentGroup,false);
						
						// The counters drop before the pending queue is checked so the next group
						// finds a free slot. If the call throws, the counters are left unchanged
						// and the flag makes the polling loop rethrow the exception.
						decrementWSCompletedCounters();
						// After successfully finishing this call, check if something is there in queue to be processed. 
						checkAndEnqueueForNextWebserviceCall();
						}catch(Exception e){
							unhandledException = true;
							exception = e;
						}
					}
				};
				Thread groupWorkerTask = new Thread(webServiceTask);
				groupWorkerTask.start();
				
			}else{
				// queue the group until a running webservice task finishes
				webServicePendingQueue.add(currentAttributesArrayForCurrentGroup);
			}
		}
		
		private synchronized void decrementWSCompletedCounters(){
			
			//Groups count atomic reduce
			numberofGroupsToProcess--;
			
			// Both counters change in one synchronized call, so a thread that sees the group count
			// drop also sees the freed web slot.
			currentWebserviceRunningTasks--;
		}
		
		private synchronized void checkAndEnqueueForNextGroup()
		{
			// The finishing group's slot is released first, so a pending or later group can take it.
			currentGroupRunningTasks--;
			// The finishing group's slot was released just above, so the call below can start the
			// next group at once; synchronized methods on this instance can be re-entered by the
			// same thread.
			if(groupPendingQueue.size() >0){
				GNAlbumIdGroup nextgroup = groupPendingQueue.get(0);
				groupPendingQueue.remove(0);
				enQueueGroupTaskWithGroup(nextgroup,this);
			}
		}
		
		/**
		 * Setting the group count to zero ends the polling loop; clearing both queues keeps
		 * waiting groups from starting, while threads already running finish their current step.
		 */
		private synchronized void cancelAlbumIdCalled(){
			config.appendToDebugLog("AlbumId cancel invoked");
			numberofGroupsToProcess=0;
			webServicePendingQueue.clear();
			groupPendingQueue.clear();
			albumId_NoMatchFiles.clear();
		}
		
		private synchronized void enQueueGroupTaskWithGroup(final GNAlbumIdGroup currentGNAlbumIdGroup,final GNOperationAlbumIdFile currentInstance){
			// Up to MAX_GROUPQUEUECOUNT, 2, groups are fingerprinted in parallel; with five groups
			// the first two start threads and the other three wait in groupPendingQueue.
			if(currentGroupRunningTasks < MAX_GROUPQUEUECOUNT){
				// Enqueue the group processing
				currentGroupRunningTasks++;
				Runnable groupTask = new Runnable() {

					@Override
					public void run() {
						try {
						// currentInstance is this operation, so status updates from the group
						// thread go through its publishProgress to the UI thread.
						ArrayList<GNAlbumIdAttributes> currentAttributesArrayForCurrentGroup = currentGNAlbumIdGroup.getFilesAttributes();
						// Fingerprints are computed only when the preference asks for them;
						// otherwise groups go straight to the web queue with their tag data.
						if (config.getBooleanProperty("content.albumId.queryPreference.useFingerprint")) {
							for (GNAlbumIdAttributes attributes : currentAttributesArrayForCurrentGroup) {
								// Cancel is checked before each file; returning here does not free
								// the group slot, but cancelAlbumIdCalled has already ended the
								// polling loop.
								if (cancelTable.containsKey(resultReady))
								{
									cancelAlbumIdCalled();
									return;
								}
								String filename = attributes.getFilePath();
								currentInstance.fpxStatusUpdate(GNStatusEnum.FINGERPRINTING,
										"Fingerprinting " + filename, 0);
								File file = new File(filename);
								// A new native fingerprinter is made for each file.
								FPXJNI fingerprinter = new FPXJNI();
								String[] fingerprintData = fingerprinter
										.fingerprintMIDFileFromFile(file,
												currentInstance, config);
								
								String errorInfo = fingerprintData[0];
								String fingerprintInfo = fingerprintData[1];
								if (errorInfo != null) {
									// A fingerprint error is appended to any earlier message with
									// a comma: an existing "bad tag" and a new "decode error"
									// become "bad tag,decode error".
									if(attributes.getErrorMsg()!=null && !attributes.getErrorMsg().equals("")){
										attributes.setErrorMsg(attributes.getErrorMsg()+","+errorInfo);
									}else{
										attributes.setErrorMsg(errorInfo);
									}
								} else {
									attributes.setFingerprintData(fingerprintInfo);
								}
							}
						}

							// The group enters the web queue before this thread frees its group
							// slot, so web calls follow the order groups finish fingerprinting.
							enQueueWebserviceTaskWithGroup(currentAttributesArrayForCurrentGroup);

						
						checkAndEnqueueForNextGroup();
						} catch (Exception e) {
						// Failures are left for the polling loop, which rethrows exception on the
						// AsyncTask worker thread.
						unhandledException = true;
						exception = e;
					}
				}};
				Thread groupTaskThread = new Thread(groupTask);
				groupTaskThread.start();
			}else{
				// queue the group until a running group task finishes
				groupPendingQueue.add(currentGNAlbumIdGroup);
			}
		}

		@Override
		protected void doInBackground() throws Exception
		{
			// Clears failure state left by an earlier run of this object before any worker thread
			// starts.
			exception = null;
			unhandledException = false;
			// All album-id status updates go through this operation's publishProgress, so they
			// reach the listener on the UI thread.
			fpxStatusUpdate(GNStatusEnum.ANALYZING,
					"Analyzing Files", 0);
			// Directory requests are walked here, on the worker thread, instead of in
			// albumIdDirectory.
			if(directoryPath!=null){
				config.appendToDebugLog("Start getting files from directory path :"+new java.sql.Timestamp(System.currentTimeMillis()));
				filenames = getFilesFromDirectory(directoryPath);
				config.appendToDebugLog("End of getting files from directory path:"+new java.sql.Timestamp(System.currentTimeMillis()));
			}
			
			// if cancel pressed before file scanning start
			if (cancelTable.containsKey(resultReady))
			{
				config.appendToDebugLog("AlbumId cancel invoked");
				return;
			}
			
			/*****  Get Attributes from tags Start   ****/
			if(null != filenames)
			{
				// An empty file list, such as an empty directory, ends with AlbumIdNoMatchStatus
				// and no web call.
				if(filenames.size()==0){
					result.setStatusCode(GNResult.AlbumIdNoMatchStatus);
					return;
				}else{
					config.appendToDebugLog("Files count: "+filenames.size());
					
					config.appendToDebugLog("Start scanning files :"+new java.sql.Timestamp(System.currentTimeMillis()));
					
					boolean useTagData = config.getBooleanProperty("content.albumId.queryPreference.useTagData");
					boolean useIxdavanId = config.getBooleanProperty("content.albumId.queryPreference.useGN_ID");
					// Reads tags and, if wanted, stored ids from every file; per-file problems are
					// recorded in the result, and a null return means cancel was seen during the
					// scan.
					attributeList = GNID3TagReader.getId3AttributesFromFilesArray(filenames, (GNAlbumIDSearchResult) result, useIxdavanId, useTagData,cancelTable,resultReady);
					if(null==attributeList){ //It happens if cancel invoked for albumId
						return;
					}
							
					config.appendToDebugLog("End scanning files :"+new java.sql.Timestamp(System.currentTimeMillis()));
				}
			}
			
			/*****  Get Attributes from tags End   ****/
			
			
			if (cancelTable.containsKey(resultReady))
			{
				config.appendToDebugLog("AlbumId cancel invoked");
				return;
			}
			
			// nothing left to query
			if(null!=attributeList && attributeList.size()==0){
				// Nothing left to query after filtering or scanning is reported as no match, not
				// as an error.
				result.setStatusCode(GNResult.AlbumIdNoMatchStatus);
			}else{
				
			config.appendToDebugLog("Grouping start :"+new java.sql.Timestamp(System.currentTimeMillis()));
			/** Grouping the attributes array **/
			
			final ArrayList<GNAlbumIdGroup> arrayOfGroupsFromId3Attributes = GNAlbumIdGroup.groupsFromAttributeList(attributeList); 
			
			// Grouping is done once, before any worker starts, and the group count below is taken
			// from its size.
			config.appendToDebugLog("Grouping end :"+new java.sql.Timestamp(System.currentTimeMillis()));
			config.appendToDebugLog("Total groups:"+arrayOfGroupsFromId3Attributes.size());
			/** Count is set to total number of groups we have, a worker thread decrements this count to notify 
			 * this thread that all the groups were processed.                                        **/
			
			 numberofGroupsToProcess = arrayOfGroupsFromId3Attributes.size();
			 
			 // The count, no-match list and both pending queues are set up before the first group
			 // is queued, because worker threads use them as soon as they start.
			 albumId_NoMatchFiles = new ArrayList<GNAlbumIdAttributes>();
			 webServicePendingQueue = new ArrayList<ArrayList<GNAlbumIdAttributes>>();
			 groupPendingQueue = new ArrayList<GNAlbumIdGroup>();
			 
			if (cancelTable.containsKey(resultReady))
			{
				config.appendToDebugLog("AlbumId cancel invoked");
				return;
			}
			
			// Each call either starts a thread or parks the group; the loop itself never waits.
			for (GNAlbumIdGroup currentGNAlbumIdGroup : arrayOfGroupsFromId3Attributes) {
				enQueueGroupTaskWithGroup(currentGNAlbumIdGroup,this);
			}
			
			// Polls every 100 ms until every group's web call has finished or a cancel zeroes the
			// count; a worker's exception is rethrown here and becomes an UnhandledError result
			// with that exception's message.
			while(numberofGroupsToProcess > 0){
				if(unhandledException){
					throw exception;
				}
				if(numberofGroupsToProcess<0)
					GNAssert.Assert(false,"numberofGroupsToProcess is negative. Unexpected condition occured in operation."); //unexpected condition occurred, thread worker count decremented more than expected
				
				SystemClock.sleep(100);
			}
		  }
		}
		
	}
	

	//===========================
	//	textSearch
	//		 
	private static class GNOperationTextSearch extends GNOperationSearchTask
	{
		/**
		 * All three fields may be null or empty; the entry point only requires one to be
		 * non-empty.
		 */
		String artist;
		String albumTitle;
		String trackTitle;

		GNOperationTextSearch(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result, String artist, String albumTitle, String trackTitle)
		{
			super(config, resultReady, result);

			this.artist = artist;
			this.albumTitle = albumTitle;
			this.trackTitle = trackTitle;
		}
		
		@Override
		protected void doInBackground()
		{
			// The post runs synchronously on the worker thread, and the handler writes into the
			// result that onPostExecute will deliver.
			fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing ", 0);
			config.appendToDebugLog("Contacting Webservices");
			
			GNOperationSearchTask op = this;
			
			// Web Post handler
			GNTextSearchPostHandler handler = new GNTextSearchPostHandler(config, resultReady, result, op, artist, albumTitle, trackTitle);
			String strResponse = handler.formatXML();
			handler.doPost(strResponse);
			
		}
	}
	
	
	//===========================
	//	fetchByGNTrackId
	//	
	private static class GNOperationAlbumFetch extends GNOperationSearchTask
	{
		/**
		 * Track or album id as passed to fetchByTrackId or fetchByAlbumId; the handler receives it
		 * unchanged.
		 */
		String gnId;

		GNOperationAlbumFetch(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result, String gnId)
		{
			super(config, resultReady, result);
			
			this.gnId = gnId;
		}
		
		@Override
		protected void doInBackground()
		{
			// One webservice post, made synchronously on the worker thread.
			fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing ", 0);
			config.appendToDebugLog("Contacting Webservices");
			
			// Web Post handler
			GNAlbumFetchFromIDPostHandler handler = new GNAlbumFetchFromIDPostHandler(config, resultReady, result, this, gnId);
			String strResponse = handler.formatXML();
			handler.doPost(strResponse);
		}
	}

	
	//===========================
	//	searchByLyricFragment
	//
	private static class GNOperationLyricFragmentSearch extends GNOperationSearchTask
	{
		/**
		 * The fragment is non-empty here; artist may be null.
		 */
		String lyricFragment;
		String artist;

		GNOperationLyricFragmentSearch(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result, String lyricFragment, String artist)
		{
			super(config, resultReady, result);

			this.lyricFragment = lyricFragment;
			this.artist = artist;
		}
		
		@Override
		protected void doInBackground()
		{
			// One webservice post, made synchronously on the worker thread.
			fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing...", 0);
			config.appendToDebugLog("Contacting Webservices");

			GNOperationSearchTask op = this;
			
			// Web Post handler
			GNLyricFragmentSearchPostHandler handler = new GNLyricFragmentSearchPostHandler(config, resultReady, result, op, lyricFragment, artist);
			String strResponse = handler.formatXML();
			handler.doPost(strResponse);
			
		}
	}

	//===========================================================================================================================================================
	// AsyncTask to handle query and interaction with GNService 

	private abstract static class GNOperationFingerprintTask extends AsyncTask<Void, Object, Void> implements FPXCallback, GNOperation
	{
		/**
		 * Base class for operations that produce a GNFingerprintResult; subclasses do their work
		 * in the no-argument doInBackground and fill result, while this class handles threading,
		 * progress, cancellation and delivery.
		 */
		protected GNConfig config;
		protected GNFingerprintResultReady resultReady;
		protected GNFingerprintResult result;
		/**
		 * Each subclass creates its own fingerprinter inside doInBackground, so nothing native is
		 * set up while the operation waits in the queue.
		 */
		protected FPXJNI fingerprinter; // establish this in function that performs operation
		
		protected GNOperationFingerprintTask(GNConfig config, GNFingerprintResultReady resultReady, GNFingerprintResult result)
		{
			this.config = config;
			this.resultReady = resultReady;
			this.result = result;
		}
		
		// performs the actual operation on the background thread
		protected abstract void doInBackground();
	
		/**
		 * Catching Throwable turns any exception or error from the subclass into an UnhandledError
		 * result. The partly filled result is replaced by a fresh one, so data gathered before the
		 * failure is not delivered.
		 */
		@Override
		protected Void doInBackground(Void... args)
		{
			try
			{
				doInBackground();
			}		
			catch(Throwable e) // handles all exceptions that *might* occur in this serialized thread of execution.
			{
				// The trace goes out through publishProgress and reaches the debug log on the UI
				// thread.
				fpxDebugMsg("GNResult.UnhandledError stack trace: " + GNOperations.stackTraceToString(e)); // nice to put stack trace in debug log
				result = new GNFingerprintResult(config);
				result.setErrCode(GNResult.UnhandledError);
				result.setErrMessage("unhandled error in operation thread");
			}
			
			return null;
		}
		
		//==================================================================
		// FPXCallback implementation
		
		@Override
		public void fpxStatusUpdate(GNStatusEnum gnse, String msg, int progress)
		{
			// Can be called from the fingerprinter and other worker threads; publishProgress moves
			// the update to the UI thread in the layout onProgressUpdate expects: type, status,
			// message, percent.
			GNAssert.Assert(msg!=null, "status msg is null"); // upper layer received status update msg with null ptr - unexpected condition
			publishProgress("STATUS", gnse, msg, new Integer(progress));
		}
		
		@Override
		public void fpxDebugMsg(String msg)
		{
			GNAssert.Assert(msg!=null, "fpxDebugMsg msg is null"); // upper layer received debug msg with null ptr - unexpected condition
			publishProgress("DEBUG", msg);
		}
		
		/**
		 * Runs on the UI thread. A cancelled listener gets neither status nor debug output,
		 * because the check comes before the type is read.
		 */
		@Override
		protected void onProgressUpdate(Object... progress) 
		{
			GNAssert.Assert(resultReady !=null, "resultReady is null");
			if(cancelTable.containsKey(resultReady))
				return;
			
			String type = (String)progress[0];
			if(type.equals("STATUS"))
			{
				GNStatusEnum status = (GNStatusEnum)progress[1];
				String msg = (String)progress[2];
				Integer progressLevel = (Integer)progress[3];
				
				// Status reaches only listeners that also implement GNOperationStatusChanged;
				// others just get the final result.
				if (resultReady instanceof GNOperationStatusChanged){
					// package data into GNStatus value object
					GNStatus statusInfo = new GNStatus(status, msg, progressLevel);
					((GNOperationStatusChanged)resultReady).GNStatusChanged(statusInfo);
				}
				
			}
			else // DEBUG
			{
				String msg = (String)progress[1];
				config.appendToDebugLog(msg);
			}
		}
		
		//==================================================================
		// GNOperation implementation
		
        @Override
        protected void onPostExecute(Void result) 
        {
        	// remove from queue then notify the user we are done
        	config.getOpQueue().removeFromQueue(this);

			// Removing the mark lets the same listener be used for later requests. The mark is
			// keyed by listener, so if two operations share one, whichever finishes first consumes
			// it and drops its result.
			if(cancelTable.containsKey(resultReady))
				cancelTable.remove(resultReady);
			else
				resultReady.GNResultReady(this.result);
        }
        
        /**
         * The queue starts the operation through this method; on newer platforms it runs on the
         * thread pool rather than the default serial executor.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
    	public void executeOperation() 
    	{
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    			execute();
    		else
    			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   		}
  
        /**
         * Called when registration fails: the login result is wrapped and delivered directly,
         * without going through onPostExecute, so the cancel mark is not consulted here.
         */
        @Override
        public void reportLoginError(GNResult loginResult)
        {
        	GNFingerprintResult finResult = new GNFingerprintResult(loginResult);        	
        	resultReady.GNResultReady(finResult);
        }
        
	}

	/**
	 * Search counterpart of the fingerprint base class; its work method may throw checked
	 * exceptions, which GNOperationAlbumIdFile uses to pass on a worker thread's failure.
	 */
	private abstract static class GNOperationSearchTask extends AsyncTask<Void, Object, Void> implements FPXCallback, GNOperation
	{
		protected GNConfig config;
		protected GNSearchResultReady resultReady;
		protected GNSearchResult result;
		protected FPXJNI fingerprinter; // establish this in function that performs operation
		
		protected GNOperationSearchTask(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result)
		{
			this.config = config;
			this.resultReady = resultReady;
			this.result = result;
		}
		
		// performs the actual operation on the background thread
		protected abstract void doInBackground() throws Exception;
	
		@Override
		protected Void doInBackground(Void... args)
		{
			try
			{
				doInBackground();
			}		
			catch(Throwable e) // handles all exceptions that *might* occur in this serialized thread of execution.
			{
				fpxDebugMsg("GNResult.UnhandledError stack trace: " + GNOperations.stackTraceToString(e)); // nice to put stack trace in debug log
				result = new GNSearchResult(config);
				result.setErrCode(GNResult.UnhandledError);
				// use the exception message when there is one
				String exceptionMessage = e.getMessage()!=null ? e.getMessage():"unhandled error in operation thread";
				result.setErrMessage(exceptionMessage);
			}
			
			return null;
		}
		
		//==================================================================
		// FPXCallback implementation
		
		@Override
		public void fpxStatusUpdate(GNStatusEnum gnse, String msg, int progress)
		{
			// Same threading as in the fingerprint base class: callable from any thread, delivered
			// on the UI thread.
			GNAssert.Assert(msg!=null, "status msg is null"); // upper layer received status update msg with null ptr - unexpected condition
			publishProgress("STATUS", gnse, msg, new Integer(progress));
		}
		
		@Override
		public void fpxDebugMsg(String msg)
		{
			GNAssert.Assert(msg!=null, "fpxDebugMsg msg is null"); // upper layer received debug msg with null ptr - unexpected condition
			publishProgress("DEBUG", msg);
		}
		
		@Override
		protected void onProgressUpdate(Object... progress) 
		{
			GNAssert.Assert(resultReady !=null, "resultReady is null");
			// Both status and debug entries are dropped for a cancelled listener.
			if(cancelTable.containsKey(resultReady))
				return;
			
			String type = (String)progress[0];
			if(type.equals("STATUS"))
			{
				GNStatusEnum status = (GNStatusEnum)progress[1];
				String msg = (String)progress[2];
				Integer progressLevel = (Integer)progress[3];
				
				if (resultReady instanceof GNOperationStatusChanged){
					// package data into GNStatus value object
					GNStatus statusInfo = new GNStatus(status, msg, progressLevel);
					((GNOperationStatusChanged)resultReady).GNStatusChanged(statusInfo);
				}
				
			}
			else // DEBUG
			{
				String msg = (String)progress[1];
				config.appendToDebugLog(msg);
			}
		}
		
		//==================================================================
		// GNOperation implementation
		
        @Override
        protected void onPostExecute(Void result) 
        {
        	// remove from queue then notify the user we are done
        	config.getOpQueue().removeFromQueue(this);

			// As in the fingerprint base class, the mark is consumed by the first finishing
			// operation with this listener.
			if(cancelTable.containsKey(resultReady))
				cancelTable.remove(resultReady);
			else
				resultReady.GNResultReady(this.result);
        }
        
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
    	public void executeOperation() 
    	{
        	// Same executor choice as the fingerprint base class.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    			execute();
    		else
    			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
        
        @Override
        public void reportLoginError(GNResult loginResult)
        {
        	// The registration failure is wrapped as a search result so search listeners receive
        	// the same type as normal results.
        	GNSearchResult reg_result = new GNSearchResult(loginResult);        	
        	resultReady.GNResultReady(reg_result);
        }
	}
	
    //===================================
    // Search by fingerprint data
    private static class GNOperationRecognizeFingeprint extends GNOperationSearchTask 
    {
        /**
         * The fingerprint was already put on the result by searchByFingerprint, so the constructor
         * takes nothing else.
         */
        GNOperationRecognizeFingeprint(GNConfig config, GNSearchResultReady resultReady, GNSearchResult result)
        {
            super(config, resultReady, result);
        }

        @Override
        protected void doInBackground() 
        {
            // This operation goes directly to the webservice; it does no local lookup and no
            // fingerprinting.
            fpxStatusUpdate(GNStatusEnum.RECOGNIZING, "Recognizing ", 0);
            config.appendToDebugLog("Contacting Webservices");
 
            GNOperationSearchTask op = this;
           
            // Web Post handler
            GNAlbumCoverArtPostHandler albumCoverArtHandler = new GNAlbumCoverArtPostHandler(config, resultReady, result, op);
            albumCoverArtHandler.doPost(albumCoverArtHandler.formatXML());
        }
       
    }

}
