/*
 * Shows the downloader service's jobs as a sectioned list of active, pending and completed
 * downloads, and lets the user play, manage, retry or cancel them. onResume starts and binds the
 * service; once connected, the activity turns off the service's progress notifications, registers
 * a state-change callback and rebuilds the list through update(), which every later callback also
 * triggers; onPause turns notifications back on and unbinds. The shared mDownloaderInterface is
 * null until the connection arrives and after it drops, so each service call checks it and ignores
 * exceptions. Row buttons open a popup menu whose choices are checked against the current adapter
 * before acting, and completed files are matched to media store entries by path to get song ids
 * for playback.
 */
package com.pelvazo.lyricplayer.android.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.activity.ListActivity;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.common.tabs.TabChildBeforeMenuCreationHandler;
import com.pelvazo.common.tabs.TabExtraOptionsMenu;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.adapters.DownloadsAdapter;
import com.pelvazo.lyricplayer.android.adapters.MultiHeaderAdapter;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PlaylistCreationDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.common.dialog.QuestionDialog;
import com.pelvazo.lyricplayer.android.common.model.DownloadJob;
import com.pelvazo.lyricplayer.android.common.model.DownloadJobData;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.android.service.IDownloadStateChangeListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoDownloader;
import com.pelvazo.lyricplayer.android.service.PelvaZoDownloader;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.pelvazo.lyricplayer.android.video.MainVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List of purchases activity
 *
 */
public class DownloadsListActivity extends ListActivity
        implements ChildActivity, TabExtraOptionsMenu, TabChildBeforeMenuCreationHandler {
    /**
     * Ids for the per-job popup menu built by getContextMenuItems and dispatched in
     * onContextMenuItemSelected; the order of the add calls, not these values, decides the order
     * shown.
     */
    private static final int MENU_ITEM_ADD_TO_PLAYLIST = 0;
    private static final int MENU_ITEM_FIND_LYRICS = 1;
    private static final int MENU_ITEM_VIEW_MUSIC_VIDEO = 2;
    private static final int MENU_ITEM_CREATE_RADIO_STATION = 3;
    private static final int MENU_ITEM_EDIT_SONG_TAGS = 4;
    private static final int MENU_ITEM_DELETE_SONG = 5;
    private static final int MENU_ITEM_CANCEL = 6;

    /**
     * Id for the single item this screen adds to the parent tab's activity menu; it shares the
     * value 1 with MENU_ITEM_FIND_LYRICS, which works only because the two menus report to
     * separate listeners.
     */
    private static final int MENU_ITEM_SHUFFLE_ALL_SONGS = 1;

    /**
     * Binder proxy to the downloader service, set in onServiceConnected and cleared in
     * onServiceDisconnected; every use must check for null because calls can happen before the
     * connection or after it drops.
     */
    private IPelvaZoDownloader mDownloaderInterface = null;
    /**
     * Class for interacting with the interface of the service.
     */
    private final ServiceConnection mDownloaderConnection = new ServiceConnection() {
        // The callback is registered before the missing-file check and before update(), so job
        // changes that happen while the prompt is open already refresh the list.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mDownloaderInterface = IPelvaZoDownloader.Stub.asInterface(service);

            try {
                // Progress notifications stay off while this screen is bound and are switched back
                // on in onPause; if this call throws, the registration on the next line is skipped
                // too, and the list then refreshes only on the calls this activity makes itself.
                mDownloaderInterface.enableProgressNotifications(false);
                mDownloaderInterface.registerUpdateCallback(mDownloadStateChangeListener);
            } catch (Exception e) {
            }

            // prompt user to remove missing completed jobs
            if (checkForMissingCompleteJobs()) {
                // Only a yes answer runs removeMissingCompleteJobs; null is passed for the no
                // branch, so declining leaves the jobs with missing files in the list.
                MessageDialog.showYesNo(new QuestionDialog(DownloadsListActivity.this),
                        getString(R.string.download_remove_missing_prompt),
                        new Runnable() {
                            public void run() {
                                removeMissingCompleteJobs();
                            }
                        }, null);
            }

            // update view
            update();
        }

        // Called when the service connection is lost unexpectedly; clearing the field turns every
        // later service call into a no-op until a new connection arrives.
        public void onServiceDisconnected(ComponentName className) {
            mDownloaderInterface = null;
        }
    };

    /**
     * Rows report the job id rather than a row index, so showContextMenu looks the job up again by
     * id; the position argument is not used.
     */
    private final ListItemExtraSelectedListener mExtraBtnOnClickListener =
            new ListItemExtraSelectedListener() {
                public void onExtraButtonClick(View view, int id, int position) {
                    showContextMenu(view, id);
                }
            };

    /**
     * Callback run by the service, possibly off the UI thread; this is why update and showError
     * both post their work through runOnUiThread.
     */
    private final IDownloadStateChangeListener mDownloadStateChangeListener =
            new IDownloadStateChangeListener.Stub() {

                // Every single-job change rebuilds the whole list; an error dialog is added only
                // when both the state code and the blocked-state code equal the values tested
                // below.
                @Override
                public void stateChanged(DownloadJob job) throws RemoteException {
                    // update view
                    update();

                    // show error for blocked jobs
                    if (job.getState() == 4 &&
                            job.getBlockedState() == 2) {
                        showError(job);
                    }
                }

                // A batch change only refreshes the list and never shows error dialogs, even when
                // some of the jobs are blocked.
                @Override
                public void statesChanged(List<DownloadJob> jobs) throws RemoteException {
                    // update view
                    update();
                }

                // jobCancelled, countChanged: a cancelled job leaves the service's
                // lists; the count alone changes nothing that the list shows.
                @Override
                public void jobCancelled(int jobId) throws RemoteException {
                    update();
                }

                @Override
                public void countChanged(int count) throws RemoteException {
                }
            };

    /**
     * Handles the shuffle item that onBeforeMenuCreation adds to the parent's activity menu.
     */
    private SmpTabbedActivity.ActivityMenuItemClickListener onMainMenuItemSelectedListener =
            new SmpTabbedActivity.ActivityMenuItemClickListener() {
                public void onMenuItemSelected(long id) {
                    switch ((int)id) {
                        case MENU_ITEM_SHUFFLE_ALL_SONGS:
                            // convertCompletedJobsToSongs reads the current adapter, so shuffle
                            // covers only completed jobs whose files exist and whose paths appear
                            // in the media store; it returns null for an empty list, and
                            // convertSongsToIds passes that null through to the check below.
                            int[] songIds = convertSongsToIds(convertCompletedJobsToSongs());
                            if (songIds != null && songIds.length > 0) {
                                // Playback starts at index 0 with true as the last argument, where
                                // a row click passes false.
                                Log.d("DownloadsListActivity:onMenuItemSelected: " +
                                        songIds.length + " songs found");
                                ((AbsMainActivity) getParent()).startPlayingMusic(songIds, 0, true);
                            }
                            else {
                                Log.d("DownloadsListActivity:onMenuItemSelected: no songs found");
                            }
                            break;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the activity with the app's leak monitor as soon as it is created.
        MemoryLeaksManager.getInstance().monitorObject(this);

        setContentView(R.layout.downloads);

        // Opening the screen clears the download notification, since the list now shows the same
        // progress.
        NotificationUtilities.cancelDownloadNotification(this);

        registerForContextMenu(this.getListView());
        getListView().setDividerHeight(0);
        getListView().setHeaderDividersEnabled(false);
        getListView().setFooterDividersEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mDownloaderInterface != null) {
            try {
                mDownloaderInterface.unregisterUpdateCallback(mDownloadStateChangeListener);
                mDownloaderInterface.enableProgressNotifications(true);
            } catch (Exception e) {
            }
        }

        // Binding and unbinding both go through the application context, so the two must stay
        // paired on that context; binding happens in onResume, making each pause/resume cycle one
        // bind and one unbind.
        getApplicationContext().unbindService(mDownloaderConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // attach to downloader service
        Intent intent = new Intent(this, PelvaZoDownloader.class);
        // Starting the service as well as binding keeps it running on its own after onPause
        // unbinds, so downloads continue while this screen is hidden.
        startService(intent);
        getApplicationContext().bindService(intent, mDownloaderConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Rebuilds the three sections from a fresh job list fetched from the service; it posts itself
     * to the UI thread because service callbacks call it too.
     */
    private void update() {
        runOnUiThread(new Runnable() {
            public void run() {
                // A finishing activity is skipped so no adapter work runs on a closing screen.
                if (isFinishing()) {
                    return;
                }

                List<DownloadJob> jobs = null;
                final List<DownloadJob> activeJobs = new ArrayList<DownloadJob>();
                final List<DownloadJob> pendingJobs = new ArrayList<DownloadJob>();
                final List<DownloadJob> completeJobs = new ArrayList<DownloadJob>();

                // If the service is not connected or the call fails, jobs stays null, all three
                // lists stay empty and the screen shows no downloads with a count of 0.
                try {
                    if (mDownloaderInterface != null) {
                        jobs = mDownloaderInterface.getAllJobs();
                    }
                } catch (Exception e) {
                }

                if (jobs != null) {
                    // The tests run in order, active first, then queued or blocked, then
                    // completed, so a job matching several lands in the first matching section; a
                    // job matching none is not shown at all.
                    for (DownloadJob job : jobs) {
                        if (job.isActive()) {
                            activeJobs.add(job);
                        }
                        else if (job.isQueued() || job.isBlocked()) {
                            pendingJobs.add(job);
                        }
                        else if (job.isCompleted()) {
                            completeJobs.add(job);
                        }
                    }
                }

                // Dropping the adapter when everything is empty means the next non-empty update
                // builds a new MultiHeaderAdapter instead of reusing a stale one.
                if (activeJobs.size() == 0 && pendingJobs.size() == 0 && completeJobs.size() == 0) {
                    setListAdapter(null);
                    updateSongsCount(0);
                }
                else {
                    // The existing adapter is reused; the cast relies on this method being the
                    // only place that sets a non-null adapter.
                    MultiHeaderAdapter adapter = (MultiHeaderAdapter) getListAdapter();
                    if (adapter == null) {
                        adapter = new MultiHeaderAdapter(
                                new MultiHeaderAdapter.HeaderInflator() {
                                    // Header views are recycled through convertView; only the
                                    // caption is set, and the icon argument is ignored.
                                    public View getHeaderView(String headerCaption,
                                            String headerIcon, View convertView) {
                                        if (convertView == null) {
                                            LayoutInflater li =
                                                    (LayoutInflater) getSystemService(
                                                            Context.LAYOUT_INFLATER_SERVICE);
                                            convertView =
                                                    li.inflate(R.layout.list_section_header, null);
                                        }

                                        TextView headerText =
                                                (TextView) convertView.findViewById(
                                                        R.id.header_caption);
                                        headerText.setText(headerCaption);

                                        return convertView;
                                    }
                                });

                        adapter.setDividerConfig(new MultiHeaderAdapter.DividersConfig(true, false,
                                true));
                    }

                    // All sections are cleared and rebuilt with new sub-adapters on each call, so
                    // jobs removed from the service vanish from the list.
                    adapter.removeAllSections();

                    // construct the active, pending and complete subadapters
                    DownloadsAdapter activeJobsAdapter =
                            new DownloadsAdapter(DownloadsListActivity.this, activeJobs,
                                    0, mExtraBtnOnClickListener);
                    DownloadsAdapter pendingJobsAdapter =
                            new DownloadsAdapter(DownloadsListActivity.this, pendingJobs,
                                    1, mExtraBtnOnClickListener);
                    DownloadsAdapter completeJobsAdapter =
                            new DownloadsAdapter(DownloadsListActivity.this, completeJobs,
                                    2, mExtraBtnOnClickListener);

                    // The count is passed twice, once to choose the plural form and once as the
                    // format argument; for example 1 active job picks the singular text and fills
                    // in 1.
                    final String activeJobsHeaderText = getResources().getQuantityString(
                            R.plurals.N_downloads_active, activeJobsAdapter.getCount(),
                            activeJobsAdapter.getCount());
                    final String pendingJobsHeaderText = getResources().getQuantityString(
                            R.plurals.N_downloads_pending, pendingJobsAdapter.getCount(),
                            pendingJobsAdapter.getCount());
                    // The completed section uses a fixed caption without a count.
                    final String completeJobsHeaderText = getString(R.string.my_purchased_songs);

                    // add subadapter headers and contents to parent adapter
                    adapter.addSection(activeJobsHeaderText, null, activeJobsAdapter);
                    // Sections are added in the order active, pending, complete, so adapter
                    // positions follow that order, with non-job header items between them.
                    adapter.addSection(pendingJobsHeaderText, null, pendingJobsAdapter);
                    adapter.addSection(completeJobsHeaderText, null, completeJobsAdapter);

                    // the adapter is only set the first time, afterwards we just notify that
                    // the data has been changed
                    if (getListAdapter() == null) {
                        setListAdapter(adapter);
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }

                    // update the header
                    int purchases_count = activeJobsAdapter.getCount() + pendingJobsAdapter.getCount()
                            + completeJobsAdapter.getCount();
                    // The header counts jobs in all three sections; for example 2 active, 1
                    // pending and 5 complete give 8.
                    updateSongsCount(purchases_count);
                }
            }
        });
    }

    /**
     * Opens the row popup for a job id; the list may have been rebuilt since the row was drawn, so
     * the job is searched by id across adapter positions, skipping header items that are not
     * DownloadJob.
     */
    protected void showContextMenu(View srcView, int jobId) {
        if (getListAdapter() == null) {
            return;
        }

        int jobPosition = -1;

        for (int i = 0; i < getListAdapter().getCount(); i++) {
            Object obj = getListAdapter().getItem(i);
            if (obj instanceof DownloadJob && ((DownloadJob) obj).getJobId() == jobId)  {
                jobPosition = i;
                break;
            }
        }

        // A job that is no longer listed triggers a refresh instead of a menu, so the user sees
        // the current state.
        if (jobPosition == -1) {
            Log.d("DownloadsListActivity:showContextMenu: job not found: " + jobId);
            // refresh so that the state is valid
            update();
            return;
        }

        // The job object is taken from the current adapter, which holds the copy fetched by the
        // last update.
        final DownloadJob job = (DownloadJob) getListAdapter().getItem(jobPosition);

        // The popup is anchored to the tapped view; the chosen id goes to
        // onContextMenuItemSelected together with this job object, which checks again that the job
        // is still listed.
        Dialog dlg = new PopupMenuDialog(this, srcView, getContextMenuItems(job),
                new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {
                    public void onPopUpMenuItemSelected(long menuItemId) {
                        onContextMenuItemSelected((int) menuItemId, job);
                    }
                });
        dlg.show();
    }

    /**
     * Builds the menu from the job's state and data type; for example a completed song whose file
     * was deleted gets find lyrics, music videos and delete but not add to playlist or get info,
     * and a completed job that is not a song gets an empty list.
     */
    private ArrayList<PopupMenuItem> getContextMenuItems(DownloadJob job) {
        ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();

        // fileExists is false for any unfinished job, whatever its path holds.
        boolean fileExists = (job.isCompleted() && new File(job.getFullPath()).exists());

        if (job.getData() instanceof DownloadJobData.SongJobData) {
            if (fileExists) {
                items.add(new PopupMenuItem(MENU_ITEM_ADD_TO_PLAYLIST, R.string.add_to_playlist));
            }
            items.add(new PopupMenuItem(MENU_ITEM_FIND_LYRICS, R.string.find_lyrics));
            items.add(new PopupMenuItem(MENU_ITEM_VIEW_MUSIC_VIDEO, R.string.find_music_videos));

            // The radio station item appears only when the mode check returns true.
            if (VerizonUtils.isVerizonMode(this)) {
                items.add(new PopupMenuItem(MENU_ITEM_CREATE_RADIO_STATION,
                        R.string.create_radio_station));
            }

            if (fileExists) {
                items.add(new PopupMenuItem(MENU_ITEM_EDIT_SONG_TAGS, R.string.get_info));
            }

            if (job.isCompleted()) {
                items.add(new PopupMenuItem(MENU_ITEM_DELETE_SONG, R.string.delete));
            }
        }

        // Cancel is offered for any job type that is neither cancelled nor completed.
        if (!job.isCancelled() && !job.isCompleted()) {
            items.add(new PopupMenuItem(MENU_ITEM_CANCEL, R.string.cancel_downloading));
        }

        return items;
    }

    /**
     * The popup can stay open while updates arrive, so the job is checked again against the
     * current adapter by id; the job object itself is the one captured when the menu opened and
     * may carry an older state.
     */
    private void onContextMenuItemSelected(int menuId, final DownloadJob job) {
        if (getListAdapter() == null) {
            return;
        }

        boolean jobFound = false;

        for (int i = 0; i < getListAdapter().getCount(); i++) {
            Object obj = getListAdapter().getItem(i);
            if (obj instanceof DownloadJob && ((DownloadJob) obj).getJobId() == job.getJobId())  {
                jobFound = true;
                break;
            }
        }

        if (!jobFound) {
            Log.d("DownloadsListActivity:onContextMenuItemSelected: job not found: " + job.getJobId());
            // refresh so that the state is valid
            update();
            return;
        }

        // Jobs that are not songs pass empty strings for artist and title to the search actions
        // below.
        String artistName = "";
        String songName = "";
        if (job.getData() instanceof DownloadJobData.SongJobData) {
            artistName = ((DownloadJobData.SongJobData) job.getData()).getArtist();
            songName = ((DownloadJobData.SongJobData) job.getData()).getTitle();
        }

        switch (menuId) {
            case MENU_ITEM_ADD_TO_PLAYLIST: {
                // The song id is found from the file path in the media store; only a positive id
                // opens the playlist dialog, otherwise the choice does nothing.
                final int songId = MediaStoreUtils.getSongIdFromPath(this, job.getFullPath());
                if (songId > 0) {
                    PlaylistCreationDialog dialog = new PlaylistCreationDialog(this,
                            new PlaylistCreationDialog.onPlaylistSelectedListener() {
                                @Override
                                public void onNameSelected(int playlist_id, String playlist_name) {
                                    int target_playlist_id = playlist_id;

                                    // if they chose the new entry, insert the new playlist first
                                    if (-1 == playlist_id) {
                                        target_playlist_id = MediaStoreUtils.createPlaylist(DownloadsListActivity.this, playlist_name);
                                    }

                                    MediaStoreUtils.addSongsToPlaylist(DownloadsListActivity.this, new int[] {songId}, target_playlist_id);

                                    String message = getResources().getQuantityString(R.plurals.N_tracks_added_playlist,
                                            1, 1);
                                    Toast.makeText(DownloadsListActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                    dialog.showPlaylistSelectionDialog();

                }
            }
            break;

            case MENU_ITEM_FIND_LYRICS: {
                // These search actions cast the parent to SmpTabbedActivity, so this screen must
                // be hosted inside that tab activity.
                LyricsSearchActivity.startLyricsSearch((SmpTabbedActivity) getParent(),
                        artistName, songName);
            }
            break;
            case MENU_ITEM_VIEW_MUSIC_VIDEO: {
                MainVideoActivity.startVideoSearch((SmpTabbedActivity) getParent(),
                        artistName, songName);
            }
            break;
            case MENU_ITEM_CREATE_RADIO_STATION: {
                // Hands artist and title to the external radio helper, which launches the radio
                // app from this activity.
                ExternalRadioAppHelper ra = new ExternalRadioAppHelper(this, null,
                        artistName, songName);
                ra.startMakeRadioApp();
            }
            break;
            case MENU_ITEM_EDIT_SONG_TAGS: {
                // The tag editor receives the song id found by the file path, under the extra key
                // on the line below.
                int songId = MediaStoreUtils.getSongIdFromPath(this, job.getFullPath());
                Intent intent = new Intent(this, SongActivity.class);
                intent.putExtra("com.pelvazo.lyricplayer.android.tageditor.activity.song_id", songId);
                startActivity(intent);
            }
            break;

            case MENU_ITEM_DELETE_SONG: {
                final DownloadJob jobToCancel = job;
                // The song id is looked up when the menu item is chosen, before confirmation, so
                // the later deletion uses that id.
                final int songId = MediaStoreUtils.getSongIdFromPath(this, job.getFullPath());
                MessageDialog.showYesNo(new QuestionDialog(this),
                        getResources().getQuantityString(
                        R.plurals.N_delete_items, 1), new Runnable() {
                            // On yes the file is removed from storage, the job is cancelled in the
                            // service, the song is dropped from the player queue, a toast confirms
                            // and the list refreshes; cancelJob is also what
                            // removeMissingCompleteJobs uses to drop completed jobs from the list.
                            public void run() {
                                // delete from storage
                                MediaStoreUtils.removeSongsFromStorage(DownloadsListActivity.this,
                                        new int[] { songId });

                                // cancel download job
                                if (mDownloaderInterface != null) {
                                    try {
                                        mDownloaderInterface.cancelJob(jobToCancel.getJobId());
                                    } catch (Exception e) {
                                    }
                                }

                                // delete from player queue
                                if (((AbsMainActivity) DownloadsListActivity.this.getParent()).
                                        getPlayerBinding() != null) {
                                    // The player binding is null when no player is bound, in which
                                    // case the queue is left alone; a failure while deleting is
                                    // ignored.
                                    try {
                                        ((AbsMainActivity) getParent()).getPlayerBinding().
                                                deleteFromQueue(new int[] { songId });
                                    }
                                    catch (Exception e) {
                                    }
                                }

                                String message =
                                        getResources().getQuantityString(
                                                R.plurals.N_tracks_deleted_from_storage, 1, 1);

                                Toast.makeText(DownloadsListActivity.this, message,
                                        Toast.LENGTH_SHORT).show();

                                // update view
                                update();
                            }
                        }, null);
            }
            break;

            case MENU_ITEM_CANCEL: {
                // Cancelling asks for confirmation first and is offered only for jobs that are
                // neither cancelled nor completed.
                if (!job.isCancelled() && !job.isCompleted()) {
                    final DownloadJob jobToCancel = job;
                    MessageDialog.showYesNo(new QuestionDialog(this),
                            getString(R.string.cancel_downloading_prompt), new Runnable() {
                                public void run() {
                                    // The check is repeated at confirmation time, but on the same
                                    // captured object, which is not refreshed from the service in
                                    // between.
                                    if (!jobToCancel.isCancelled() && !jobToCancel.isCompleted()
                                            && mDownloaderInterface != null) {
                                        try {
                                            mDownloaderInterface.cancelJob(jobToCancel.getJobId());
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }, null);
                }
            }
            break;
        }
    }

    /**
     * Cancels every completed job whose file no longer exists, with the state callback
     * unregistered so the list is rebuilt once at the end instead of once per cancelled job.
     */
    private void removeMissingCompleteJobs() {
        List<DownloadJob> jobs = null;

        try {
            if (mDownloaderInterface != null) {
                jobs = mDownloaderInterface.getAllJobs();
            }
        } catch (Exception e) {
        }

        // When the job list could not be fetched, nothing is cancelled and the method goes
        // straight to the final update.
        if (jobs != null) {
            // temporarily unregister so that we don't update per removal, we'll do it when
            // we're done at the end anyway
            try {
                mDownloaderInterface.unregisterUpdateCallback(mDownloadStateChangeListener);
            } catch (Exception e) {
                // If unregistering fails, the method returns without cancelling anything, without
                // registering again and without refreshing.
                return;
            }

            // Any failure stops the loop early, leaving the remaining jobs as they are, but the
            // finally block still registers the callback again.
            try{
                for (DownloadJob job : jobs) {
                    if (job.isCompleted()) {
                        File file = new File(job.getFullPath());
                        if (!file.exists()) {
                            mDownloaderInterface.cancelJob(job.getJobId());
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // re-register for state change
                try {
                    mDownloaderInterface.registerUpdateCallback(mDownloadStateChangeListener);
                } catch (Exception e) {
                }
            }
        }

        // update view
        update();
    }

    /**
     * Returns true at the first completed job whose file is missing; it returns false when the
     * service is unavailable or the call fails.
     */
    private boolean checkForMissingCompleteJobs() {
        List<DownloadJob> jobs = null;

        try {
            if (mDownloaderInterface != null) {
                jobs = mDownloaderInterface.getAllJobs();
            }
        } catch (Exception e) {
        }

        if (jobs != null) {
            for (DownloadJob job : jobs) {
                if (job.isCompleted()) {
                    File file = new File(job.getFullPath());
                    if (!file.exists()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Sets the purchase count text, using the count both to choose the plural form and as the
     * number shown; a count of 0 takes the form the resources define for zero.
     */
    private void updateSongsCount(int count) {
        final TextView header = (TextView)findViewById(R.id.header);

        header.setText(getResources().getQuantityString(R.plurals.N_you_have_purchase, count, count));
    }

    /**
     * Posted to the UI thread because service callbacks call it; a finishing activity shows no
     * dialog.
     */
    private void showError(final DownloadJob job) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadsListActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(R.string.download_failed);
                // The job description fills the placeholder in the failure message resource.
                builder.setMessage(String.format(
                        getString(R.string.song_downloads_failed_msg),
                        getJobDescription(job)));
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Try again sends the same job object back to the service to be queued, and does
                // nothing when the service is not connected.
                builder.setPositiveButton(R.string.try_again,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // re-queue the job for download
                                if (mDownloaderInterface != null) {
                                    try {
                                        mDownloaderInterface.queueJob(job);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * Picks the text used to name a job: the file name when there is no data or the description is
     * empty, the description when there is one, and the title for songs; any other JobData subtype
     * throws AssertionError.
     */
    private String getJobDescription(DownloadJob job) {
        DownloadJobData.JobData data = job.getData();

        if (data == null) {
            return job.getFileName();
        }
        else if (data instanceof DownloadJobData.DescriptionJobData) {
            DownloadJobData.DescriptionJobData stringData =
                    (DownloadJobData.DescriptionJobData) data;
            return TextUtils.isEmpty(stringData.getDescription())
                    ? job.getFileName() : stringData.getDescription();
        }
        else if (data instanceof DownloadJobData.SongJobData) {
            return ((DownloadJobData.SongJobData) data).getTitle();
        }
        else {
            throw new AssertionError();
        }
    }

    /**
     * The checks run in order: waiting for Wi-Fi while Wi-Fi is off shows a dialog, a blocked job
     * is queued again, and a completed job whose file exists starts playback; tapping active or
     * queued jobs does nothing else.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (getListAdapter() == null) {
            return;
        }

        final DownloadJob job = (DownloadJob) getListAdapter().getItem(position);

        boolean isWifiActive = AndroidUtils.isWifiActive(this);

        if (!isWifiActive && job.isWaitingForWifi()) {
            MessageDialog.showOk(new CommunicationsErrorDialog(this), getString(R.string.wifi_disabled));
        }
        else if (job.isBlocked()) {
            // re-queue the job for download
            if (mDownloaderInterface != null) {
                try {
                    mDownloaderInterface.queueJob(job);
                } catch (Exception e) {
                }
            }
        }
        else if (job.isCompleted() && new File(job.getFullPath()).exists()) {
            // Playback uses every completed song in list order, starting at the tapped one; for
            // example tapping the third completed job gives index 2 when the first two are in the
            // media store, and a path not found there starts from 0.
            List<SongData> songArray = convertCompletedJobsToSongs();

            if (songArray != null && songArray.size() > 0) {
                Log.d("DownloadsListActivity:onListItemClick: " + songArray.size() + " songs found");
                int songPosition = findSongByPath(songArray, job.getFullPath());
                if (songPosition == -1) {
                    Log.d("DownloadsListActivity:onListItemClick: song not found: "
                            + job.getFullPath() + ", start playing from beginning");
                    songPosition = 0;
                }

                ((AbsMainActivity) getParent()).startPlayingMusic(convertSongsToIds(songArray),
                        songPosition, false);
            }
            else {
                Log.d("DownloadsListActivity:onListItemClick: no songs found");
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // context menu and options menu implementation

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The playlists item switches the parent tab controller to the playlists screen; other
        // items go to the default handling.
        boolean retVal = false;
        switch (item.getItemId()) {
        case R.id.menu_playlists:
            retVal = true;
            ((ActivityController) getParent()).setCurActivity("lib_playlists");
            break;

        default:
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void appendMenuItems(Menu menu) {
        // Adds this screen's items from the downloads menu resource to the parent's options menu.
        getMenuInflater().inflate(R.menu.downloads_menu, menu);
    }

    /** Called when an options menu item of the parent activity is selected. */
    @Override
    public boolean onMenuOptionSelected(MenuItem item) {
        // Items chosen in the parent's menu are routed to the same handler as this activity's own
        // options menu.
        return onOptionsItemSelected(item);
    }

    @Override
    public Object onChildRetainObject() {
        // Nothing is retained or saved, because the job list is fetched from the service again on
        // each resume.
        return null;
    }

    @Override
    public void onChildSaveInstanceState(Bundle outState) {
    }

    /**
     * Asks the service directly rather than the adapter, and adds the shuffle item only when at
     * least one completed job's file exists on disk.
     */
    @Override
    public void onBeforeMenuCreation() {
        boolean hasSongs = false;
        List<DownloadJob> jobs = null;

        try {
            if (mDownloaderInterface != null) {
                jobs = mDownloaderInterface.getAllJobs();
            }
        } catch (Exception e) {
        }

        if (jobs != null) {
            for (DownloadJob job : jobs) {
                if (job.isCompleted() && new File(job.getFullPath()).exists()) {
                    hasSongs = true;
                    break;
                }
            }
        }

       if (hasSongs) {
           ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
           items.add(new PopupMenuItem(MENU_ITEM_SHUFFLE_ALL_SONGS, R.string.shuffle_all_songs));

           ((SmpTabbedActivity)getParent()).setActivityMenuItems(items,
                   onMainMenuItemSelectedListener);
       }
    }

    ///////////////////////////////////////////////////////////////////////
    // helper methods

    private List<SongData> convertCompletedJobsToSongs() {
        // Returns null when there is no adapter or it is empty, otherwise a list that may be
        // empty: it loads every song's id and path from the media store, then, for each completed
        // job in list order whose file exists, adds the first song with exactly the same path.
        ArrayList<SongData> songArray = null;

        if (getListAdapter() != null && getListAdapter().getCount() != 0) {
                // get all songs in the media store
                ArrayList<SongData> allSongsInMediaStore = new ArrayList<SongData>();
                final Cursor c = MediaCursorFetcher.getSongs(this,
                        0, 0,
                        0, null);
                // The cursor is closed in the finally block even if reading a column throws; a
                // null cursor just leaves the media store list empty.
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            int id = c.getInt((c
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                            String path = c.getString(c
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            allSongsInMediaStore.add(new SongData(id, path));
                        }
                    } finally {
                        c.close();
                    }
                }

                songArray = new ArrayList<SongData>();

                // for all completed jobs, extract the corresponding song that exists in the
                // media store
                for (int i = 0; i < getListAdapter().getCount(); i++) {
                    if (!(getListAdapter().getItem(i) instanceof DownloadJob)) {
                        continue;
                    }

                    DownloadJob job = (DownloadJob)getListAdapter().getItem(i);

                    // Jobs whose files are not yet known to the media store are skipped, so the
                    // song list can be shorter than the completed section.
                    if (job.isCompleted() && new File(job.getFullPath()).exists()) {
                        for (int j = 0; j < allSongsInMediaStore.size(); j++) {
                            SongData song = allSongsInMediaStore.get(j);
                            if (job.getFullPath().equals(song.mPath)) {
                                songArray.add(song);
                                break;
                            }
                        }
                    }
                }
        }

        return songArray;
    }

    /**
     * Copies song ids in order, for example songs with ids 12 and 40 give [12, 40]; null input
     * gives null output, which callers check for.
     */
    private int[] convertSongsToIds(List<SongData> songs) {
        int[] songIds = null;

        if (songs != null) {
            songIds = new int[songs.size()];
            for (int i = 0; i < songIds.length; i++) {
                songIds[i] = songs.get(i).mId;
            }
        }

        return songIds;
    }

    /**
     * Returns the index of the first song with an exact path match, or -1 when the list is null or
     * nothing matches; entries with a null path are skipped.
     */
    private int findSongByPath(List<SongData> songs, String songPath) {
        if (songs != null) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).mPath != null && songs.get(i).mPath.equals(songPath)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Pairs a media store song id with its file path; both fields are final, so an instance never
     * changes after construction.
     */
    private static class SongData {
        public final int mId;
        public final String mPath;

        public SongData(int id, String path) {
            mId = id;
            mPath = path;
        }
    }
}
