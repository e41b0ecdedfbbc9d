/*
 * Shows the strings passed in KEY_OPTIONS as a list under the KEY_TITLE heading. It returns the
 * tapped option's text under KEY_RESULT and its position under KEY_INDEX with
 * RESULT_CODE_SELECTED. Leaving without a choice yields RESULT_CODE_CANCELLED.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.views.TopBar;

public class SelectionActivity extends ListActivity {

	public static final String KEY_OPTIONS = "options";
	public static final String KEY_TITLE = "title";
	
	public static final int RESULT_CODE_SELECTED = 1;
	public static final int RESULT_CODE_CANCELLED = 2;
	
	public static final String KEY_RESULT = "result";
	public static final String KEY_INDEX = "index";
	
	private String[] mOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_wbar);

		// Setting the result first means Back, or any exit without a tap, reports
		// RESULT_CODE_CANCELLED (2) instead of the platform default 0.
		setResult(RESULT_CODE_CANCELLED);
		Bundle b = getIntent().getExtras();
			
		if (b == null)
		{
			throw new RuntimeException("No options specified");
		}
		
		// The array is kept so a click position maps back to its text.
		mOptions = b.getStringArray(KEY_OPTIONS);
		String title = b.getString(KEY_TITLE);
		
		IconifiedListAdapter adapter = new IconifiedListAdapter(this);
		for (String o : mOptions) {
			// Rows are added in array order with no icon, so row positions equal array indexes.
			adapter.addItem(new IconifiedListAdapter.ListItem(null, o));
		}
		setListAdapter(adapter);
		TopBar bar = (TopBar)findViewById(R.id.top_bar);
		bar.setTitle(title);
		
	}
	
	@Override
	protected void onListItemClick(ListView listview, View view, int pos,
		long id) {

		Intent i = new Intent();
		// Tapping the third row gives pos 2, which returns mOptions[2] as the result and 2 as the
		// index.
		i.putExtra(KEY_RESULT, mOptions[pos]);
		i.putExtra(KEY_INDEX, pos);
		setResult(RESULT_CODE_SELECTED, i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
