package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.cache.GenericStorageCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * An implementation of the generic storage cache.
 */
@SuppressLint("SimpleDateFormat")
public class StorageCacheImpl implements GenericStorageCache 
{
	private static final int MSG_SERVICE_SCHEDULE	 = 1;
	private static final int MSG_SERVICE_STARTED     = 2;
	private static final int MSG_COMPLETE_EJECT_GUARD = 3;
	private static final int MSG_CLOSE_DB 			 = 4;
	
	private final Handler mHandler;
	
	private static final String DIR_NAME = "stg"; //stg for 'storage' sub-folder
	
	final StorageCacheDb mDb;
	//kept-in-memory cache of item heads
	final LruCache<String, ItemHeadDataImpl> mDbCacheL2;
	
	private final static int DB_CACHE_ITEM_COUNT_MAX = 10;
	
	//access queues per item uri
	final HashMap<String/*entry-fullName*/, ItemOperationQueue> mQueue;
	
	private final Context mContext;
	
	//working storage usage limits
	private final static long STORAGE_LIMIT_ALLOW = 64*1024*1024;
	private final static long STORAGE_LIMIT_CUT = 48*1024*1024;
	
	//timeout for which the DB close is delayed (to reduce locks/unlocks for successive operations)
	private static final long CLOSE_DB_TIMEOUT = 10*1000;
	
	//service operation intervals
	private final static long SERVICE_INTERVAL_MIN	= 15*60*1000;
	private final static long SERVICE_INTERVAL_USUAL = 2*60*60*1000;
	private final static long SERVICE_INTERVAL_DEBUG	= 5*1000; //debug only
	
	private boolean mServiceRunning; //to indicate running operation
	
	private static final String PREFS_NAME = "com.pelvazo.lyricplayer.android.cache.storagecache.StorageCacheImpl";
	private static final String PREF_SERVICE_LAST_TIME   = "service_last_time";
	private static final String PREF_SERVICE_LAST_ALARM = "service_last_alarm";
	
	private long mServiceLastTime;
	private long mServiceLastAlarm;
	
	//---------------------------------------------------------------------------
	//Event-driven operation engine
	
	/*package*/ long getTimestamp()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Instantiates the generic storage cache. Do not call it on thread other than MAIN
	 * @param context the context used for the database and preferences
	 */
	public StorageCacheImpl(Context context)
	{		
		if (!AndroidUtils.isMainThread())
		{
			Log.d("StorageCacheImpl::StorageCacheImpl: not main thread");
			throw new IllegalAccessError("You should instantiate StorageCacheImpl from within main thread only!");
		}
		
		mContext = context;
		
		mHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) 
			{
				boolean handled = true;
				
				switch (msg.what)
				{
				case MSG_SERVICE_SCHEDULE: 
					long interval = (msg.obj instanceof Long) ? ((Long)msg.obj).longValue() : SERVICE_INTERVAL_USUAL;
					boolean force = (msg.arg1 != 0);
					doScheduleServiceOperation(interval, force); 
					break;
				case MSG_SERVICE_STARTED:
					doOnServiceOperationStarted();
					break;
				case MSG_COMPLETE_EJECT_GUARD:
					doCompleteEjectGuard();
					break;
				case MSG_CLOSE_DB:
					tryCloseDb();
					break;
				default:
					handled = false; break;
				}
				
				if (!handled)
					super.handleMessage(msg);
			}
			
		};
		
		mDbCacheL2 = new LruCache<String, ItemHeadDataImpl>(DB_CACHE_ITEM_COUNT_MAX); 
		
		mDb = new StorageCacheDb(mContext, DIR_NAME);
		mQueue = new HashMap<String, ItemOperationQueue>();
		
		SharedPreferences prefs = getPrefs();
		
		mServiceLastTime   = prefs.getLong(PREF_SERVICE_LAST_TIME, 0);
		mServiceLastAlarm = prefs.getLong(PREF_SERVICE_LAST_ALARM, 0);
		
		final long timeNow = getTimestamp();
		
		// A stored time that is not in the past (for example after the clock was set back) would
		// keep blocking scheduling, so it is reset to 0.
		if (mServiceLastTime >= timeNow)
			setServiceLastTime(0); //something wrong in preferences - clear and proceed
		
		if (mServiceLastAlarm < mServiceLastTime)
			setServiceLastAlarm(0);
		
		//schedule service operation if the last one is too old
		if (mServiceLastTime <= timeNow-SERVICE_INTERVAL_USUAL)
			scheduleServiceOperation(SERVICE_INTERVAL_MIN, false); //posts MSG_SERVICE_SCHEDULE
	}
	
	/** <p> Returns null when called from the main thread or when no valid item is found.</p>
	 */
	@Override
	public ItemHeadData head(String uri) 
	{
		ItemHeadData output = null;		
		
		//sanity checks

		if (AndroidUtils.isMainThread())
		{
			Log.d("StorageCacheImpl::head: main thread");
			return null;
		}
		
		if (TextUtils.isEmpty(uri))
		{
			Log.d("StorageCacheImpl::head: no uri");
			return null;
		}
				
		ItemOperationHead op = null;
		
		try
		{	
			op = new ItemOperationHead(this);
			
			//add operation to the queue and, if the current operation is Delete - avoid continuation
			//synchronized code is located in addOperation()
			if (!addOperation(uri, op, true)) //true = no_delete
			{
				Log.d("StorageCacheImpl::head: delete op scheduled["+uri+"]");
				op = null; //not queued
				return null;
			}
			
			CallResult<ItemHeadDataImpl> item = op.execute(); //perform the required action with item
			
			//process the result			
			if (CallResult.isFailed(item))
			{
				Log.d("StorageCacheImpl::head: failed["+uri+"]: "+item);
				return null;
			}
				
			if (CallResult.isNoData(item))
			{
				Log.d("StorageCacheImpl::head: not found["+uri+"]");
				return null;
			}				
				
			if (!item.mData.isStatusNormal())
			{
				Log.d("StorageCacheImpl::head: invalid["+item.mData+"]");
				return null;
			}
				
			output = item.mData.export();				
		} //try
		finally
		{
			removeOperation(op); //always remove the operation		
		}
		
		return output;
	}

	@Override
	public byte[] get(String uri, String streamUri) 
	{
		byte[] out = null;
		ItemOperationGet op = null;
		
		if (AndroidUtils.isMainThread())
		{
			Log.d("StorageCacheImpl::get: main thread");
			return null;
		}	
		
		if (TextUtils.isEmpty(uri))
		{
			Log.d("StorageCacheImpl::get: no uri");
			return null;
		}
				
		try
		{	
			op = new ItemOperationGet(this, streamUri);
			
			//add operation to the queue and, if the current operation is Delete - avoid continuation
			//synchronized code is located in addOperation()
			if (!addOperation(uri, op, true)) //true = no_delete
			{
				Log.d("StorageCacheImpl::get: delete op scheduled["+uri+"]");
				op = null; //not queued
				return null;
			}
			
			CallResult<byte[]> data = op.execute(); //perform the required action with item
			
			//process the result
			if (CallResult.isFailed(data))
			{
				Log.d("StorageCacheImpl::get: failed["+uri+"]: "+data);
				return null;
			}
				
			if (CallResult.isNoData(data))
			{
				Log.d("StorageCacheImpl::get: data not found["+uri+"] stream["+streamUri+"]");
				return null;
			}
							
			out = data.mData;
			
		} //try
		finally
		{
			removeOperation(op); //always remove the operation		
		}
			
		return out;
	}

	@Override
	public void delete(String uri) 
	{
		CompletionCode out = CompletionCode.GENERIC_FAILURE;
		
		if (AndroidUtils.isMainThread())
		{
			Log.d("StorageCacheImpl::delete: main thread");
			return;
		}
		
		if (TextUtils.isEmpty(uri))
		{
			Log.d("StorageCacheImpl::delete: no uri");
			return;
		}
		
		ItemOperationDelete op = null;
				
		try
		{	
			//delete the item and the file with header
			op = ItemOperationDelete.obtainForDeleteUnconditional(this);

			//add operation to the queue and, if the current operation is Delete - avoid continuation
			//synchronized code is located in addOperation()
			if (!addOperation(uri, op, true)) //true = no_delete
			{
				Log.d("StorageCacheImpl::delete: delete op scheduled["+uri+"]");
				op = null; //not queued
				return;
			}

			out = op.execute(); //perform the required action with item
				
			if (out != CompletionCode.OK)
			{
				Log.d("StorageCacheImpl::delete: failed["+uri+"]: "+out);
				return;
			}

		} //try
		finally
		{
			removeOperation(op);//always complete the queue
		}
		
		return;
	}	
	
	@Override
	public String put(ItemHeadData headData, String streamUri, byte[] streamData) 
	{
		CallResult<String> out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
		
		ItemOperationPut op = null;
		
		if (AndroidUtils.isMainThread())
		{
			Log.d("StorageCacheImpl::put: main thread");
			return null;
		}		
		
		if (headData == null)
		{
			Log.d("StorageCacheImpl::put: no header data");
			return null;
		}		
		
		if (TextUtils.isEmpty(headData.mUri))
		{
			Log.d("StorageCacheImpl::put: no uri");
			return null;
		}
		
		//if no data specified - delete the stream
		if (streamData == null || streamData.length<=0)
		{
			CompletionCode code = doDeleteStream(headData.mUri, streamUri);
			
			if (code != CompletionCode.OK)
			{
				Log.d("StorageCacheImpl::put: deleteStream failed["+headData.mUri+"] stream["+streamUri+"]: "+code);
				return null;
			}
			
			out = CallResult.forCode(CompletionCode.OK);
			
			return CallResult.isNoData(out) ? null : out.mData;
		}
				
		try
		{	
			op = new ItemOperationPut(this, headData, streamUri, streamData);

			//add operation to the queue
			addOperation(headData.mUri, op, false); //false = allow_delete
			
			out = op.execute(); //perform the required action with item, returning its identifier
			
			if (CallResult.isNoData(out))
			{
				Log.d("StorageCacheImpl::put: failed["+headData.mUri+"] stream["+streamUri+"]: "+out);
				return null;
			}
			
			//content has changed - schedule the service operation
			scheduleServiceOperation();
			
			String uri = out.mData;
			
			return uri;

		} //try
		finally
		{
			removeOperation(op);//always remove the operation
		}
	}	
	
	/* Service operations */	
	
	/** <P>Uses existing operation, added to queue, to wait on the queue until the operation
	 *  is active or the <b>waitCondition</b> tells to stop waiting, then copies loaded data to the
	 *  op object.</P>
	 *  
	 *  <p> Synchronizes using (mQueue) - so should be called only at worker thread</p>
	 *  @return OK on success, GENERIC_FAILURE if there is no op or the wait failed
	 */
	CompletionCode waitOnQueue(ItemOperation op, WaitCondition waitCondition)
	{		
		CompletionCode out = CompletionCode.GENERIC_FAILURE;
		
		try
		{
			if (op == null)
			{
				Log.d("StorageCacheImpl::waitOnQueue: no op");
				return CompletionCode.GENERIC_FAILURE;
			}
			
            //wait for the entry to become active/stop if condition says so
            synchronized(mQueue) 
            {
            	while(true)
                {
                	// The active flag and the loaded data are read under the mQueue lock, the same
                	// lock publishItem and removeOperation hold when they write and notify, so no
                	// wake-up is lost between the check and the wait.
                	op.mActive = op.mQueue.isOpActive(op);
                    
                    // The wait condition is checked before the active flag, so a caller can stop
                    // waiting even when its turn has already come; mLoadedData is still copied in
                    // either case.
                    if ((waitCondition != null) && !waitCondition.toContinue())
                    	break;
                    
                    if (op.mActive )
                    	break;
                    	
                    // Every addOperation, removeOperation and publishItem for any uri wakes all
                    // waiters, so each waiter checks its own queue again on every wake-up.
                    mQueue.wait();
                } //while     
                    
                //take over the data loaded by previous operations
                op.mLoadedData = op.mQueue.mLoadedData;
                
			}//synchronized
		
			out = CompletionCode.OK;  
		}
		catch (Exception ex)
		{
			Log.e("StorageCacheImpl::waitOnQueue: failed", ex);
			
			out = CompletionCode.GENERIC_FAILURE;
		}
		
		return out;
	}
	
	CompletionCode publishItem(ItemOperation op, CallResult<ItemHeadDataImpl> output)
	{
		CompletionCode out = CompletionCode.GENERIC_FAILURE;
		
		if (op ==  null)
		{
			Log.d("StorageCacheImpl::publishItem: no op");
			return out;
		}
		
		if (output == null)
		{
			Log.d("StorageCacheImpl::publishItem: no item");
		}
		
		// A null output is treated as not failed here, so output.mData is read on it; callers must
		// pass a non-null result.
		if (!CallResult.isFailed(output))
		{
			//keep the data in the L2 cache for reuse
			putItemToL2(op.mQueue.mUri, output.mData);
		}
			
		//make the update available and announce operation completion to all the waiters 
		synchronized (mQueue)
        {	
			// The result is stored on the per-uri queue, so the next operation in line takes it
			// over in waitOnQueue rather than reading the database again.
			op.mQueue.mLoadedData = output;
			mQueue.notifyAll();
        }
		
		out = CompletionCode.OK;
		
		return out;
	}		
	
	//---------------------------------------------------------------------------------------------------------
	//Operation implementation 
	
	private boolean addOperation(String uri, ItemOperation op, boolean noDelete)
	{			
		synchronized(mQueue) 
		{
			//get queue upon synchronized queue
			boolean wasEmpty = mQueue.isEmpty();
			ItemOperationQueue queue = mQueue.get(uri);
			
			if (queue == null)
			{
				queue = new ItemOperationQueue(this, uri);
				mQueue.put(uri, queue);
			}
			else if (noDelete && queue.isLastDelete() )
			{
				//the item is about to be deleted
				return false; 
			}
			
			op.mQueue = queue;
			queue.mOperations.offer(op);				
	
			//here we know that a queue is created/reused
			if (wasEmpty)
				unscheduleClosingDb();				
		} 
		
		return true;
	}
	
	private void removeOperation(ItemOperation op)
	{		
		synchronized(mQueue)
		{
			//first remove the operation from queue
			if (op != null)
			{
				op.mQueue.mOperations.remove(op);
				
				//clean up the context's queue if empty
				if (op.mQueue.mOperations.isEmpty())
				{
					// The per-uri queue is dropped as soon as its last operation leaves, so mQueue
					// holds only uris with operations in flight, and an empty mQueue means the
					// cache is idle.
					mQueue.remove(op.mQueue.mUri);
					
					//if this the last operation at all - schedule closing the DB
					if (mQueue.isEmpty())
					{	
						scheduleClosingDb();
					}
				}
			}
			
			//just notify anybody waiting on the queue
			mQueue.notifyAll();
		} //synchronized
	}	
	
	//-----------------------------------------------------------------
	//Item cache methods
	
	/**
	 * Retrieves the stored item's data from the cache memory
	 * @param uri
	 * @return
	 */
	ItemHeadDataImpl getItemFromL2(String uri)
	{
		synchronized(mDbCacheL2)
		{
			return mDbCacheL2.get(uri);
		}
	}
	
	/**
	 * Puts the stored item's data to the cache memory
	 * @param uri
	 * @param item - the item's data,as stored in the database
	 */
	private void putItemToL2(String uri, ItemHeadDataImpl item)
	{
		synchronized(mDbCacheL2)
		{
			if (item!=null)
				mDbCacheL2.put(uri, item);
			else
				mDbCacheL2.remove(uri);
		}		
	}	
	
	//-----------------------------------------------------------------
	//Delete operations
	
	CompletionCode doDeleteInvalid(String uri, long timeLastAccess)
	{
		CompletionCode out = CompletionCode.GENERIC_FAILURE;
		
		if (TextUtils.isEmpty(uri))
		{
			Log.d("StorageCacheImpl::doDeleteInvalid: no uri");
			return CompletionCode.OK;
		}
			
		ItemOperationDelete op = null;
		
		try
		{	
			op = ItemOperationDelete.obtainForDeleteInvalid(this, timeLastAccess);

			//add operation to the queue and, if the current operation is Delete - avoid continuation
			//synchronized code is located in addOperation()
			if (!addOperation(uri, op, true)) //true = no_delete
			{
				Log.d("StorageCacheImpl::doDeleteInvalid: delete op scheduled["+uri+"]");
				op = null; //not queued
				return CompletionCode.OK;
			}
			
			out = op.execute(); //perform the required action with item
				
			if (out != CompletionCode.OK)
			{
				Log.d("StorageCacheImpl::doDeleteInvalid: failed["+uri+"]: "+out);
				
				return CompletionCode.ensureFailure(out);
			}
				
			return CompletionCode.OK;
		} //try
		finally
		{
			removeOperation(op); //always remove the operation		
		}
	}
	
	CompletionCode doDeleteStream(String uri, String streamUri)
	{
		CompletionCode out = CompletionCode.GENERIC_FAILURE;
		
		if (TextUtils.isEmpty(uri))
		{
			Log.d("StorageCacheImpl::doDeleteStream: no uri");
			return CompletionCode.OK;
		}
			
		ItemOperationDelete op = null;
		
		try
		{	
			op = ItemOperationDelete.obtainForDeleteStream(this, streamUri);

			//add operation to the queue and, if the current operation is Delete - avoid continuation
			//synchronized code is located in addOperation()
			if (!addOperation(uri, op, true)) //true = no_delete
			{
				Log.d("StorageCacheImpl::doDeleteStream: delete op scheduled["+uri+"]");
				op = null; //not queued
				return CompletionCode.OK;
			}
			
			out = op.execute(); //perform the required action with item
				
			if (out != CompletionCode.OK)
			{
				Log.d("StorageCacheImpl::doDeleteStream: failed["+uri+"] stream["+streamUri+"]: "+out);
			
				return CompletionCode.ensureFailure(out);
			}
				
			return CompletionCode.OK;
		} //try
		finally
		{
			removeOperation(op); //always remove the operation		
		}
	}
	
	//-----------------------------------------------------------------
	//Service operations and helper methods	
	
	private final static String ZERO24 = "000000000000000000000000";
	
	private static String ensureStringLen(String s, int count)
	{
		String out = null;
		
		if (s != null)
		{		
			// The target length is clamped to 0..24, the length of ZERO24, so substring below
			// never goes out of range.
			final int toCount = Math.min(Math.max(0, count), ZERO24.length());
			
			int fromCount = s.length();		
			
			// Longer strings are returned as they are, never cut down.
			if (fromCount >= toCount)
				out = s;
			else
			{
				int addedCount = toCount - fromCount;
				
				out = ZERO24.substring(0, addedCount)+s; //left-pad with zeros
			}
		}
		
		return out;
	}	
	
	/**
	 * Generates a path name for a file that covers the stream data in the cache.
	 * @param item an item that will be able to represent the given stream
	 * @param streamUri the stream's key inside that file
	 * @return a filename not used by the item's other streams, or NULL if there is no item
	 */
	String generateFileName(ItemHeadDataImpl item, String streamUri)
	{	
		String out = null;
		
		if (item != null)
		{		
			StringBuilder keyPart = new StringBuilder();			
			
			//A: zero-padded base-36 item id
			String hash = Long.toString(item.mDbItemId, 36);
			hash = ensureStringLen(hash, 12);
			keyPart.append(hash);
			
			//prepend a hash of it, split into sub-folders by its first characters
			int rand = Math.abs(keyPart.toString().hashCode());
			hash = Integer.toString(rand, 36);
			hash = ensureStringLen(hash, 6);
			keyPart.insert(0, hash);			 
			// The insert at index 3 counts the slash added at index 1, so with hash "abcdef" the
			// name starts "a/b/cdef", i.e. two nested one-character folders.
			keyPart.insert(1, '/');
			keyPart.insert(3,'/');
			
			//B: add the stream uri's hash to the name
			if (!TextUtils.isEmpty(streamUri))
				keyPart.append(Integer.toString(streamUri.hashCode(), 36));
			
			//prefix
			keyPart.insert(0,"01");
			
			String baseName = keyPart.toString();
			
			//avoid filename collisions after hashing by checking all of the item's stream data
			int iPass = 0;
		
			// The loop always ends: each pass adds a different base-36 suffix, and the item has
			// only a finite number of other streams to collide with.
			while (true)
			{
				//prefer the base name
				if (iPass <= 0)
					out = baseName;
				else //otherwise just change the tail to avoid collision
					out = baseName + Integer.toString(iPass, 36);
				
				boolean collision = false;
				
				for (ItemHeadDataImpl.StreamHeadData stream : item.mStreamHeads.values())
				{
					//ignore the stream being named
					if (TextUtils.equals(streamUri, stream.mUri)) 
						continue;
						
					if (TextUtils.equals(out, stream.mFileName))
					{
						collision = true;
						break;
					}
				}
				
				if (!collision)
				{
					Log.d("StorageCacheImpl::generateFileName: item:"+item+" stream["+streamUri+"] filename["+out+"]");
					return out;
				}
				
				iPass++;
			}
		}
		else
		{
			Log.d("StorageCacheImpl::generateFileName: no item");
		}
		
		return out;
	}	
	
	private SharedPreferences getPrefs()
	{		
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	private void scheduleServiceOperation(long interval, boolean force)
	{
		Message msg = mHandler.obtainMessage(MSG_SERVICE_SCHEDULE, force?1:0, 0, Long.valueOf(interval));
		
		mHandler.sendMessageDelayed(msg, 0);	
			
		return;
	}
	
	private void doScheduleServiceOperation(long interval, boolean force)
	{
		interval = Math.max(0, interval);
		
		long timeNow = getTimestamp();		
		
		if (mServiceLastTime >= timeNow)
			setServiceLastTime(0);
		
		long timeAlarm = timeNow+interval;
		
		//unless forced, keep at least the minimal interval after the last service operation
		if (!force && mServiceLastTime > timeAlarm-SERVICE_INTERVAL_MIN)
			timeAlarm = mServiceLastTime+SERVICE_INTERVAL_MIN;
				
		Intent intent = StorageCacheReceiver.createIntentService(mContext);
		
		// FLAG_NO_CREATE only checks whether the broadcast is already pending. An existing alarm
		// is replaced only by an earlier one, so later requests never push it back.
		final boolean alarm = (PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);
		
		if (!alarm || (timeAlarm < mServiceLastAlarm))
		{
			PendingIntent pending = PendingIntent.getBroadcast (mContext, 0, intent, 0);
		
			AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			// The wall-clock target is turned into an offset on elapsed realtime, so a change of
			// the system clock after this does not move the alarm.
			manager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (timeAlarm-timeNow), pending);	
			
			setServiceLastAlarm(timeAlarm);
			
			Log.d("StorageCacheImpl::doScheduleServiceOperation: scheduled at ["+timeAlarm+"]: "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timeAlarm)));
		}	
	}
	
	private void setServiceLastTime(long time)
	{
		mServiceLastTime = time;
		
		SharedPreferences prefs = getPrefs();
		
		// commit() writes synchronously so the value is stored before the next use; this runs on
		// the handler's thread.
		prefs.edit().putLong(PREF_SERVICE_LAST_TIME, mServiceLastTime).commit(); 
	}	
	
	private void setServiceLastAlarm(long time)
	{
		mServiceLastAlarm = time;
		
		SharedPreferences prefs = getPrefs();
		
		prefs.edit().putLong(PREF_SERVICE_LAST_ALARM, mServiceLastAlarm).commit(); 
	}	
	
	public void debugScheduleServiceOperation()
	{
		Log.d("StorageCacheImpl::debugScheduleServiceOperation:");
		
		scheduleServiceOperation(SERVICE_INTERVAL_DEBUG, true);
	}

	private void scheduleServiceOperation()
	{
		scheduleServiceOperation(SERVICE_INTERVAL_USUAL, false);
	}
	
	private void onServiceOperationStarted()
	{
		mHandler.sendEmptyMessage(MSG_SERVICE_STARTED);
	}
	
	private void doOnServiceOperationStarted()
	{
		setServiceLastTime(getTimestamp());	
	}	
	
	//- removes creation-invalid files
    //- removes excessive files
	void serviceOperation()
	{				
		// mServiceRunning is set under the mQueue lock so scheduleClosingDb and tryCloseDb do not
		// close the DB in the middle of a run.
		synchronized(mQueue)
		{
			mServiceRunning = true;
		}
		
		final long timeStart = getTimestamp();	
		
		CompletionCode out = CompletionCode.GENERIC_FAILURE;
		
		int itemExpired = 0, itemInvalid = 0, itemExcess = 0, completed = 0;
		try
		{
			service:
			{
				Log.d("StorageCacheImpl::serviceOperation:");
				
				//record the start time at the beginning
				onServiceOperationStarted();
				
				//prohibit operations at main thread
				if (AndroidUtils.isMainThread())
				{
					Log.d("StorageCacheImpl::serviceOperation: main thread");
											
					out = CompletionCode.THREAD_MAIN;
					break service;
				}
				
				CallResult<Integer> itemExpiredResult = null;
				
				// OP #1: mark expired items
				itemExpiredResult = mDb.markExpiredItems(getTimestamp());
	
				if (CallResult.isFailed(itemExpiredResult))
				{
					Log.d("StorageCacheImpl::serviceOperation: markExpiredItems failed: "+itemExpiredResult);				
					out = CallResult.getFailure(itemExpiredResult);
					break service;
				}
	
				if (!CallResult.isNoData(itemExpiredResult))
					itemExpired = itemExpiredResult.mData.intValue();
				
				// Thread.interrupted() clears the flag; the run stops between steps, not inside a
				// database call.
				if (Thread.interrupted())
				{
					Log.d("StorageCacheImpl::serviceOperation: interrupted after markExpiredItems");				
					out = CompletionCode.THREAD_INTERRUPTED;
					break service;
				}
				
				// OP #2: invalid items
				CallResult<ArrayList<String>> itemInvalidResult = null;
				 
				itemInvalidResult = mDb.getInvalidItemUris();
				
				if (CallResult.isFailed(itemInvalidResult))
				{
					Log.d("StorageCacheImpl::serviceOperation: getInvalidItemUris failed: "+itemInvalidResult);				
					out = CallResult.getFailure(itemInvalidResult);
					break service;
				}
	
				if (!CallResult.isNoData(itemInvalidResult))
					itemInvalid = itemInvalidResult.mData.size();
				
				if (Thread.interrupted())
				{
					Log.d("StorageCacheImpl::serviceOperation: interrupted after getInvalidItemUris");				
					out = CompletionCode.THREAD_INTERRUPTED;
					break service;
				}
				
				// OP #3: excessive items
				CallResult<ArrayList<ItemHeadDataImpl>> itemExcessResult = null;
	
				itemExcessResult = mDb.getExcessiveItems(STORAGE_LIMIT_ALLOW, STORAGE_LIMIT_CUT);
				
				if (CallResult.isFailed(itemExcessResult))
				{
					Log.d("StorageCacheImpl::serviceOperation: getExcessiveItems failed: "+itemExcessResult);				
					out = CallResult.getFailure(itemExcessResult);
					break service;
				}
	
				if (!CallResult.isNoData(itemExcessResult))
					itemExcess = itemExcessResult.mData.size();
				
				if (Thread.interrupted())
				{
					Log.d("StorageCacheImpl::serviceOperation: interrupted after getExcessiveItems");				
					out = CompletionCode.THREAD_INTERRUPTED;
					break service;
				}			
							
				//DELETE INVALID URIS		
				if (itemInvalidResult.mData != null)
				{
					out = CompletionCode.OK;
					for (String uri : itemInvalidResult.mData)
					{
						// Invalid items are deleted with access time 0, while excessive items pass
						// their last access time, so the delete can skip an item that was touched
						// since it was picked.
						out = doDeleteInvalid(uri, 0);
						
						//stop on failure of any of the items
						if (out != CompletionCode.OK)
						{
							Log.d("StorageCacheImpl::serviceOperation: doDeleteInvalid["+uri+"] failed: "+out);				
							out = CompletionCode.ensureFailure(out);
						}
						else
						{
							completed++;
						}					
						
						if (out != CompletionCode.OK)
							break service;
					}
				}
					
				//DELETE EXCESSIVE	
				if (itemExcessResult.mData != null)
				{
					out = CompletionCode.OK;
					for (ItemHeadDataImpl item : itemExcessResult.mData)
					{
						out = doDeleteInvalid(item.mUri, item.mTimeLastAccess);
						
						//stop on failure of any of the items
						if (out != CompletionCode.OK)
						{
							Log.d("StorageCacheImpl::serviceOperation: doDeleteInvalid["+item.mUri+"] failed: "+out);				
							out = CompletionCode.ensureFailure(out);
						}
						else
						{
							completed++;
						}					
						
						if (out != CompletionCode.OK)
							break service;
					}
				}
				
				//schedule a new run only if some deletes have occurred
				if (completed>0)	
					scheduleServiceOperation();
	
				out = CompletionCode.OK;
			}
		}
		catch (Exception exception)
		{
			Log.e("StorageCacheImpl::serviceOperation: failed", exception);
		}
		finally
		{
			// The flag is cleared in finally so an exception cannot leave the DB unable to close.
			// A close is scheduled here as well, in case the cache is idle after the run.
			synchronized(mQueue)
			{
				mServiceRunning = false;
				scheduleClosingDb();
			}
		}
		
		Log.d("StorageCacheImpl::serviceOperation: end: "+out+" time="+(getTimestamp()-timeStart)+" exp="+itemExpired+" inv="+itemInvalid+" excess="+itemExcess+" exec="+completed);
	}
	
	//React on storage state
	void onStorageEvent(Intent intent)
	{
		Log.d("StorageCacheImpl::onStorageEvent: intent="+intent+" extras="+ AndroidUtils.intentExtrasToStringForLog(intent));
		
		if (!AndroidUtils.isMainThread())
		{
			Log.d("StorageCacheImpl::onStorageEvent: not main thread");
			return;
		}			

		if (intent == null)
		{
			Log.d("StorageCacheImpl::onStorageEvent: no intent");
			return;
		}		
		
		String action = intent.getAction();
		
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
		{		
			Log.d("StorageCacheImpl::onStorageEvent: mount state changed");
			
			//complete the eject guard so that the db is enabled again
			doCompleteEjectGuard();
		}		
		else if (Intent.ACTION_MEDIA_EJECT.equals(action))
		{
			Log.d("StorageCacheImpl::onStorageEvent: eject");
			
			//close ongoing DB connection
			mDb.setEnabled(false); //disabled during the guard timeout
			mDb.close();
			
			//re-enable the storage after the guard timeout
			mHandler.removeMessages(MSG_COMPLETE_EJECT_GUARD);
			mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_EJECT_GUARD, EJECT_GUARD_TIMEOUT);
		}
		else
		{
			Log.d("StorageCacheImpl::onStorageEvent: unhandled intent");
		}
	}
	
	private final static long EJECT_GUARD_TIMEOUT = 60*1000; 

	private void doCompleteEjectGuard()
	{
		Log.d("StorageCacheImpl::doCompleteEjectGuard:");
		
		//cancel guard
		mHandler.removeMessages(MSG_COMPLETE_EJECT_GUARD);
		
		//re-enable storage
		mDb.setEnabled(true);		
	}
	
	private void unscheduleClosingDb()
	{
		mHandler.removeMessages(MSG_CLOSE_DB);
	}	
	
	private void scheduleClosingDb()
	{		
		synchronized(mQueue)
		{
			// The close waits 10 seconds and is pushed back on each new idle spell, so a burst of
			// operations opens the database only once.
			if (!mServiceRunning && mQueue.isEmpty() ) //only when idle
			{
				//database is closed once in the timeout
				mHandler.removeMessages(MSG_CLOSE_DB);
				mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DB, CLOSE_DB_TIMEOUT);
			}
		}
	}
	
	private void tryCloseDb()
	{
		Log.d("StorageCacheImpl::tryCloseDb:");
		
		synchronized(mQueue)
		{
			// tryCloseDb checks the idle state again under the lock, because an operation may have
			// started after the close was posted.
			mHandler.removeMessages(MSG_CLOSE_DB);
			
			if (mServiceRunning)
			{
				Log.d("StorageCacheImpl::tryCloseDb: service operation is in progress");	
			}
			else if (!mQueue.isEmpty())
			{
				Log.d("StorageCacheImpl::tryCloseDb: queue not empty");
			}
			else
			{
				Log.d("StorageCacheImpl::tryCloseDb: will close DB");

				mDb.close();
				
				Log.d("StorageCacheImpl::tryCloseDb: closed DB");
			}
		}
	}
	
}
