/*
 * Reads fingerprint-matched metadata from a local SQLite file. getMetadata fetches one core row
 * for each requested row offset, setUpLocalDB loads every core row into the GNSearchResponses
 * field, and clearTables empties the fingerprint reference, core and extended tables. Each method
 * opens the database into the static db field, queries it through the getCursor helpers and closes
 * it, so overlapping calls, even from different instances, would share and close the same handle.
 * Each core row is joined to its extended rows, which become link data, and is turned into a
 * search response that carries only album, artist, track and GN ID fields.
 */
package com.ixdavan.mmid.MobileSDK;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

class GNLocalLookUp_DatabaseAdapter
{
    protected String DATABASE_NAME;
    static final String TAG = "Ixdavan";

     static final String METADATA_CORE_TABLE        = "gn_metadata_music_core";
     
     /**
      * Column positions in a core row. getMetadata reads them from SELECT *, so they follow the
      * table's column order, and setUpLocalDB's column list puts metadataid at 0 through
      * artistname at 5 to match.
      */
     static final int coreMetadataIdColumn             = 0;
     static final int trackGnIdColumn               = 1;
     static final int trackTitleColumn              = 2;
     static final int albumNameColumn               = 3;
     static final int albumGnIdColumn               = 4;
     static final int artistNameColumn              = 5;
     
     static final String METADATA_EXTENDED_TABLE        = "gn_metadata_music_extended";
     /**
      * Column positions in an extended row read with SELECT *: index 4 is taken as the link id and
      * index 3 as its source.
      */
     static final int extMetadataIdColumn           = 4;
     static final int sourceColumn                  = 3;
     
     static final String extMetadataIdColumnName   = "metadata_id";

     static final String FP_REF_TABLE = "gn_ref_fp";

    
    /**
     * Shared by all instances and reassigned by every open, so getCursor queries whichever
     * database was opened last.
     */
    static SQLiteDatabase db;
    /**
     * Once an open fails this stays false for the instance, and later calls on it skip their work.
     */
    boolean DB_OK = true;
    /**
     * Left as previously set when the core table is empty or the open fails.
     */
    GNSearchResponse[] GNSearchResponses;
    GNLocalLookUp_DatabaseAdapter( String db_Name )
    {
       this.DATABASE_NAME=db_Name;
    }


    /********************************************************************************************************
     * Get metadata for the given row offsets from gn_metadata_music_core table and extended data from gn_metadata_music_extended table.
     ********************************************************************************************************/
    GNSearchResponse[] getMetadata(int [] fpIndexes)
    {
                    Cursor c = null;
                    GNSearchResponse[] matchLocArray = null;         
                            
                    try
                    {
                        db  = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    }
                    catch ( SQLiteException e)
                    {
                        DB_OK = false;
                    }
                    if( DB_OK )
                    {
                        // The result has one slot per requested offset. An offset past the last
                        // row gives an empty cursor and leaves its slot null: for offsets {0, 5}
                        // on a 3-row table, slot 0 gets row 0 and slot 1 stays null.
                        matchLocArray       = new GNSearchResponse[fpIndexes.length];
                
                        for(int i = 0; i<fpIndexes.length; i++)
                        {
                            
                            // The previous iteration's cursor is closed before a new one is
                            // opened, and the last one is closed after the loop.
                            if( c != null )
                                c.close();
                            // LIMIT 1 OFFSET n picks the (n+1)th row in the order SQLite returns
                            // rows, since no ORDER BY is given.
                            c = getCursor(  "SELECT * from "+METADATA_CORE_TABLE+
                      		" LIMIT 1"+
                      		" OFFSET "+fpIndexes[i]);
                            if(c.isBeforeFirst() )
                            {
                                while(c.moveToNext()) 
                                {
                                	// The metadata id is bound as a query argument instead of
                                	// being pasted into the SQL.
                                	Cursor extCursor = getCursor("SELECT * from "+METADATA_EXTENDED_TABLE+" Where "+extMetadataIdColumnName+" = ?",
                                	        new String[] { String.valueOf(c.getString(coreMetadataIdColumn)) });
                                	int linkDataCount = extCursor.getCount();

                                	GNLinkData []linkData = null;
                                	int linkDataCnt = 0;
                                	// The array is sized from getCount, so each extended row fills
                                	// exactly one slot; with no extended rows, linkData stays null
                                	// rather than an empty array.
                                	if (linkDataCount > 0) 
                                	{
	                                    linkData = new GNLinkData[linkDataCount];
	                                    if(extCursor.isBeforeFirst() )
	                                    {
		                                	while(extCursor.moveToNext())
		                                	{
		                                		String id = extCursor.getString(extMetadataIdColumn);
		                                		String source = extCursor.getString(sourceColumn);
		                                		// GNLinkData asserts that source and id are non-null
		                                		// and non-empty, so a blank value in either column
		                                		// trips that check.
		                                		linkData[linkDataCnt] = new GNLinkData(source, id);
		                                		linkDataCnt++;
		                                	}
	                                    }
                                	}
                                	extCursor.close();
                                	String trackGnIdValue = c.getString(trackGnIdColumn);
        							String trackTitleValue = c.getString(trackTitleColumn);
        							String albumNameValue = c.getString(albumNameColumn);
        							String album_GnIDValue = c.getString(albumGnIdColumn);
        							String artistNameValue = c.getString(artistNameColumn);

                                    
                                    // Get response for each fp  
                                    matchLocArray[i] = setLocalGNSearchResponse("OK",linkData,
                                                                            trackGnIdValue, album_GnIDValue, 
                                                                            albumNameValue, artistNameValue, 
                                                                            trackTitleValue);
                                }
                           }
                        }
                        
                        if( c != null ) 
                            c.close();
                        // The database is closed only on this path; the method returns the array
                        // either way, and returns null when the open failed.
                        db.close();
                    }
                    
                    return(matchLocArray);
    }

    /**
     * Deletes every row from the three tables but keeps their schema. Returns false only when the
     * open fails; an SQL error from execSQL propagates as an exception.
     */
    protected boolean clearTables(){
        boolean b= false;
        try
        {
            db = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS );
        }
        catch ( SQLiteException e)
        {
            DB_OK = false;
        }
        if(DB_OK) {
            String sql = "DELETE from "+FP_REF_TABLE;
            db.execSQL(sql);
            sql = "DELETE from "+METADATA_CORE_TABLE;
            db.execSQL(sql);
            db.execSQL("DELETE from "+METADATA_EXTENDED_TABLE);
            db.close();
            b=true;
        }

        return b;
    }

      /**
       * Loads every core row into GNSearchResponses in table order. It opens the shared db itself,
       * as getMetadata does, and closes it when done. An empty table logs an error but still
       * returns true.
       */
      boolean setUpLocalDB(){
  		Cursor c = null;
        boolean b = false;
        try
        {
            db = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch ( SQLiteException e)
        {
            DB_OK = false;
        }
        if(DB_OK ){

    	    // The explicit column list fixes the order read by the index constants; tracknum is
    	    // selected at index 6 but never read.
    	    c = getCursor("SELECT metadataid, gnid, tracktitle, albumname, albumid, artistname, tracknum from "+METADATA_CORE_TABLE);
    	    int count = c.getCount();
    	    if (count > 0 ) {
                GNSearchResponses = new GNSearchResponse[count];
                if ( c.isBeforeFirst() ) 
        		{
	                // idx advances once per core row, so the array is filled in cursor order with
	                // no gaps.
	                int idx = 0;
	                while ( c.moveToNext() )
	                {
	                	// Get link data id and source
	                	Cursor extCursor = getCursor("SELECT * from "+METADATA_EXTENDED_TABLE+" Where "+extMetadataIdColumnName+" = ?",
	                	        new String[] { String.valueOf(c.getString(coreMetadataIdColumn)) });
	                	int linkDataCount = extCursor.getCount();

	                	GNLinkData []linkData = null;
	                	int linkDataCnt = 0;
	                	if (linkDataCount > 0) 
	                	{
	                        linkData = new GNLinkData[linkDataCount];
	                        if(extCursor.isBeforeFirst() )
	                        {
	                        	while(extCursor.moveToNext())
	                        	{
	                        		String id = extCursor.getString(extMetadataIdColumn);
	                        		String source = extCursor.getString(sourceColumn);
	                        		linkData[linkDataCnt] = new GNLinkData(source, id);
	                        		linkDataCnt++;
	                        	}
	                        }
	                	}
	                	extCursor.close();
	                	// Get the metadata
						// Extract relevant metadata
	    		        String gnId = c.getString(trackGnIdColumn);
						String title = c.getString(trackTitleColumn);
						String albumName = c.getString(albumNameColumn);
						String album_GnId = c.getString(albumGnIdColumn);
						String artistName = c.getString(artistNameColumn);

						GNSearchResponse searchResponse = setLocalGNSearchResponse("OK", linkData, gnId, album_GnId, albumName, artistName, title);
						
	                	GNSearchResponses[idx] = searchResponse;  
	                	idx++;
	                }
        		}
        		
        		if( c != null ) 
        		    c.close();
           }
            else{
                Log.e("DB Load", "failed to load metadata from table "+METADATA_CORE_TABLE);
                c.close();
            }
		
            db.close();
            b = true;
        }

		return b;
    }
	 /**
	  * Both helpers use the static db, so they work only between an open and its matching close.
	  */
	 private Cursor getCursor(String sql){
        return(db.rawQuery(sql, null));
    }

	 private Cursor getCursor(String sql, String[] args){
        return(db.rawQuery(sql, args));
    }

    /**
     * Only status, album name, artist (in two slots), track title, track GN ID, album id and link
     * data are set; the other constructor arguments are null and the last one is true.
     */
    private static GNSearchResponse setLocalGNSearchResponse(String status, GNLinkData[] linkData,String trackGnId, String albumid, String albumName, String artistName, String trackTitle) {
        return (new GNSearchResponse(status,  albumName,  null, artistName,   
          null,  null,  artistName,  null,
          null,   trackTitle,   trackGnId,   null, 
                 null,  albumid, null,  null, 
             linkData, null, null, null,  
              null, null, null, null,   
              null, null, null, null,   
              null, null,  null,  null, 
              null, null, true) );  
	}


	
}
