/*
 * Builds the map screen's top bar title from the artist, song title and map title that the base
 * activity supplies. If either the artist or the song title is present, the title view gets
 * left-aligned, two-line styled text with the artist in a bold style. Otherwise it gets the plain
 * map title on one centered line. Each branch resets padding, line count and layout params, so a
 * later call switches cleanly between the two looks.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.widget.RelativeLayout;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.TopBar;

public class MusicMapActivity extends AbsMusicMapActivity {

    /*
     * Show the title as the artist and the song title if a song title is passed into the map, 
     *   otherwise show the map title by itself
     */
    @Override
    protected void updateTitle() {
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        int padding = AndroidUtils.getScaledPixels(this, 5);

        // Either value alone selects the two-line look; with only a song title, the text is just
        // that title.
        if (!TextUtils.isEmpty(getArtist()) || !TextUtils.isEmpty(getSongTitle())) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            SpannableStringBuilder title = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(getArtist())) {
                title.append(getArtist() + "\n");
                TextAppearanceSpan spanArtist = new TextAppearanceSpan(this,
                    R.style.headerTextMinorBold);
                // Artist Adele gives Adele followed by a newline, with the bold span over 0 to 5,
                // which leaves the newline unstyled.
                title.setSpan(spanArtist, 0, getArtist().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (!TextUtils.isEmpty(getSongTitle())) {
                // Start is measured after any artist line, so with Adele it is 6 and the song
                // title Hello is styled over 6 to 11; with no artist it is 0.
                int start = title.length();
                title.append(getSongTitle());
                TextAppearanceSpan spanTitle = new TextAppearanceSpan(this,
                    R.style.headerTextMinor);
                title.setSpan(spanTitle, start, start
                            + getSongTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            topBar.getTitleView().setPadding(padding, 0, 0,
                AndroidUtils.getScaledPixels(this, 2));
            topBar.getTitleView().setLines(2);
            topBar.getTitleView().setLayoutParams(params);
            topBar.getTitleView().setText(title);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            topBar.getTitleView().setPadding(padding, 0, padding,
                AndroidUtils.getScaledPixels(this, 2));
            topBar.getTitleView().setLines(1);
            topBar.getTitleView().setLayoutParams(params);
            topBar.getTitleView().setText(getMapTitle());
        }
    }
}
