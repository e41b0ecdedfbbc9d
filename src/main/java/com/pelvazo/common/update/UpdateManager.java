/*
 * Runs an update check and hands results to listeners. startUpdateCheck first reads a status
 * cached in SharedPreferences and, only if that doesn't already require an update, starts and
 * binds the service class given by the subclass. Once connected, it registers a listener binder
 * and asks for a check. Results arrive on a binder thread and are posted to mHandler, then saved
 * to preferences and passed to the registered Listeners when the current version needs updating. A
 * null result schedules another startUpdateCheck after RECHECK_DELAY.
 */
package com.pelvazo.common.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelvazo.common.service.IUpdateCheckListener;
import com.pelvazo.common.service.IUpdateCheckService;
import com.pelvazo.common.service.UpdateCheckStatus;

import java.util.Vector;

public abstract class UpdateManager
{
	public interface Listener
	{
		public void onUpdateAvailable(UpdateCheckStatus status);
	}
	
	/**
	 * In milliseconds: 600000 / 60000 = 10 minutes, used only for the retry after a null status.
	 */
	private static final int RECHECK_DELAY = 600000; // (10 minutes)
	
	private Context mContext = null;
	private IUpdateCheckService mServiceBinder = null;
	/**
	 * Bound to the Looper of the thread that constructs the manager, so results and retries run on
	 * that thread.
	 */
	private final Handler mHandler = new Handler();
	private Vector<Listener> mListeners = new Vector<Listener>();
	private Class<?> mServiceClass = null;
	
	/**
	 * serviceClass must be a service whose binder IUpdateCheckService.Stub.asInterface can wrap.
	 */
	protected UpdateManager(Class<?> serviceClass)
	{
		mServiceClass = serviceClass;
	}
	
	protected Context getContext()
	{
		return mContext;
	}

	public void startUpdateCheck(Context context)
	{
		Log.d("PelvaZo", "UpdateManager:startUpdateCheck");
	    mContext = context;

	    // see if we have a previous update check, and check that against the current version
	    SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
	    UpdateCheckStatus status = UpdateCheckStatus.createFromSharedPreferences(preferences);
	    // A cached status that already requires an update wins, and no service is started;
	    // otherwise binding is skipped while a binder is already held.
	    if (status != null && status.isUpdateRequired(getCurrentVersion()))
	    {
	        notifyUserAboutUpdate(status);
	    }    
	    else if(mServiceBinder == null)
	    {
	        // start the update check service
	    	Log.d("PelvaZo", "UpdateManager:startUpdateCheck: starting service");
	        Intent i = new Intent(mContext, mServiceClass);
	        mContext.startService(i);
	        // BIND_AUTO_CREATE creates the service if needed, so onServiceConnected follows and
	        // triggers the actual check.
	        mContext.bindService(i, mUpdateCheckServiceConnection, Context.BIND_AUTO_CREATE);
	    }
	}
	
	
	/**
	 * Does nothing when not connected; mContext stays set, so a retry already posted by
	 * onUpdateStatus will still run.
	 */
	public void cancelUpdateCheck()
	{
		if(mServiceBinder != null)
		{
			// unregister us as a listener and unbind from the service
			try
			{
				// The listener is cleared before unbinding so the service stops calling back; any
				// failure is ignored and the binder is dropped anyway.
				mServiceBinder.setListener(null);
				mContext.unbindService(mUpdateCheckServiceConnection);
			}
			catch (Exception e)
			{
				
			}
			mServiceBinder = null;
		}
	}

	protected abstract String getCurrentVersion();
	protected abstract String getPreferencesName();


	private ServiceConnection mUpdateCheckServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			try
			{
				mServiceBinder = IUpdateCheckService.Stub.asInterface(service);
				// The listener is set before checkForUpdate so the result can't arrive with nobody
				// registered.
				mServiceBinder.setListener(mUpdateCheckListenerBinder);
				mServiceBinder.checkForUpdate();
			}
			catch(RemoteException e)
			{
			}
			
		}

		public void onServiceDisconnected(ComponentName name) {
			// Clearing the binder lets the next startUpdateCheck bind again.
			mServiceBinder = null;
		}
	};
	
	private final IUpdateCheckListener.Stub mUpdateCheckListenerBinder = new IUpdateCheckListener.Stub() {
		// Called on a binder thread; posting hands the status to mHandler's thread, where
		// preferences and listeners are used.
		public void onUpdateStatus(final UpdateCheckStatus status) throws RemoteException
		{
			if(mContext != null)
			{
				// hand the status over to the handler's thread
				Runnable runnable = new Runnable() 
				{
					public void run()
					{
						UpdateManager.this.onUpdateStatus(status);
					}
				};
				mHandler.post(runnable);
			}
		}
	};
	
	private void onUpdateStatus(UpdateCheckStatus status)
	{
		Log.d("PelvaZo", "UpdateManager:onUpdateStatus: " + status);
		if(status != null)
		{
			// save to preferences
		    SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		    // Saved before the version check so getCurrentStatus and the next startUpdateCheck see
		    // it even when no update applies.
		    status.writeToPreferences(preferences);
		    
			// if the update applies, notify listeners, otherwise, do nothing
		    if(mContext != null && status.isUpdateRequired(getCurrentVersion()))
		    {
		       notifyUserAboutUpdate(status);
		    }    
		}
		else
		{
			// status was unavailable, schedule a second update check
			mHandler.postDelayed(new Runnable() {
				public void run()
				{
					if(mContext != null)
					{
						startUpdateCheck(UpdateManager.this.mContext);
					}
				}
				}, RECHECK_DELAY);
		}
	}

	
	/**
	 * Reads only the cache and needs mContext, which startUpdateCheck sets.
	 */
	public UpdateCheckStatus getCurrentStatus()
	{
	    SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
	    return UpdateCheckStatus.createFromSharedPreferences(preferences);
	}

	public void addListener(Listener listener)
	{
		// Removing first keeps any listener registered at most once.
		removeListener(listener);
		mListeners.add(listener);
	}
	
	public void removeListener(Listener listener)
	{
		mListeners.remove(listener);
	}

	private void notifyListeners(UpdateCheckStatus status)
	{
		for(Listener listener: mListeners)
		{
			listener.onUpdateAvailable(status);
		}		
	}
	
	/**
	 * Protected, so subclasses can change how users are told; by default it only forwards to
	 * listeners.
	 */
	protected void notifyUserAboutUpdate(UpdateCheckStatus status)
	{
		notifyListeners(status);
	}

}
