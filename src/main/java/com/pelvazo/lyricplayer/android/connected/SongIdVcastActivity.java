/*
 * Shows a one-row list whose label depends on VerizonUtils.isSongIDInstalled, and starts the
 * intent from VerizonUtils.getVCastSongIdIntent when that row is tapped.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsListActivity;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

public class SongIdVcastActivity extends AbsListActivity {
	
	/**
	 * Passed as the row's id when the item is added and matched again in onListItemClick.
	 */
	private static final int LAUNCH_VCAST_ID = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MemoryLeaksManager.getInstance().monitorObject(this);
		
		setContentView(R.layout.list_activity);
		
		IconifiedListAdapter listAdapter = new IconifiedListAdapter(this);
		listAdapter.setLayoutId(R.layout.menu_list_item);
		
		String itemName = getString(
				(VerizonUtils.isSongIDInstalled(this)) ? R.string.v_cast_song_id_launch : R.string.v_cast_song_id_not_installed );
		
		listAdapter.addItem(new IconifiedListAdapter.ListItem(this, R.drawable.icon_vcast, itemName, LAUNCH_VCAST_ID));
	
		((TextView)findViewById(R.id.title)).setText(R.string.song_id_title);
		setListAdapter(listAdapter);
		
		getListView().setDividerHeight(1);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The same intent is started whatever the row's label says, including the not-installed
		// label.
		switch ((int) id) {
		case LAUNCH_VCAST_ID:
			startActivity(VerizonUtils.getVCastSongIdIntent(this));
			break;
		}
	}
	
	@Override
	protected String getCodeName() {
		return "14";
	}
}
