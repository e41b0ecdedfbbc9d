/*
 * Lists the device's local videos from a media cursor, each row with a title, an optional artist
 * line, a thumbnail and a menu button. The constructor loads the unfiltered cursor at once. Later
 * filtering goes through the FilterQueryProvider, which records the constraint in mLastFilter
 * before querying again with it. bindView fills each recycled row and wires its menu button to the
 * ContextMenuViewClickListener with that row's video id and cursor position. The TITLE column
 * passed to the superclass is paired with stop prefixes from resources for fast scrolling.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.adapters.ScrollableCursorAdapter;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.ThumbnailImageView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An adapter for displaying local videos stored on the device
 */
public class LocalVideoListAdapter extends ScrollableCursorAdapter {
    /**
     * Text of the last filter that runQuery handled; null until a filter has run.
     */
    private String mLastFilter = null;
    protected final LayoutInflater mInflator;

    /**
     * May be null, in which case the menu button does nothing.
     */
    private ContextMenuViewClickListener mContextClickListener;
    
    /**
     * Receives the clicked view, the MediaStore video _ID and the row's cursor position.
     */
    public interface ContextMenuViewClickListener {
        public void onClick(View v, int videoId, int pos);
    }
    
    public LocalVideoListAdapter(final Context ctx, ContextMenuViewClickListener listener) {
        super(ctx, null, true, MediaStore.Video.Media.TITLE);
        mInflator = LayoutInflater.from(ctx);
        mContextClickListener = listener;
        
        Cursor c = MediaCursorFetcher.getLocalVideos(ctx, null, false);
        changeCursor(c);
        
        setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                // record the most recent filter
                setLastFilter(constraint.toString());
                return MediaCursorFetcher.getLocalVideos(ctx, constraint.toString(), false);
            }
        });
    }
    
    /**
     * ignore content changes
     */
    protected void onContentChanged() {
    }
    
    public void bindView(View view, Context ctx, Cursor cur) {
        ThumbnailImageView thumbnail = (ThumbnailImageView) view.findViewById(R.id.thumbnail);
        
        // get the column indexes by name
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        // Id and position are captured as finals. The click listener below then reports this row's
        // values, not whatever the cursor points at when the click happens.
        final int id = cur.getInt( cur.getColumnIndex(MediaStore.Video.Media._ID) );
        String title = cur.getString( cur.getColumnIndex(MediaStore.Video.Media.TITLE) );
        String artist = cur.getString( cur.getColumnIndex(MediaStore.Video.Media.ARTIST) );
        final String path = cur.getString( cur.getColumnIndex(MediaStore.Video.Media.DATA) );
        final int pos = cur.getPosition();
        
        // A new listener is set on every bind, because a recycled row would otherwise report the
        // id of the video it showed before.
        view.findViewById(R.id.btn_item_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mContextClickListener != null) {
                    mContextClickListener.onClick(v, id, pos);
                }
            }
        });
        
        // treat unknown values as empty
        if(MediaStore.UNKNOWN_STRING.equals(title) || hasHTCPrefix(title)) {
            // The MediaStore placeholder for unknown metadata and values flagged by hasHTCPrefix
            // both count as missing, which decides the layout below.
            title = "";
        }
        if(MediaStore.UNKNOWN_STRING.equals(artist) || hasHTCPrefix(artist)) {
            artist = "";
        }
        // There are three layouts. With both artist and title, the artist goes on the first line
        // and the title on the second. With only a title, the second line is hidden. With neither,
        // the file name is shown. For example, an empty artist and title "Clip" gives one line
        // reading Clip.
        if(StringUtils.hasChars(artist) && StringUtils.hasChars(title)) {
            // artist - title
            text1.setText(artist);
            text2.setText(title);
            text2.setVisibility(View.VISIBLE);
        } else if(StringUtils.hasChars(title)) {
            text1.setText(title);
            text2.setVisibility(View.GONE);
        } else {
            // use file name
            String fileName = path;
            try {
                // A plain filesystem path has no protocol and throws MalformedURLException, so in
                // that case the full raw path stays as the label.
                fileName = new URL(path).getFile();
            } catch (MalformedURLException e) { 
                // keep the raw path
            }
            text1.setText(fileName);
            text2.setVisibility(View.GONE);
        }
        // The thumbnail is rebound by video id on every call so recycled rows show the right
        // image.
        thumbnail.setVideoId(id);
    }

    /**
     * Checks for the prefix character that some HTC devices put in front
     * of unknown values.
     */
    private boolean hasHTCPrefix(String s) {
        // True only for a non-empty string whose first char equals the fixed code point. Null or
        // empty input returns false before charAt runs.
        return StringUtils.hasChars(s) && s.charAt(0) == 0xEFC0;
    }

    public View newView(Context ctx, Cursor cur, ViewGroup par) {
        // Rows are inflated without attaching to the parent; bindView fills them afterwards.
        return mInflator.inflate(R.layout.local_video_item, par, false);
    }
    
    public void setLastFilter(String filter) {
        mLastFilter = filter;
    }
    
    public String getLastFilter() {
        return mLastFilter;
    }

    @Override
    protected String getFastScrollPrefixes() {
        // Supplies the superclass with the fastscroll_stop_prefixes string resource.
        return getContext().getString(R.string.fastscroll_stop_prefixes);
    }
}
