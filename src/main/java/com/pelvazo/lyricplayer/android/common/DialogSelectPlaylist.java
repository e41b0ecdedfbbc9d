/*
 * Shows a dialog listing the device's playlists, optionally preceded by a "new playlist" row, and
 * reports the choice as a fragment result. Creating the dialog starts a background task that reads
 * playlists from a media cursor. When that task completes, it replaces the shared list, sorts it
 * by name ignoring case and refreshes the adapter, which maps dialog rows onto that list. Picking
 * a playlist sets a result with its id and name; picking the new row opens a name dialog, and a
 * name from it becomes a result with id -1. Arguments must be set before creation, and the loaded
 * list is kept across instance-state saves.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executor;

public class DialogSelectPlaylist extends AbsDialogFragment implements
		AlertDialogForFragment.OnClickListenerExt, FragmentResultHandler {
	private static final String KEY_BASE = DialogSelectPlaylist.class.getName();
	private static final String KEY_ALLOW_NEW = KEY_BASE + ".allow_new";
	private static final String KEY_ITEMS = KEY_BASE + ".items";
	private static final String KEY_ID = KEY_BASE + ".id";
	private static final String KEY_NAME = KEY_BASE + ".name";

	private static final int REQUEST_NEW_PLAYLIST = 1;

	/**
	 * Static, so loads from every instance of this dialog share one named pool instead of each
	 * dialog creating its own.
	 */
	private static final Executor EXECUTOR = AsyncTaskCompat
			.createThreadPoolExecutor("DialogSelectPlaylist", 1, 2);

	/**
	 * One playlist row: its cursor id and display name, parcelable so the loaded list survives
	 * instance-state saves under KEY_ITEMS.
	 */
	private static class Item implements Parcelable {
		public int mId;
		public String mName;

		public Item() {
		}

		private Item(Parcel in) {
			mId = in.readInt();
			mName = in.readString();
		}

		public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
			public Item createFromParcel(Parcel in) {
				return new Item(in);
			}

			public Item[] newArray(int size) {
				return new Item[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mId);
			dest.writeString(mName);
		}

		@Override
		public String toString() {
			return "{id:" + mId + ", name[" + mName + "]}";
		}

		private static final class ComparatorByNameI implements
				Comparator<Item> {
			@Override
			public int compare(Item lhs, Item rhs) {
				// Loaded items come only from the loader, which drops empty names, so mName is
				// non-null here.
				return lhs.mName.compareToIgnoreCase(rhs.mName);
			}
		}

		public static final Comparator<Item> CASE_INSENSITIVE_ORDER = new ComparatorByNameI();

		/**
		 * Two items are equal when both id and name match, with TextUtils.equals tolerating null
		 * names; the list comparison in onGettingItemsCompleted relies on this.
		 */
		@Override
		public boolean equals(Object o) {
			boolean out = false;
			if (o == this) {
				out = true;
			} else if (o instanceof Item) {
				Item item = (Item) o;

				if ((mId == item.mId) && TextUtils.equals(mName, item.mName)) {
					out = true;
				}
			}

			return out;
		}
	}

	private ArrayList<Item> mItems;
	private Adapter mAdapter;
	private boolean mAllowNew;
	private TaskGetItems mTaskGetItems;

	/**
	 * Copies the given bundle, or starts an empty one, so the caller's bundle is not changed, then
	 * adds the flag that decides whether the new-playlist row is shown.
	 */
	public void setArguments(Bundle args, boolean addAllowNew) {
		if (args != null) {
			args = new Bundle(args);
		} else {
			args = new Bundle();
		}

		args.putBoolean(KEY_ALLOW_NEW, addAllowNew);

		setArguments(args);
	}

	/**
	 * Returns -1 when the bundle is null or has no id, and also when the user created a new
	 * playlist by name, in which case only the name identifies it.
	 */
	public static int getResultId(Bundle bundle) {
		return (bundle != null) ? bundle.getInt(KEY_ID, -1) : -1;
	}

	public static String getResultName(Bundle bundle) {
		return (bundle != null) ? bundle.getString(KEY_NAME) : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Arguments are read without a null check, so setArguments must have run before the
		// fragment is created.
		mAllowNew = args.getBoolean(KEY_ALLOW_NEW);

		mItems = null;

		// Restores the list shown before a configuration change so rows appear while the reload
		// started in onCreateDialog runs.
		if (savedInstanceState != null) {
			mItems = savedInstanceState.getParcelableArrayList(KEY_ITEMS);
		}

		if (mItems == null) {
			mItems = new ArrayList<Item>();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogForFragment dlg = new AlertDialogForFragment(getContext());
		dlg.setTitle(R.string.add_to_playlist);

		// The adapter is built here, after onCreate has filled mItems, because getCount and
		// getItem read that list.
		mAdapter = new Adapter(dlg.getListItemLayoutId(), android.R.id.text1);
		dlg.setItems(mAdapter, this);

		// Each dialog creation starts a fresh load, even when a saved list was restored; the
		// result replaces that list only if it differs.
		scheduleGettingItems();

		dlg.setCanceledOnTouchOutside(true);

		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList(KEY_ITEMS, mItems);
	}

	@Override
	public void onDestroyView() {
		// Cancelling first makes onPostExecute skip its callback, so onGettingItemsCompleted never
		// reaches the adapter after it is nulled below.
		stopGettingItems();

		AlertDialogForFragment dialog = (AlertDialogForFragment) getDialog();
		if (dialog != null) {
			ListView lst = dialog.getListView();
			if (lst != null) {
				lst.setAdapter(null);
			}
		}

		mAdapter = null;

		super.onDestroyView();
	}

	/**
	 * Only the new-playlist name request is handled. A declined dialog or an empty name sets no
	 * result and leaves this dialog open; a name yields id -1 plus that name, then goBack closes
	 * this dialog.
	 */
	public void onFragmentResult(int reqCode, int resultCode, Bundle data) {
		Log.d("DialogSelectPlaylist::onFragmentResult: req=" + reqCode
				+ " code=" + resultCode);
		if (reqCode == REQUEST_NEW_PLAYLIST) {
			if (resultCode != Activity.RESULT_OK) {
				Log.d("DialogSelectPlaylist::onFragmentResult: new - declined");
			} else {
				String playlistName = DialogNewPlaylistName.getResultText(data);

				if (TextUtils.isEmpty(playlistName)) {
					Log
							.d("DialogSelectPlaylist::onFragmentResult: new - name lost");
				} else {
					Log.d("DialogSelectPlaylist::onFragmentResult: new - selected ["
							+ playlistName + "]");

					setResult(Activity.RESULT_OK, createResultBundle(-1,
							playlistName));

					goBack();
				}
			}
		}
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	public void onClick(DialogInterface dialog, int which) {
		onClickExt(dialog, which);
	}

	/**
	 * Returns true only when a playlist row was tapped. A null item stands for the new-playlist
	 * row; that case opens the name dialog and returns false, and the result arrives later in
	 * onFragmentResult.
	 */
	public boolean onClickExt(DialogInterface dialog, int which) {
		boolean out = false;

		Item item = (Item) mAdapter.getItem(which);
		if (item != null) {
			setResult(Activity.RESULT_OK, createResultBundle(item.mId,
					item.mName));
			out = true;
		} else {
			DialogNewPlaylistName dlg = new DialogNewPlaylistName();
			dlg.setArguments(null, -1);

			getScreenNavigator().showForResult(dlg, this, REQUEST_NEW_PLAYLIST);
		}

		return out;
	}

	/**
	 * Starts from a copy of the arguments, so any extra keys the caller passed in, plus the
	 * allow-new flag, travel back with the chosen id and name.
	 */
	private Bundle createResultBundle(int id, String name) {
		Bundle out = new Bundle(getArguments());
		out.putInt(KEY_ID, id);
		out.putString(KEY_NAME, name);

		return out;
	}

	private class Adapter extends BaseAdapter {
		private int mItemViewLayoutId;
		private int mTextViewId;

		public Adapter(int itemViewLayoutId, int textViewId) {
			mItemViewLayoutId = itemViewLayoutId;
			mTextViewId = textViewId;
		}

		@Override
		public int getCount() {
			return mItems.size() + (mAllowNew ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// With the new row shown, position 0 maps to null and later positions shift down by
			// one. With 3 playlists, position 2 returns mItems.get(1), and position 4 is out of
			// range and returns null. Without the new row, positions map directly, and negative
			// positions return null.
			Item out = null;

			if (position >= 0) {
				if (mAllowNew) {
					if (position == 0) {
						return out;
					}

					position--;
				}

				if (position < mItems.size()) {
					out = mItems.get(position);
				}
			}

			return out;
		}

		/**
		 * The new-playlist row and out-of-range positions report -1.
		 */
		public long getItemId(int position) {
			long out = -1;
			Item it = (Item) getItem(position);
			if (it != null) {
				out = it.mId;
			}

			return out;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View out = convertView;
			if (out == null) {
				out = getActivity().getLayoutInflater().inflate(
						mItemViewLayoutId, parent, false);
			}

			Item it = (Item) getItem(position);

			// A null item is the new-playlist row, so its label comes from resources.
			String text = (it != null) ? it.mName
					: getString(R.string.new_playlist);

			((TextView) out.findViewById(mTextViewId)).setText(text);

			return out;
		}
	}

	/**
	 * Reads playlists in doInBackground and passes the list to its owner in onPostExecute unless
	 * the task was cancelled.
	 */
	private static class TaskGetItems extends
			AsyncTaskCompat<Void, Void, TaskResult<ArrayList<Item>>> {
		private DialogSelectPlaylist mOwner;
		private Context mContext;

		public TaskGetItems(DialogSelectPlaylist owner) {
			mOwner = owner;
			// Keeps the application context so the query does not depend on the fragment's
			// activity.
			mContext = mOwner.getApplicationContext();
		}

		@Override
		protected TaskResult<ArrayList<Item>> doInBackground(Void... params) {
			ArrayList<Item> items = new ArrayList<Item>();
			Cursor c = null;

			try {
				c = MediaCursorFetcher.getPlaylists(mContext, null);

				if (c != null) {
					items.ensureCapacity(c.getCount());

					boolean loopThroughCursor = (c != null) && c.moveToFirst();
					while (loopThroughCursor) {
						Item it = new Item();

						// Columns are read by position: 0 as the id and 1 as the name.
						it.mId = c.getInt(0);
						// A negative id ends the scan and drops every later row, while a row with
						// an empty name is skipped and the scan continues.
						if (it.mId < 0) {
							break;
						}

						it.mName = c.getString(1);
						if (!TextUtils.isEmpty(it.mName)) {
							items.add(it);
						}

						loopThroughCursor = c.moveToNext();
					}
				}
			} catch (Throwable e) {
				// Any failure is logged and returned as a TaskResult built from the throwable; the
				// finally block still closes the cursor.
				Log.e(
						"DialogSelectPlaylist::TaskGetItems::doInBackground: failed",
						e);
				return new TaskResult<ArrayList<Item>>(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}

			return new TaskResult<ArrayList<Item>>(items);
		}

		@Override
		protected void onPostExecute(TaskResult<ArrayList<Item>> result) {
			if (!isCancelled()) {
				ArrayList<Item> data = (result != null) ? result.mData : null;
				mOwner.onGettingItemsCompleted(data);
			}
		}
	}

	private void stopGettingItems() {
		if (mTaskGetItems != null) {
			mTaskGetItems.cancel(true);
			mTaskGetItems = null;
		}
	}

	/**
	 * Cancels any earlier load so that only the newest task can deliver a result.
	 */
	private void scheduleGettingItems() {
		stopGettingItems();
		mTaskGetItems = new TaskGetItems(this);
		mTaskGetItems.executeOnExecutor(EXECUTOR);
	}

	private void onGettingItemsCompleted(ArrayList<Item> data) {
		Log.d("DialogSelectPlaylist::onGettingItemsCompleted: items[" + data
				+ "]");
		// Cleared first so that a later stopGettingItems does not cancel a task that has already
		// finished.
		mTaskGetItems = null;

		// Equal lists (same ids and names in the same order) skip the reload. A null result
		// (failed query) keeps the current list.
		if ((data == null) || mItems.equals(data)) {
			Log.d("DialogSelectPlaylist::onGettingItemsCompleted: no change");
		} else {
			mItems.clear();
			if (data != null) {
				mItems.addAll(data);
				// Sorted by name ignoring case, for example "abc" before "Rock" before "zen",
				// whatever the cursor order.
				Collections.sort(mItems, Item.CASE_INSENSITIVE_ORDER);
			}

			mAdapter.notifyDataSetChanged();
		}
	}
}
