/*
 * Shows a one-field text popup and returns its contents to the caller. KEY_TEXT_VALUE optionally
 * pre-fills the field, and KEY_BUTTON_LABEL optionally labels the submit button. On submit, the
 * text is sent back under RESULT_TEXT with RESULT_OK.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelvazo.lyricplayer.android.R;

public class TextBoxPopup extends Activity implements View.OnClickListener {

	public static final String RESULT_TEXT = "result_text";
	public static final String KEY_TEXT_VALUE = "key_value";
	public static final String KEY_BUTTON_LABEL = "key_label";
	
	private EditText mEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_twDialog);
		// Like the theme and background, this must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setBackgroundDrawableResource(R.drawable.win_popup);
		setContentView(R.layout.popup_textbox);

		String label = getIntent().getStringExtra(KEY_BUTTON_LABEL);
		String value = getIntent().getStringExtra(KEY_TEXT_VALUE);
		
		mEdit = (EditText) findViewById(R.id.edit_input);
		if (value!=null)
		{
			mEdit.setText(value);
		}
		Button btn = (Button) findViewById(R.id.button_submit);
		// A missing label falls back to the app's "send" string.
		btn.setText(label==null ? getString(R.string.send) : label);
		btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent i = new Intent();
		// An emptied field returns "". Back skips this and leaves the default result with no data.
		i.putExtra(RESULT_TEXT, mEdit.getText().toString());
		setResult(RESULT_OK, i);
		finish();
	}
}
