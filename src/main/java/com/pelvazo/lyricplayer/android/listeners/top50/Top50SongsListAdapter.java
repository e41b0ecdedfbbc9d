/*
 * Turns a list of Top50Song items into numbered rows with album art, title, artist and a menu
 * button, and forwards row and button clicks to an OnItemClickListener. Row views are reused
 * through a ViewHolder kept in the view's tag, while the click listeners are attached again on
 * every getView call, so each one refers to the item now shown in that row.
 */
package com.pelvazo.lyricplayer.android.listeners.top50;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvazo.common.discover.Top50Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;

import java.util.List;

/**
 * An adapter to show the songs of a top50 list.
 * 
 */
public class Top50SongsListAdapter extends ArrayAdapter<Top50Song> {

    /**
     * reusable view
     */
    public class ViewHolder {

        public AlbumArtView albumArt;
        public TextView title;
        public TextView artist;

        public View extraButton;
    }

    /**
     * Interface to listen for clicks on an item and on its "more" button.
     */
    public static interface OnItemClickListener {

        void onShowExtraMenu(Top50SongsListAdapter sender, View v, Top50Song item);
        
        void onClick(Top50SongsListAdapter sender, Top50Song item);
    }

    private LayoutInflater mInflator;

    private OnItemClickListener mOnItemClicker;

    public Top50SongsListAdapter(Context context, List<Top50Song> data, OnItemClickListener l) {
        // The -1 resource is never inflated by ArrayAdapter, because getView is overridden and
        // inflates its own layout.
        super(context, -1, data);

        mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOnItemClicker = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Top50Song item = getItem(position);

        View view;
        ViewHolder holder;
        // A new row looks up its child views once and stores them in the tag; a recycled row reads
        // them back from the tag.
        if (convertView == null) {
            view = mInflator.inflate(R.layout.listeners_top50_item, parent, false);
            view.setBackgroundResource(android.R.drawable.list_selector_background);

            holder = new ViewHolder();
            holder.albumArt = (AlbumArtView) view.findViewById(R.id.albumart);
            holder.albumArt.setRequestLayoutOnUpdate(false);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.artist = (TextView) view.findViewById(R.id.text1);
            holder.extraButton = view.findViewById(R.id.btn_item_menu);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Listeners are replaced on each bind because a recycled row would otherwise still report
        // the item it showed before.
        holder.extraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener turns clicks into no-ops.
                if (mOnItemClicker != null) {
                    mOnItemClicker.onShowExtraMenu(Top50SongsListAdapter.this, v, item);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClicker != null) {
                    mOnItemClicker.onClick(Top50SongsListAdapter.this, item);
                }
            }
        });

        holder.albumArt.setSong(item.getSong());
        // Ranks are shown from 1, so position 0 is shown as "1. " followed by the search title.
        holder.title.setText(position + 1 + ". " + item.getSearchTitle());
        holder.artist.setText(item.getSearchArtist());

        return view;
    }

}
