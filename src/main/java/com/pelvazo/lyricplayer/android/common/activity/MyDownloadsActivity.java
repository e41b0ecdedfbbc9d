/*
 * Shows the downloader service's queue: one row for the job now downloading and a list of the jobs
 * still waiting. Each onResume starts and binds the service. On connect, the screen reads the
 * queue count, registers a listener and loads the whole queue into the adapter. The listener then
 * routes each job update through onJobChanged on the UI thread. While this screen is in front,
 * progress notifications are left off; onPause turns them back on, unregisters the listener and
 * unbinds.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.DownloadsAdapter;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.common.model.DownloadJob;
import com.pelvazo.lyricplayer.android.service.IDownloadStateChangeListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoDownloader;
import com.pelvazo.lyricplayer.android.service.PelvaZoDownloader;

import java.util.List;

public class MyDownloadsActivity extends ListActivity {	
	private TextView mDownloadTitle;
	private ProgressBar mDownloadProgress;
	private TextView mPercentComplete;
	private TextView mDownloadsFinished;
	private LinearLayout mActiveDownloadRow;
	private TextView mDownloadQueueHeader;
	
	private DownloadsAdapter mAdapter;
	
	/**
	 * Id of the job whose title is shown in the active row; updateActiveDownload compares against
	 * it so the title is reset only when a different job becomes active.
	 */
	private long mActiveJobId;
	
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected, so callers test it
	 * before use.
	 */
	private IPelvaZoDownloader mpDownloaderInterface;
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, or Android throws;
        // this one enables the spinner that setDownloadCount toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_downloads);
        
        mDownloadTitle = (TextView)findViewById(R.id.download_title);
        mDownloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        mPercentComplete = (TextView)findViewById(R.id.percent_complete);
        mDownloadsFinished = (TextView)findViewById(R.id.downloads_completed);
        mActiveDownloadRow = (LinearLayout)findViewById(R.id.active_download_row);
        mDownloadQueueHeader = (TextView)findViewById(R.id.download_queue_header);
        
        mAdapter = new DownloadsAdapter(this);
        setListAdapter(mAdapter);
        
        getListView().setOnItemClickListener(clickListener);
        
        setTitle(R.string.my_downloads);
        
        Bundle b = getIntent().getExtras();
        if (b != null) {
        	// When opened from the download notification with this flag, the notification is
        	// dismissed.
        	if (b.getBoolean(NotificationUtilities.CANCEL_DOWNLOAD_NOTIFICATION, false)) {
        		NotificationUtilities.cancelDownloadNotification(this);
        	}
        }
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	try {        
	        if (mpDownloaderInterface != null) {
	        	// Progress notifications are switched back on while the screen is not showing, and
	        	// the listener is removed before unbinding so the service stops calling into this
	        	// activity.
	        	mpDownloaderInterface.enableProgressNotifications(true);
	        	mpDownloaderInterface.unregisterUpdateCallback(mDownloadStateChangeListener);
	        }
    	}catch (RemoteException r) {}
        unbindService(mDownloaderConnection);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Starting the service as well as binding keeps it running after onPause unbinds, so
        // downloads go on in the background.
        startService(new Intent(MyDownloadsActivity.this, PelvaZoDownloader.class));
        bindService(new Intent(MyDownloadsActivity.this, PelvaZoDownloader.class), mDownloaderConnection, Context.BIND_AUTO_CREATE);
    }
    
    private void setActiveJob(final DownloadJob job) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    	    	mDownloadTitle.setText(job.getDescription());
    	    	mDownloadProgress.setProgress(job.getPercentageCompleted());
    	    	mPercentComplete.setText(job.getPercentageCompleted() + "%");
    		}
    	});
    }
    
    /**
     * Updates the progress on every call but changes the title only when the job id differs from
     * mActiveJobId.
     */
    private void updateActiveDownload(final DownloadJob job) {           	
    	Log.d("PelvaZo", "Active job changed:" + job.toString());
    	runOnUiThread(new Runnable() {
    		public void run() {
    			if (mActiveJobId != job.getJobId()) {
        	    	mDownloadTitle.setText(job.getDescription());
        	    	mActiveJobId = job.getJobId();
    			}
    	    	mDownloadProgress.setProgress(job.getPercentageCompleted());
    	    	mPercentComplete.setText(job.getPercentageCompleted() + "%");
        	}
    	});
    }
    
    // call this to handle any changes to the given job object
    private void onJobChanged(DownloadJob job, boolean notify_list) {
		// The active job is shown in its own row, so it is removed from the list; finished or
		// cancelled jobs are removed too, and any other job is added or refreshed.
		if (job.isActive()) {
			updateActiveDownload(job);
			mAdapter.remove(job.getJobId(), notify_list);
		} else if (job.isCompleted() || job.isCancelled()) {
			mAdapter.remove(job.getJobId(), notify_list);
		} else {
			// add this job to our adapter if needed
			mAdapter.addOrUpdateJob(job, notify_list);
		}
	}
    
    /**
     * Only the count decides the layout: zero shows the finished text, hides the active row and
     * resets it to an empty title and 0%, while any other value shows the row and the spinner.
     */
    private void setDownloadCount(final int value) {
    	try {
    		Log.d("PelvaZo", "Download count:" + value + ", active job:" + mpDownloaderInterface.getActiveJob());
    	} catch (RemoteException r) {}
    	runOnUiThread(new Runnable() {
    		public void run() {
    			if (value == 0) {
    				mDownloadsFinished.setVisibility(View.VISIBLE);
    				mActiveDownloadRow.setVisibility(View.GONE);
    				setProgressBarIndeterminateVisibility(false);
    				mDownloadTitle.setText("");
    				mDownloadProgress.setProgress(0);
    				mPercentComplete.setText("0%");
    				// The queue header is hidden only once the list is empty as well, since jobs
    				// can stay listed when no download is counted.
    				if (mAdapter.getCount() == 0)
    					mDownloadQueueHeader.setVisibility(View.GONE);
    			} else {
    				mDownloadsFinished.setVisibility(View.GONE);
    				mActiveDownloadRow.setVisibility(View.VISIBLE);
    				setProgressBarIndeterminateVisibility(true);
    			}
    		}
    	});
    }
    
    private final ServiceConnection mDownloaderConnection = new ServiceConnection() {        
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// The binder is wrapped as the remote interface; every later call on it can throw
        	// RemoteException.
        	mpDownloaderInterface = IPelvaZoDownloader.Stub.asInterface(service);
            
            try {                                     	
            	int count = mpDownloaderInterface.getQueueCount();
            	if (count == 0)
            		mDownloadsFinished.setText(R.string.no_active_downloads);
            	setDownloadCount(count);
            	// The listener is registered before the full queue is read, so changes that happen
            	// during the load still arrive as updates.
            	mpDownloaderInterface.registerUpdateCallback(mDownloadStateChangeListener);
            	            	
            	initAdapter();
            } catch (RemoteException r) {}
        }
        
        private void initAdapter() {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			try {
		            	// The whole queue replaces the adapter contents, and the header is shown
		            	// only when at least one job is listed.
		            	List<DownloadJob> jobs = mpDownloaderInterface.getAllQueue();
	
		            	mAdapter.setAllJobs(jobs);		            	 
		            	
		            	DownloadJob active = mpDownloaderInterface.getActiveJob();
		            	if (active != null)
		            		setActiveJob(active);
		            	
		            	if (mAdapter.getCount() > 0)
		                	mDownloadQueueHeader.setVisibility(View.VISIBLE);
		                else
		                	mDownloadQueueHeader.setVisibility(View.GONE);
        			} catch (Exception e) {}
	            }
        	});       	
        }
 
        public void onServiceDisconnected(ComponentName className) {
        	try {
	        	if (mpDownloaderInterface != null) {
	        		mpDownloaderInterface.unregisterUpdateCallback(mDownloadStateChangeListener);                	
	        	}
        	} catch (RemoteException e) {}
        	mpDownloaderInterface = null;
        }
    };
    
    private final IDownloadStateChangeListener mDownloadStateChangeListener = new IDownloadStateChangeListener.Stub() {     		
		// Binder callbacks come in on a binder thread, so every view and adapter change is posted
		// to the UI thread.
		public synchronized void stateChanged(final DownloadJob job) throws RemoteException {
			runOnUiThread(new Runnable() {
	    		public void run() {
	    			onJobChanged(job, true);
	    		}
	    	});
		}		

		public void countChanged(int value) throws RemoteException {
			setDownloadCount(value);
		}
		
		public void jobCancelled(int jobId) throws RemoteException {
		}
		
		public void statesChanged(final List<DownloadJob> jobs) throws RemoteException {
			runOnUiThread(new Runnable() {
	    		public void run() {		
	    			if (jobs != null) {    				
	    				for (DownloadJob j : jobs) {
	    					// Each job is applied with list notification off, and the adapter is
	    					// notified once after the batch; a null list changes nothing.
	    					onJobChanged(j, false);
	    				}
	    				mAdapter.notifyDataSetChanged();
	    			}
	    		}
	    	});
		}
	};
    
    // UI
    private final AdapterView.OnItemClickListener clickListener =
        new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	final DownloadJob job = ((DownloadJob)mAdapter.getItem(position));
            	boolean isWifiActive = AndroidUtils.isWifiActive(MyDownloadsActivity.this);
            	            		            	
            	// A job waiting for Wi-Fi, tapped while Wi-Fi is off, only brings up a message. A
            	// blocked job is handed back to the service to be queued again, and other jobs
            	// ignore the tap.
            	if (!isWifiActive && job.isWaitingForWifi()) {
            		MessageDialog.showOk(new CommunicationsErrorDialog(MyDownloadsActivity.this), getString(R.string.wifi_disabled));
            	} else if (job.isBlocked() && mpDownloaderInterface != null) {
            		runOnUiThread(new Runnable() {
                		public void run() {
                			try {
        	        			mpDownloaderInterface.queueJob(job);
                			} catch (RemoteException e) {
                				Log.e(getString(R.string.app_name), "failed to queue job", e);
                			}
                    	}
            		});
            	} 
            }   
        };
}
