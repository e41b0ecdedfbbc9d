/*
 * Keeps media in insertion order plus a separate play order, and tracks the current item as an
 * index into that play order. Additions and removals change the stored list first, then rebuild
 * the play-order array in the onAfter hooks, shifting stored positions and the current index so
 * they still name the same items. Shuffle, repeat and the move methods walk or regenerate the play
 * order, while bind and commit pass loading and saving to subclass hooks. One optional listener
 * hears about content or order changes from most of these paths.
 */
package com.pelvazo.common.media;

import android.content.Context;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;

import java.io.Serializable;
import java.util.Random;
import java.util.Vector;

public abstract class AbstractPlaylist<MediaType, IdType> implements Serializable {

	//The component is serializable!
	private static final long serialVersionUID = 2L;

	public static final int INVALID_PLAYLIST_ID = -1;
	
	/**
	 * MAX_VALUE lies outside every valid index, so getPosition's range check rejects it and
	 * returns it unchanged.
	 */
	public static final int INVALID_POSITION = Integer.MAX_VALUE;
	
	
	/**
	 * The low byte selects where to insert; higher bits such as ADD_MODE_PLAY are flags that
	 * addModeToPosition masks away.
	 */
	public static final int ADD_MODE_POS_MASK = 0xFF;
	
	public static final int ADD_MODE_AFTER_CURRENT = 0;
	public static final int ADD_MODE_AFTER_LAST = 1;
	public static final int ADD_MODE_BEFORE_FIRST = 2;
	
	public static final int ADD_MODE_PLAY = 0x100;
	
	
	public static final int BIND_MODE_SILENT = 0;
	public static final int BIND_MODE_REPLACE = 1;
	
	
	/**
	 * Needed because Java cannot allocate arrays of type parameters directly; the one-element and
	 * filtered arrays built here all come from it.
	 */
	private Factory<MediaType, IdType> mFactory = null;
	
	
    private int mId = INVALID_PLAYLIST_ID;
	
	
	private boolean mShuffleFlag = false;
	
	private PlayerRepeatMode mRepeatFlag = PlayerRepeatMode.NONE;
	
	
	/**
	 * Index into mLinkPositions, not a position in mMediaObjects, or INVALID_POSITION when nothing
	 * is current.
	 */
	private int mLinkPosition = INVALID_POSITION;
	
	/**
	 * Play order: entry i holds the mMediaObjects position played i-th; the hooks keep its length
	 * equal to the list size with each position appearing once.
	 */
	private int[] mLinkPositions = new int[0];
	
	private Vector<MediaType> mMediaObjects = new Vector<MediaType>();
	
	
	private Listener mListener = null;
	
	
	public final int getId(){
		return mId;
	}
	
	public final int getSize(){
		return mMediaObjects.size();
	}
	
	public final MediaType getMediaAtPosition(int position){
		if(position != INVALID_POSITION){
			return mMediaObjects.elementAt(position);
		}else{
			return null;
		}
	}

	public final MediaType getCurrentMedia(){
		int nPosition = getPosition();
		if(nPosition != INVALID_POSITION){
			return mMediaObjects.elementAt(nPosition);
		}else{
			return null;
		}
	}
	
	
	/**
	 * Returns the position after which new media go, with -1 meaning at the front. Example: play
	 * order [2,0,1] with current link 0 gives 2 for AFTER_CURRENT and 1 for AFTER_LAST. An empty
	 * playlist gives -1 for every mode.
	 */
	private int addModeToPosition(int addMode){
		int nPosition;
		switch(addMode & ADD_MODE_POS_MASK){
		case ADD_MODE_BEFORE_FIRST:
			nPosition = -1;
			break;
		case ADD_MODE_AFTER_CURRENT:
			if(mLinkPosition != INVALID_POSITION){
				nPosition = mLinkPositions[mLinkPosition];
			}else{
				nPosition = -1;
			}
			break;
		case ADD_MODE_AFTER_LAST:
			if(mLinkPositions.length > 0){
				nPosition = mLinkPositions[mLinkPositions.length - 1];
			}else{
				nPosition = -1;				
			}
			break;
		default:
			// Low-byte values other than the three modes are rejected.
			throw new AssertionError();				
		}
		
		return nPosition;
	}
	
	public final void addMedia(MediaType[] mediaObjects){
		addMedia(mediaObjects, ADD_MODE_AFTER_LAST);
	}
	
	public final void addMedia(MediaType mediaObject, int addMode){	
    	MediaType[] mediaObjects = mFactory.createMediaTypeArray(1);
    	mediaObjects[0] = mediaObject;
    	addMedia(mediaObjects, addMode);
    }
	
	
	public final int addMedia(MediaType[] mediaObjects, int addMode){
		// Different up-class modes and flags might use the same addition algorithm
		return addMediaEx(mediaObjects, addModeToPosition(addMode));
	}
	
	
	/**
	 * Inserts the batch contiguously right after position and returns the index of its first item;
	 * the hooks run before and after the insertion.
	 */
	public final int addMediaEx(MediaType[] mediaObjects, int position){
		onBeforeMediaAdded (mediaObjects, position);
		
		// Add the new objects at the specified position
		for (int i = 0; i < mediaObjects.length; i++) {
			if (mediaObjects[i] == null) {
				throw new IllegalArgumentException("Passing NULL media object");						
			}
			
			// The offset i keeps the batch in its given order.
			mMediaObjects.insertElementAt(mediaObjects[i], position + i + 1);
		}

		// Update the playlist
		onAfterMediaAdded(mediaObjects, position);
		
		// End of the addition
		return position + 1;
	}
	
	
	
	
	protected void onBeforeMediaAdded (MediaType[] mediaObjects, int position){ }
	
    protected void onAfterMediaAdded (MediaType[] mediaObjects, int position){
    	
    	// -1 stands for inserting before everything; the new links then start at slot 0.
    	int nNewLinkPosition = -1;
    	if (position != -1) {
			nNewLinkPosition = findLinkPosition(position);
		}
    	
		// The anchor position must already be in the play order.
		if (nNewLinkPosition == INVALID_POSITION){
			throw new AssertionError();
		}
		
    	// Update link positions ...
		int[] nOldLinkPositions = mLinkPositions;
    	
		//  ... update the auxiliary data
    	mLinkPositions = new int[mMediaObjects.size()];

    	//  ... update link positions' values
    	for (int i = 0; i < nOldLinkPositions.length; i++) {
			// Stored positions after the anchor increase by the batch size, since the batch was
			// inserted right after it.
			if (nOldLinkPositions[i] > position){
				nOldLinkPositions[i] += mediaObjects.length;
			}
		}
    	// Example: play order [0,1,2], anchor position 1 at link 1, two items added: old 2 becomes
    	// 4, new slots 2 and 3 get positions 2 and 3, giving [0,1,2,3,4].
    	for (int i = 0; i <= nNewLinkPosition; i++){
    		mLinkPositions[i] = nOldLinkPositions[i];
    	}
    	// New links go right after the anchor's link, so the batch plays next after the anchor
    	// item.
    	for (int i = nNewLinkPosition + 1; i <= mediaObjects.length + nNewLinkPosition; i++) {
    		mLinkPositions[i] = position + i - nNewLinkPosition;
		}
    	for (int i = mediaObjects.length + nNewLinkPosition + 1; i < mLinkPositions.length; i++) {
    		mLinkPositions[i] = nOldLinkPositions[i - mediaObjects.length];
		}
    	
    	
    	
    	// Shuffle the new playlist positions beginning from the current position
    	if(mShuffleFlag){
    		Random nRandomGenerator = new Random();
        	// Only the new slots are shuffled, leaving existing entries in their order.
        	for (int i = nNewLinkPosition + mediaObjects.length; i > nNewLinkPosition; i--){
        		int nRandomPos = AndroidUtils.getRandomInt(nNewLinkPosition + 1, i, nRandomGenerator);
        		swapLinkPositions(nRandomPos, i);
        	}
    	}
    	    	
    	// Keep the current link position pointing at the same media after the insertion
    	if(mLinkPosition != INVALID_POSITION){
    		// Links after the anchor moved right by the batch size, so the current index follows
    		// its item.
    		if(mLinkPosition > nNewLinkPosition){
    			mLinkPosition += mediaObjects.length;
    		}
    	}

    	// Call listeners
    	notifyListeners();
    }
    
    
    /*
     * Adds only the media whose IDs are not in the playlist yet.
     */
    public final void mergeMedia(MediaType[] mediaObjects, int addMode){
    	mergeMediaEx(mediaObjects, addModeToPosition(addMode));
    }

    public final void mergeMedia(MediaType mediaObjects, int addMode){
    	MediaType[] mediaObjectsArray = mFactory.createMediaTypeArray(1);
    	mediaObjectsArray[0] = mediaObjects;
    	mergeMedia(mediaObjectsArray, addMode);
    }

    
    /**
     * Drops incoming media whose id equals that of any stored item, compacts the rest into an
     * exact-length array and inserts them; repeats within the incoming array are not compared with
     * each other and are all kept.
     */
    public final void mergeMediaEx(MediaType[] mediaObjects, int position){
		MediaType[] mediaObjectsArray = mFactory.createMediaTypeArray(mediaObjects.length);		
		int nIndex = 0;
		for (int i = 0; i < mediaObjects.length; i++) {
			boolean bFound = false;
			for (int j = 0; j < mMediaObjects.size(); j++) {
				if(getMediaId(mediaObjects[i]).equals(getMediaId(mMediaObjects.elementAt(j)))){
					bFound = true;
					break;
				}
			}
			if(!bFound){
				mediaObjectsArray[nIndex++] = mediaObjects[i];
			}
		}
		MediaType[] mediaObjectsCompact = mFactory.createMediaTypeArray(nIndex);
		System.arraycopy(mediaObjectsArray, 0, mediaObjectsCompact, 0, nIndex);
		addMediaEx(mediaObjectsCompact, position);
    }
    

    public final void clear(){
    	int[] objectsToRemove = new int[mMediaObjects.size()];
    	for (int i = 0; i < objectsToRemove.length; i++) {
    		objectsToRemove[i] = i;
		}
    	removeMedia(objectsToRemove);
    }

    /**
     * Marks each listed position null, then deletes nulls from the end, so indices stay valid
     * while marking and duplicate positions are harmless. addMediaEx refuses null media, so a null
     * here can only be a mark.
     */
    public final void removeMedia(int[] positions){
    	
    	onBeforeMediaRemoved(positions);
    	
		for (int i = 0; i < positions.length; i++) {
			mMediaObjects.setElementAt(null, positions[i]);			
		}
		for (int i = mMediaObjects.size() - 1; i >= 0; i--){
			if(mMediaObjects.elementAt(i) == null){
				mMediaObjects.remove(i);
			}
		}
		
		onAfterMediaRemoved(positions);
    }
    
    
    protected void onBeforeMediaRemoved (int[] positions){ }
    
	

    
    /**
     * Rebuilds the play order in two passes: first it drops links whose stored position was
     * removed and moves the current index, then it renumbers the surviving positions.
     */
    protected void onAfterMediaRemoved (int[] positions){
		
    	int[] nOldLinkPositions = mLinkPositions;
    	mLinkPositions = new int[mMediaObjects.size()];

    	int nDisplacement = 0;
    	for (int i = 0; i < nOldLinkPositions.length; i++) {
    		boolean bRemoved = false;
    		for (int j = 0; j < positions.length; j++) {
    			if(nOldLinkPositions[i] == positions[j]){
    				bRemoved = true;
    				break;
    			}
    		}
    		
    		if(bRemoved){	    				
    			// This is the one to remove
    			nDisplacement++;
    		}else{			    			
    			mLinkPositions[i - nDisplacement] = nOldLinkPositions[i];
    		}
    		
    		if(mLinkPosition != INVALID_POSITION){
    			if(mLinkPosition == i){
    				// This is where we are, decrement to the next item
    				mLinkPosition -= nDisplacement;
    				if(bRemoved){
    					if(mLinkPosition < mLinkPositions.length - 1){
    						mLinkPosition++;    						
    					}
    				}
    			}
    		}
		}
    	
    	// in case the last song has been removed from the playlist
    	if(mLinkPositions.length == 0){
    		mLinkPosition = INVALID_POSITION;
    	}
    
    	
    	// update link positions values
    	for (int i = 0; i < mLinkPositions.length; i++) {
    		// Each surviving position drops by the number of distinct removed positions below it;
    		// bDupe counts a repeated position once. Example: removed {1,3,3}, stored 4 becomes 2.
    		int nDispl = 0;
			for (int j = 0; j < positions.length; j++) {
				int nCurPos = positions[j];
				boolean bDupe = false;
				for (int k = j + 1; k < positions.length; k++) {
					if(nCurPos == positions[k]){
						bDupe = true;
						break;
					}
				}
				if(!bDupe){
					if(mLinkPositions[i] > positions[j]){
						nDispl++;
					}
				}
			}
			mLinkPositions[i] -= nDispl;
		}
    	
		// call listeners
		notifyListeners();
    }
    
    
    
    
    public final void removeMedia(int position){
    	int[] one = new int[1];
    	one[0] = position;
    	removeMedia(one);
    }
    
    /**
     * Translates play-order indices to stored positions before removing.
     */
    public final void removeMediaByLinkPositions (int[] linkPositions) {
    	int[] positions = new int[linkPositions.length];
    	for (int i = 0; i < positions.length; i++ ) {
    		positions[i] = mLinkPositions[linkPositions[i]];
    	}
    	removeMedia(positions);
    }
    
    public final void removeMediaByIds(IdType[] idObjects){
    	removeMedia(getMediaPositionsByIds(idObjects));
    }
    

    public final void removeMediaById(IdType idObject){
    	IdType[] idObjects = mFactory.createIdTypeArray(1);
    	idObjects[0] = idObject;
    	removeMediaByIds(idObjects);
    }    
    
    
    /**
     * Result is in ascending stored order, one entry per matching item; an id shared by several
     * items yields all their positions.
     */
    public final int[] getMediaPositionsByIds(IdType[] idObjects){    	
    	int[] nResult1 = new int[mMediaObjects.size()];
		int nResultSize = 0;
    	for (int i = 0; i < mMediaObjects.size(); i++) {
			IdType nlMediaId = getMediaId(mMediaObjects.elementAt(i));
			for (int j = 0; j < idObjects.length; j++) {
				if(idObjects[j].equals(nlMediaId)){
					nResult1[nResultSize++] = i;
					break;
				}
			}
		}
    	// Trim the result to the number of matches
    	int[] nResult2 = new int[nResultSize];
    	System.arraycopy(nResult1, 0, nResult2, 0, nResultSize);
    	return nResult2;
    }

    public final int[] getMediaPositionsById(IdType idObject){
    	IdType[] ids = mFactory.createIdTypeArray(1);
    	ids[0] = idObject;    	
    	return getMediaPositionsByIds(ids);
    }

    public final IdType getMediaIdByPosition(int position){
    	return getMediaId(mMediaObjects.elementAt(position));
    }

    public final IdType[] getMediaIds(){
    	return getMediaIds(false);
    }
    
    /**
     * With byLinkPositions, ids come in play order instead of stored order.
     */
    public final IdType[] getMediaIds(boolean byLinkPositions){
    	IdType[] ids = mFactory.createIdTypeArray(mMediaObjects.size());
		for (int i = 0; i < mMediaObjects.size(); i++) {
			ids[i] = getMediaId(mMediaObjects.elementAt(byLinkPositions ? mLinkPositions[i] : i));
		}
		return ids;
    }

    
  
    
    
    
    /**
     * Binding to the same id does nothing; binding to INVALID_PLAYLIST_ID only detaches and skips
     * onBind. Otherwise onBind runs with the new id already set, and the old id is restored if it
     * throws.
     */
    public final void bindOrThrow(Context context, int id, int bindMode) throws Exception{
    	if(mId == id){
    		return;
    	}
   	
    	int nOldId = mId;
    	mId = id;

    	if(mId == INVALID_PLAYLIST_ID){
    		return;
    	}
    	
    	try {
    		onBind(context, bindMode);
    	} catch (Exception e) {
			Log.e("PelvaZo", "Failed to bind playlist, ID: " + mId);
			mId = nOldId;
			throw e;
		}
    }
    
    public final boolean bind(Context context, int id, int bindMode){
    	try {
    		bindOrThrow(context, id, bindMode);
    	} catch (Exception e) {
			Log.e("Failed to bind playlist, ID: " + mId);
			return false;
		}
    	return true;
    }

    /**
     * INVALID_PLAYLIST_ID makes bindOrThrow return before onBind, so the null context is not used.
     */
    public final void unbind(){
    	bind(null, INVALID_PLAYLIST_ID, BIND_MODE_SILENT);
    }
    
    
    /**
     * An unbound playlist stores nothing and commit reports success.
     */
    public final void commitOrThrow(Context context) throws Exception{
    	if(mId == INVALID_PLAYLIST_ID){
    		return;
    	}
    	
    	try {
			onCommit(context);
		} catch (Exception e) {
			Log.e("PelvaZo", "Failed to commit playlist, ID: " + mId);
			throw e;
		}
    }
    
    public final boolean commit(Context context){
    	try {
    		commitOrThrow(context);
    	} catch (Exception e) {
			Log.e("Failed to commit playlist, ID: " + mId);
			return false;
		}
    	return true;
    }
    
    protected void onBind(Context context, int bindMode) throws Exception{
    	
		switch (bindMode){
		case BIND_MODE_SILENT:
			break;
		case BIND_MODE_REPLACE:
			// REPLACE loads the stored media, then discards the current content and adds it.
			MediaType[] restoredMedia = restorePlaylistMedia(context);
			clear();
			// Appended with ADD_MODE_AFTER_LAST, which after clear starts at position 0.
			addMedia(restoredMedia);
			break;
		default:
			throw new IllegalArgumentException("Invalid bind mode: " + bindMode);
		}
    }
    
    protected void onCommit(Context context) throws Exception {
    	storePlaylistMedia(context);
    }
    
    
    
    
    
    protected interface Factory<MediaType, IdTyp> extends Serializable{
    	MediaType[] createMediaTypeArray(int castSize);
    	IdTyp[] createIdTypeArray(int castSize);
    }
    
    
    /**
     * Default restores nothing, so REPLACE on a subclass that keeps this default just empties the
     * playlist.
     */
    protected MediaType[] restorePlaylistMedia(Context context) throws Exception{
    	return mFactory.createMediaTypeArray(0);
    }
    
    protected void storePlaylistMedia(Context context){

    }
    
	protected abstract IdType getMediaId(MediaType mediaObject);
	
	
	
	/**
	 * Rebuilds the play order for the new mode and, when shuffling, moves the current item to link
	 * 0 so the shuffled rest follows it.
	 */
	public final void setShuffleFlag(boolean shuffleFlag){
		if(mShuffleFlag != shuffleFlag){
			mShuffleFlag = shuffleFlag;
			
			sortLinkPositions();
			topCurrentPosition();
			
			notifyListeners();
		}
	}
	
	public final boolean getShuffleFlag(){
		return mShuffleFlag;
	}
	
	/**
	 * Listeners are not notified; this flag only matters when a move reaches an end.
	 */
	public final void setRepeatFlag(PlayerRepeatMode repeatFlag){
		if(mRepeatFlag != repeatFlag){
			mRepeatFlag = repeatFlag;
		}
	}
	
	public final PlayerRepeatMode getRepeatFlag(){
		return mRepeatFlag;
	}
	
	
	
	
	/**
	 * Resets the play order to stored order, shuffles the whole array when shuffle is on, then
	 * finds the current item again by its stored position. j is drawn from 0 to i-1, so each step
	 * swaps two distinct slots.
	 */
	private final void sortLinkPositions(){
		int nNextPosition = INVALID_POSITION;
		if(mLinkPosition != INVALID_POSITION){
			nNextPosition = mLinkPositions[mLinkPosition];
		}
		
		for (int i = 0; i < mLinkPositions.length; i++) {
			mLinkPositions[i] = i;		
		}
		
		if(mShuffleFlag){
			Random nRandomGenerator = new Random();
            for (int i = mLinkPositions.length - 1; i > 0; i--){
                int j = nRandomGenerator.nextInt(i);
                swapLinkPositions(j, i);
            }
		}
		
    	mLinkPosition = findLinkPosition(nNextPosition); 
	}
    
    private final void topCurrentPosition(){
    	if(mShuffleFlag){
    		if(mLinkPosition != INVALID_POSITION){
        		if(mLinkPosition != 0){
        			swapLinkPositions(0, mLinkPosition);
        			mLinkPosition = 0;
        		}
    		}
    	}
    }
    
    
    /**
     * Used when a pass wraps: if the current item landed at link 0 after a reshuffle, it is
     * swapped to a random link from 1 to length-2, so a pass restarting at link 0 does not begin
     * with it. With exactly two links the clamp gives 0 and nothing moves.
     */
    private final void untopCurrentPosition(){
    	if(mShuffleFlag){
    		if(mLinkPosition == 0){
        		if(mLinkPositions.length > 1){
            		int nNewPos = (int)(Math.random() * (mLinkPositions.length - 1)) + 1;
            		nNewPos = Math.min(nNewPos, mLinkPositions.length - 2);
        			swapLinkPositions(0, nNewPos);
        			mLinkPosition = nNewPos;
        		}
    		}
    	}
    }
    
    
	private final void swapLinkPositions(int integerPosition1, int integerPosition2)
	{
		if (integerPosition1 != integerPosition2)
		{
			int nValue = mLinkPositions[integerPosition1];
			mLinkPositions[integerPosition1] = mLinkPositions[integerPosition2];
			mLinkPositions[integerPosition2] = nValue;
		}
	}
	
	/**
	 * Linear search returning the link index that holds position, or INVALID_POSITION when absent
	 * or when given INVALID_POSITION.
	 */
	private final int findLinkPosition(int position){
		if(position != INVALID_POSITION){
			for (int i = 0; i < mLinkPositions.length; i++) {
				if(mLinkPositions[i] == position){
					return i;
				}
			}
		}
		return INVALID_POSITION;
	}

	public final int getPosition(int linkPosition){
		if(linkPosition >= 0 && linkPosition < mLinkPositions.length){
			return mLinkPositions[linkPosition];
		}else{
			return INVALID_POSITION;
		}
	}

    public final int getPosition(){
    	return getPosition(mLinkPosition);
    }
    
	/**
	 * Under shuffle the rebuild draws a fresh order with the chosen item first; without shuffle
	 * the order stays stored order, so only the shuffle case notifies.
	 */
	public final void setPosition(int position){
		moveToPosition(position);
		sortLinkPositions();
		topCurrentPosition();
		if(mShuffleFlag){
			notifyListeners();
		}
	}
    
	public final int getLinkPosition(){
		return mLinkPosition;
	}
	
	/**
	 * Moves one play-order entry so it lands before the entry that was at linkPositionTo. Example:
	 * [a,b,c,d] from 0 to 3 gives [b,c,a,d]; from 3 to 1 gives [a,d,b,c]. The current index
	 * follows the moved entry or shifts by one with the entries between. Listeners are not
	 * notified.
	 */
	public final void reorderLinkPositions(int linkPositionFrom, int linkPositionTo){
		if(linkPositionFrom == linkPositionTo){
			return;
		}

		// Remove ...
		int nLinkPositionTemp = mLinkPositions[linkPositionFrom];
		if(linkPositionTo > linkPositionFrom){
			for (int j = linkPositionFrom; j < linkPositionTo - 1; j++) {
				mLinkPositions[j] = mLinkPositions[j + 1];
			}
		}else
		if (linkPositionFrom > linkPositionTo) {
			for (int j = linkPositionFrom; j > linkPositionTo; j--) {
				mLinkPositions[j] = mLinkPositions[j - 1];
			}
		}

		// ... and insert
		mLinkPositions[linkPositionTo > linkPositionFrom ? linkPositionTo - 1 : linkPositionTo] = nLinkPositionTemp;

		// Adjust the current positions
		if(mLinkPosition == linkPositionFrom){
			mLinkPosition = linkPositionTo - (linkPositionTo > linkPositionFrom ? 1 : 0);
		}else
		if(linkPositionTo > linkPositionFrom && mLinkPosition > linkPositionFrom && mLinkPosition < linkPositionTo){
			mLinkPosition--;
		}else 
		if (linkPositionFrom > linkPositionTo && mLinkPosition < linkPositionFrom && mLinkPosition >= linkPositionTo){
			mLinkPosition++;
		}
		
	}

    public final void moveToPosition(int position){
    	mLinkPosition = findLinkPosition(position);
	}
    
    /**
     * Not range-checked; an index outside the play order makes getPosition return
     * INVALID_POSITION.
     */
    public final void moveToLinkPosition(int linkPosition){
    	mLinkPosition = linkPosition;
	}
    
    /**
     * Returns the stored position of the new current item, or INVALID_POSITION. With no current
     * item it starts at link 0; under ONE_MEDIA repeat an unforced move keeps the current item.
     */
    public final int moveToNextPosition(boolean forceMove){
    	if(mLinkPositions.length == 0){
        	mLinkPosition = INVALID_POSITION;
    	}else{
        	
    		if(mLinkPosition == INVALID_POSITION){
        		mLinkPosition = 0;
        	}else{
            	
            	if(forceMove || mRepeatFlag != PlayerRepeatMode.ONE_MEDIA){
            		if(mLinkPosition >= mLinkPositions.length - 1){
            			// At the end under shuffle a fresh order is drawn even when repeat is off.
            			if(mShuffleFlag){
            				sortLinkPositions();
            				untopCurrentPosition();
            				notifyListeners();
            			}
            			// Wraps to the start only with PLAYLIST repeat; otherwise there is no
            			// current item.
            			mLinkPosition = (mRepeatFlag == PlayerRepeatMode.PLAYLIST ? 0 : INVALID_POSITION);
            		}else{
            			mLinkPosition++;            			
            		}
            	}
            	
        	}
    	}
    	
    	return getPosition();
    }
    
    public final int moveToPrevPosition(boolean forceMove){
    	if(mLinkPositions.length == 0){
        	mLinkPosition = INVALID_POSITION;
    	}else{

        	// With no current item it starts from the last link.
        	if(mLinkPosition == INVALID_POSITION){
        		mLinkPosition = mLinkPositions.length - 1;
        	}else{

        		if(forceMove || mRepeatFlag != PlayerRepeatMode.ONE_MEDIA){
        			if(mLinkPosition <= 0){
        				if(mShuffleFlag){
        					sortLinkPositions();
        					untopCurrentPosition();
        					// Under shuffle, stepping back from the start lands on link 0 of a
        					// fresh order whatever the repeat mode.
        					mLinkPosition = 0;
        					notifyListeners();
        				}else{
        					mLinkPosition = (mRepeatFlag == PlayerRepeatMode.PLAYLIST ? mLinkPositions.length - 1 : 0);
        				}
        			}else{
        				mLinkPosition--;
        			}
        		}

        	}
    	}    	
    	return getPosition();    	
    }
    
    public final int moveToFirstPosition(){
    	if(mLinkPositions.length == 0){
        	mLinkPosition = INVALID_POSITION;
    	}else{
    		mLinkPosition = 0;
    	}
    	
    	return getPosition();
    }
    
    
    /**
     * Returns up to nMaxPositions stored positions following the current item in play order, or
     * the first ones when nothing is current.
     */
    public final int[] getNextPositions(int nMaxPositions){
		int[] nPositions;
		if(mLinkPositions.length == 0 || nMaxPositions < 1){
			nPositions = new int[0];
		} else
		if(mLinkPosition == INVALID_POSITION){
			nPositions = new int[Math.min(mLinkPositions.length, nMaxPositions)];
			System.arraycopy(mLinkPositions, 0, nPositions, 0, nPositions.length);
		} else {
			nPositions = new int[Math.min(mLinkPositions.length - mLinkPosition - 1, nMaxPositions)];
			System.arraycopy(mLinkPositions, mLinkPosition + 1, nPositions, 0, nPositions.length);
		}		
    	return nPositions;
    }
    
    
    /**
     * Returns preceding positions nearest first. Example: play order [4,2,0,1,3], current link 3,
     * max 2 gives [0,2]; with no current item it gives [3,1], the last links reversed.
     */
    public final int[] getPrevPositions(int nMaxPositions){
		int[] nPositions;
		if(mLinkPositions.length == 0 || nMaxPositions < 1){
			nPositions = new int[0];
		} else
		if(mLinkPosition == INVALID_POSITION){
			nPositions = new int[Math.min(mLinkPositions.length, nMaxPositions)];
			for (int i = mLinkPositions.length - 1; i >= mLinkPositions.length - nPositions.length; i--) {
				nPositions[mLinkPositions.length - i - 1] = mLinkPositions[i];
			}
		} else {
			nPositions = new int[Math.min(mLinkPosition, nMaxPositions)];
			for (int i = mLinkPosition - 1; i >= mLinkPosition - nPositions.length; i--) {
				nPositions[mLinkPosition - i - 1] = mLinkPositions[i];
			}
		}		
		return nPositions;
    }
    
    
    
    private final void notifyListeners(){    	
    	if(mListener != null){
    		mListener.onPlaylistContentChanged();
    	}
    }
    
    

	public interface Listener{
    	abstract void onPlaylistContentChanged();
    }
    

	public final void setListener(Listener listener){
		mListener = listener;
	}
	
	public final Listener getListener(){
		return mListener;
	}

    
    
    
	
    public final void logDump(){
		
		Log.e("PLAYLIST UNIT TEST, -----------------------------");		
		Log.e("PLAYLIST UNIT TEST, Shuffle: " + (mShuffleFlag ? "YES" : "NO"));
		Log.e("PLAYLIST UNIT TEST, Repeat: " + (mRepeatFlag == PlayerRepeatMode.NONE ? "NO" : (mRepeatFlag == PlayerRepeatMode.ONE_MEDIA ? "SONG" : "PLAYLIST")));
		Log.e("PLAYLIST UNIT TEST, Objects: " + getSize() + ", Links: " + mLinkPositions.length);
		
		// The arrays differ in length only if the hooks failed to keep them in step.
		if(getSize() == mLinkPositions.length){
			Log.e("PLAYLIST UNIT TEST, Link Position: " + mLinkPosition);
			Log.e("PLAYLIST UNIT TEST, Position: " + getPosition());
			for (int i = 0; i < mLinkPositions.length; i++) {
				String sDump =  (i == mLinkPosition ? " > " : "   ") + i + "[" + mLinkPositions[i] + "]" + "   " + (i == getPosition() ? " > " : "   ") + i + "[" + mMediaObjects.elementAt(i) + "]";
				Log.e("PLAYLIST UNIT TEST" + sDump);		
			}
			Log.e("PLAYLIST UNIT TEST, -----------------------------\n");		
		}else{
			Log.e("PLAYLIST UNIT TEST, INTERNAL ERROR ^^^");		
			Log.e("PLAYLIST UNIT TEST, -----------------------------\n");		
		}

	}

	
	/**
	 * mListener is still null here, so adding the initial media notifies nobody.
	 */
	protected AbstractPlaylist(Factory<MediaType, IdType> factory, MediaType[] optionalMediaObjects){
		mFactory = factory;
		if(optionalMediaObjects != null){
			addMedia(optionalMediaObjects);
		}
	}
	
}
