/*
 * Extends the standard adapter with an album-art row layout. After the base binding, it shows the
 * Song stored under "song" in the item's base-info map in the icon view, or hides the icon when
 * there is none.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

public class StandardListAdapterwAlbumArt extends StandardListAdapter {

    public StandardListAdapterwAlbumArt(Activity ctx,
            List<? extends IBaseInfo> items) {
        super(ctx, items);
    }
    
    /**
     * Overriding this, instead of calling setLayoutResId, makes the base getView always inflate
     * the album-art layout.
     */
    public int getLayoutResId() {
        return R.layout.standard_list_item_albumart;
    }
    
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = super.getView(pos, convertView, parent);
        //inject album art before returning
        AlbumArtView albumArt = (AlbumArtView) v.findViewById(R.id.icon);
        if (albumArt != null) {
            IBaseInfo baseInfo = (IBaseInfo) getItem(pos);
            // Assumes the "song" entry, when present, is a Song and that getBaseInfo returns a
            // map.
            Song song = (Song) baseInfo.getBaseInfo().get("song");
            if (song != null) {
                albumArt.setVisibility(View.VISIBLE);
                albumArt.setSong(song);
            }
            else {
                albumArt.setVisibility(View.GONE);
            }
        }
        return v;
    }

}
