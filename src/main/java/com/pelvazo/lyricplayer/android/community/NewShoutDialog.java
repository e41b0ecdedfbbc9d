/*
 * The text box of a new shout-wall message (ProfilePageActivity starts it for a result): the
 * popup of TextBoxPopup, whose text goes back under "result", the key its caller reads.
 * Written from its caller.
 */
package com.pelvazo.lyricplayer.android.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.TextBoxPopup;

public class NewShoutDialog extends TextBoxPopup {

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		i.putExtra("result", ((EditText) findViewById(R.id.edit_input)).getText().toString());
		setResult(RESULT_OK, i);
		finish();
	}
}
