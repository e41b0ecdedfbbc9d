/*
 * Location search screen hosted inside a tab ActivityController that supplies its launch extras
 * and its saved state under ACTIVITY_TAG. Pressing search clears the list and starts a
 * LocationSearchTask for a fresh page. The task's results flow through appendListData into
 * setListData, which rebuilds the adapter and wraps it in a PaginalAdapter while more pages exist.
 * Showing that pagination row starts the fetch of the next page. Only one task runs at a time,
 * guarded by the activity's own lock, and state goes out through onChildSaveInstanceState and
 * comes back in onResume.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.activity.ListActivity;
import com.pelvazo.common.adapters.PaginalAdapter;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.discover.LocationInfoList;
import com.pelvazo.common.discover.LocationSearchRequest;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.common.tabs.TabChildActivityHandleBackButton;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.views.ProgressZone;

import java.util.ArrayList;

/**
 * Location lookup
 */
public class LocationSearchActivity extends ListActivity 
	implements ChildActivity, TabChildActivityHandleBackButton {
	/**
	 * Tag under which the parent controller keeps both this screen's launch extras and its most
	 * recent saved state.
	 */
	private static final String ACTIVITY_TAG = "listeners_llookup";
	
	/**
	 * Keys of the saved-state bundle; KEY_MODE is also the key used in the launch extras.
	 */
	private final static String KEY_LISTVIEW = "lv";
	private final static String KEY_PAGING = "paging";
	private final static String KEY_DATA = "data";
	private final static String KEY_QUERY = "query";
    private final static String KEY_MODE = "mode";
	
	/**
	 * Current paging window, replaced on every setListData call and written into the saved state.
	 */
	private static PaginationInfo mPaging;
	private String mQuery;
	private EditText mTextInput;
	private ProgressZone mListLoadIndicator;
	/**
	 * Mode sent to the search request; stays 0 when no extras were given, and showForCounty passes
	 * 3.
	 */
	private int mMode;
	/**
	 * At most one search task in flight, read and replaced only under the activity's lock.
	 */
	private LocationSearchTask mTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
		setContentView(R.layout.listeners_locations_search_activity);
		
    	// The parent must be an ActivityController; any other parent fails this cast with a
    	// ClassCastException.
    	Bundle b = ((ActivityController) getParent()).getExtras(ACTIVITY_TAG);
    	if (b != null) {
    		mMode = b.getInt(KEY_MODE);
    	}
    	
    	mTextInput = (EditText) findViewById(R.id.text);
    	
		Button btn = (Button) findViewById(R.id.btn_search);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    // Clearing the list before the fetch removes the old rows and any pagination row,
			    // so a stale row cannot request a page of the previous query.
			    showLoadingProgress();
				AndroidUtils.hideIME(LocationSearchActivity.this);
				String query = mTextInput.getText().toString();
				// A new PaginationInfo replaces whatever paging a previous query left behind.
				PaginationInfo paging = new PaginationInfo(0, 50);
				setListData(null, query, paging);
				startRetrieveTask(query, paging);
			}
		});
	}
	
	private void setTitleTextbyMode(int mode) {
		int id = R.string.discover_music_by_country;
		TextView tv = ((TextView) findViewById(R.id.header_text));
		tv.setText(id);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling on pause stops results from being applied to a paused screen, and takes the
		// same lock as startRetrieveTask.
		synchronized(this) {
			if (mTask != null) {
				mTask.cancel(true);
				mTask = null;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore must run before the title is set, because a saved bundle overwrites mMode.
		restoreState();
		setTitleTextbyMode(mMode);
	}
	
	/**
	 * Returns true only when the saved bundle holds a data list; if a bundle exists without data,
	 * mMode is still overwritten but the list is left untouched.
	 */
	private boolean restoreState() {
		Bundle b = ((ActivityController) getParent()).getMostRecentState(ACTIVITY_TAG);
		if (b == null)
			return false;
		
		mMode = b.getInt(KEY_MODE);
		String query = b.getString(KEY_QUERY);
		PaginationInfo pagi = b.getParcelable(KEY_PAGING);
		ArrayList<LocationInfo> data = b.getParcelableArrayList(KEY_DATA);
		if (data != null) {
			LocationInfoList list = new LocationInfoList(data);
			setListData(list, query, pagi);

			ListView lv = getListView();
			Parcelable p = b.getParcelable(KEY_LISTVIEW);
			// The list state is applied after the adapter is set, so the saved scroll position
			// refers to the restored rows.
			lv.onRestoreInstanceState(p);
			mTextInput.setText(query);
			return true;
		}
		return false;
	}
	
	/**
	 * A null data list clears the adapter; otherwise the adapter is rebuilt from scratch. The
	 * selection moves to one row past the old first visible row, e.g. if row 40 was at the top and
	 * 100 rows come back, row 41 is selected; a list shorter than that index leaves the selection
	 * alone.
	 */
	private void setListData(LocationInfoList data, String query, PaginationInfo paging) {
		mPaging = paging;
		mQuery = query;
		int idx = getListView().getFirstVisiblePosition() + 1;
		
		if (data == null) {
			setListAdapter(null);
		} else {
			BaseAdapter adapter = new LocationSearchResultsAdapter(this, data, query);
			// The pagination wrapper is added only while the paging says more results exist, so
			// the last page shows no loading row.
			if (mPaging.hasMore()) {
				adapter = new PaginalAdapter(adapter, mPaging) {
					@Override
					protected View getPaginationView(View convertView,
							PaginationInfo pagination) {
						LayoutInflater inflator = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				        View v = inflator.inflate(R.layout.listeners_location_list_item, null);
				        TextView text = (TextView) v.findViewById(R.id.text);
						text.setText(R.string.loading);
				        // Showing the loading row is what triggers the next page; because
				        // startRetrieveTask cancels any running task, each redraw of this row
				        // restarts the fetch.
				        startRetrieveTask(query, pagination.nextStep());
						return v;
					}
				};
			} 
			setListAdapter(adapter);
			if (data.size() >= idx) {
				getListView().setSelection(idx);
			}
		}
	}
	
	/**
	 * Keeps the earlier rows in front of the new page. A null page (after an error) keeps the
	 * existing rows, and with no adapter set the page alone becomes the list.
	 */
	private void appendListData(LocationInfoList data, String query, PaginationInfo paging) {
		// Add the data to our existing list
		LocationSearchResultsAdapter adapter = (LocationSearchResultsAdapter) getListAdapter();
		if (adapter != null) {
			LocationInfoList existingData = adapter.getData();
			if (existingData != null) {
				if (data == null) {
					data = existingData;
				} else {
					// Adds into the newly fetched list in place, so its order is old rows followed
					// by new rows.
					data.addAll(0, existingData);
				}
			}
		}
		setListData(data, query, paging);
	}
	

	/**
	 * Cancelling the previous task first means only the most recent query or page request can
	 * deliver results.
	 */
	private void startRetrieveTask(String query, PaginationInfo paging) {	
		synchronized(this) {
			if (mTask != null)
				mTask.cancel(true);
			mTask = new LocationSearchTask(this, query, mMode, paging);
			mTask.execute();
		}
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		LocationInfo item = (LocationInfo) getListAdapter().getItem(position);
		
		// Opens the map for the tapped location through the same parent controller that hosts this
		// screen.
		DiscoverMapActivity.showFor((ActivityController) getParent(), item);
    }
	
	protected void showLoadingProgress() {
		// The progress zone is created once and reused for every later load.
		if (mListLoadIndicator == null) {
			mListLoadIndicator = new ProgressZone((ViewGroup) findViewById(R.id.progress_zone), getString(R.string.loading_list));
		}
		mListLoadIndicator.show(findViewById(android.R.id.list));
	}
	
	protected void hideLoadingProgress() {
		if (mListLoadIndicator != null) {
			mListLoadIndicator.hide();
		}
	}

	@Override
	public void onChildSaveInstanceState(final Bundle b) {
		b.putInt(KEY_MODE, mMode);
		b.putParcelable(KEY_PAGING, mPaging);
		b.putString(KEY_QUERY, mQuery);
		LocationSearchResultsAdapter adapter = (LocationSearchResultsAdapter) getListAdapter();
		if (adapter != null) {
			b.putParcelableArrayList(KEY_DATA, adapter.getData());
			b.putParcelable(KEY_LISTVIEW, getListView().onSaveInstanceState());
		}
		
	}
	
	@Override
	public Object onChildRetainObject() {
		return null;
	}
	
	/**
	 * Static nested class holding an explicit owner reference, through which it calls back into
	 * the activity's list and progress methods.
	 */
	private static class LocationSearchTask extends UserTask<Void, Void, LocationInfoList> {
		private String mQuery;
		private LocationSearchActivity mOwner;
		private PaginationInfo mPaging;
		private int mMode;
		
		public LocationSearchTask(LocationSearchActivity owner, String query, int mode, PaginationInfo paging) {
			mOwner = owner;
			mQuery = query;
			mPaging = paging;
			mMode = mode;
		}
		
		@Override
		protected LocationInfoList doInBackground(Void... params) throws Exception {
			LocationSearchRequest rq = new LocationSearchRequest(User.getInstance(mOwner),
                    AbsAppConfigSettings.getInstance().getApiKey(),
                    AbsAppConfigSettings.getInstance().getApiSecret());
			LocationInfoList results = rq.getLocationsFor(mQuery, mMode, mPaging);
			return results;
		}
		
		@Override
		protected void onResults(LocationInfoList result) {
			// More pages exist while the total exceeds the rows fetched so far, e.g. total 120,
			// offset 50 and 50 results gives 120 > 100, so true; offset 100 with 20 results gives
			// 120 > 120, false. This mutates the same paging object handed to setListData.
			mPaging.setHasMore(result.getTotalCount() > mPaging.getOffset() + result.size());
			mOwner.appendListData(result, mQuery, mPaging);
			mOwner.hideLoadingProgress();
		}
		
		@Override
		protected void onError(Throwable e, Void... params) {
			Log.e("unable to retrieve location search results");
			// An error adds no rows and passes the previous step's paging, so the existing list
			// stays and the paging goes back one step.
			mOwner.appendListData(null, mQuery, mPaging.getPreviousStep());
			mOwner.hideLoadingProgress();
		}
	}
	
	public static void showForCounty(ActivityController controller) {
		Bundle b = new Bundle();
		// Mode 3 is the value onCreate reads back from these extras under KEY_MODE.
		b.putInt(KEY_MODE, 3);
		
		controller.setCurActivity(ACTIVITY_TAG, b, false);
	}
	
	@Override
	public boolean handleBackButton() {
		if (getListAdapter() != null) {
			setListAdapter(null);
			return true;
		}
		return false;
	}
}
