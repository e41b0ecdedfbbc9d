/*
 * Shows a pop-up of song actions over a SongIdPlayer activity, which must be the dialog's context.
 * The constructor sets the layout and stores the song, then prepare wires each button to close the
 * dialog and call either the player or its parent activity, whose type the handlers cast to. No
 * timer is involved, so the dialog stays up until a button or the empty zone closes it.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.connected.SongIdPlayer;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;

public class SongIdPlayerControlDialog extends Dialog{

	private SongIdPlayer player;
	private Song mSong;
	
	public SongIdPlayerControlDialog(Context context, Song song) {
		super(context, R.style.Theme_PopUpMenuDialog);

		setContentView(R.layout.songid_popup_controls);
		
		// Throws ClassCastException unless the context is a SongIdPlayer. Every handler below
		// reaches the activity through this field.
		player = (SongIdPlayer) context;
		mSong = song;
		
		prepare();
	}
	
	/**
	 * Each optional control is looked up by id and set up only if the layout has it. tab_header,
	 * caption, btn_home, btn_my_music and empty_zone are used without checks, so they must exist.
	 */
	private void prepare(){
		
		if(findViewById(R.id.button_songid) != null){
			findViewById(R.id.button_songid).setOnClickListener(new View.OnClickListener() {
				
				 public void onClick(View v) {
					dismiss();
					((ActivityController)player.getParent()).goBack();
				}
			});
		}
		
		if(findViewById(R.id.button_buy) != null){
			// Buy is enabled and map, blip and menu are made visible before any listener is
			// attached.
			findViewById(R.id.button_buy).setEnabled(true);
		}
		if(findViewById(R.id.button_map) != null){
			findViewById(R.id.button_map).setVisibility(View.VISIBLE);
		}
		
		if(findViewById(R.id.button_blip) != null){
			findViewById(R.id.button_blip).setVisibility(View.VISIBLE);
		}
		
		if(findViewById(R.id.button_menu) != null){
			findViewById(R.id.button_menu).setVisibility(View.VISIBLE);
		}
		
		//Set the buy button
		if(findViewById(R.id.button_buy) != null){
			// The map, blip and menu listeners are nested inside this buy check, so they are
			// attached only when the layout also has a buy button.
			findViewById(R.id.button_buy).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dismiss();
					ListenersTool.showSongPreview(player, mSong);
				}
			});
		
	
        //Set/enable the map button
			if(findViewById(R.id.button_map) != null){
				findViewById(R.id.button_map).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						//add analytics event on map click
						String activity = player.getCodeName();
						// Logs under the player's code name first, then dismisses and opens maps.
						TwAnalytics.getInstance().logSimpleEvent(player, activity, "map_button");
						dismiss();
						player.launchMaps();
					}
				});
			}
			
			//set/enable blip button
			if(findViewById(R.id.button_blip) != null){
				findViewById(R.id.button_blip).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dismiss();
						player.blipSong();
						
					}
				});
			}
			
			//set/enable menu
			if(findViewById(R.id.button_menu) != null){
				findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Unlike the other buttons, menu does not dismiss the dialog.
						player.showContextMenu(v);
					}
				});
			}
		
        } // buy!=null
		
		// Hide the caption
        findViewById(R.id.tab_header).setBackgroundResource(0);
        findViewById(R.id.caption).setVisibility(View.INVISIBLE);
        
		// Home and My Music route through the parent tab activity, so the parent must be a
		// SmpTabbedActivity; the song id button casts the same parent to ActivityController.
		View homeButton = findViewById(R.id.btn_home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				((SmpTabbedActivity)player.getParent()).onTabHeaderClicked(R.id.btn_home);				
			}
		});

		View myMusicButton = findViewById(R.id.btn_my_music);
		myMusicButton.setVisibility(View.VISIBLE);
		myMusicButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				((SmpTabbedActivity)player.getParent()).onTabHeaderClicked(R.id.btn_my_music);				
			}
		});
	// clicking on an empty area should close the dialog
    	View dismissZone = findViewById(R.id.empty_zone);
    	dismissZone.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
	}
}
