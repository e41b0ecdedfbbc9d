/*
 * Builds the video screen's header rows by position. Position 1 inflates the search box and wires
 * its text fields, filters and button into MainVideoActivity. Positions 2 and 3 reuse one
 * list-item layout to show the favourite-video count and the local-video count. The edit fields
 * live on the activity, so the activity holds the newest search header's fields only after
 * position 1 has been built.
 */
package com.pelvazo.lyricplayer.android.video;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.HeaderViewProvider;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDb;
import com.pelvazo.lyricplayer.android.community.SingleLineInputFilter;

final class VideoListItemFactory implements HeaderViewProvider {

    final MainVideoActivity activity;

    VideoListItemFactory(final MainVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View getHeaderView(View view, int position) {
        // Any position other than 1, 2 or 3 falls through the switch, and the method returns null.
        View retval = null;

        final LayoutInflater inflater = activity.getLayoutInflater(null);
        switch (position) {

            case 1:
                // Search box
                retval = inflater.inflate(R.layout.video_search, null);
                // Each rebuild of the search header overwrites the activity's artistEdit and
                // titleEdit with the new views.
                activity.artistEdit = (EditText) retval.findViewById(R.id.text_artist);
                activity.titleEdit = (EditText) retval.findViewById(R.id.text_title);

                // Define input filters to sanitize input.
                activity.artistEdit.setFilters(new InputFilter[] { new SingleLineInputFilter() });
                // Each field gets its own SingleLineInputFilter, and setFilters replaces any
                // filters the layout declared.
                activity.titleEdit.setFilters(new InputFilter[] { new SingleLineInputFilter() });

                // Only the title field gets the done-action listener; pressing done in the artist
                // field triggers nothing from here.
                activity.titleEdit.setOnEditorActionListener(new VideoSearchEditorListener(this));

                // Create the onClick listener for the search button
                ViewUtils.setOnClickListener((Button) retval.findViewById(R.id.button_search), activity.searchClickListener);

                // This is called only after both fields and the button are wired, with the
                // activity as argument.
                MainVideoActivity.access$2700(activity);
                break;

            case 2: {
                retval = inflater.inflate(R.layout.connected_video_list_item, null);
                // The library count is cast from long to int. getQuantityString receives it twice,
                // once to pick the plural form and once as the format argument, so 1 gives the
                // singular text and 5 the plural.
                int count = (int) VideoLibraryDb.getAllVideosCount(activity.getActivity().getApplicationContext());
                ((TextView)retval.findViewById(R.id.title)).setText(R.string.favorite_video);
                ((TextView)retval.findViewById(R.id.text)).setText(activity.getResources().getQuantityString(R.plurals.N_videos, count, count));
            }
            break;

            case 3: {
                // Uses the same layout as position 2, but the count comes from MediaQueries for
                // local videos instead of the video library database.
                retval =  inflater.inflate(R.layout.connected_video_list_item, null);
                int count = (int) MediaQueries.getLocalVideoCount(activity.getActivity().getApplicationContext());
                ((TextView)retval.findViewById(R.id.title)).setText(R.string.local_videos);
                ((TextView)retval.findViewById(R.id.text)).setText(activity.getResources().getQuantityString(R.plurals.N_videos, count, count));
            }
            break;
        }

        return retval;

    }
}
