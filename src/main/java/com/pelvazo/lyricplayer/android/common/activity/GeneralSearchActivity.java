/*
 * Shows a search box and returns whatever the user typed to the activity that started it for a
 * result. The caller may pass KEY_LABEL, used as the box's hint, and KEY_HELP, shown in the title
 * view. Pressing the search button sends the text back under KEY_RESULT with RESULT_OK.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

public class GeneralSearchActivity extends Activity {

	public static final String KEY_HELP = "help";
	public static final String KEY_LABEL = "label";
	public static final String KEY_RESULT = "result";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.last_fm_search);

        // set a background for the window
        BitmapDrawable back = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
                R.drawable.win_popup));
        getWindow().setBackgroundDrawable(back);		
        
        TextView help = (TextView) findViewById(R.id.title);
        String labelTxt = "";
        // With no extras at all, the hint stays the empty string. With extras but no KEY_LABEL
        // entry, getString gives null, so the hint is cleared.
        Bundle b = getIntent().getExtras();
        if (b!=null)
        {
        	labelTxt = b.getString(KEY_LABEL);
        	help.setText(b.getString(KEY_HELP));
        }
        ((EditText) findViewById(R.id.edit_search)).setHint(labelTxt);
        
        ((Button) findViewById(R.id.button_search)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				// The text is read when the button is pressed, so an untouched box returns ""
				// rather than null.
				String search = ((EditText) findViewById(R.id.edit_search)).getText().toString();
				i.putExtra(KEY_RESULT, search);
				setResult(RESULT_OK, i);
				finish();
				
			}
        	
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
