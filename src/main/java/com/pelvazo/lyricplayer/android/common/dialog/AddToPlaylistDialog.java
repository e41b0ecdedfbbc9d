/*
 * Runs a two-step playlist picker. First comes a list of existing playlists with a new-playlist
 * entry at the top; then, to create or rename, a name-entry dialog. The list maps each row index
 * to a playlist id, with -1 for the new row. The name step validates the text and may raise a
 * further message or confirmation dialog. It reports the chosen id and name through the
 * PlaylistSelectionListener given here. The helper listener classes keep a reference back to this
 * object and call showCreateOrRenamePlaylist, validatePlaylistName and listener.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;

/**
 * Dialog that allows choosing or creating a playlist.
 *
 */
public final class AddToPlaylistDialog
{
	private final Context context;
	/**
	 * Package-visible so the click and confirm helpers can report a selection directly.
	 */
	final PlaylistSelectionListener listener;

	/**
	 * Create a new dialog
	 * @param listener - will be called with the name of the selected playlist when the user calls back
	 */
	public AddToPlaylistDialog(Context activity, PlaylistSelectionListener listener)
	{
		this.context = activity;
		this.listener = listener;
	}
	
	/**
	 * Starts the dialogs
	 */
	public final void showPlaylistChooser()
	{
		Cursor cursor = MediaQueries.queryPlaylists(this.context, null);
		// A null cursor counts as zero playlists, which leaves only the new-playlist row.
		int numPlaylists = (cursor != null) ? cursor.getCount() : 0;

		// Both arrays are one longer than the playlist count and slot 0 is reserved. The n-th
		// playlist sits at index n+1; for example, 3 playlists give arrays of length 4.
		String[] entries = new String[numPlaylists + 1];
		final int[] playlistIds = new int[numPlaylists + 1];

		// Always have the new playlist option. 
		entries[0] = this.context.getString(R.string.new_playlist);
		// -1 marks the new-playlist row. PlaylistChooserClickListener treats any negative id as a
		// request to create a playlist.
		playlistIds[0] = -1;

		if (cursor != null)
		{
			if (numPlaylists > 0)
			{
				if(cursor.moveToFirst())
				{
					int idx = 1;
					do
					{
						// The name is found by column name but the id is read from column 0, so
						// the query's projection must keep the id first.
						entries[idx] = cursor.getString(cursor.getColumnIndexOrThrow("name"));
						playlistIds[idx] = cursor.getInt(0);
						// The loop also stops when idx reaches the array length, so extra rows
						// cannot write past the arrays.
						idx++;
					}
					while(cursor.moveToNext() && (idx < entries.length));
				}
			}

			// The rows are already copied into the arrays, so the cursor can be closed before the
			// dialog is built.
			cursor.close();
		}
		
		// The item listener holds both arrays, so a tapped row index maps to its id and its name.
		new AlertDialog.Builder(this.context)
		.setTitle(R.string.add_to_playlist)
		.setItems(entries, new PlaylistChooserClickListener(this, playlistIds, entries))
		.show();
	}

	/**
	 * Show a dialog that allows the user to create or rename a playlist
	 * @param playlistId - -1 if this a new playlist
	 */
	public final void showCreateOrRenamePlaylist(int playlistId)
	{
		// For -1, a unique name is made from the base playlist string. Otherwise the playlist's
		// current name is filled in for renaming.
		if (-1 == playlistId)
		{
			String newName = MediaStoreUtils.getDefaultPlaylistName(this.context, this.context.getString(R.string.playlist));
			showPlaylistNameDialog(playlistId, newName);
		}
		else
		{
			String name = MediaCursorFetcher.getPlaylistNameById(this.context, playlistId);
			showPlaylistNameDialog(playlistId, name);
		}
	}

	private void showPlaylistNameDialog(int playlistId, String defaultName)
	{
		LayoutInflater factory = LayoutInflater.from(this.context);
		final View view = factory.inflate(R.layout.playlist_create_dialog, null);
		
		// The title follows the sign of the id: a negative id shows the new-playlist title, and
		// any other id shows rename.
		AlertDialog dlg = new AlertDialog.Builder(this.context)
		.setTitle(this.context.getResources().getString(((playlistId < 0) ? R.string.new_playlist : R.string.rename)))
		.setView(view)
		.create();

		final EditText text = (EditText) view.findViewById(R.id.text1);
		text.setText(defaultName);

		Button ok = (Button) view.findViewById(R.id.ok);
		// OK validates the typed name and dismisses the dialog only when validation returns true.
		// Cancel only dismisses.
		ViewUtils.setOnClickListener(ok, new PlaylistNameOkListener(this, dlg, text, playlistId));

		Button cancel = (Button) view.findViewById(R.id.cancel);
		ViewUtils.setOnClickListener(cancel, new DismissClickListener(this, dlg));

		dlg.show();
	}

	/**
	 * Checks a proposed name and returns true only when the name dialog may close. An empty name
	 * shows an error and returns false. A free name reports playlistId, still -1 for a new
	 * playlist, with the name and returns true. A taken name while creating asks whether to use
	 * that playlist and returns false. A name taken by another playlist while renaming shows a
	 * message and returns false. Renaming to the playlist's own name returns true.
	 */
	protected final boolean validatePlaylistName(AlertDialog dlg, String name, int playlistId)
	{
		boolean result = false;

		// Check for an empty playlist name
		if (!StringUtils.isNotEmpty(name))
		{
			MessageDialog msgDlg = new MessageDialog(this.context);
			MessageDialog.showOk(msgDlg, this.context.getString(R.string.playlist_name_empty));
		}
		else
		{
			// Check for a playlist that already exists
			Integer existingId = MediaStoreUtils.getPlaylistId(this.context, name);
			// A non-null id means some playlist already has this exact name.
			if (null != existingId)
			{
				if (-1 == playlistId)
				{
					InfoDialog d = new InfoDialog(this.context);
					// Confirming passes the existing id. No decline action is given, so declining
					// leaves the name dialog open.
					MessageDialog.showYesNo(d,
							String.format(this.context.getResources().getString(R.string.playlist_already_exists_new), name),
							new PlaylistExistsConfirmListener(this, existingId, name, dlg), null);
				}
				else
				{
					// Rename
					if (playlistId != existingId)
					{
						InfoDialog d = new InfoDialog(this.context);
						// OK runs NoOpRunnable, so acknowledging changes nothing and the name
						// dialog stays open for another try.
						MessageDialog.showOk(d,
								String.format(this.context.getResources().getString(R.string.playlist_already_exists_rename), name),
								new NoOpRunnable(this),
								null);
					}
					else
					{
						// Keeping the same name is accepted without calling the listener.
						result = true;
					}
				}
			}
			else
			{
				// This is reached for both create and rename. The id is passed unchanged, so the
				// listener must handle -1 itself.
				this.listener.onPlaylistSelected(playlistId, name);
				result = true;
			}
		}

		return result;
	}

}
