/*
 * Shows a play queue of song ids as a list of title and artist rows, and fills in song metadata in
 * the background. Construction and setSongIds start a SongInfoFetchTask that queries the ids in
 * batches and hands each batch to a listener. The listener stores SongInfo objects in
 * mSongsInfoTable by song id and calls notifyDataSetChanged. getView reads that table through
 * mSongIds[position], so a row shows "..." until its batch has arrived. Starting a load first
 * cancels any running task, and stopPendingUpdate cancels it and empties the table.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.adapters.ScrollableBaseAdapter;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;
import com.pelvazo.lyricplayer.library.R;

import java.util.Hashtable;

public class PlayQueueListAdapter extends ScrollableBaseAdapter {
    private int[] mSongIds = null;
    private int mPlayingSongPos = -1;
    /**
     * Keyed by song id, not by position, so a song queued twice shares one entry. Entries are
     * added only by the fetch listener and removed only by stopPendingUpdate.
     */
    private final Hashtable<Integer, SongInfo> mSongsInfoTable = new Hashtable<Integer, SongInfo>();
    private final LayoutInflater mInflator;
    private ListItemExtraSelectedListener mExtraListener = null;
    private SongInfoFetchTask mSongInfoFetchTask = null;
    /**
     * One-shot range for the next fetch: loadAllSongsInfo sets both ends, and
     * startSongsInfoLoading passes them to the task and then resets both to -1.
     */
    private int mStartFetchPosition = -1;
    private int mEndFetchPosition = -1;
    private int mBgLyricSelectedResId;

    public PlayQueueListAdapter(Context context, int[] songIds,
            ListItemExtraSelectedListener extraListener, LayoutInflater inflater) {
        super(context);
        mSongIds = songIds;
        mInflator = inflater;
        mExtraListener = extraListener;

        // get the drawable resource for selected background
        TypedArray a = context.obtainStyledAttributes(new int[] {
            R.attr.bg_lyric_selected
        });
        // Resolves the theme's bg_lyric_selected attribute to a drawable id, falling back to
        // default_bg_lyric_selected when the theme leaves it undefined; the TypedArray must be
        // recycled once read.
        mBgLyricSelectedResId = a.getResourceId(0, R.drawable.default_bg_lyric_selected);
        a.recycle();

        // Loading begins as soon as the adapter is built, provided songIds is not null.
        loadAllSongsInfo();
    }

    /**
     * Cancels any running fetch and drops all loaded metadata, so every row shows placeholders
     * until setSongIds loads again.
     */
    public void stopPendingUpdate() {
        stopSongsInfoLoading();
        // clear all loaded data
        mSongsInfoTable.clear();
    }

    /**
     * Restarts loading over the whole new array; old table entries are kept, so ids shared with
     * the previous queue display at once.
     */
    public void setSongIds(int[] songIds) {
        mSongIds = songIds;
        loadAllSongsInfo();
        notifyDataSetChanged();
    }

    @Override
    protected String getFastScrollPrefixes() {
        return getContext().getString(R.string.fastscroll_stop_prefixes);
    }

    /**
     * Returns 0 for every position.
     */
    public char getFirstLetter(int pos) {
        // not implemented at the moment
        return 0;
    }

    public int getCount() {
        return mSongIds != null ? mSongIds.length : 0;
    }

    /**
     * Returns null while this song's batch has not arrived; throws if mSongIds is null or position
     * is out of range.
     */
    public Object getItem(int position) {
        return mSongsInfoTable.get(mSongIds[position]);
    }

    /**
     * The id is the position itself, so an id changes whenever the queue order changes.
     */
    public long getItemId(int position) {
        return position; // use position for id
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up only for freshly inflated rows; recycled rows reuse the
        // ViewHolder kept in the tag.
        if (convertView == null) {
            convertView = mInflator.inflate(
                    R.layout.my_music_list_item_play_queue, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.mText1 = (TextView) convertView.findViewById(R.id.text1);
            holder.mText2 = (TextView) convertView.findViewById(R.id.text2);
            holder.mPlayButton = (ImageView) convertView
                    .findViewById(R.id.img_playing);
            holder.mExtraButton = (ImageView) convertView
                    .findViewById(R.id.extra_btn);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final int songId = mSongIds[position];
        final SongInfo songInfo = mSongsInfoTable.get(songId);

        // A title or artist that isStringValidMetaData rejects is replaced by the unknown-track or
        // unknown-artist string.
        if (songInfo != null) {
            holder.mText1
                    .setText(MediaStoreUtils.isStringValidMetaData(songInfo.mTitle) ? songInfo.mTitle
                            : getContext().getString(R.string.unknown_track));
            holder.mText2
                    .setText(MediaStoreUtils.isStringValidMetaData(songInfo.mArtist) ? songInfo.mArtist
                            : getContext().getString(R.string.unknown_artist));
        } else {
            // Placeholder text for a row whose metadata has not been fetched yet.
            holder.mText1.setText("...");
            holder.mText2.setText("...");
        }

        holder.mPlayButton
                .setVisibility((position == mPlayingSongPos) ? View.VISIBLE
                        : View.INVISIBLE);

        // mark playing item
        if (position == mPlayingSongPos) {
            holder.mPlayButton.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(mBgLyricSelectedResId);
        } else {
            holder.mPlayButton.setVisibility(View.INVISIBLE);
            // Resource 0 clears the background, which a recycled row may still carry from being
            // the playing row.
            convertView.setBackgroundResource(0);
        }

        // The listener is set again on every bind, so it captures this row's song id and position
        // rather than those of the view's previous row.
        ViewUtil.setOnClickListener(holder.mExtraButton,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mExtraListener != null) {
                            mExtraListener.onExtraButtonClick(v, songId,
                                    position);
                        }
                    }
                });

        return convertView;
    }

    public void setPlayingSongPosition(int position) {
        // Only a real change triggers a redraw; -1, the initial value, marks no row as playing.
        if (mPlayingSongPos != position) {
            mPlayingSongPos = position;
            notifyDataSetChanged();
        }
    }

    public int getPlayingSongPosition() {
        return mPlayingSongPos;
    }

    /**
     * Requests the whole queue: start 0, end getCount(), which is 0 when mSongIds is null.
     */
    private void loadAllSongsInfo() {
        mStartFetchPosition = 0;
        mEndFetchPosition = getCount();
        startSongsInfoLoading();
    }

    private static class ViewHolder {
        TextView mText1;
        TextView mText2;
        ImageView mPlayButton;
        ImageView mExtraButton;
    }

    private static class SongInfo {
        public final int mId;
        public final String mArtist;
        public final String mTitle;

        public SongInfo(int id, String artist, String album, String title) {
            mId = id;
            mArtist = artist;
            mTitle = title;
        }

        @Override
        public String toString() {
            if (mTitle != null) {
                return mTitle;
            } else {
                return "";
            }
        }
    }

    /**
     * Reads metadata for mSongIds from mStartPos to mEndPos in batches of at most STEP ids. Each
     * batch is published as ProgressData, and the task pauses FETCH_DELAY ms between cycles and
     * checks for cancellation.
     */
    private static class SongInfoFetchTask extends
            AbsAsyncTask<Void, SongInfoFetchTask.ProgressData, Void> {

        public static interface Listener {
            public void onProgress(ProgressData progressResult);

            public void onPostExecute();
        }

        private final static int STEP = 100;
        private final static int FETCH_DELAY = 50;
        private Context mContext;
        private int mSongIds[] = null;
        private final int mStartPos;
        private final int mEndPos;

        public Listener mListener;

        public SongInfoFetchTask(Context context, int songIds[],
                int startPos, int endPos, Listener listener) {
            mContext = context;
            mSongIds = songIds;
            mStartPos = startPos;
            mEndPos = endPos;
            mListener = listener;
        }

        /**
         * onProgressUpdate and onPostExecute both check mListener, so once it is cleared no
         * callback reaches the adapter.
         */
        public void cancelTask() {
            mListener = null;
            cancel();
        }

        /**
         * @brief Attempts to sleep for FETCH_DELAY ms
         * 
         * @return True if the cancellation flag was set for the task or the
         *         sleep was interrupted
         */
        private boolean sleep() {
            final boolean cancelled;
            if (!isCancelled()) {
                try {
                    Thread.sleep(FETCH_DELAY);
                    // if the thread wasn't stopped, resume querying
                } catch (InterruptedException e) {
                    return true;
                }
                cancelled = isCancelled();
            } else {
                cancelled = true;
            }

            return cancelled;
        }

        @Override
        public Void doInBackground(Void... args) {
            // A negative start, such as the -1 reset value, is clamped to 0.
            int startPos = Math.max(0, mStartPos);

            // Query cursor in batches inorder to not consume too much memory
            while (!isCancelled()) {
                // The batch length is bounded by the ids left, the inclusive end and STEP. With
                // 250 ids, start 0 and end 250, the batches are 100, 100 and 50; the next pass
                // gets min(0, 1, 100) = 0 and stops.
                final int len = Math.min(mSongIds.length - startPos,
                        Math.min(mEndPos - startPos + 1, STEP));
                if (len < 1) {
                    break;
                }

                ProgressData progressData = new ProgressData();
                Cursor c = null;
                // Construct a query to fetch a chunk of song IDs
                try {
                    // Queries the len ids that start at startPos; the finally block closes the
                    // cursor even if reading throws.
                    c = MediaCursorFetcher.getSongsByIds(mContext, mSongIds,
                            startPos, len);

                    if (c != null) {
                        final int idCol = c.getColumnIndex("_id");
                        final int artistCol = c.getColumnIndex("artist");
                        final int albumCol = c.getColumnIndex("album");
                        final int titleCol = c.getColumnIndex("title");

                        // iterate cursor and store results
                        while (c.moveToNext()) {
                            if (isCancelled()) {
                                break;
                            }
                            final int id = c.getInt(idCol);
                            final String artist = c.getString(artistCol);
                            final String album = c.getString(albumCol);
                            final String title = c.getString(titleCol);

                            // A ProgressData holds at most STEP entries. When it is full it is
                            // published and replaced, and the loop pauses before it reads further
                            // rows.
                            if (progressData.mLength < progressData.mData.length) {
                                progressData.mData[progressData.mLength++] = new SongInfo(
                                        id, artist, album, title);
                            } else {
                                // Publish and reset progress data
                                publishProgress(progressData);
                                progressData = new ProgressData();

                                // attempt to sleep before the next cycle
                                if (sleep()) {
                                    break;
                                }
                            }
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // Publishes the rest of the batch, possibly with mLength 0; the listener ignores
                // empty data.
                publishProgress(progressData);
                startPos += len;

                if (!isCancelled()) {
                    // attempt to sleep before the next cycle
                    if (sleep()) {
                        break;
                    }
                }
            }

            return null;
        }

        /**
         * Progress is dropped once the task is cancelled or the listener has been cleared; only
         * the first element of the varargs is passed on.
         */
        protected void onProgressUpdate(ProgressData... progress) {
            if (!isCancelled() && (progress != null) && (progress.length > 0)
                    && (mListener != null)) {
                mListener.onProgress(progress[0]);
            }
        }

        protected void onPostExecute(Void result) {
            if (!isCancelled() && (mListener != null)) {
                mListener.onPostExecute();
            }
        }

        /**
         * @brief Data container holding song infos and the count of valid values
         */
        public static class ProgressData {
            public SongInfo[] mData = new SongInfo[STEP];
            public int mLength = 0;
        }
    }

    /**
     * Cancelling first means only one task writes to the table at a time.
     */
    private void startSongsInfoLoading() {
        stopSongsInfoLoading();
        if (mSongIds != null) {
            mSongInfoFetchTask = new SongInfoFetchTask(getContext()
                    .getApplicationContext(), mSongIds, mStartFetchPosition,
                    mEndFetchPosition, new SongInfoFetchTask.Listener() {
                        @Override
                        public void onProgress(
                                SongInfoFetchTask.ProgressData progressData) {
                            // An empty batch returns early, so it causes no redraw.
                            if ((progressData != null)
                                    && (progressData.mLength > 0)) {
                                for (int i = 0; i < progressData.mLength; ++i) {
                                    mSongsInfoTable.put(
                                            progressData.mData[i].mId,
                                            progressData.mData[i]);
                                }
                            } else {
                                return;
                            }
                            notifyDataSetChanged(); // issue list view update
                        }

                        @Override
                        public void onPostExecute() {
                            // Clearing the reference marks loading as finished, so
                            // stopSongsInfoLoading later has nothing to cancel.
                            mSongInfoFetchTask = null;
                            notifyDataSetChanged(); // issue list view update
                        }
                    });
            mSongInfoFetchTask.execute();
            mStartFetchPosition = -1;
            mEndFetchPosition = -1;
        }
    }

    private void stopSongsInfoLoading() {
        // stop any running task first
        if (null != mSongInfoFetchTask) {
            // cancel song info query task
            mSongInfoFetchTask.cancelTask();
            mSongInfoFetchTask = null;
        }
    }
}
