/*
 * Keeps download jobs in its own list, replaced whole by setAllJobs or changed one job at a time
 * by addOrUpdateJob and remove, which find a job by a linear search on its id. Each single change
 * lets the caller choose whether the list redraws, so several changes can pass false and be
 * followed by one call to notifyDataSetChanged. getView picks the row layout by whether an
 * extra-button listener exists: with one, rows get a menu button that reports the job id and
 * position; without one, rows are plain text.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.model.DownloadJob;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The download jobs of a queue, one row each with the job's description; row ids are job ids.
 */
public class DownloadsAdapter extends BaseAdapter {

	private final List<DownloadJob> mJobs = new ArrayList<DownloadJob>();
	private final LayoutInflater mInflater;

	public DownloadsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/** One section of the legacy downloads list: its jobs, whose rows' menu button reports the job id. */
	public DownloadsAdapter(Context context, List<DownloadJob> jobs, int section, ListItemExtraSelectedListener extraListener) {
		// The listener is assigned before setAllJobs runs, so the rows drawn from this adapter
		// already use the layout with the menu button.
		this(context);
		mExtraListener = extraListener;
		setAllJobs(jobs);
	}

	private ListItemExtraSelectedListener mExtraListener;

	public void setAllJobs(List<DownloadJob> jobs) {
		// The jobs are added to the adapter's own list, so later additions or removals on the
		// caller's list do not change the rows; a null list leaves the adapter empty.
		mJobs.clear();
		if (jobs != null) {
			mJobs.addAll(jobs);
		}
		notifyDataSetChanged();
	}

	/** Replaces the job of the same id, or adds the job at the end. */
	public void addOrUpdateJob(DownloadJob job, boolean notify) {
		// With jobs of ids 4 and 7, a job of id 7 replaces index 1 in place, while a job of id 9
		// is appended at index 2.
		int index = indexOf(job.getJobId());
		if (index >= 0) {
			mJobs.set(index, job);
		} else {
			mJobs.add(job);
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void remove(long jobId, boolean notify) {
		int index = indexOf(jobId);
		if (index >= 0) {
			// An unknown id changes nothing and does not notify, even when notify is true.
			mJobs.remove(index);
			if (notify) {
				notifyDataSetChanged();
			}
		}
	}

	private int indexOf(long jobId) {
		for (int i = 0; i < mJobs.size(); i++) {
			if (mJobs.get(i).getJobId() == jobId) {
				return i;
			}
		}
		// Minus one means no job in the list has this id.
		return -1;
	}

	public int getCount() {
		return mJobs.size();
	}

	public Object getItem(int position) {
		return mJobs.get(position);
	}

	public long getItemId(int position) {
		return mJobs.get(position).getJobId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (mExtraListener != null) {
			// mExtraListener is set only in the constructor, so every row of one adapter uses the
			// same layout and a recycled row is always of the right kind.
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.downloads_item, parent, false);
			((TextView) row.findViewById(android.R.id.text1)).setText(mJobs.get(position).getDescription());
			// The listener takes an int, so the long job id is cast; this holds only for ids
			// within int range.
			final int jobId = (int) mJobs.get(position).getJobId();
			final int pos = position;
			// A fresh listener is set on every bind, so a recycled row reports the job it shows
			// now, not the one it showed before.
			row.findViewById(R.id.extra_btn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mExtraListener.onExtraButtonClick(v, jobId, pos);
				}
			});
			return row;
		}
		View row = convertView != null ? convertView : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) row.findViewById(android.R.id.text1)).setText(mJobs.get(position).getDescription());
		return row;
	}
}
