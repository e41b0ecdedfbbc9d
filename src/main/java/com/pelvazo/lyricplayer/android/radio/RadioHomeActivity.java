/*
 * Fills the radio menu and dispatches taps on it. In Verizon mode the list holds four entries, and
 * the first two either open external radio apps or search for them, depending on whether they are
 * installed; otherwise only the two in-app radio entries appear. A tapped in-app entry is passed
 * as a tag to the parent activity's setCurActivity.
 */
package com.pelvazo.lyricplayer.android.radio;

import android.view.View;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

public class RadioHomeActivity extends AbsRadioHomeActivity {
	
	private ExternalRadioAppHelper mRadioAppHelper;
	private boolean mSlackerInstalled = false;
	private boolean mRhapsodyInstalled = false;
	
	@Override
	protected void setListItems() {
		if (VerizonUtils.isVerizonMode(this)) {
			// The helper and the installed flags are set only in Verizon mode, and cases 0 and 1
			// of onListItemClick use them, which only that mode reaches.
			mRadioAppHelper = new ExternalRadioAppHelper(this);
			mSlackerInstalled = mRadioAppHelper.isSlackerInstalled();
			mRhapsodyInstalled = mRadioAppHelper.isRhapsodyInstalled();
			
			// The labels change with install state, but the icons do not.
			MENU_ITEMS = new int[4];
			if (mSlackerInstalled)
			{
				MENU_ITEMS[0] = R.string.slacker_app_name;
			}
			else
			{
				MENU_ITEMS[0] = R.string.slacker_not_installed_app_name;
			}
			if (mRhapsodyInstalled)
			{
				MENU_ITEMS[1] = R.string.rhapsody_app_name;
			}
			else
			{
				MENU_ITEMS[1] = R.string.rhapsody_not_installed_app_name;
			}		
			MENU_ITEMS[2] = R.string.last_fm_radio;
			MENU_ITEMS[3] = R.string.sc_radio;
			
			MENU_ICONS = new int[4];
			MENU_ICONS[0] = R.drawable.slacker_icon;
			MENU_ICONS[1] = R.drawable.rhapsody_icon;
			MENU_ICONS[2] = R.drawable.lastfm_icon;
			MENU_ICONS[3] = R.drawable.shoutcast_icon;
		}
		else
		{
			MENU_ITEMS = new int[2];
			MENU_ITEMS[0] = R.string.last_fm_radio;
			MENU_ITEMS[1] = R.string.sc_radio;
			
			MENU_ICONS = new int[2];
			MENU_ICONS[0] = R.drawable.lastfm_icon;
			MENU_ICONS[1] = R.drawable.shoutcast_icon;
		}
	}
	
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id ) {
		super.onListItemClick( l, v, position, id );
		
		String tag = null;
		// without the external radio apps the list starts at the third entry
		if (!VerizonUtils.isVerizonMode(this))
		{
			// For example, outside Verizon mode a tap at position 0 becomes 2 and selects
			// radio_lfm_main; this relies on isVerizonMode giving the same answer as when
			// setListItems ran.
			position += 2;
		}
		switch ( position ) {
			case 0:
				if (mSlackerInstalled)
				{
					mRadioAppHelper.startEmptyMakeRadioSlacker();
				}
				else
				{
					mRadioAppHelper.searchSlacker();
				}
				break;
				
			case 1:
				if (mRhapsodyInstalled)
				{
					mRadioAppHelper.startEmptyMakeRadioRhapsody();
				}
				else
				{
					mRadioAppHelper.searchRhapsody();
				}
				break;
				
			case 2:
				tag = "radio_lfm_main";
				break;
				
			case 3:
				tag = "radio_sc";
				break;
		}
		
		if ( tag != null ) {
			((AbsMainActivity)getParent()).setCurActivity( tag );
		}
	}
}
