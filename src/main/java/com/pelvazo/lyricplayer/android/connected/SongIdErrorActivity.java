/*
 * Shows a song ID error screen inside the tabbed parent, with a header, a message and one button
 * that goes back. onCreate takes the error type from the saved bundle, or else from the parent's
 * extras or last state for the song ID player, and picks the three strings. initializeUI then
 * renders them, and because the strings stay in fields, a configuration change only re-inflates
 * the layout.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;

public class SongIdErrorActivity extends AbsActivity implements ChildActivity {

	public static final String EXTRA_ERROR_TYPE = "extra_err_type";
	public static final String EXTRA_ERROR_CODE = "extra_err_code";
	
	public static final int ERROR_ID = 1;
	public static final int ERROR_NETWORK = 2;
	
	String mTitle;
	String mMessage;
	String mBtnText;
	private int mErrorType;
	
	String mCode = "";
	
	@Override
	protected void onCreate(Bundle b) {
		MemoryLeaksManager.getInstance().monitorObject(this);
		
        if (b == null) {
			//Try to retrieve the extra data. If failed then we use the last known state.
			b = ((ActivityController)getParent()).getExtras("con_song_id_player");
			if (b == null) {
				b = ((ActivityController)getParent()).getMostRecentState("con_song_id_player");
			}
		}		
        
		if (b != null) {
			// Without any bundle, mErrorType stays 0, which falls into the network branch below.
			mErrorType = b.getInt(EXTRA_ERROR_TYPE);
			mCode = b.getString(EXTRA_ERROR_CODE);
		}
		
		Log.v("---- SONGID ERROR TYPE "+mErrorType+" CODE: "+mCode);
		
		// Only ERROR_ID gets the listen texts. Every other value, including ERROR_NETWORK and 0,
		// gets the network texts with the error code formatted into the title.
		if (mErrorType == ERROR_ID) {
  			mTitle = getString(R.string.songid_error_listen_title);
  			mMessage = getString(R.string.songid_error_listen_message);
  			mBtnText = getString(R.string.songid_again);
		}
		else {
  			mTitle = getString(R.string.songid_error_network_title, mCode);
  			mMessage = getString(R.string.songid_error_network_message);
  			mBtnText = getString(R.string.retry);
		}
		
		initializeUI();
		super.onCreate(b);
	}
	
	/**
	 * Title and message pass through Html.fromHtml so markup in the resource strings is rendered.
	 * The button returns to the previous screen in the parent.
	 */
	private void initializeUI() {
		setContentView(R.layout.songid_error);
		
		Spanned body = Html.fromHtml(mTitle);
		TextView errTitle = (TextView) findViewById(R.id.error_message_header);
		errTitle.setText(body);

		Button btn = (Button) findViewById(R.id.button_songid);
		btn.setText(mBtnText);
		
		body = Html.fromHtml(mMessage);
		TextView errMsg = (TextView) findViewById(R.id.error_message_text);
		errMsg.setText(body);
		
		Button button = (Button) findViewById(R.id.button_songid);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityController) getParent()).goBack();
			}
		});
	}
	
	@Override
	protected String getCodeName() {
		return "127";
	}

	/**
	 * Nothing is saved, so a recreated screen reads its type again from the parent's extras or
	 * last state.
	 */
	@Override
	public void onChildSaveInstanceState(Bundle outState) {
	}

	@Override
	public Object onChildRetainObject() {
		return null;
	}
	
	/**
	 * Layouts may differ by orientation, so the view is rebuilt from the stored strings without
	 * rereading the bundle.
	 */
	@Override
	public void onParentConfigChanged(Configuration newConfig) {
		super.onParentConfigChanged(newConfig);
		
		initializeUI();
	}
}
