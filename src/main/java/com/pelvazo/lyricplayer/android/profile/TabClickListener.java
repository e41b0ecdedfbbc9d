/*
 * Switches the profile list between the shares and top-artists tabs. On a click it removes the
 * current "switchable content" section and unchecks both toggles. It then checks the clicked one
 * and adds that tab's adapter, or sets an empty message when the profile has no data for it.
 * Finally it records the choice in heading and refreshes the list.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;

import com.pelvazo.common.view.ToggleButtonText;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.AdapterSection;
import com.pelvazo.lyricplayer.android.adapters.SectionedAdapter;

final class TabClickListener implements View.OnClickListener {

  final UserProfileHeaderProvider owner;
  private final View container;

  TabClickListener(UserProfileHeaderProvider provider, View v) {
    owner = provider;
    container = v;
  }

  @Override
  public final void onClick(View v) {
    final UserProfileActivity activity = owner.activity;

    final int newhelp = v.getId();
    final SectionedAdapter adapter = (SectionedAdapter)activity.getListAdapter();
    // Sections are looked up by title, so the title must match the one refreshContent uses.
    AdapterSection replace = adapter.getSection("switchable content");
    // remove the old one
    if (replace != null)
      adapter.getSections().remove(replace);

    activity.topArtistsToggle.setChecked(false);
    activity.sharesToggle.setChecked(false);

    if (newhelp == UserProfileActivity.SHARES_BUTTON_ID) {
      activity.sharesToggle.setChecked(true);
      // check to make sure there are some shares to show
      if (activity.profile.getSongs() != null && !activity.profile.getSongs().isEmpty()) {
        adapter.addSection("switchable content", activity.sharesAdapter);
        activity.showEmptyMessage = false;
      } else {
        activity.emptyMessageId = activity.isOwnProfile() ? R.string.no_shares_self : R.string.no_shares_other;
        activity.showEmptyMessage = true;
      }
    } else if (newhelp == UserProfileActivity.TOP_ARTISTS_BUTTON_ID) {
      activity.topArtistsToggle.setChecked(true);
      // check to make sure there are top artists to show
      if (activity.profile.getTopArtists() != null && activity.profile.getTopArtists().length > 0) {
        adapter.addSection("switchable content", activity.topArtistsAdapter);
        activity.showEmptyMessage = false;
      } else {
        activity.emptyMessageId = R.string.message_empty_top_artists;
        activity.showEmptyMessage = true;
      }
    }
    // The clicked id is stored even when its tab is empty, so saving state keeps the chosen tab.
    activity.heading = newhelp;

    // notifyDataSetChanged picks up the changed section list, and invalidateViews redraws rows
    // that are already visible.
    adapter.notifyDataSetChanged();
    activity.getListView().invalidateViews();
    // The button is found in the header container by the new heading id, so the clicked tab ends
    // up checked.
    final ToggleButtonText button = (ToggleButtonText)container.findViewById(activity.heading);
    button.setChecked(true);

  }
}
