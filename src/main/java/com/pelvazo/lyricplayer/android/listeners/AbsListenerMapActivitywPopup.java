/*
 * Adds a profile popup to a listener map screen, creates it on first use and keeps it in step with
 * map blip taps, back presses and parent configuration changes. Tapping a blip wraps its
 * MapListener in a ListenerProfileInfo and shows it in the single shared mPopup view. The popup's
 * next and previous requests walk the listeners overlay and activate the neighbouring listener on
 * the map. Its extra menu builds items from the profile and sends the chosen id to
 * processListenerProfileAction. Follow and unfollow set isMuse on the matching overlay pin and
 * redraw the overlay.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvazo.common.UserSession;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.MapListener;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.tabs.TabChildActivityHandleBackButton;
import com.pelvazo.common.tabs.TabChildConfigHandler;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.views.UserProfilePopupView;
import com.pelvazo.lyricplayer.android.views.maps.MapListenersOverlay;
import com.pelvazo.lyricplayer.android.views.maps.MusicMapPopupView;
import com.pelvazo.lyricplayer.android.views.maps.MusicMapView;

import java.util.ArrayList;

/**
 * Common super class for listener map screens that show a profile popup for
 * the selected map listener.
 * 
 */
public abstract class AbsListenerMapActivitywPopup extends AbsListnersMapActivity
		implements TabChildActivityHandleBackButton, UserProfilePopupView.UserProfilePopupListener,
		TabChildConfigHandler {

	/**
	 * fan profile
	 */
	private MusicMapPopupView mPopup = null;

	/**
	 * Does nothing when the popup has never been created, so it can be called before any blip was
	 * tapped.
	 */
	protected void hideProfilePopup() {
		if (mPopup != null)
			mPopup.hide();
	}

	private void displayUserPopup(MusicMapView sender, MapListener listener) {
		displayUserPopup(sender, new ListenerProfileInfo(listener));
	}

	/**
	 * Shows the profile popup, creating it on first use.
	 * 
	 * @param profile
	 *            profile to present in the popup
	 */
	protected void displayUserPopup(MusicMapView sender,
			ListenerProfileInfo profile) {

		// If prepareUserPopup returns null, mPopup stays null, nothing is shown, and the next call
		// tries to create it again. The last argument to show is true only when getMapMode()
		// returns 2.
		if (mPopup == null)
			mPopup = prepareUserPopup();
		if (mPopup != null)
			mPopup.show(sender, profile, this, getMapMode() == MODE_SONG);
	}

	/**
	 * @return true if processed back button, false if not processed
	 */
	@Override
	public boolean handleBackButton() {
		// Returns true only when the popup exists and is visible, so the press is consumed.
		// Otherwise it returns false and the caller handles the back press.
		if (mPopup != null) {
			// hide fan/listener popup if it is visible
			if (mPopup.getVisibility() == View.VISIBLE) {
				mPopup.hide();
				return true;
			}
		}
		return false;
	}

	/**
	 * Implement the MapListener to deactivate popups if needed.
	 */
	@Override
	public void onBlipDeactivated(MusicMapView sender, FollowUser pin, boolean isMovingToAnother) {
		if (mPopup != null) {
			// isMovingToAnother is not used, so the popup is hidden on every deactivation, even
			// when another blip is about to be activated.
			if (mPopup.getVisibility() == View.VISIBLE)
				mPopup.hide();
		}
	}

	@Override
	public void onBlipActivated(MusicMapView sender,
			com.pelvazo.common.discover.MapListener listener) {
		// The click counter is incremented even when no popup could be created.
		displayUserPopup(sender, listener);
		
		//track clicks
		UserSession.incOptionCnt(this, "map_note_click");
	}

	/**
	 * Called by the popup dialog when user clicks the context menu button of
	 * the popup
	 */
	@Override
	public void showExtraMenu(final ListenerProfileInfo profile, View source) {
		// Items are rebuilt on each call, so they match the profile at that moment. The selected
		// id is cast from long to int and used as a string resource id.
		Dialog menu = new PopupMenuDialog(this,
				source,
				getMenuItems(this, profile),
				new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {

					@Override
					public void onPopUpMenuItemSelected(long sourceId) {
						processListenerProfileAction(profile,
								(int) sourceId);
					}
				});
		menu.show();
	}

	/**
	 * Override this method to customize the popup view
	 */
	protected MusicMapPopupView prepareUserPopup() {
		// Requires the current content view to hold a RelativeLayout with id maps_layout. The
		// popup is added to it filling the whole layout.
		MusicMapPopupView popup = new MusicMapPopupView(this, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.maps_layout);
		rl.addView(popup, lp);

		return popup;
	}

	@Override
	public boolean requestNextProfile(ListenerProfileInfo profile) {

		// Without an overlay it returns false and changes nothing. With no current listener it
		// starts at the first item. Running past the last item hides the popup and returns false.
		MapListenersOverlay overlay = getMap().getListenersOverlay();
		if (overlay == null)
			return false;

		// get next item
		MapListener current = getMap().getCurrentListener();
		MapListener listener;
		if (current == null)
			listener = overlay.getFirstItem();
		else
			listener = overlay.getNext(current);

		if (listener == null) {
			mPopup.hide();
			return false;
		}

		if (listener != current) {
			// don't bother activating if it is the same one
			getMap().activateMapListener(listener);
		}

		return true;
	}

	@Override
	public boolean requestPrevProfile(ListenerProfileInfo profile) {

		// Mirrors requestNextProfile: with no current listener it starts at the last item, and
		// stepping before the first item hides the popup.
		MapListenersOverlay overlay = getMap().getListenersOverlay();
		if (overlay == null)
			return false;

		// get prev item
		MapListener current = getMap().getCurrentListener();
		MapListener listener;
		if (current == null)
			listener = overlay.getLastItem();
		else
			listener = overlay.getPrevious(current);

		if (listener == null) {
			mPopup.hide();
			return false;
		}

		if (listener != current) {
			// don't bother activating if it is the same one
			getMap().activateMapListener(listener);
		}

		return true;
	}

	@Override
	public void onDone(boolean backToListener) {
	}

	// Gets the list of menu items for the given profile.
	private static ArrayList<PopupMenuItem> getMenuItems(Context ctx,
			ListenerProfileInfo info) {
		ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();

		// The view-profile item appears only for profiles with a non-empty uuid, and it comes
		// before the song items.
		if (!TextUtils.isEmpty(info.getUuid()))
			items.add(new PopupMenuItem(ctx, R.string.view_profile));

		UserProfilePopupView.prepareSongMenuItems(ctx, info, items);

		return items;
	}

	private void processListenerProfileAction(final ListenerProfileInfo info,
			int menuItemId) {
		// map_this_song is handled here because it needs this activity's map, and the popup is
		// hidden before the song's listeners are shown. Every other id goes to the shared popup
		// handler.
		switch (menuItemId) {

		case R.string.map_this_song:
			hideProfilePopup();
			displaySongListeners(info.getSong());
			break;

		default:
			UserProfilePopupView.handleContextMenuAction(this, info,
					menuItemId);
			break;
		}
	}


	@Override
	public void onPopupUserFollowed(ListenerProfileInfo profile, View userPop) {
		updateListenerPin(profile.getUuid(), true);
	}

	@Override
	public void onPopupUserUnFollowed(ListenerProfileInfo profile, View userPop) {
		updateListenerPin(profile.getUuid(), false);
	}

	/**
	 * Unlike the navigation methods, this assumes the overlay exists. The overlay is refreshed
	 * even when no listener matches the uuid.
	 */
	private void updateListenerPin(String uuid, boolean follow) {
		MapListenersOverlay overlay = getMap().getListenersOverlay();
		MapListener user = overlay.findListenerByUUID(uuid);

		if (user != null) {
			user.isMuse = follow;
		}

		// force the listeners redraw
		overlay.refresh();
	}

	@Override
	protected String getActivityTag() {
		//derived classes can override
		return null;
	}

	@Override
	public void onParentConfigChanged(Configuration newConfig) {
		//just hide the popup
		hideProfilePopup();
	}
}
