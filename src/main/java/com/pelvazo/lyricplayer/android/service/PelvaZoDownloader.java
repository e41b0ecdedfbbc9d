/*
 * Runs a background service that downloads queued jobs to files on external storage one at a time
 * and reports their progress. Jobs arrive from start intents and from bound clients through the
 * binder, and pass through addJobToQueue into a static bounded queue. A single JobConsumer thread
 * takes each job, streams the HTTP body into a ".part" file and renames it when done. Each state
 * change is written to DownloadHistoryDb and broadcast to registered listeners under mLock. A
 * Wi-Fi-only preference parks jobs in the database while Wi-Fi is off, and the REQUEUE_ON_WIFI
 * intent puts them back in the queue.
 */
package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.ExecutorServiceFactory;
import com.pelvazo.common.http.HttpGetWorker;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.partner.store.MerchantSession;
import com.pelvazo.common.partner.store.SongPurchaseInfo;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.db.DownloadHistoryDb;
import com.pelvazo.lyricplayer.android.common.model.DownloadJob;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * onCreate takes a partial wake lock, connects the media scanner, resets jobs the database still
 * lists as queued and starts the consumer thread; onDestroy undoes these steps.
 */
public class PelvaZoDownloader extends Service {

    /**
     * Matched against the intent action in onStart; the wifi_required extra read with it defaults
     * to true when absent.
     */
    public static final String ACTION_WIFI_REQUIREMENT_CHANGED = "wifi_requirement_changed";
    public static final String KEY_WIFI_REQUIRED_FLAG = "wifi_required";
    /**
     * Checked before the action, so an intent with this extra set to true takes the requeue branch
     * whatever else it carries.
     */
    public static final String KEY_REQUEUE_ON_WIFI = "requeue_on_wifi";
    public static final String KEY_DOWNLOAD_JOB = "download_job";
    /**
     * Each element of this parcelable array is cast to DownloadJob and queued silently.
     */
    public static final String KEY_DOWNLOAD_JOBS_ARRAY = "download_job_array";
    /**
     * A non-empty URL becomes a new job saved under external storage "music/misc", and it is the
     * only start path that shows a toast.
     */
    public static final String KEY_DOWNLOAD_URL = "download_url";

    /**
     * Every register, unregister and broadcast runs under mLock, because RemoteCallbackList allows
     * only one beginBroadcast/finishBroadcast pair at a time, and the consumer thread, binder
     * threads and the main thread all broadcast.
     */
    final RemoteCallbackList<IDownloadStateChangeListener> mUpdateListeners = new RemoteCallbackList<IDownloadStateChangeListener>();
    /**
     * Created on the thread that builds the service, so Runnables posted from the consumer thread
     * run there.
     */
    private final Handler mHandler = new Handler();
    private MediaScannerConnection mScanConn = null;
    private volatile boolean mDownloadThreadRunning = false;
    private JobConsumer mJobConsumer;
    private Thread mDownloadThread;
    private boolean mProgressNotifcationsEnabled = true;
    /**
     * Set by notifyDownloadError and cleared by notifyAllDownloadsCompleted; while set, a finished
     * download does not cancel the progress notification.
     */
    private boolean mDownloadErrorFlag;
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;
    private DownloadJob mCurrentJob;
    private WifiManager mWifiManager;
    /**
     * Static, so the queue is shared by every instance of the service. ArrayBlockingQueue.add
     * throws IllegalStateException once 100 jobs are waiting.
     */
    private static final BlockingQueue<DownloadJob> mJobQueue = new ArrayBlockingQueue<DownloadJob>(100);
    /**
     * Set by onStart when Wi-Fi becomes required while it is off; the download loop checks it
     * after each chunk and clears it after stopping the job.
     */
    private boolean mCancelCurrentDownload = false;
    /**
     * Created lazily by onBind; the same binder is returned to every client.
     */
    private Binder mBinder = null;
    private MerchantSession mMerchantSession;

    private final Object mLock = new Object();
    /**
     * Only logs the connection; completed scans are ignored.
     */
    private final MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {
            Log.d("PelvaZo", "MediaScanner connected");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {}
    };

    /**
     * Idempotent while a thread is running. Each start builds a fresh JobConsumer, so the shutdown
     * flag of an earlier consumer never carries over.
     */
    private synchronized void startDownloadThread() {
        if (!mDownloadThreadRunning) {
            mJobConsumer = new JobConsumer();
            mDownloadThread = new Thread(mJobConsumer);
            mDownloadThread.start();
            mDownloadThreadRunning = true;
            Log.d(getString(R.string.app_name), "starting download thread");
        }
    }

    /**
     * The shutdown flag lets the loop finish the jobs still queued and then exit at its top check.
     * The interrupt is sent only when the queue is empty, because the thread is then blocked in
     * take(), and the interrupt wakes it into the InterruptedException handler, which sees the
     * flag and breaks.
     */
    private synchronized void stopDownloadThread() {
        if (mDownloadThreadRunning) {
            mJobConsumer.shutdown();
            if (mJobQueue.size() == 0) {
                mDownloadThread.interrupt();
            }
            mDownloadThreadRunning = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Wi-Fi lock is not reference-counted, so the single release in the consumer's finally
        // block clears it however many times it was acquired.
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock("PelvaZo");
        mWifiLock.setReferenceCounted(false);
        PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PelvaZoTag");
        mWakeLock.acquire();
        mScanConn = new MediaScannerConnection(this, mediaScannerClient);
        mScanConn.connect();
        fixBustedDownloads(); // in case we crashed during a download, set queued state to failed on DB
        startDownloadThread();

        throw new RuntimeException("This service is not supported, need to refactor to remove MerchSession depends");
    }

    /**
     * Each job the database still lists as queued is set to state 4 with reason 2; setJobState
     * persists the change and notifies listeners.
     */
    private void fixBustedDownloads() {
        for (DownloadJob j : DownloadHistoryDb.getQueuedJobs(getApplicationContext())) {
            setJobState(j, 4, 2);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new Binder(this);
        }
        return mBinder;
    }

    /**
     * Jobs are matched by id against the active job and the queue, so a duplicate is dropped with
     * at most a toast. When Wi-Fi is required but off, the job is parked in the database and one
     * stateChanged is sent. Otherwise it gets state 3 (unless a repurchase is pending), is stored,
     * enqueued and the new count is broadcast. The toast uses the text before the first " - " of
     * the description: "A - B" gives "A".
     */
    private void addJobToQueue(DownloadJob job, boolean notifyJobStarting) {
        if (isQueuedOrActive(job.getJobId())) {
            if (notifyJobStarting) Toast.makeText(this, R.string.already_in_queue, Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (!AndroidUtils.isWifiActive(this) && requiresWifi()) {
                    moveToWifiQueue(job);
                    // moveToWifiQueue updates without notifying, so this is the only broadcast for
                    // a parked job.
                    jobStateUpdated(job);
                } else {
                    if (!job.needsRepurchase()) {
                        setJobState(job, 3, 0);
                    }

                    DownloadHistoryDb.addDownloadJob(getApplicationContext(), job);
                    mJobQueue.add(job);
                    downloadCountUpdated();
                    if (notifyJobStarting) {
                        String msg = null;
                        if (job.getDescription() != null) {
                            msg = String.format(getString(R.string.song_download_start), job.getDescription().split(" - ")[0]);
                        } else {
                            msg = getString(R.string.song_download_in_progress);
                        }
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (IOException e) {
                // Only the database write can throw IOException here; the job is then neither
                // stored nor queued.
                Log.e(getString(R.string.app_name), "db error while queueing job");
            }
        }
    }

    /**
     * The in-memory instance is preferred so that the state change lands on the object the
     * consumer thread holds. The database record is used only when the job is neither queued nor
     * active.
     */
    private synchronized void removeFromJobQueue(long jobId) {
        DownloadJob j = getQueuedOrActive(jobId);

        if (j == null) {
            j = DownloadHistoryDb.getJob(getApplicationContext(), jobId);
        }

        if (j != null) {
            setJobState(j, 5, 0);
            mJobQueue.remove(j);
            downloadCountUpdated();
        }
    }

    /**
     * The analytics session starts before the null check, so a restart with a null intent still
     * opens one. The branches are tried in order: requeue, Wi-Fi requirement change, then new
     * jobs.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        FlurryAgent.getInstance().onStartSession(getApplicationContext(), getString(R.string.flurry_api_key));

        DownloadJob job;
        if (intent == null) {
            return;
        }
        // When the database has no parked Wi-Fi jobs, the service stops itself, since this intent
        // brought no work.
        if (intent.getBooleanExtra(KEY_REQUEUE_ON_WIFI, false)) {
            boolean jobsFound = false;
            for (DownloadJob j : DownloadHistoryDb.getWifiJobs(getApplicationContext())) {
                jobsFound = true;
                addJobToQueue(j, false);
            }

            if (!jobsFound) {
                stopSelf();
            }
        } else if (ACTION_WIFI_REQUIREMENT_CHANGED.equals(intent.getAction())) {
            // Once Wi-Fi becomes required, queued jobs are parked, and with Wi-Fi off the running
            // transfer is also told to stop at its next chunk.
            if (intent.getBooleanExtra(KEY_WIFI_REQUIRED_FLAG, true)) {
                cleanWifiJobs();
                if (!AndroidUtils.isWifiActive(this)) {
                    mCancelCurrentDownload = true;
                }
            } else {
                // requeue existing wifi jobs
                for (DownloadJob j : DownloadHistoryDb.getWifiJobs(getApplicationContext())) {
                    addJobToQueue(j, false);
                }
            }
        } else {
            // Only this branch calls startDownloadThread; the requeue branches rely on a thread
            // that is already running.
            Parcelable[] jobsArray = intent.getParcelableArrayExtra(KEY_DOWNLOAD_JOBS_ARRAY);
            if (jobsArray != null) {
                for (Parcelable parcel : jobsArray) {
                    job = (DownloadJob) parcel;
                    addJobToQueue(job, false);
                }
            }

            job = (DownloadJob) intent.getParcelableExtra(KEY_DOWNLOAD_JOB);
            if (job != null) {
                addJobToQueue(job, false);
            }

            final String downloadUrl = intent.getStringExtra(KEY_DOWNLOAD_URL);
            if (StringUtilsExtended.hasChars(downloadUrl)) {
                job = new DownloadJob(downloadUrl, "", Environment.getExternalStorageDirectory().getAbsolutePath() + "/music/misc", null, null, 3, false);
                addJobToQueue(job, true);
            }

            startDownloadThread();
        }

    }

    /**
     * The scanner is set to null even if disconnect throws, so the consumer's null check skips
     * scanning from then on. Listeners are killed under mLock so that no broadcast is in progress
     * at the same time.
     */
    @Override
    public void onDestroy() {
        FlurryAgent.getInstance().onEndSession(getApplicationContext());
        stopDownloadThread();
        try {
            mScanConn.disconnect();
        } finally {
            mScanConn = null;
        }
        synchronized (mLock) {
            mUpdateListeners.kill();
        }
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        if (mBinder != null) {
            // Drops the binder's reference to the service, so the binder no longer points to it
            // after destruction.
            mBinder.destroy();
        }
        super.onDestroy();
    }

    /**
     * Static, with an explicit service reference, so that destroy can cut the link while clients
     * still hold the binder.
     */
    private static class Binder extends IPelvaZoDownloader.Stub {
        private PelvaZoDownloader mService = null;

        public Binder(PelvaZoDownloader service) {
            mService = service;
        }

        public void destroy() {
            mService = null;
        }

        @Override
        public int getQueueCount() throws RemoteException {
            return mService.computeQueueCount();
        }

        @Override
        public List<DownloadJob> getAllJobs() throws RemoteException {
            // Locks the service monitor, the same one used by its synchronized methods, so the
            // active job and queue are read as one snapshot. Blocked jobs come from the database.
            synchronized (mService) {
                ArrayList<DownloadJob> jobs = new ArrayList<DownloadJob>();
                jobs.addAll(mService.getQueuedJobs(true));
                jobs.addAll(DownloadHistoryDb.getBlockedJobs(mService.getApplicationContext()));
                return jobs;
            }
        }

        @Override
        public void registerUpdateCallback(IDownloadStateChangeListener listener) throws RemoteException {
            synchronized (mService.mLock) {
                if (listener != null) {
                    mService.mUpdateListeners.register(listener);
                }
            }
        }

        @Override
        public void unregisterUpdateCallback(IDownloadStateChangeListener listener) throws RemoteException {
            synchronized (mService.mLock) {
                if (listener != null) {
                    mService.mUpdateListeners.unregister(listener);
                }
            }
        }

        @Override
        public void enableProgressNotifications(boolean enabled) throws RemoteException {
            mService.mProgressNotifcationsEnabled = enabled;
        }

        /**
         * Returns false only when the id is already active or queued. It returns true even when
         * addJobToQueue parks the job for Wi-Fi or fails to store it.
         */
        @Override
        public boolean queueJob(DownloadJob job) throws RemoteException {
            if (mService.isQueuedOrActive(job.getJobId())) {
                return false;
            } else {
                mService.addJobToQueue(job, false);
                return true;
            }
        }

        @Override
        public void cancelJob(long id) throws RemoteException {
            mService.removeFromJobQueue(id);
        }

        /**
         * Returns the instance the consumer is using, or null between jobs.
         */
        @Override
        public DownloadJob getActiveJob() throws RemoteException {
            return mService.mCurrentJob;
        }

        /**
         * Unlike getAllJobs this leaves out the active job and takes no lock.
         */
        @Override
        public List<DownloadJob> getAllQueue() throws RemoteException {
            ArrayList<DownloadJob> list = new ArrayList<DownloadJob>();
            list.addAll(mService.getQueuedJobs(false));
            list.addAll(DownloadHistoryDb.getBlockedJobs(mService.getApplicationContext()));
            return list;
        }
    }

    /**
     * mDownloadCount counts jobs taken since this consumer started and is never reset. After the
     * first job, the completion notification therefore fires each time the loop finds the queue
     * empty.
     */
    private class JobConsumer implements Runnable {
        private int mDownloadCount;
        private boolean mShutdownFlag = false;

        public void shutdown() {
            mShutdownFlag = true;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                OutputStream target = null;
                HttpResponse response = null;
                InputStream input = null;
                DownloadJob job = null;
                try {
                    // Exits only once shutdown is requested and the queue is empty, so jobs
                    // already queued are finished first.
                    if (mShutdownFlag && mJobQueue.size() == 0) {
                        break;
                    } else {
                        mCurrentJob = null;
                        // The count check keeps the completion notification from showing before
                        // any job has run.
                        if (mJobQueue.size() == 0 && mDownloadCount > 0) {
                            notifyAllDownloadsCompleted();
                        }

                        job = mJobQueue.take();
                        mCurrentJob = job;
                        mDownloadCount++;

                        // The repurchase must finish before the request, because it supplies the
                        // URL that is fetched below.
                        if (job.needsRepurchase()) {
                            final SongPurchaseInfo spi = mMerchantSession.repurchaseSong(job.getPartnerProductId());
                            job.setDownloadUrl(spi.song.download_url);
                            job.setNeedsRepurchase(false);
                        }

                        setJobState(job, 2, 0);

                        // only start if wifi is active or not required
                        if (!AndroidUtils.isWifiActive(PelvaZoDownloader.this) && requiresWifi()) {
                            setJobState(job, 4, 1);
                            notifyDownloadError(getString(R.string.wifi_disabled));
                        } else {
                            mWifiLock.acquire();
                            ExecutorService executor = ExecutorServiceFactory.getService();
                            HttpGet get = HttpUtils.getGet(job.getDownloadUrl());
                            HttpGetWorker worker = new HttpGetWorker(get, mMerchantSession.getAcceptedDownloadCodes(), HttpUtils.getThreadSafeClient());

                            // The request runs on an executor so that future.get can enforce the
                            // job's timeout. On timeout both the future and the HttpGet are
                            // aborted, so the connection is released, and the exception is
                            // rethrown to the TimeoutException handler.
                            Future<?> future = executor.submit(worker);
                            try {
                                response = (HttpResponse) future.get(job.getmTimeOutSeconds(), TimeUnit.SECONDS);
                            } catch (TimeoutException e) {
                                future.cancel(true);
                                get.abort();
                                throw e;
                            }

                            // The continue still runs the finally block, where a blocked,
                            // repurchasable job is queued again.
                            if (mMerchantSession.needsRepurchase(response)) {
                                job.setNeedsRepurchase(true);
                                try {
                                    DownloadHistoryDb.updateJob(getApplicationContext(), job); // save desired state to DB
                                } catch (IOException e) {
                                    Log.e(getString(R.string.app_name), "error updating job", e);
                                }
                                continue;
                            }

                            // The content length feeds the percentage used in progress reports.
                            job.setContentLength(response.getEntity().getContentLength());
                            input = response.getEntity().getContent();
                            Header h = response.getFirstHeader("Content-Disposition");
                            if (h != null) {
                                String disposition = h.getValue();
                                job.setFileName(filenameFromDisposition(disposition));
                            }

                            // Reports progress before any bytes arrive, so the notification
                            // appears as the transfer starts.
                            reportProgress(job);

                            // save to .part file, which we rename when the file is complete
                            new File(job.getDownloadDir()).mkdirs(); // make dirs if they don't exist
                            File partFile = new File(job.getFullPath() + ".part");
                            // Opened with append false, so a retried job starts its ".part" file
                            // from zero.
                            target = new BufferedOutputStream(new FileOutputStream(partFile, false), 8 * 1024);

                            // With 8 KB reads, reporting every 50 reads means about one update per
                            // 400 KB at most; shorter reads make the interval smaller.
                            byte[] buffer = new byte[8 * 1024];
                            int count = 0;
                            while (true) {
                                int read = input.read(buffer);
                                // Cancellation is checked once per chunk, so a cancelled job stops
                                // within one read.
                                if (read != -1 && !job.isCancelled()) {
                                    target.write(buffer, 0, read);
                                    job.incrementBytesRead(read);
                                    count++;
                                    if (count % 50 == 0) reportProgress(job);
                                    // Stopping here leaves the ".part" file in place; the finally
                                    // block deletes it only for blocked jobs. Clearing the flag
                                    // keeps it from stopping the next job.
                                    if (mCancelCurrentDownload) {
                                        setJobState(job, 4, 1);
                                        notifyDownloadError(getString(R.string.wifi_disabled));
                                        mCancelCurrentDownload = false;
                                        activeJobUpdated();
                                        break;
                                    }
                                } else if (job.isCancelled()) {
                                    // job cancelled, discard the partial file
                                    target.close();
                                    // Closed before deletion so that the file handle is released
                                    // first.
                                    deletePartialDownload(partFile.getPath());
                                    break;
                                } else {
                                    // end of the response
                                    target.flush();
                                    target.close();

                                    File destFile = new File(job.getFullPath());
                                    // The final path is written only by this rename, after the
                                    // whole body has been flushed to the ".part" file.
                                    partFile.renameTo(destFile);

                                    setJobState(job, 1, 0);

                                    // MediaScanner will make new files appear in UI
                                    if (mScanConn != null && mScanConn.isConnected()) {
                                        if (!mDownloadErrorFlag) {
                                            // don't cancel notifications if error has happened
                                            mHandler.post(notificationCanceller);
                                        }
                                        // A null MIME type lets the scanner infer the type from
                                        // the file extension.
                                        mScanConn.scanFile(job.getFullPath(), null);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } catch (TimeoutException e) {
                    Log.e(getString(R.string.app_name), "Download timed out", e);
                    notifyDownloadError(getString(R.string.download_timed_out));
                    setJobState(job, 4, 2);
                } catch (InterruptedException e) {
                    if (mShutdownFlag) {
                        break;
                    }
                } catch (SocketException e) {
                    Log.e(getString(R.string.app_name), "Network exception", e);
                    notifyDownloadError(getString(R.string.download_failed));
                    setJobState(job, 4, 2);
                } catch (IOException e) {
                    Log.e(getString(R.string.app_name), "IO Error", e);
                    // Any IOException not caught above is reported as a full disk unless no
                    // storage is mounted, which gets its own message.
                    String msg = getString(R.string.disk_full);
                    if (!AndroidUtils.hasStorage(false)) {
                        msg = getString(R.string.no_sdcard);
                    }
                    notifyDownloadError(msg);
                    setJobState(job, 4, 2);
                } catch (Exception e) {
                    setJobState(job, 4, 2);
                    String msg = "";
                    final Throwable cause = e.getCause();
                    if (cause != null && cause instanceof HttpException) {
                        msg = ((HttpException) cause).getMessage();
                    }
                    Log.e(getString(R.string.app_name), "Download Failure", e);
                    notifyDownloadError(getString(R.string.download_failed) + " " + msg);
                } finally {
                    mWifiLock.release();

                    if (!AndroidUtils.isWifiActive(PelvaZoDownloader.this)) cleanWifiJobs();

                    // Cleared before the count broadcast, so the finished job is no longer
                    // counted.
                    mCurrentJob = null;
                    activeJobUpdated();
                    downloadCountUpdated();

                    try {
                        if (target != null) target.close();
                        if (input != null) input.close();
                        // A blocked job loses its byte count and partial file. It goes back into
                        // the queue when a repurchase is supported and pending, and otherwise is
                        // only saved to the database.
                        if (job != null && job.isBlocked()) {
                            job.setBytesRead(0); // in case it was partially downloaded

                            // remove any leftover partial file
                            deletePartialDownload(job.getFullPath() + ".part");

                            final boolean repurchase = mMerchantSession.supportsRepurchase() && job.isRepurchasable() && job.needsRepurchase();
                            if (repurchase) {
                                addJobToQueue(job, false);
                            } else {
                                DownloadHistoryDb.addDownloadJob(getApplicationContext(), job);
                            }
                        }
                    } catch (Exception e2) {
                        Log.e(getString(R.string.app_name), "error saving blocked job", e2);
                    }
                }
            }
        }
    }

    /**
     * Counts the current job only while it is active or queued. Example: one job downloading and
     * two waiting gives 1 + 2 = 3.
     */
    private synchronized int computeQueueCount() {
        int count = 0;
        if (mCurrentJob != null && (mCurrentJob.isActive() || mCurrentJob.isQueued())) {
            count++;
        }
        return count + mJobQueue.size();
    }

    /**
     * Scans by id. ArrayBlockingQueue's iterator is weakly consistent, so a concurrent take does
     * not make the scan throw.
     */
    private synchronized boolean isQueuedOrActive(long jobId) {
        if (mCurrentJob != null && mCurrentJob.getJobId() == jobId) {
            return true;
        }
        for (DownloadJob j : mJobQueue) {
            if (j.getJobId() == jobId) {
                return true;
            }
        }
        return false;
    }

    private synchronized DownloadJob getQueuedOrActive(long jobId) {
        if (mCurrentJob != null && mCurrentJob.getJobId() == jobId) {
            return mCurrentJob;
        }
        for (DownloadJob j : mJobQueue) {
            if (j.getJobId() == jobId) {
                return j;
            }
        }
        return null;
    }

    /**
     * Best-effort deletion: a missing file is skipped and errors are ignored.
     */
    private void deletePartialDownload(String fullPath) {
        try {
            File f = new File(fullPath);
            if (f.exists()) f.delete();
        } catch (Exception e) {}
    }

    /**
     * The notification depends on the client setting, but listeners are updated either way.
     */
    private void reportProgress(DownloadJob j) {
        if (mProgressNotifcationsEnabled) {
            NotificationUtilities.showDownloadNotification(this, R.drawable.stat_sys_download, j.getDescription(), null, j.getPercentageCompleted());
        }
        activeJobUpdated();
    }

    /**
     * The error flag is set even when notifications are off, so the later completion notice still
     * reports an error.
     */
    private void notifyDownloadError(String text) {
        mDownloadErrorFlag = true;
        if (mProgressNotifcationsEnabled) {
            NotificationUtilities.showDownloadError(this, R.drawable.stat_notify_error, getString(R.string.download_failed), text, null);
        }
    }

    /**
     * Passes the accumulated error flag, then clears it for the next batch.
     */
    private void notifyAllDownloadsCompleted() {
        NotificationUtilities.showDownloadComplete(this, R.drawable.stat_sys_download_anim0, getString(R.string.song_downloads_complete), null, null, mDownloadErrorFlag);
        mDownloadErrorFlag = false;
    }

    /**
     * The preference does not depend on the job, so either every queued job is parked or none is.
     * Removing during iteration is allowed by the queue's weakly consistent iterator, and a single
     * batched statesChanged replaces the per-job broadcasts.
     */
    private void cleanWifiJobs() {
        if (!AndroidUtils.isWifiActive(PelvaZoDownloader.this)) {
            List<DownloadJob> touched = new ArrayList<DownloadJob>();
            for (DownloadJob j : PelvaZoDownloader.this.mJobQueue) {
                if (requiresWifi()) {
                    moveToWifiQueue(j);
                    touched.add(j);
                }
            }
            jobStateUpdated(touched);
        }
    }

    private boolean requiresWifi() {
        SharedPreferences prefs = getSharedPreferences("PelvaZoPrefsFile", MODE_WORLD_READABLE);
        // Defaults to true, so downloads are Wi-Fi only until the preference is set to false.
        return prefs.getBoolean("wifi_download_only", true);
    }

    /**
     * Marks the job state 4 with reason 1 without a broadcast, so callers can report it once or in
     * a batch. The job is stored before it leaves the queue; exceptions are ignored.
     */
    private void moveToWifiQueue(DownloadJob j) {
        try {
            setJobState(j, 4, 1, false);
            DownloadHistoryDb.addDownloadJob(getApplicationContext(), j);
            mJobQueue.remove(j);
        } catch (Exception e) {}
    }

    /**
     * A dead client's RemoteException is ignored so that the other listeners still get the update.
     */
    private void jobStateUpdated(List<DownloadJob> jobs) {
        synchronized (mLock) {
            final int N = mUpdateListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mUpdateListeners.getBroadcastItem(i).statesChanged(jobs);
                } catch (RemoteException e) {}
            }
            mUpdateListeners.finishBroadcast();
        }
    }

    private void jobStateUpdated(DownloadJob job) {
        synchronized (mLock) {
            final int N = mUpdateListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mUpdateListeners.getBroadcastItem(i).stateChanged(job);
                } catch (RemoteException e) {}
            }
            mUpdateListeners.finishBroadcast();
        }
    }

    /**
     * The count is computed once before the broadcast, so every listener gets the same value.
     */
    private void downloadCountUpdated() {
        final int count = computeQueueCount();
        synchronized (mLock) {
            final int N = mUpdateListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mUpdateListeners.getBroadcastItem(i).countChanged(count);
                } catch (RemoteException e) {}
            }
            mUpdateListeners.finishBroadcast();
        }
    }

    /**
     * Does nothing when no job is active.
     */
    private void activeJobUpdated() {
        synchronized (mLock) {
            if (mCurrentJob != null) {
                final int N = mUpdateListeners.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        mUpdateListeners.getBroadcastItem(i).stateChanged(mCurrentJob);
                    } catch (RemoteException e) {}
                }
                mUpdateListeners.finishBroadcast();
            }
        }
    }

    /**
     * Posted through mHandler, so the notification is cancelled on the service's own thread, not
     * the consumer's.
     */
    private final Runnable notificationCanceller = new Runnable() {

        @Override
        public void run() {
            NotificationUtilities.cancelDownloadNotification(PelvaZoDownloader.this);
        }
    };

    /**
     * Takes the text after the first "name=" up to the next ";", then trims it and strips quotes.
     * File.getName drops any directory part. Example: 'attachment; filename="x/a.mp3"' gives
     * "a.mp3". It returns null when there is no ";", when "name=" is missing (the index error is
     * caught), or for "", "." or "..".
     */
    private String filenameFromDisposition(String disposition) {
        try {
            if (disposition != null && disposition.length() > 0 && disposition.contains(";")) {
                String name = new File(disposition.split("name=")[1].split(";")[0].trim().replace("\"", "")).getName();
                if (name.length() > 0 && !name.equals(".") && !name.equals("..")) {
                    return name;
                }
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Returns a new list with the active job first, so callers can use it without holding the
     * lock.
     */
    private synchronized ArrayList<DownloadJob> getQueuedJobs(boolean includeActive) {
        ArrayList<DownloadJob> list = new ArrayList<DownloadJob>();
        if (mCurrentJob != null && includeActive) {
            list.add(mCurrentJob);
        }
        list.addAll(mJobQueue);
        return list;
    }

    private void setJobState(DownloadJob job, int state, int reason) {
        setJobState(job, state, reason, true);
    }

    /**
     * Completed or cancelled jobs are deleted from the database; all others are updated in place.
     * A failed update is only logged, and the broadcast is optional so batch callers can send
     * their own.
     */
    private void setJobState(DownloadJob job, int state, int reason, boolean notify) {
        job.setState(state, reason);
        if (!job.isCompleted() && !job.isCancelled()) {
            try {
                DownloadHistoryDb.updateJob(getApplicationContext(), job);
            } catch (IOException e) {
                Log.e(getString(R.string.app_name), "Failed updating job", e);
            }
        } else {
            DownloadHistoryDb.deleteJob(getApplicationContext(), job.getJobId());
        }
        if (notify) jobStateUpdated(job);
    }

    /** Where bought songs go, one folder per artist and album (the misc downloads use its "misc"). */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/music";
}
