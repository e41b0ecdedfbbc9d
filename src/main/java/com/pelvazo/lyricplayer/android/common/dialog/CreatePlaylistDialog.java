/*
 * A playlist-name dialog whose OK button hands the entered text to a callback registered through
 * display and then closes, while Cancel only closes. The callback sits in a static field shared by
 * all instances, so the most recent display call decides who is notified; prepare fills the field
 * with a default name.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.android.R;

public class CreatePlaylistDialog extends AlertDialog {
	private final EditText mNameEdit;
	private static OnCreatePlaylist sOnCreatePlayList;
	public static final int ID = R.id.dialog_create_playlist;

	public CreatePlaylistDialog(Context context) {
		super(context);
		View mainView;
		mainView = LayoutInflater.from(context).inflate(
				R.layout.playlist_create_dialog, null);

		setTitle(context.getResources().getString(R.string.new_playlist));
		setView(mainView);
		mNameEdit = (EditText) mainView.findViewById(R.id.text1);

		Button okButton = (Button) mainView.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sOnCreatePlayList != null) {
					// The text is passed on exactly as typed, with no check for empty or duplicate
					// names, and the dialog is dismissed even when no callback is set.
					sOnCreatePlayList.createPlaylist(mNameEdit.getText().toString());
				}
				dismiss();
			}
		});
		Button cancelButton = (Button) mainView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnCreatePlaylist {
		public abstract void createPlaylist(String name);
	}

	public static int display(OnCreatePlaylist onCreatePlaylist) {
		sOnCreatePlayList = onCreatePlaylist;
		return ID;
	}

	public void prepare(Context context) {
		mNameEdit.setText(MediaStoreUtils.getDefaultPlaylistName(context, context.getString(R.string.playlist)));
	}

}
