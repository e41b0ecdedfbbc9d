/*
 * Lists the device's local videos in a tab whose parent is a TabHostActivity. The list is rebuilt
 * as a new LocalVideoListAdapter on creation, when the media scanner finishes and after a
 * deletion. Tapping a row, or choosing Play from the long-press menu, hands the cursor's videos
 * and a start index to the parent AbsMainActivity. Delete asks for confirmation, then removes the
 * video from storage and from the play queue. Between onResume and onPause it listens to the media
 * scanner to toggle the parent's progress bar, and binds to PelvaZoMPD, registering a status
 * listener once connected and removing it before unbinding.
 */
package com.pelvazo.lyricplayer.android.video;

import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Video;
import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.LocalVideoListAdapter;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.ListActivity;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.QuestionDialog;
import com.pelvazo.lyricplayer.android.receiver.MediaScannerReceiver;
import com.pelvazo.lyricplayer.android.service.IStatusChangedListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.views.ShuffleHeaderView;
import com.pelvazo.lyricplayer.android.views.TopBar;

public class LocalVideosListActivity extends ListActivity implements TabChildActivity {

	/**
	 * Key for the list view's saved state: onTabSaveInstanceState writes it and init reads it
	 * back.
	 */
	public static final String KEY_LIST_STATE = "list_state";

	/**
	 * Item ids given to the context menu in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	private static final int MENU_START_PLAYING = 1;
	private static final int MENU_DELETE_FROM_DEVICE = 2;
	
	private LocalVideoListAdapter mAdapter;

	/**
	 * Set only by init; once set, every invalidateList restores the list's position from it.
	 */
	private Parcelable mListState;
	
	/**
	 * Null whenever the shuffle header is not in the list; invalidateShuffleHeaderView creates and
	 * adds it only while this is null.
	 */
	private ShuffleHeaderView mShuffleHeaderView;
	
	/**
	 * When a scan finishes, the spinner is hidden and the list is rebuilt with finishIfEmpty
	 * false, so an empty result still shows the empty view.
	 */
	private final MediaScannerReceiver mMediaScannerReceiver = new MediaScannerReceiver() {		
		@Override
		public void onFinished() {
			setIndeterminateProgressBarVisibility(false);
			invalidateList(false);
		}

		@Override
		public void onStart() {
			// progress bar
			setIndeterminateProgressBarVisibility(true);	
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.list_scrollable);
		FlurryAgent.getInstance().onEvent("videoslist activity opened");
		
		ListView list = getListView();
		list.setTextFilterEnabled(true);
		TabHostActivity activity = (TabHostActivity)getParent();
		
		// Extras from the tab host take priority; the most recent saved state is the fallback, so
		// a reopened tab can restore its list position.
		Bundle extras = activity.getExtras("video_local");
		
		if (extras == null) {
			extras = activity.getMostRecentState("video_local");
		}
		
		// Both branches end in invalidateList(false); init only reads the bundle first, so the
		// list is always built here.
		if (extras != null || getListAdapter() != null) {
			init(extras);
		} else {
			invalidateList(false);
		}
		
		TopBar tb = (TopBar) findViewById(R.id.top_bar);
		tb.setTitle(R.string.local_videos_title);
		((ActivityGroup)getParent()).setTitle(getString(R.string.local_videos_title));
		
		TextView empty = (TextView) findViewById(android.R.id.empty);
		// The empty view says either that no video was found or that there is no storage,
		// depending on whether storage is present.
		empty.setText(AndroidUtils.hasStorage(false) ? R.string.no_video_found : R.string.no_sdcard_found);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Without this registration a long press would never reach onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Scanner events are received only while resumed; onPause stops listening.
		mMediaScannerReceiver.startListening(this);
		
		// Starting the service as well as binding to it keeps it running after onPause unbinds.
		Intent s = new Intent(this, PelvaZoMPD.class);
		getParent().startService(s);
		getParent().bindService(s, mpdConnection, Context.BIND_AUTO_CREATE);
		
		// update the progress bar
		boolean isScanning = MediaStoreUtils.isMediaScannerScanning(this);
		// A scan may already be running before the receiver starts listening, so the current state
		// is queried directly.
		setIndeterminateProgressBarVisibility(isScanning);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		mMediaScannerReceiver.stopListening(this);
		
		// the service may not be connected yet
		if (mpdInterface != null) {
			try {
				mpdInterface.removeStatusChangedListener(mStatusChangedBinder);
			} catch (RemoteException e) {
				com.pelvazo.common.Log.e(getString(R.string.app_name), "error removing listener", e);
			}
		}
		// Pairs with the bind in onResume and runs whether or not the connection has been made.
		getParent().unbindService(mpdConnection);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Header rows such as the shuffle header report id -1, so itemId == -1 means the shuffle
		// header was long-pressed.
		final long itemId = (int)((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).id;
		// This is the position of the long-pressed row.
		final int itemPos = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
		
		//*** Menu Play
		if (item.getItemId() == MENU_START_PLAYING) {
			startPlayVideo( itemPos, itemId == -1 );
		}
		//*** Menu Delete from device
		else if	(item.getItemId() == MENU_DELETE_FROM_DEVICE)	
		{
			// Yes deletes the single chosen video; No just rebuilds the list without finishing.
			MessageDialog.showYesNo(new QuestionDialog(this), getResources().getQuantityString(R.plurals.N_delete_videos, 1), new Runnable() {
				public void run() {		
					deleteVideoFromStore( itemId );
				}
			}, new Runnable() {
				public void run() {
					invalidateList(false);
				}
			});
		}
		//*** Other
		return true;
	}
	
	
	/**
	 * Wraps the one id in an array, because both the storage removal and the queue removal take id
	 * arrays. The toast count is that array's length, so it is 1 here. A RemoteException from the
	 * queue removal is ignored, and the list is then rebuilt with finishIfEmpty true, so deleting
	 * the last video leaves the screen.
	 */
	private void deleteVideoFromStore( final long itemId ) {
		
		// compute the file to delete
		final int[] videosId = new int[1];
		videosId[0] = (int)itemId;
		
		// delete it
		MediaStoreUtils.removeLocalVideoFromStorage(this,videosId);
		
		// display a small notification
		String toastMessage = getResources().getQuantityString(R.plurals.N_videos_deleted_from_storage, videosId.length, videosId.length);
		Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
		
		FlurryAgent.getInstance().onEvent("file deleted");
		
		// also try to remove it from playing queue if there is any
		if (((AbsMainActivity) getParent()).getPlayerBinding() != null) {
			try {
				((AbsMainActivity) getParent()).getPlayerBinding().deleteFromQueue(videosId);
			} catch (RemoteException e) {}
		}
		
		// refresh the list anyway
		invalidateList(true);
	}
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, MENU_START_PLAYING, Menu.NONE, getString(R.string.play));
		// Order 2 puts Delete after Play, whose order is Menu.NONE (0).
		menu.add(Menu.NONE, MENU_DELETE_FROM_DEVICE, 2, getString(R.string.delete));
	}

	/**
	 * Cancels the download notification only when the bundle carries that flag as true; a null
	 * bundle just rebuilds the list.
	 */
	private void init(Bundle state)
	{
		if (state != null) {
			mListState = state.getParcelable(KEY_LIST_STATE);
			
			if ( state.getBoolean(NotificationUtilities.CANCEL_DOWNLOAD_NOTIFICATION, false) ) {
				NotificationUtilities.cancelDownloadNotification(this);
			}
		}	
		invalidateList(false);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// id is -1 for the shuffle header row, which starts playback in shuffle form.
		startPlayVideo(position, id == -1);
	}

	private void startPlayVideo( int position, boolean itemIdIsEmpty) {
		
		// fetch the list of videos to play from the adapter
		LocalVideoListAdapter adp = (LocalVideoListAdapter)getListAdapter();
		if ( adp!=null ) {
			
			Cursor c = adp.getCursor();
			Video[] videosToPlay = null;
			
			try {				
				videosToPlay = MediaCursorFetcher.fetchLocalVideos(c, itemIdIsEmpty);
				
			} catch (Throwable th) {
				throw th;
			}
			
			// shuffle ?
			int index = itemIdIsEmpty ? 0 : Math.max(position-getListView().getHeaderViewsCount(), 0);
	
			// start videos activity : full screen
			((AbsMainActivity) getParent()).startPlayingVideo(videosToPlay, index);
		}
	}
	
	/**
	 * Ensures the shuffle header exists before the adapter is set. If the new adapter is empty and
	 * finishIfEmpty is true, it goes back instead of showing the list.
	 */
	void invalidateList(boolean finishIfEmpty) {
		
		// Header views must be added before setListAdapter on older ListView implementations,
		// hence this call comes first.
		invalidateShuffleHeaderView(R.string.shuffle_these_videos, false, true);
		
		mAdapter = new LocalVideoListAdapter(this, null);
	
		if (mAdapter.getCount() > 0 || !finishIfEmpty) {
			setListAdapter(mAdapter);
			
			if (mListState != null) {
				// Reapplies the saved position after every rebuild, including those triggered by
				// the scanner.
				getListView().onRestoreInstanceState(mListState);
			}
			// Shuffle makes no sense with fewer than two videos, so the header is removed; the
			// field is cleared, so a later call adds it back.
			if (mAdapter.getCount() < 2) {
				getListView().removeHeaderView(mShuffleHeaderView);
				mShuffleHeaderView = null;
			}
		} else {
			goBack();
		}
	}
	
	/**
	 * Reuses a single header instance across rebuilds; its text, album-art flag and indicator flag
	 * are reset on every call.
	 */
	protected void invalidateShuffleHeaderView(final int pResIdText, final boolean pShowAlbumArt, final boolean pShowIndicator) {
		if (mShuffleHeaderView == null) {
			mShuffleHeaderView = new ShuffleHeaderView(this, 1, true);
			getListView().addHeaderView(mShuffleHeaderView, null, true);
		}
		mShuffleHeaderView.setText(pResIdText);
		mShuffleHeaderView.setShowAlbumArt(pShowAlbumArt);
		mShuffleHeaderView.setShowIndicator(pShowIndicator);
	}

	public void onTabSaveInstanceState(Bundle b) {
		// This state comes back through init under KEY_LIST_STATE when the tab is recreated.
		b.putParcelable(KEY_LIST_STATE, getListView().onSaveInstanceState());
	}

	public Object onTabSaveObject() {
		// No object is kept across tab switches; only the bundle state is.
		return null;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	
	/**
	 * Null until onServiceConnected runs, which is why onPause checks it before removing the
	 * listener.
	 */
	private IPelvaZoMPD mpdInterface;
	private final ServiceConnection mpdConnection = new ServiceConnection() {
		  public void onServiceConnected(ComponentName name, IBinder service) {
			  // Converts the raw binder into the AIDL interface before registering
			  // mStatusChangedBinder on it.
			  mpdInterface = IPelvaZoMPD.Stub.asInterface(service);
			  try {
				  mpdInterface.addStatusChangedListener(mStatusChangedBinder);
			  } catch (RemoteException e) {
				  Log.e(getString(R.string.app_name), "error adding listener", e);
			  }
		  }
		  public void onServiceDisconnected(ComponentName name) {
		  }
	};
	
	/**
	 * Ignores status updates and always reports that lyrics are not showing.
	 */
	private final IStatusChangedListener.Stub mStatusChangedBinder = new IStatusChangedListener.Stub() {
		public void onStatusChanged(MPDStatus status) throws DeadObjectException {}
		public boolean isShowingLyrics() throws RemoteException {
			return false;
		}

	};
	
	/**
	 * Posted through runOnUiThread so callers need not be on the UI thread. The parent's bar is
	 * used because this activity is embedded in it.
	 */
	private void setIndeterminateProgressBarVisibility(final boolean value) {
		
		runOnUiThread(new Runnable() {
			public void run() {
				((AbsMainActivity)LocalVideosListActivity.this.getParent()).setProgressBarIndeterminateVisibility(value);
			}
		});
	}

	
}
