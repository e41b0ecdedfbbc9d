/*
 * Lets the user pick an existing playlist from a list, or create one by name, and returns the
 * chosen playlist's id as the activity result code before finishing. onCreate opens the
 * SQLDataHelper and binds its playlist cursor to the list through a SimpleCursorAdapter, then
 * wires the create button. onDestroy closes the helper.
 */
package com.pelvazo.lyricplayer.android.library;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.Playlist;
import com.pelvazo.common.legacy.SQLDataHelper;
import com.pelvazo.lyricplayer.android.views.TopBar;

public class PlaylistSelectionDialog extends ListActivity {
	
	SQLDataHelper db;
	
	@Override
	protected void onDestroy() {
		try {
			// Errors from closing are swallowed so that super.onDestroy still runs.
			this.db.close();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	TopBar topBar;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.playlist_select);
		
		this.topBar = (TopBar)this.findViewById(R.id.top_bar);
		
		this.db = new SQLDataHelper(this, true);
		Cursor c = db.getPlaylists(2);
		// The activity now owns the cursor's lifecycle, so it is not closed by hand here.
		this.startManagingCursor(c);
		
		// Create an array to specify the fields we want to display in the list
        String[] from = new String[]{"playlist_name"};

        // and an array of the fields we want to bind those fields to
        int[] to = new int[]{R.id.text1};
        
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item, c, from, to);
        this.setListAdapter(adapter);
        
        // With no playlists, the "existing playlist" heading is hidden and only the create
        // controls remain.
        if (adapter.getCount() <= 0) {
        	TextView t = (TextView)this.findViewById(R.id.text_existingplaylist);
        	t.setVisibility(View.GONE);
        }
        
        Button b = (Button)this.findViewById(R.id.button_newplaylist);
        b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView text = (TextView)PlaylistSelectionDialog.this.findViewById(R.id.edit_newplaylist);
				// An empty name does nothing, and the dialog stays open.
				if (text.getText().length() > 0) {
					Playlist p = Playlist.create(PlaylistSelectionDialog.this, text.getText().toString(), 2);
					// The id goes back as the result code, not in an Intent, so the caller reads
					// it from resultCode.
					PlaylistSelectionDialog.this.setResult(p.getId());
					PlaylistSelectionDialog.this.finish();
				}
			}
        });
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row id comes from the cursor's "_id" column and is narrowed to int to serve as the
		// result code.
		this.setResult((int)id);
		this.finish();
	}
	
}
