package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;

/**
 * Popup activity that shows a title and one button per option, and returns the chosen option's
 * index to the caller.
 */
public class ChoicePopupDialog extends Activity implements OnClickListener {

	/**
	 * Required, expects a String[] of choices
	 */
	public static String KEY_OPTS = "key_options";
	
	/**
	 * Required, the title to display at the top of the dialog
	 */
	public static String KEY_TITLE = "key_title";
	
	/**
	 * On result, you can call dialog.getIntExtra(), and get the id for this key
	 * to know which button was pressed
	 */
	public static String RESULT_BUTTON_KEY = "button_pressed";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme( R.style.Theme_twDialog );
		setContentView( R.layout.popup_choices );
		// HACK to include margins in our dialog
		LinearLayout lay = (LinearLayout)findViewById(R.id.root_layout);
		String[] opts = getIntent().getStringArrayExtra( KEY_OPTS );
		final String title = getIntent().getStringExtra( KEY_TITLE );
		((TextView)findViewById( R.id.text_message )).setText( title );
		
		// The title is set before this check, so a missing title reaches setText as null before
		// the exception is thrown.
		if( opts == null || title == null ) {
			throw new IllegalArgumentException("Must supply title and options.");
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		lp.setMargins(10, 0, 10, 5);
		// Each button is tagged with its index in the options array, so three options give tags 0,
		// 1 and 2. An empty array adds no buttons.
		int itemId = 0;
		for( String opt : opts ) {
			Button b = new Button(this);
			b.setText(opt);
			b.setOnClickListener(this);
			b.setTag( new Integer( itemId++ ) );
			// HACK, now show margins!
			lay.addView( b, lp );
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is always the Integer set in onCreate, which holds the position of the option in
		// KEY_OPTS.
		int button = (Integer)v.getTag();
		Intent i = new Intent();
		i.putExtra(RESULT_BUTTON_KEY, button);
		setResult( Activity.RESULT_OK, i );
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start a new Flurry session
		FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key ));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// End the existing flurry session
		FlurryAgent.getInstance().onEndSession(this);
	}

}
