/*
 * Activity that shows a fixed privacy title and body from resources and finishes itself when the
 * OK button is tapped, returning to the screen that started it.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

@Deprecated  
public class PrivacyDisplayDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    prepare();
	}

	private void prepare(){
        setTitle(R.string.privacy_header);
        
        setContentView(R.layout.privacy_dialog);
        ((TextView)findViewById(R.id.text)).setText(R.string.privacy_body);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
	}    
	
}
