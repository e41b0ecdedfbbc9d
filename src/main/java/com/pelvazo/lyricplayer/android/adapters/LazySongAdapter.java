/*
 * Lists songs by media id, filling row text from a cache that a background SongInfoLoader fills
 * asynchronously. Construction and setIds start a load over the whole id array. Each batch the
 * loader reports goes through CacheLoadListener into cache and is followed by
 * notifyDataSetChanged, so rows still showing placeholders redraw. One row can be marked selected,
 * and each row's extra button reports its song id and position to the ItemDropListener through
 * ItemClickListener.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.adapter.FastScrollAdapter;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.library.ItemDropListener;

import java.util.Hashtable;

public final class LazySongAdapter extends FastScrollAdapter {
    private int[] ids = null;
    private final LayoutInflater inflater;

	private int selectedBackground;

	private int selected = -1;

    /**
     * Keyed by song id, not position, so entries still match when setIds reorders the same songs;
     * CacheLoadListener writes to it.
     */
    final Hashtable<Integer, SongInfo2> cache = new Hashtable<Integer, SongInfo2>();

	ItemDropListener clickListener = null;

	/**
	 * The running loader, or null; startLoad cancels any previous one first, so at most one runs.
	 */
	SongInfoLoader loadTask = null;

	private int loadStart = -1;

	private int loadCount = -1;

    public LazySongAdapter(Context context, int[] songIds, ItemDropListener listener, LayoutInflater inflater) {
        super(context);
        this.ids = songIds;
        this.inflater = inflater;
        this.clickListener = listener;
        TypedArray a = context.obtainStyledAttributes(
        		new int[] { 
							R.attr.bg_lyric_selected
        				});
        this.selectedBackground = a.getResourceId(0, R.drawable.default_bg_lyric_selected);
        a.recycle();
        startLoad();
    }

    /**
     * Stops the loader and drops all cached song info; rows show placeholders until setIds loads
     * again.
     */
    public final void reset() {
    	cancelLoad();
    	cache.clear();
    }
    
    public final void setIds(int[] songIds) {
    	this.ids = songIds;
    	startLoad();
    	notifyDataSetChanged();
    }
    
    @Override
    protected final String getStopPrefixes() {
    	return getContext().getString(R.string.fastscroll_stop_prefixes);
    }
    
    @Override
    public final char getIndexChar(int position) {
        return 0;
    }

    
	@Override
	public final int getCount() {
		return (ids != null) ? ids.length : 0;
	}

	/**
	 * Returns null for a song whose info has not loaded yet.
	 */
	@Override
	public final Object getItem(int position) {
		return cache.get(ids[position]);
	}

	/**
	 * Uses the position as id, not the song id.
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView and its ViewHolder tag when given, inflating a new row only otherwise. A
	 * song not yet cached shows "...", and an unusable title or artist falls back to the unknown
	 * strings.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View songView = convertView;
        ViewHolder vh = null;
        if (songView == null) {
        	songView = inflater.inflate(R.layout.my_music_list_item_play_queue, parent, false);
        	vh = new ViewHolder((byte) 0);
        	vh.title = (TextView) songView.findViewById(R.id.text1);
        	vh.artist = (TextView) songView.findViewById(R.id.text2);
        	vh.playing = (ImageView) songView.findViewById(R.id.img_playing);
        	vh.extraButton = (ImageView) songView.findViewById(R.id.extra_btn);
        	songView.setTag(vh);
        } else {
        	vh = (ViewHolder) songView.getTag();
        }

        int songId = ids[position];
        SongInfo2 song = cache.get(songId);
        if (song != null) {
            vh.title.setText((MediaStoreUtils.isUsableTag(song.title))? song.title : getContext().getString(R.string.unknown_track));
            vh.artist.setText((MediaStoreUtils.isUsableTag(song.artist))? song.artist : getContext().getString(R.string.unknown_artist));
        } else {
            vh.title.setText("...");
            vh.artist.setText("...");
        }
        vh.playing.setVisibility((position == selected?View.VISIBLE : View.INVISIBLE));
        // Unselected rows reset the background to 0 because a recycled view may still carry the
        // selected background.
        if (position == selected) {
        	vh.playing.setVisibility(View.VISIBLE);
        	songView.setBackgroundResource(selectedBackground);
        } else {
        	vh.playing.setVisibility(View.INVISIBLE);
        	songView.setBackgroundResource(0);
        }
        // A new listener is bound on every call, since a recycled view may now stand for a
        // different song id and position.
        ViewUtils.setClickListener(vh.extraButton, new ItemClickListener(this, songId, position));
        return songView;
	}

    public final void setSelected(int pos) {
        // Refreshes only on a real change.
        if (selected != pos)
        {
            selected = pos;
            notifyDataSetChanged();
        }
    }
    
    public final int getSelected() {
        return selected;
    }

    /**
     * Cancels first so an older task's results cannot land after new ids are set; the loader gets
     * the application context rather than the adapter's.
     */
    private void startLoad() {
    	loadStart = 0;
    	loadCount = getCount();
        cancelLoad();
        if (ids != null) {
            loadTask = new SongInfoLoader(getContext().getApplicationContext(), ids, loadStart, loadCount, new CacheLoadListener(this));
            loadTask.execute(new Void[0]);
            loadStart = -1;
            loadCount = -1;
        }
    }
    
    private void cancelLoad() {
    	if (loadTask != null) {
    		// detach the callback before cancelling so no late results arrive
    		loadTask.listener = null;
    		loadTask.cancel();
    		loadTask = null;
    	}
    }

}
