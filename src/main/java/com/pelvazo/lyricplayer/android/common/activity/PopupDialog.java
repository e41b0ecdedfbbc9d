/*
 * Shows a message with up to two buttons and reports the choice as the activity's result code. The
 * layout comes from a PopupDialogSettings parcel in the intent extras under EXTRAS_KEY.
 * showMessage and showYesNoMessage build that parcel and start the dialog for a result with the
 * caller's request code. A button press sets BUTTON1_RESULT or BUTTON2_RESULT and finishes. Back
 * sets DISMISS_RESULT.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

public class PopupDialog extends Activity implements View.OnClickListener {

	public static final String EXTRAS_KEY = "settings";

	public static final int BUTTON1_RESULT = 0;
	public static final int BUTTON2_RESULT = 1;
	public static final int DISMISS_RESULT = 2;
	
	private Button mButton1, mButton2, mSingleButton;
	private TextView mText;

	private PopupDialogSettings mSets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView. Android throws if a window feature
		// is requested after content is set.
		setTheme(R.style.Theme_twDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setBackgroundDrawableResource(R.drawable.win_popup);
		setContentView(R.layout.popup);

		Bundle b = getIntent().getExtras();
		if (b==null)
		{
			throw new RuntimeException("No dialog settings found.");
		}
		
		mSets = b.getParcelable(EXTRAS_KEY);
		
		mText = (TextView) findViewById(R.id.text_message);
		mText.setText(mSets.message_text); 
		
		mSingleButton = (Button) findViewById(R.id.button_single);
		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 =  (Button) findViewById(R.id.button2);
		// Text for button1 alone selects the single-button layout. Otherwise each paired button is
		// set up and made visible only when its text is non-null.
		if (mSets.button1_text!=null && mSets.button2_text==null)
		{
			mSingleButton.setText(mSets.button1_text);
			mSingleButton.setVisibility(View.VISIBLE);
			mSingleButton.setOnClickListener(this);
		} 
		else {
			if (mSets.button1_text!=null)
			{
				mButton1.setText(mSets.button1_text);
				mButton1.setVisibility(View.VISIBLE);
				mButton1.setOnClickListener(this);				
			}
			if (mSets.button2_text!=null)
			{
				mButton2.setText(mSets.button2_text);
				mButton2.setVisibility(View.VISIBLE);
				mButton2.setOnClickListener(this);				
			}
		}
		
	}

	/**
	 * These alias the button codes as used by showYesNoMessage, where button2 is "yes" (1) and
	 * button1 is "no" (0).
	 */
	public static final int BUTTON_YES_RESULT = 1;
	public static final int BUTTON_NO_RESULT = 0;
	
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.button1:
				this.setResult(BUTTON1_RESULT);
				finish();
				break;
				
			case R.id.button2:
				setResult(BUTTON2_RESULT);
				finish();
				break;
				
			// The single button reports the same code as button1, so callers get 0 whichever
			// layout was used.
			case R.id.button_single:
				setResult(BUTTON1_RESULT);
				finish();
				break;
		}
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// Setting this before super lets Back finish the activity with a distinct code.
	    	// Otherwise the default result, RESULT_CANCELED (0), would match BUTTON1_RESULT.
	    	setResult(DISMISS_RESULT);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * Only button1_text is set, so the dialog uses the single OK button and pressing it returns
	 * BUTTON1_RESULT.
	 */
	public static void showMessage(Activity act, String txt, int req)
	{
		Intent i = new Intent(act, PopupDialog.class);
		PopupDialogSettings s = new PopupDialogSettings();
		s.allow_dismiss = true;
		s.show_close = false;
		s.message_text = txt;
		s.button1_text = act.getString(R.string.ok);
		i.putExtra(PopupDialog.EXTRAS_KEY, s);
		act.startActivityForResult(i, req);
	}
	
	/**
	 * No goes on button1 and yes on button2, so the caller gets 0 for no, 1 for yes and 2 for
	 * Back.
	 */
	public static void showYesNoMessage(Activity act, String txt, int req)
	{
		Intent i = new Intent(act, PopupDialog.class);
		PopupDialogSettings s = new PopupDialogSettings();
		s.allow_dismiss = true;
		s.show_close = false;
		s.message_text = txt;
		s.button1_text = act.getString(R.string.no);
		s.button2_text = act.getString(R.string.yes);
		i.putExtra(PopupDialog.EXTRAS_KEY, s);
		act.startActivityForResult(i, req);
	}
	
}
