/*
 * Keeps an on-device SQLite cache of reference fingerprints and track metadata, fills it from
 * bundle files and answers fingerprint matches from it. loadCache streams a bundle through
 * GNBundleIngest segment by segment. upDateCacheFromBundle writes each segment in one transaction,
 * replaces older revisions of a bundle item, and reports whether fingerprints changed so the
 * fingerprint handles are rebuilt. localMatch passes up to two fingerprint strings to
 * LibGnLocalLookup, and getMetadata turns the returned row offsets into GNSearchResponse objects,
 * keeping only rows whose date window covers the current time. Text columns are stored encrypted
 * and Base64 encoded and are decrypted on read. The handle localDB is static, so every instance
 * shares it, and it is opened and closed around each operation; LocalLookUpReady holds off
 * matching until handle setup succeeds.
 */
package com.ixdavan.mmid.MobileSDK;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixdavan.media.Base64Coder;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

class GNLocalLookUp {
	
	static final String TAG = "Ixdavan";
	
	//JNI methods
	// Methods of the native layer, handed on to its Java stand-in LibGnLocalLookup
	private GNLocalLookUp_MatchResultJNI nativeLocalMatch(String fpBlocks1, String fpBlocks2,int properlyMatchedCount,int nofThreads) {
		// The result carries indexArr, matchLocArr and berArr, which parse_JNI_MatchResult reads
		// in step by the same index.
		return LibGnLocalLookup.match(fpBlocks1, fpBlocks2);
	}
	private int setUpFpData(int nThreads, String dbPath, String refFpTable, String refFpFpBlobColumn) {
		// Returns 0 on success; loadFpHandles treats any other value as a failed setup and logs
		// it.
		return LibGnLocalLookup.setUp(dbPath, refFpTable, refFpFpBlobColumn);
	}
	private int closeFpHandles() {
		// clearFpHandles turns a 0 return into true.
		return LibGnLocalLookup.close();
	}
	
	//Contants
	static SQLiteDatabase localDB = null;
	/**
	 * Column ordinals into a SELECT * row of the core metadata table. They follow the CREATE TABLE
	 * order in setUpCacheFromBundle, where KEY_CORE_ALBUMTITLE (e) comes before KEY_CORE_ALBUMTUI
	 * (d), so albumNameColumn is 3 and albumGnIdColumn is 4. Reordering that statement would make
	 * getMetadata read the wrong columns.
	 */
	static final int coreMetadataIdColumn 		= 0;
	static final int trackGnIdColumn  			= 1;
	static final int trackTitleColumn 			= 2;
	static final int albumNameColumn  			= 3;
	static final int albumGnIdColumn  			= 4;
	static final int artistNameColumn 			= 5;
	static final int fpBlobIdColumn   			= 6;
	/**
	 * This one and extMetadataIdColumn index the extended metadata table instead: column d is 3
	 * and column e is 4 there, which is why their values overlap the core ordinals.
	 */
	static final int sourceColumn     			= 3;
	static final int startDateColumn  			= 8;
	static final int endDateColumn    			= 9;
	static final int extMetadataIdColumn		= 4;
	
	/**
	 * Table names. The column keys below are single letters reused across tables, so each key only
	 * means something together with its own table.
	 */
	private String TABLE_BUNDLE_ID_COLLECTION	= "gn_bundle_id";
	private String TABLE_REFERENCE_FP 			= "gn_ref_fp";
	private String TABLE_METATDATA_CORE 		= "gn_metadata_music_core";
	private String TABLE_METADATA_EXTENDED      = "gn_metadata_music_extended";
	
	private String KEY_COLLECTION_ID            = "a";
	private String KEY_COLLECTION_BUNDLEID      = "b";
	
	private String KEY_FP_ID 	= 	"a";
	private String KEY_FP_FPBLOB 	= 	"b";
	private String KEY_FP_VERSION 	= 	"c";
	
	private String KEY_CORE_ID					= "a";
	private String KEY_CORE_TRACKTUI			= "b";
	private String KEY_CORE_TRACKTITLE			= "c";
	private String KEY_CORE_ALBUMTUI			= "d";
	private String KEY_CORE_ALBUMTITLE			= "e";
	private String KEY_CORE_TRACKARTIST			= "f";
	private String KEY_CORE_FPID				= "g";
	private String KEY_CORE_LANGUAGE			= "h";
	private String KEY_CORE_STARTDATE			= "i";
	private String KEY_CORE_ENDDATE				= "j";
	private String KEY_CORE_METADATABUNDLEID	= "k";
	private String KEY_CORE_METADATABUNDLEREV	= "l";
	
	
	private String KEY_METADATA_ID 				= "a";
	private String KEY_METADATA_METADATAID 		= "b";
	private String KEY_METADATA_METADATATYPE 	= "c";
	private String KEY_METADATA_SOURCE 			= "d";
	private String KEY_METADATA_UID 			= "e";
	private String KEY_METADATA_DATA 			= "f";
	
	//instance vars
	private String dbFilePath            = "";
	/**
	 * dbFilePath stays empty until setCachePath runs and becomes null when the cache directory
	 * cannot be made; loadFpHandles and setUpCacheFromBundle do nothing in both cases.
	 */
	private String DB_FILENAME            = "gn_local_music_cache.store";
	GNSearchResponse[] GNSearchResponses = null;
	/**
	 * Replaced by getNumCores in the constructor and passed on to setUpFpData.
	 */
	int threadCount 					 = 1;
    /**
     * Set only when setUpFpData returns 0, and cleared by clearCache or by a path reload;
     * localMatch returns null while it is false.
     */
    boolean LocalLookUpReady             = false;
    
    static {
        // The library name gets ".version" appended, giving gnlocal_lookup.3.1.1.10. An empty
        // version would load the bare name. A load failure is only logged: the methods above
        // hand on to the Java stand-in, which needs no library.
        String ver = "3.1.1.10";
        String ext = ver.length() != 0 ? "." + ver : ver ;
        try {
            System.loadLibrary("gnlocal_lookup"+ext);
        } catch (UnsatisfiedLinkError e) {
            Log.e("JNI", "WARNING: Could not load libgnlocal_lookup.so");
        }
    }
    
    GNLocalLookUp(GNConfig config) {
    	// The thread count is found before setCachePath because loading the fingerprint handles
    	// there passes it on. With reload false, an existing cache file is set up at once and a
    	// missing one leaves the lookup not ready.
    	threadCount = getNumCores();
        setCachePath(config.getProperty("cachepath"), false);
    }
    
    protected boolean clearFpHandles() {
    	if (0 == closeFpHandles())
    		return true;
    	else
    		return false;
    }
   
    protected boolean clearCache() {
    	// The flag drops first, so localMatch stops querying even if clearing fails. A failed
    	// clearTables returns before the handles are closed.
    	LocalLookUpReady = false;
    	if(!clearTables())
    		return false;
    	
    	return clearFpHandles();
    
    }
    
    protected void setCachePath(String path, boolean reload) {
    	
    	File file = new File(path);
    	
        // exists() short-circuits mkdirs, so an existing directory is reused; mkdirs also creates
        // missing parent directories.
        if(file.exists() || file.mkdirs()) {
        	dbFilePath = file.getPath() + File.separator + DB_FILENAME;
        	
            if(!reload) {
                // On first use there are no handles to close, so loading alone is enough.
                loadFpHandles();
            }
            else {
                boolean success = true;
                
                // Handles are closed only if they were set up; success stays true when there were
                // none to close.
                if(LocalLookUpReady) {
                    LocalLookUpReady = false;
                    success = clearFpHandles();
                }
                
                // When closing worked, this logs only if loading fails. When closing failed,
                // !success is true, so it logs without trying to load and the lookup stays not
                // ready.
                if(success ? !loadFpHandles() : !success)
            	    Log.e("loadCache", "failed to load cache at new cache path: " + path);
            }
        }
        else {
        	Log.e("loadCache", "failed to create new cache path at: \"" + path + "\"");
        	dbFilePath = null;
        }
    }
    
    boolean loadFpHandles() {
        
        if(dbFilePath == null || dbFilePath.length() == 0)
            return false;
        
        File db = new File(dbFilePath);
        
        
        // A missing file means no bundle has been stored yet; the lookup stays not ready until
        // setUpCacheFromBundle creates the file and rebuilds the handles.
        if(db.exists()) {
        	int val = setUpFpData(threadCount, dbFilePath, TABLE_REFERENCE_FP, KEY_FP_FPBLOB);
        	Log.i("setup", "native setup " + val);
        	
        	if(val == 0) {
        		LocalLookUpReady = true;
        	}
        	else {
        		Log.i("loadCache", "error in native fingerprint setup" + val);
        	}
        }
        else {
        	System.out.print("DB file doesn't exist");
        }
        return LocalLookUpReady;
    }
    
    
     /**
      * Synchronized on the instance, so matches on one lookup object run one at a time over the
      * shared handle.
      */
     synchronized GNSearchResponse[] localMatch(String[] fpArray,GNConfig config) {
    	GNSearchResponse[] lookupResults = null;
    	GNLocalLookUp_MatchResultJNI jni = null;

         if(LocalLookUpReady) {
        	 boolean bestmatch = config.getBooleanProperty("content.musicId.queryPreference.singleBestMatch");
        	 // Integer.parseInt throws NumberFormatException if this property is missing or is not
        	 // a number.
        	 int properlyMatchedCount = Integer.parseInt(config.getProperty("content.musicid.querypreference.minfingerprintblockrequired"));
        	 
        	 // Only the first two fingerprint strings are used: with one input fps[1] stays null,
        	 // and entries after the second are ignored.
        	 String[] fps = {null,null};
        	 for(int i = 0; i < fpArray.length && i < 2 ;++i) { 
        		 fps[i] = fpArray[i];
        	   }
        	 
        	 jni = nativeLocalMatch(fps[0],fps[1],properlyMatchedCount,threadCount);
        	 lookupResults = parse_JNI_MatchResult(jni,bestmatch);
         }
         return lookupResults;
    }
     
     /**
      * Returns one response for the lowest berArr entry when bestmatch is set, and otherwise the
      * responses for all matched rows; a null result or an empty indexArr gives null.
      */
     private GNSearchResponse[] parse_JNI_MatchResult(GNLocalLookUp_MatchResultJNI jni,boolean bestmatch) {

    	 GNSearchResponse[] lookupResults = null;
    	 
    	 if(jni != null) {
    		 
    		 int[] indexArr   = jni.indexArr;
    		 int[] matchLoc   = jni.matchLocArr;
    		 float[] berArr   = jni.berArr;
    		 
    		 if(indexArr.length > 0) {
    			 if(bestmatch) {
    				 // A strict < keeps the earliest entry on ties, so {0.3, 0.1, 0.1} gives
    				 // minBer 1.
    				 int minBer =0;
    				 for( int i = 0; i < berArr.length; i++) {
    					 if(berArr[i] < berArr[minBer]) { 
    						 minBer = i;
    					 }
    				 }
    				 // Even in single mode getMetadata can return null when that row is outside
    				 // its date window, hence the null check before setting the position.
    				 int[] singleIndex = {indexArr[minBer]};
    				 lookupResults = getMetadata(singleIndex,bestmatch);
    			 	 if(lookupResults != null)
    				 lookupResults[0].setSongPosition(matchLoc[minBer]);
    				 
    			 }else {
    				 // getMetadata can return a different number of responses than there are
    				 // indexes, so positions are paired with responses by array position and stop
    				 // at the shorter length.
    				 lookupResults = getMetadata(indexArr,bestmatch);   
    				 if(lookupResults != null) {
					 for(int i = 0; i < indexArr.length && i < lookupResults.length; ++i) {
						 lookupResults[i].setSongPosition(matchLoc[i]);
					 }
    				 }
    			 } 	 
    		 }
    	 }
    	 
    	return lookupResults; 
    	
    }
   
     
     /**
      * Collects, in document order, the text of each line that contains FP_BLOCK TYPE, taken
      * between that line's first '>' and the next '<'. For the line <FP_BLOCK
      * TYPE="x">ABC</FP_BLOCK>, splitting on '>' gives ABC</FP_BLOCK as the second piece, and
      * splitting that on '<' gives ABC. Returns an empty array when no line matches.
      */
     static String[] extractFpDataFromXML(String Xml)
	    {
		 	String[] xmlSplitArr = Xml.split("\n");
		 	String[] returnArr = new String[5];
		 	int returnArrCount = 0;
		 	
		 	for(int i = 0 ; i< xmlSplitArr.length ; ++i) {
		 	
		 		// matches() must cover the whole line, and .+ needs at least one character on each
		 		// side, so the tag text cannot start or end the line.
		 		if(xmlSplitArr[i].matches(".+FP_BLOCK TYPE.+")) {
		 			String[] arrFp = xmlSplitArr[i].split("\\>");
		 			String[] arrFpBlob = arrFp[1].split("\\<");
		 			returnArr[returnArrCount] = arrFpBlob[0];
		 			returnArrCount++;
		 		}
		 	}
		 	// Copies into an array sized to the real count, so callers see no null slots.
		 	String[] finalArr = new String[returnArrCount];
		 	for(int i =0 ; i< returnArrCount; ++i) {
		 		finalArr[i] = returnArr[i];
		 	}
	    	return finalArr;
	    }
     
     /**
      * Counts entries of /sys/devices/system/cpu named cpu plus one digit: with cpu0 to cpu3 and
      * cpufreq present it returns 4, and a name such as cpu10 is not counted. Any exception,
      * including a null listing when the directory cannot be read, falls back to 1.
      */
     private int getNumCores() {
    	    //Private Class to display only CPU devices in the directory listing
    	    class CpuFilter implements FileFilter {
    	        @Override
    	        public boolean accept(File pathname) {
    	            //Check if filename is "cpu", followed by a single digit number
    	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
    	                return true;
    	            }
    	            return false;
    	        }      
    	    }
    	    
    	    try {
    	        //Get directory containing CPU info
    	        File dir = new File("/sys/devices/system/cpu/");
    	        //Filter to only list the devices we care about
    	        File[] files = dir.listFiles(new CpuFilter());
    	        return files.length;
    	    } catch(Exception e) {
    	        //Default to return 1 core
    	        return 1;
    	    }
    	}
    
    /*From here bundle related cache loading methods */ 
    
    protected void loadCache(String bundlePath) throws Exception
    {
        try
        {
        	
            // A null or empty path is rejected before any file is opened.
            if(bundlePath == null || !(bundlePath.length() > 0))
                throw new Exception("Bundle Path is null");
            File file = new File(bundlePath);
            
            InputStream inputStream = new FileInputStream(file);
            
            try {
                // The stream is closed in finally even if ingestion throws.
                setUpCacheFromBundle(inputStream);
            } finally {
                inputStream.close();
            }
        }
        catch(FileNotFoundException e)
        {
            // A missing file reaches the caller as a plain Exception with this message, not as
            // FileNotFoundException.
            throw new Exception("File doesn't exist");              
        }
    }
    
    /**
     * Reads a bundle stream into the SQLite cache segment by segment. It then rebuilds the native
     * fingerprint handles if any segment changed fingerprints.
     */
    private void setUpCacheFromBundle(InputStream inputStream) {

        boolean loadJniCache = false;
        GNBundleIngest bundleIngest = null;
        ArrayList<BundleItem> bundleItemArray = null;
        
    	// Schema setup. A new cache file gets its four tables and an existing one is only opened;
    	// in both cases the finally block closes the handle again, so later steps reopen it
    	// through openCache.
    	localDB = null;
    	
    	try {
    		if(dbFilePath != null && dbFilePath.length() != 0) {

    			//Check for cache file
    			File db = new File(dbFilePath);
    			
    			if(!db.exists()) {
    				localDB = SQLiteDatabase.openOrCreateDatabase (dbFilePath, null);
    				
    				//Create tables
    				localDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BUNDLE_ID_COLLECTION + " (" +
    								KEY_COLLECTION_ID 			     + " INTEGER PRIMARY KEY," +
    								KEY_COLLECTION_BUNDLEID 	     + " VARCHAR" + " );");
    				localDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REFERENCE_FP + " (" +
									KEY_FP_ID 			     + " INTEGER PRIMARY KEY," +
									KEY_FP_FPBLOB		     + " BLOB,"+
									KEY_FP_VERSION 		     + " VARCHAR" + " );");
    					
    				localDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_METATDATA_CORE + "(" +
									KEY_CORE_ID                 + " INTEGER PRIMARY KEY," +
									KEY_CORE_TRACKTUI           + " VARCHAR," +
									KEY_CORE_TRACKTITLE         + " VARCHAR," +
									KEY_CORE_ALBUMTITLE         + " VARCHAR," +
									KEY_CORE_ALBUMTUI           + " VARCHAR," +
									KEY_CORE_TRACKARTIST        + " VARCHAR," +
									KEY_CORE_FPID               + " INTEGER," +
									KEY_CORE_LANGUAGE           + " VARCHAR," +
									KEY_CORE_STARTDATE          + " VARCHAR," +
									KEY_CORE_ENDDATE            + " VARCHAR," +
									KEY_CORE_METADATABUNDLEID   + " VARCHAR," +
									KEY_CORE_METADATABUNDLEREV  + " INTEGER" + ");");
    				
    				localDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_METADATA_EXTENDED  + " (" +
									KEY_METADATA_ID 			 + " INTEGER PRIMARY KEY," +
									KEY_METADATA_METADATAID  	 + " INTEGER,"+
									KEY_METADATA_METADATATYPE  	 + " VARCHAR,"+
									KEY_METADATA_SOURCE          + " VARCHAR,"+
									KEY_METADATA_UID         	 + " VARCHAR,"+
									KEY_METADATA_DATA 			 + " BLOB"+ ");");
					
    				
    				localDB.close();
    			} else {
    				localDB = SQLiteDatabase.openOrCreateDatabase (dbFilePath, null);
    			}
    		}
    		else return;
    	}
    	catch(SQLiteException e)
    	{
    		// An unusable path ends the load before the stream is read; loadCache still closes the
    		// stream.
    		Log.e("Error", "Invalid cache path");
    		return;
    	}
    	finally
    	{
    		closeCache();
    	}
    		
    	//Initialize bundle parser
    	bundleIngest = new GNBundleIngest(inputStream);
    	
    	// The id is read from the start of the stream before any segment, so a bundle already in
    	// the id table is skipped without parsing its segments. A null or empty id is only logged
    	// and the load carries on, but such a bundle is never written to the id table.
    	String bundleID = bundleIngest.parseBundleIDFromStartofInputStream();
    	
    	if(bundleID != null && bundleID.length() > 0) {
    		boolean isDuplicate = isBundleIdAvailableInCache(bundleID);

    		if(isDuplicate) //Found a duplicate bundleid; so do not load duplicates
    			return;
    	}
    	else {
    		Log.e("bundleId is invalid", "" + bundleID);
    	}
    	
    	//Parse first bundle segment
    	try
    	{
    		bundleItemArray = bundleIngest.parseFirstBundleSegment();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Log.i("IxdavanMobileSDK", "Bundle Load failed");  
    		// The bundle is not recorded as loaded, so a later load reads it again.
    		bundleID = null;
    	}

    	//Add bundle data into cache
    	if(bundleItemArray != null)
    	{
    		// The bundle id goes only with the segment after which ingestion is done, so it is
    		// written in the same transaction as the final segment.
    		loadJniCache = upDateCacheFromBundle(bundleIngest.isDone() ? bundleID : null,bundleItemArray);
    	}
    	
    	//Parse and add remaining bundle segments
    	try
    	{
    		while(!bundleIngest.isDone())
    		{
    			bundleItemArray = bundleIngest.parseBundleSegment();
    			
    			if(bundleItemArray != null)
    			{
    				// The update call comes before ||, so it always runs, and loadJniCache stays
    				// true once any segment has reported changed fingerprints.
    				loadJniCache = upDateCacheFromBundle(bundleIngest.isDone() ? bundleID : null,bundleItemArray) || loadJniCache;
    			}
    		}
    		
    	}
    	catch(Exception e)
    	{
    		// A failure here stops reading later segments. Segments already committed stay in the
    		// cache, and the handles are still rebuilt below if those segments changed
    		// fingerprints.
    		e.printStackTrace();
    		Log.i("IxdavanMobileSDK", "Bundle Load failed");  
    	}
    	finally     
    	{
    		bundleIngest.closeInputStream();
    	}
    	// Handles are closed before reloading so setup reads the updated fingerprint table; if
    	// closing fails, the short-circuit skips loading and the failure is logged.
    	if(loadJniCache) {
    		/*update SP DB*/
    		
    		if(!clearFpHandles() || !loadFpHandles()) {
    			Log.i("Local-lookup","fp_handle update failed");
    		}
    		
    		/* update SP DB completed */
    	}
    	
    }
    
    /**
     * Encrypts the string's bytes in the platform default charset with GNBundleIngest.encrypt and
     * Base64 encodes the result so it fits a VARCHAR column. Null or empty input gives null, which
     * is stored as NULL.
     */
    private String encryptStringFromString(String inString) {
    	
    	String returnString = null;
    	byte[] inputBytesBlock = null;
    	
    	if(inString == null || inString.length() == 0)
    		return null;
    	
    	inputBytesBlock = inString.getBytes();
    	
    	byte[] outputBytesBlock  = GNBundleIngest.encrypt(inputBytesBlock,inputBytesBlock.length);
    	
    	
    	returnString = new String(Base64Coder.encode(outputBytesBlock));
    	
    	return returnString;
    	
    }
    
    /**
     * Reverses encryptStringFromString: Base64 decode, decrypt, then build a string with the
     * default charset. Null or empty input gives an empty string, not null.
     */
    private String decryptStringFromString(String inString) {
    	
    	String returnString = "";
    	
    	if(inString == null || inString.length() == 0)
    		return returnString;
    	
    	final byte[] decryptBytesFromString = Base64Coder.decode(inString);
    	
    	final byte[] decryptedBytesArray = GNBundleIngest.decrypt(decryptBytesFromString,decryptBytesFromString.length);
    
    	returnString = new String(decryptedBytesArray);

    
    	return returnString;
    	
    }
    
    /**
     * Writes one segment's items in a single transaction. Returns true when fingerprints were
     * replaced, deleted or added, which tells the caller to rebuild the handles. If the cache
     * cannot be opened, nothing is written and false is returned.
     */
    private boolean upDateCacheFromBundle(String bundleID, ArrayList<BundleItem> bundleItemArray) {
    	
    	boolean fpdbStatus = false;

    	if(openCache(0))
    	{

    		// openCache(0) opens read-write because OPEN_READWRITE is 0. The delete and insert
    		// helpers reuse this open handle, so their changes join the transaction.
    		localDB.beginTransaction();

    		try
    		{   
    			for(int i = 0; i < bundleItemArray.size(); i++)
    			{
    				BundleItem bundleItem = bundleItemArray.get(i);

    				String bundleId = bundleItem.getId();

    				int bundleRevision = bundleItem.getRevision();

    				int metaBundleRevision = -1;

    				int[] metaIDs = null;

    				String queryString = "SELECT * FROM " + TABLE_METATDATA_CORE + " WHERE " + KEY_CORE_METADATABUNDLEID + " = ?";

    				Cursor cursor = localDB.rawQuery(queryString, new String[]{bundleId});

    				if(cursor != null)
    				{
    					// A fresh cursor sits before the first row. Every stored row for this item
    					// id is collected, and metaBundleRevision ends as the revision of the last
    					// row read, or -1 when there are none.
    					if(cursor.isBeforeFirst())
    					{
    						metaIDs = new int[cursor.getCount()]; 
    						int j = 0;
    						while(cursor.moveToNext())
    						{
    							metaBundleRevision = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_CORE_METADATABUNDLEREV)));
    							metaIDs[j] = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_CORE_ID)));
    							j++;
    						}
    					}
    					cursor.close();
    				}
    				else
    				{
    					metaIDs = null;		
    					metaBundleRevision = -1;

    				}

    				// Revision rule: with stored revision 3, an incoming 3 skips the item, while
    				// an incoming 4 deletes every stored row for it and reinserts below. An item
    				// with no stored rows goes straight to insertion.
    				if(metaBundleRevision != -1)
    				{
    					if(metaBundleRevision >= bundleRevision) 
    						continue;       
    					else
    					{     //Delete old record of bundle

    						for(int k = 0; k < metaIDs.length; k++)
    							deleteMetaDataWhereMetaDataID(metaIDs[k]);

    						fpdbStatus = true;
    					}
    				}
    				// A delete item stops after the removal above and inserts nothing.
    				if(!bundleItem.isDelete())
    				{

    					ArrayList<FPChunk> fpChunkArray = bundleItem.getFpChunks();
    					ArrayList<MetadataChunk> metaDataChunkArray = bundleItem.getMetadataChunks();

    					// An item without metadata chunks still reports a change, although nothing
    					// is inserted for it.
    					if(metaDataChunkArray == null || metaDataChunkArray.size() == 0)
    						fpdbStatus = true;
    					else
    					{
    						ArrayList<Long> fpIDs = new ArrayList<Long>();
    						for(int j = 0; j < fpChunkArray.size(); j++)
    						{
    							FPChunk fpChunk = fpChunkArray.get(j);

    							byte[] fpBytes = fpChunk.getFp();

    							if(fpBytes == null)
    							{
    								Log.i("loadCache", "bundle item's fingerprint data is null");
    							}
    							else
    							{
    								String version = "";

    								Long rowId = insertFingerPrint(fpBytes,version);

    								// insert returns -1 on failure; only fingerprint rows that
    								// were stored get linked.
    								if(rowId != -1) //Insert Successful
    									fpIDs.add(rowId);
    							}						

    						}

    						// With no fingerprint stored, a single -1 id is used so the metadata
    						// is still written once per track.
    						if(fpIDs.size() == 0)   //Add a dummy entry for meta data if fp don't exist
    							fpIDs.add((long) -1);

    						for(int j = 0; j < metaDataChunkArray.size(); j++)
    						{
    							MetadataChunk metaDataChunk = metaDataChunkArray.get(j);

    							String metaDataXMLString = metaDataChunk.getMetadataXML();

    							if(metaDataXMLString == null || metaDataXMLString.length() == 0)
    								Log.i("loadCache", "bundle item's metadata xml is null");
    							else
    							{
    								GNParseBundleXML gnParseBundleXML = new GNParseBundleXML(metaDataXMLString);

    								GNParseBundleXML.GNBundleData gNBundleData = gnParseBundleXML.parse();

    								// One core row is inserted per track per fingerprint id, so
    								// two tracks and three fingerprints give six rows. Each row
    								// carries the item id and revision used by the revision check
    								// above.
    								for(int k = 0; k < gNBundleData.albumTracks.size(); k++)
    								{
    									for(int l = 0; l < fpIDs.size(); l++)
    									{
    										long fpID = fpIDs.get(l);

    										GNParseBundleXML.Track track = gNBundleData.albumTracks.get(k);

    										long rowId = insertMetaData(gNBundleData.albumTitle, gNBundleData.gnid, 
    												track.gnid, track.trackTitle, track.artist, 
    												gNBundleData.language, bundleItem.getStartDate().getTime(), 
    												bundleItem.getEndDate().getTime(), "" + fpID , bundleItem.getId(),bundleItem.getRevision()); 

    										if(rowId == -1)  //Insert Failed
    											Log.i("loadCache", "failed to insert metadata into local database");
    											
    										 /*Insert into extended_metadata table*/											
    										for(int m=0;m < track.TrackExternalIDs.size();m++) {

    											GNParseBundleXML.ExternalID extIds = track.TrackExternalIDs.get(m);
    											// Each external id row gets a fresh 24-byte data
    											// block and the type XID, and is linked to the core
    											// row id just inserted.
    											byte[] data             = new byte[24];
    											String source = extIds.source;
    											String uid    = extIds.exID;
    											
      											// External ids without both a source and a uid are
      											// skipped.
      											if(source != null && source.length() != 0 && uid != null && uid.length() != 0) {

    												long rowExtMetadataID = insertExtendedMetaData((int) rowId, "XID", source, uid, data);
    												if(rowExtMetadataID == -1)
    													Log.i("loadCache", "failed to insert metadata into local database");

    											}
    										}
    										/*End Extended metadata inserts*/
    									}
    								}
    							}
    						}

    						fpdbStatus = true;
    					}
    				}
    			}

    			// This is recorded inside the transaction, so the bundle id is marked loaded only
    			// if the whole segment commits. Only the last segment passes an id, so a bundle
    			// that fails part way is not recorded and loads again.
    			if(bundleID != null && bundleID.length() > 0)
    				insertBundleID(bundleID);

    			// Without this call, endTransaction rolls back every insert and delete of the
    			// segment.
    			localDB.setTransactionSuccessful();
    		}
    		finally
    		{
    			localDB.endTransaction();
    		}

    		// The handle is closed after each segment and reopened for the next one.
    		closeCache();
    	}
    	
    	return fpdbStatus;
    }
    
    /**
     * Opens a read-only handle and reports whether the bundle id is already in the id table. If
     * the cache cannot be opened it returns false, so the bundle gets loaded.
     */
    private boolean isBundleIdAvailableInCache(String bundleId) {

    	Cursor cursor;
    	boolean isDuplicate = false;
    	
    	if(openCache(SQLiteDatabase.OPEN_READONLY))
    	{   
    		String queryString = "SELECT " + KEY_COLLECTION_BUNDLEID + " FROM " +  TABLE_BUNDLE_ID_COLLECTION + " WHERE " +
    									KEY_COLLECTION_BUNDLEID + " = ?";
    		cursor = localDB.rawQuery(queryString, new String[]{bundleId});

    		if(cursor.getCount() > 0)
    			isDuplicate = true;
    		
    		if(cursor != null)
    			cursor.close();
    		
    		closeCache();
    	}
    	
    	return isDuplicate;
    }
    
    /**
     * Removes one core metadata row together with its fingerprint row and its extended rows.
     * Inside the segment transaction, openCache reuses the open handle, so these deletes are part
     * of that transaction.
     */
    private void deleteMetaDataWhereMetaDataID(int id) {

    	Cursor cursor;
    	String queryString;
    	
    	// -1 is never a stored row id, so nothing is looked up.
    	if(id == -1) 
    		return;
    	
    	if(!openCache(SQLiteDatabase.OPEN_READWRITE))
    	{	
    		Log.e("loadCache error", "Failed to open local database");
            return;
    	}
    	
    	//Select using gnmetadataid and get associated fp table rowid 	
    	queryString = "SELECT " + KEY_CORE_FPID +" FROM " +  TABLE_METATDATA_CORE + " WHERE " +
    					KEY_CORE_ID + " =  \"" + id +"\""; 
    	cursor = localDB.rawQuery(queryString, null);

    	if(cursor != null)
    	{
    		// The fingerprint row is removed first because its id is read from the core row that
    		// is deleted next.
    		cursor.moveToFirst();  
    		int fpId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_CORE_FPID)));

    		//Delete fp row from fp table
    		int deletedRows = localDB.delete(TABLE_REFERENCE_FP, KEY_FP_ID + " = " + "\"" + fpId + "\"", null);

    		if(deletedRows == 0)
    			Log.i("DELETED", "No rows deleted from " + TABLE_REFERENCE_FP);
    		
    		cursor.close();
    	}

    	//Delete metadata associated with selected id
    	int deleteCount = localDB.delete(TABLE_METATDATA_CORE, KEY_CORE_ID + " = " + "\"" + id + "\"", null);

    	if(deleteCount == 0)
    		Log.i("DELETED", "No rows deleted from " + TABLE_METATDATA_CORE);

    	/*Delete from extended metadata*/
    	 deleteCount = localDB.delete(TABLE_METADATA_EXTENDED, KEY_METADATA_METADATAID + " = " + "\"" + id + "\"", null);
    	if(deleteCount == 0)
    		Log.i("DELETED", "No rows deleted from " + TABLE_METADATA_EXTENDED);
    	/*End DeleteMetadata*/
    	
    	return;
    }
    
    /**
     * Does nothing when the handle is null or already closed.
     */
    private void closeCache() {

    	if(localDB != null && localDB.isOpen())
    		localDB.close();
    }
    
    /**
     * Returns true with the existing handle when one is already open, whatever mode it was opened
     * in. Otherwise it opens dbFilePath with the given flags and turns a SQLiteException into
     * false.
     */
    private boolean openCache(int openFlags) {

    	boolean retVal = false;
    	try
    	{
    		if(localDB != null && localDB.isOpen())
    			retVal = true;
    		else
    		{
    			localDB = SQLiteDatabase.openDatabase (dbFilePath, null, openFlags);  
    			retVal = localDB.isOpen(); 
    		}
    	}
    	catch(SQLiteException e)
    	{
    		retVal = false;
    	}
    	
    	return retVal;
    }
   
    /**
     * Uses the handle the caller left open and does not open the cache itself, so it must run
     * between openCache and closeCache.
     */
    private long insertBundleID(String bundleID) {
  
    	long rowId = -1;
    	
    	ContentValues row = new ContentValues();
    	row.put(KEY_COLLECTION_BUNDLEID, bundleID);
    	rowId = localDB.insert(TABLE_BUNDLE_ID_COLLECTION, null, row);
    	
    	return rowId;
    	
    }
    
    /**
     * Like insertBundleID, this runs on the caller's open handle; the version is stored as given.
     */
    private long insertFingerPrint(byte[] fp,String version) {

    	long rowId = -1;
    	
    	ContentValues row = new ContentValues();
    	row.put(KEY_FP_FPBLOB, fp);
    	row.put(KEY_FP_VERSION, version);
    	rowId = localDB.insert(TABLE_REFERENCE_FP, null, row);
    	
    	return rowId;
    }
    
    /**
     * Every text field and both dates are encrypted before storage. The dates are millisecond
     * values stored as strings, which getMetadata decrypts and parses back to long. FPID, bundle
     * id and revision stay plain so queries can match them.
     */
    private long insertMetaData(String albumTitle, String albumTui, String trackTui, String trackTitle, String trackArtist, String language, long startDate, long endDate, String FPID, String bundleId, int bundleRevision) {

    	long rowId = -1;
    	ContentValues row = new ContentValues();
    	
    	String encryptedAlbumTitle = encryptStringFromString(albumTitle);
    	String encryptedAlbumTui   = encryptStringFromString(albumTui);
    	String encryptedTrackTui   = encryptStringFromString(trackTui);
    	String encryptedTrackTitle = encryptStringFromString(trackTitle);
    	String encryptedTrackArtist = encryptStringFromString(trackArtist);
    	String encryptedLanguage  	= encryptStringFromString(language);
    	String encryptedStartDate  	= encryptStringFromString(String.valueOf(startDate));
    	String encryptedEndDate    	= encryptStringFromString(String.valueOf(endDate));
    	
    	row.put(KEY_CORE_ALBUMTITLE, encryptedAlbumTitle);
    	row.put(KEY_CORE_ALBUMTUI, encryptedAlbumTui);
    	row.put(KEY_CORE_TRACKTUI, encryptedTrackTui);
    	row.put(KEY_CORE_TRACKTITLE, encryptedTrackTitle);
    	row.put(KEY_CORE_TRACKARTIST, encryptedTrackArtist);
    	row.put(KEY_CORE_LANGUAGE, encryptedLanguage);
    	row.put(KEY_CORE_STARTDATE, encryptedStartDate);
    	row.put(KEY_CORE_ENDDATE, encryptedEndDate);
    	row.put(KEY_CORE_FPID, FPID);
    	row.put(KEY_CORE_METADATABUNDLEID, bundleId);
    	row.put(KEY_CORE_METADATABUNDLEREV, bundleRevision);
    	rowId = localDB.insert(TABLE_METATDATA_CORE, null, row);
    	
    	return rowId;
    }
    
    /**
     * Source and uid are encrypted; the type and the data block are stored as given. Uses the
     * caller's open handle like the other inserts.
     */
    public long insertExtendedMetaData(int metadataID, String metadataType,String source, String uid, byte[] data) {

    	long rowID = -1;
    	ContentValues contentValues = new ContentValues();
    	
    	String encrytedSource = encryptStringFromString(source);
    	String encrytedUID    = encryptStringFromString(uid);
    	
    	
    	contentValues.put(KEY_METADATA_DATA, data);

    	contentValues.put(KEY_METADATA_METADATAID, metadataID);

    	contentValues.put(KEY_METADATA_METADATATYPE, metadataType);

    	contentValues.put(KEY_METADATA_SOURCE, encrytedSource);

    	contentValues.put(KEY_METADATA_UID, encrytedUID);

    	rowID = localDB.insert(TABLE_METADATA_EXTENDED, null, contentValues);


    	return rowID;

    }
    
    /**
     * Each queue_index value is a row offset into the core table (LIMIT 1 OFFSET n), not a row id.
     * With singleMatch only that row is considered; otherwise its fingerprint id is read and every
     * core row sharing it is used. A row is kept when start <= now <= end and becomes an OK
     * response with its external links. Returns null when nothing qualifies or the cache cannot be
     * opened.
     */
    GNSearchResponse[] getMetadata(int[] queue_index,boolean singleMatch)
    {
    	
    	GNSearchResponse[] GNSearch_arr = null;
    	
    	if(openCache(SQLiteDatabase.OPEN_READONLY))
    	{
    		Cursor fingerPrintCursor = null;
    		Cursor fp_metadata_cursor = null;
    		ArrayList<GNSearchResponse> dummyGNSearchArrray = new ArrayList<GNSearchResponse>();
    		
    		for(int i = 0; i < queue_index.length; i++)
    		{    			
    			// The previous index's cursor is closed before it is replaced.
    			if(fp_metadata_cursor != null)
    				fp_metadata_cursor.close();
    			String query = "SELECT * from "+ TABLE_METATDATA_CORE+" LIMIT 1 OFFSET "+queue_index[i];
    			fp_metadata_cursor = getCursor(query);
    			
    			if(!singleMatch) {
    				// If the offset row is missing, refFPID stays empty and the second query looks
    				// for rows with an empty fingerprint id.
    				String refFPID="";
    				if ((fp_metadata_cursor !=null) && (fp_metadata_cursor.moveToFirst())) {
    					  refFPID = fp_metadata_cursor.getString(fpBlobIdColumn);
    					}
    				String fpIdQuery = "SELECT * from "+ TABLE_METATDATA_CORE+" Where "+KEY_CORE_FPID+" ='"+refFPID+"'";
    				
    				if(fp_metadata_cursor != null)
    					fp_metadata_cursor.close();
    				fp_metadata_cursor = getCursor(fpIdQuery);
    				
    			}
    			
    			if(fp_metadata_cursor.isBeforeFirst())
    			{
    				while(fp_metadata_cursor.moveToNext())
    				{
    					 // The current time is read for each row and compared with dates decrypted
    					 // from their stored millisecond strings.
    					 long currentTime = System.currentTimeMillis();
    					 
    					 long startDate = Long.parseLong(decryptStringFromString(fp_metadata_cursor.getString(startDateColumn)));
    					 long endDate = Long.parseLong(decryptStringFromString(fp_metadata_cursor.getString(endDateColumn)));
    					 
    					 //Check time range
    					 if((currentTime <= endDate) && (currentTime >= startDate))
    					 {
    											
    						 String trackGNID = decryptStringFromString(fp_metadata_cursor.getString(trackGnIdColumn));
    						 String trackTITLE = decryptStringFromString(fp_metadata_cursor.getString(trackTitleColumn));
    						 String album = decryptStringFromString(fp_metadata_cursor.getString(albumNameColumn));
    						 String albumGNID = decryptStringFromString(fp_metadata_cursor.getString(albumGnIdColumn));
    						 String artist = decryptStringFromString(fp_metadata_cursor.getString(artistNameColumn));
    						 
    						 /*Get Metadata for extendedMetadata Table*/
    						 GNLinkData[] linkDataArr =null;
    						 
    						 String metadataID = fp_metadata_cursor.getString(coreMetadataIdColumn);

    						 String extended_query = "SELECT * from "+ TABLE_METADATA_EXTENDED+" Where "+KEY_METADATA_METADATAID+" ='"+metadataID+"'";
    						 
    						 fingerPrintCursor = getCursor(extended_query);
    						 // Extended rows are read by their position in SELECT * output,
    						 // through sourceColumn and extMetadataIdColumn.
    						 int queryCount = fingerPrintCursor.getCount();
    						 
    						 // A row with no external ids leaves linkDataArr null rather than
    						 // empty.
    						 if(queryCount > 0) {
    							 
    							 linkDataArr =new GNLinkData[queryCount];
    							 
    							 if(fingerPrintCursor.isBeforeFirst()) {
    									int j =0;
    									while(fingerPrintCursor.moveToNext()) {
    								 
    										String uid = decryptStringFromString(fingerPrintCursor.getString(extMetadataIdColumn));
    										String source = decryptStringFromString(fingerPrintCursor.getString(sourceColumn));
    										
    										linkDataArr[j]= new GNLinkData(source, uid);
    										j++;
    									}
    							 }
    						 }
    						 fingerPrintCursor.close();
    						 /*End of extended_Metadata Query */
    						 
    						 dummyGNSearchArrray.add(setLocalGNSearchResponse("OK",linkDataArr,trackGNID,albumGNID,album,artist,trackTITLE));
    					 }
    				}  
    			}
    			
    		}
    		
    		int count = dummyGNSearchArrray.size();
    		
    		if(count > 0)
    		{
    			GNSearch_arr = new GNSearchResponse[count];
    			dummyGNSearchArrray.toArray(GNSearch_arr);		
    		}
    		
    		if(fp_metadata_cursor != null)
    			fp_metadata_cursor.close();
    		
    		// Closes the shared handle, so the next operation reopens it.
    		localDB.close();
    		
    	}
    	else
    	{
    		Log.e("local lookup", "failed to open local database");
    	}	  		
    	
    	return GNSearch_arr;
    } 
    
    /**
     * Empties all four tables but keeps the schema, so later bundle loads need no table creation.
     * NO_LOCALIZED_COLLATORS adds no mode bit and OPEN_READWRITE is 0, so this opens read-write; a
     * missing file or a failed open returns false.
     */
    protected boolean clearTables() {
    	
    	try
    	{
    		localDB = SQLiteDatabase.openDatabase (dbFilePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	}
    	catch(SQLiteException e)
    	{
    		Log.e("loadCache error", "failed to open local database");
            return false;
    	}
    	//Delete all rows from whole Table
        localDB.delete(TABLE_REFERENCE_FP, null, null); 
        localDB.delete(TABLE_METATDATA_CORE, null, null);
        localDB.delete(TABLE_METADATA_EXTENDED, null, null); 
        // Clearing the id table lets bundles loaded earlier be loaded again.
        localDB.delete(TABLE_BUNDLE_ID_COLLECTION,null, null);
        localDB.close();
        return true;
    }
       
    /**
     * Runs on whatever handle is currently open, so callers must open it first.
     */
    private Cursor getCursor(String query) {
    	return localDB.rawQuery(query, null);
    }
    
    /**
     * Builds a response from the locally stored fields only; every other constructor argument is
     * null.
     */
    private GNSearchResponse setLocalGNSearchResponse(String status, GNLinkData[] linkDataArr, String TrackGNID, String albumGnId, String albumTitle, String artistName, String trackTitle) {

    	
    	GNSearchResponse GNSearchResponse = new GNSearchResponse(status,albumTitle, null, artistName, null, null, artistName, null, null,
    			trackTitle, TrackGNID, null, null, albumGnId, null, null, linkDataArr, null, null, 
    			null, null, null, null, null, null, null, null, null, null, null, null, null, 
    			null, null, true);
    	
    	return GNSearchResponse;
    	
    }
   
}
