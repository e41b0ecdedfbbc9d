/*
 * Static helper that fills a music header layout with album art, a title and up to three text
 * lines. Any part with no content is set to GONE instead of staying empty, and the ringtone entry
 * is shown only when a click listener is supplied. The shorter overloads pass null for the parts
 * they omit, which hides those parts.
 */
package com.pelvazo.lyricplayer.android.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.library.R;

public abstract class MyMusicHeaderView {
    /**
     * The view must contain every id looked up below; each call sets both the content and its
     * visibility, so a reused header shows nothing left over from a previous call.
     */
    public static void prepare(View view, Song song, String title, String text1, String text2,
            String text3, View.OnClickListener onRingtoneClick) {
        AlbumArtView albumCover = (AlbumArtView) view.findViewById(R.id.albumcover);
        TextView header1 = (TextView) view.findViewById(R.id.text1);
        TextView header2 = (TextView) view.findViewById(R.id.text2);
        TextView header3 = (TextView) view.findViewById(R.id.text3);
        TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
        View ringtones = view.findViewById(R.id.ringtones);

        // Without a listener the ringtone entry is hidden, so it never appears as a control that
        // does nothing.
        if (onRingtoneClick != null) {
            ViewUtil.setOnClickListener(ringtones, onRingtoneClick);
        } else {
            ringtones.setVisibility(View.GONE);
        }

        albumCover.setSong(song);
        textTitle.setText(title);
        header1.setText(text1);
        header2.setText(text2);
        header3.setText(text3);

        // Make sure cover, header is hidden/shown based on content
        albumCover.setVisibility(song != null ? View.VISIBLE : View.GONE);
        textTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        header1.setVisibility(TextUtils.isEmpty(text1) ? View.GONE : View.VISIBLE);
        header2.setVisibility(TextUtils.isEmpty(text2) ? View.GONE : View.VISIBLE);
        header3.setVisibility(TextUtils.isEmpty(text3) ? View.GONE : View.VISIBLE);
    }

    public static void prepare(View view, Song song, String text1, String text2) {
        // Song header with two text lines; title, third line and ringtone entry are hidden.
        prepare(view, song, null, text1, text2, null, null);
    }

    public static void prepare(View view, String title) {
        // Title-only header; the cover and all text lines are hidden.
        prepare(view, null, title, null, null, null, null);
    }
}
