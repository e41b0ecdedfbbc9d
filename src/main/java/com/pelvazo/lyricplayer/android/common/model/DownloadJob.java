/*
 * One song download of the download service: where it comes from, where it goes, what it is
 * (a DownloadJobData payload), its store product and its progress. States, as the service sets
 * them: 0 new, 1 completed, 2 active, 3 queued, 4 blocked (reason 1 waiting for Wi-Fi, 2 failed),
 * 5 cancelled. It is frozen into the download history and travels to screens in a Parcel.
 */
package com.pelvazo.lyricplayer.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.common.model.DownloadJobData.DescriptionJobData;
import com.pelvazo.lyricplayer.android.common.model.DownloadJobData.JobData;
import com.pelvazo.lyricplayer.android.common.model.DownloadJobData.SongJobData;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable for the stored history and Parcelable for screens. A new field therefore needs a
 * place in both the Parcel constructor and writeToParcel, in the same order, and a check of
 * serialVersionUID.
 */
public final class DownloadJob implements Serializable, Parcelable
{
	/**
	 * Fixed, so that jobs written earlier by Java serialization still read back after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 2771301532950338101L;

	private static final int TIMEOUT_SECONDS = 60;

	/**
	 * Static, so it is never serialized. After a restart, the clock in nextJobId is the only thing
	 * that keeps new ids apart from stored ones.
	 */
	private static long sLastJobId;

	private final long mJobId;
	private final long mTimestamp;
	private String mDownloadUrl;
	private final JobData mData;
	private final String mDownloadDir;
	private String mFileName;
	private final String mPartnerProductId;
	private final int mProductType;
	private final boolean mRepurchasable;
	private boolean mNeedsRepurchase;
	private int mState;
	private int mBlockedState;
	private long mContentLength;
	private long mBytesRead;

	/**
	 * Takes a fresh id and timestamp. State, blocked reason, length and bytes read all start at 0,
	 * and 0 is the new state.
	 */
	public DownloadJob(String downloadUrl, JobData data, String downloadDir, String fileName,
			String partnerProductId, int productType, boolean repurchasable)
	{
		mJobId = nextJobId();
		mTimestamp = System.currentTimeMillis();
		mDownloadUrl = downloadUrl;
		mData = data;
		mDownloadDir = downloadDir;
		mFileName = fileName;
		mPartnerProductId = partnerProductId;
		mProductType = productType;
		mRepurchasable = repurchasable;
	}

	/**
	 * Wraps a plain text description as the payload, for jobs that have no song data.
	 */
	public DownloadJob(String downloadUrl, String description, String downloadDir, String fileName,
			String partnerProductId, int productType, boolean repurchasable)
	{
		this(downloadUrl, new DescriptionJobData(description), downloadDir, fileName,
				partnerProductId, productType, repurchasable);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A mismatch shifts every
	 * later field.
	 */
	private DownloadJob(Parcel in)
	{
		mJobId = in.readLong();
		mTimestamp = in.readLong();
		mDownloadUrl = in.readString();
		// The payload comes back as whichever JobData subclass was written, loaded with JobData's
		// class loader.
		mData = in.readParcelable(JobData.class.getClassLoader());
		mDownloadDir = in.readString();
		mFileName = in.readString();
		mPartnerProductId = in.readString();
		mProductType = in.readInt();
		// Booleans travel as ints: 1 for true, 0 for false.
		mRepurchasable = in.readInt() != 0;
		mNeedsRepurchase = in.readInt() != 0;
		mState = in.readInt();
		mBlockedState = in.readInt();
		mContentLength = in.readLong();
		mBytesRead = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(mJobId);
		dest.writeLong(mTimestamp);
		dest.writeString(mDownloadUrl);
		dest.writeParcelable(mData, flags);
		dest.writeString(mDownloadDir);
		dest.writeString(mFileName);
		dest.writeString(mPartnerProductId);
		dest.writeInt(mProductType);
		dest.writeInt(mRepurchasable ? 1 : 0);
		dest.writeInt(mNeedsRepurchase ? 1 : 0);
		dest.writeInt(mState);
		dest.writeInt(mBlockedState);
		dest.writeLong(mContentLength);
		dest.writeLong(mBytesRead);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Rebuilds a job through the private constructor, so the id and timestamp keep their values
	 * instead of drawing new ones.
	 */
	public static final Parcelable.Creator<DownloadJob> CREATOR = new Parcelable.Creator<DownloadJob>()
	{
		@Override
		public DownloadJob createFromParcel(Parcel in)
		{
			return new DownloadJob(in);
		}

		@Override
		public DownloadJob[] newArray(int size)
		{
			return new DownloadJob[size];
		}
	};

	/**
	 * Ids follow the clock and never repeat within a run, so they also order the jobs.
	 */
	private static synchronized long nextJobId()
	{
		// Synchronized, so concurrent constructions cannot share an id. Example: jobs made at
		// millisecond 1000 get 1000, 1001 and 1002, and once the clock passes the last id the
		// clock value is used again.
		sLastJobId = Math.max(sLastJobId + 1, System.currentTimeMillis());
		return sLastJobId;
	}

	/**
	 * Replaces the characters a FAT32 file name cannot hold with '_'.
	 */
	public static String sanitizeFat32(String name)
	{
		// Example: "AC/DC: Live?" becomes "AC_DC_ Live_". A null name gives the empty string.
		return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public long getJobId() { return mJobId; }

	public long getTimestamp() { return mTimestamp; }

	public JobData getData() { return mData; }

	public String getDownloadUrl() { return mDownloadUrl; }

	public void setDownloadUrl(String downloadUrl) { mDownloadUrl = downloadUrl; }

	public String getDownloadDir() { return mDownloadDir; }

	public String getFileName() { return mFileName; }

	public void setFileName(String fileName) { mFileName = fileName; }

	/**
	 * Joins directory and file name with the platform separator. A null directory leaves just the
	 * file name.
	 */
	public String getFullPath() { return new File(mDownloadDir, mFileName).getPath(); }

	public String getPartnerProductId() { return mPartnerProductId; }

	public int getmTimeOutSeconds() { return TIMEOUT_SECONDS; }

	public boolean isRepurchasable() { return mRepurchasable; }

	public boolean needsRepurchase() { return mNeedsRepurchase; }

	public void setNeedsRepurchase(boolean needsRepurchase) { mNeedsRepurchase = needsRepurchase; }

	/**
	 * The song as "artist - title", or the description the job was made with.
	 */
	public String getDescription()
	{
		if (mData instanceof SongJobData) {
			SongJobData song = (SongJobData) mData;
			return song.getArtist() + " - " + song.getTitle();
		}
		// Null when the payload is neither kind, including a null payload.
		return mData instanceof DescriptionJobData ? ((DescriptionJobData) mData).getDescription() : null;
	}

	public int getState() { return mState; }

	public int getBlockedState() { return mBlockedState; }

	/**
	 * The blocked reason is only read while the state is 4, but it is stored with every state
	 * change.
	 */
	public void setState(int state, int blockedState)
	{
		mState = state;
		mBlockedState = blockedState;
	}

	public boolean isCompleted() { return mState == 1; }

	public boolean isActive() { return mState == 2; }

	public boolean isQueued() { return mState == 3; }

	public boolean isBlocked() { return mState == 4; }

	/**
	 * Only a blocked job with reason 1 counts. A blocked job with reason 2 is not waiting.
	 */
	public boolean isWaitingForWifi() { return mState == 4 && mBlockedState == 1; }

	public boolean isCancelled() { return mState == 5; }

	public void setContentLength(long contentLength) { mContentLength = contentLength; }

	public void setBytesRead(int bytesRead) { mBytesRead = bytesRead; }

	public void incrementBytesRead(int bytes) { mBytesRead += bytes; }

	/**
	 * 0 until the length of the download is known.
	 */
	public int getPercentageCompleted()
	{
		// Multiplies before dividing, in long arithmetic, so large sizes neither overflow nor lose
		// the ratio. Example: 512 of 2048 bytes gives 51200 / 2048 = 25.
		return mContentLength > 0 ? (int) (mBytesRead * 100 / mContentLength) : 0;
	}

	@Override
	public String toString()
	{
		return "DownloadJob " + mJobId + " state=" + mState + "/" + mBlockedState + " " + getFullPath();
	}
}
