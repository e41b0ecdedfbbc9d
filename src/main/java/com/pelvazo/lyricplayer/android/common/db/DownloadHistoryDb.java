/*
 * Persists download jobs in the download_history SQLite table, storing each job as a frozen blob
 * next to its job_id, timestamp and state columns so that queries can filter and sort without
 * thawing anything. Every public method opens its own connection through getDB, runs one statement
 * or query, and closes the connection before returning, so no database handle is kept between
 * calls. Writers freeze a DownloadJob with Freezer, and readers go through queryJobs, which
 * selects only the blob column and thaws each row back into a DownloadJob.
 */
package com.pelvazo.lyricplayer.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.db.AssetsDBManagerHelper;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.model.DownloadJob;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadHistoryDb {
	private static final String DATABASE_NAME = "download_history";

	private static final int DATABASE_VERSION = 1;

	/**
	 * Builds a new DatabaseManager on every call and returns its readable or writable database;
	 * the caller owns the returned handle and must close it, as every method here does.
	 */
	public static SQLiteDatabase getDB(Context ctx, boolean readonly) {
		final DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME,
				null, DATABASE_VERSION, new AssetsDBManagerHelper(ctx));
		final SQLiteDatabase db;
		if (readonly) {
			db = dbMgmt.getReadableDatabase();
		} else {
			db = dbMgmt.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Same as addDownloadJob; because that method writes with replace, a row that clashes on a
	 * unique constraint of the table is replaced rather than kept alongside the new one.
	 */
	public static void updateJob(final Context context, final DownloadJob job)
			throws IOException {
		addDownloadJob(context, job);
	}

	public static void addDownloadJob(Context context, DownloadJob job)
			throws IOException {
		final SQLiteDatabase db = getDB(context, false);
		final Freezer<DownloadJob> freezer = new Freezer<DownloadJob>();
		final ContentValues data = new ContentValues();
		data.put("job_id", job.getJobId());
		data.put("timestamp", job.getTimestamp());
		data.put("data", freezer.freeze(job));
		data.put("state", job.getState());
		db.replace("download_history", null, data);
		db.close();
	}

	public static void deleteJob(final Context context, final long jobId) {
		final SQLiteDatabase db = getDB(context, false);
		final SQLiteStatement stmt = db
				.compileStatement("DELETE from download_history where job_id = ?");
		stmt.bindLong(1, jobId);
		stmt.execute();
		stmt.close();
		db.close();
	}

	/**
	 * For queued jobs only. Call {@link #getBlockedJobs(Context)} to get jobs
	 * that can be resumed
	 */
	public static List<DownloadJob> getQueuedJobs(final Context context) {
		final String query = "SELECT data from download_history where "
				+ "state != 4 order by "
				+ "timestamp DESC";
		return queryJobs(context, query);
	}

	/**
	 * Blocked jobs that are waiting for wifi.
	 */
	public static ArrayList<DownloadJob> getWifiJobs(final Context context) {
		// Selects the state 4 rows newest first, then keeps only those whose thawed job reports
		// isWaitingForWifi, so the result is always a subset of what getBlockedJobs returns.
		final String query = "SELECT data from download_history where "
				+ "state=4 order by timestamp DESC";
		ArrayList<DownloadJob> jobs = queryJobs(context, query);
		ArrayList<DownloadJob> output = new ArrayList<DownloadJob>();
		for (DownloadJob job : jobs) {
			if (job.isWaitingForWifi()) {
				output.add(job);
			}
		}
		return output;
	}

	/**
	 * For blocked jobs only. That can be resumed
	 */
	public static List<DownloadJob> getBlockedJobs(final Context context) {
		final String query = "SELECT data from download_history where "
				+ "state = 4 order by timestamp DESC";
		return queryJobs(context, query);
	}

	public static List<DownloadJob> getAllJobs(final Context context) {
		final String query = "SELECT data from download_history order by "
				+ "timestamp DESC";
		return queryJobs(context, query);
	}

	private static ArrayList<DownloadJob> queryJobs(final Context context,
			final String query) {
		final SQLiteDatabase db = getDB(context, true);
		final Freezer<DownloadJob> freezer = new Freezer<DownloadJob>();
		final Cursor c = db.rawQuery(query, null);
		final ArrayList<DownloadJob> jobs = new ArrayList<DownloadJob>(
				c.getCount());
		// A row whose blob fails to thaw is logged under the app name and skipped, so the list can
		// end up shorter than the cursor count used to size it.
		while (c.moveToNext()) {
			try {
				final DownloadJob job = freezer.thaw(c.getBlob(0));
				jobs.add(job);
			} catch (Exception e) {
				Log.e(context.getString(R.string.app_name),
						"Error thawing job", e);
			}
		}
		c.close();
		db.close();

		return jobs;
	}

	public static DownloadJob getJob(final Context context, final long jobId) {
		final String query = "SELECT data from download_history where "
				+ "job_id = " + jobId;
		final ArrayList<DownloadJob> jobs = queryJobs(context, query);
		// Returns null when no row matches; the numeric id is placed straight into the query text,
		// and if several rows come back the first one thawed wins.
		return jobs.size() > 0 ? jobs.get(0) : null;
	}

}
