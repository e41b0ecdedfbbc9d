/*
 * A ranked play-count list fragment that shows a user's top artists. It gives the base class the
 * ARTIST request type, an analytics screen, a title and an empty-list message. Its rows come from
 * an album-art adapter that hides each row's menu button and removes its click listener. The
 * arguments hold the user uuid and, optionally, a list that has already been fetched. showFor
 * builds the same bundle and hands it to the host activity under "listeners_artist" instead of
 * creating the fragment itself.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.pelvazo.common.twapi.task.GetUserPlayCountTask;
import com.pelvazo.lyricplayer.android.adapters.StandardListAdapter;
import com.pelvazo.lyricplayer.android.adapters.StandardListAdapterwAlbumArt;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class TopArtistsActivity extends RankedPlaycountsActivityAbs {

   @Override
   protected GetUserPlayCountTask.RequestType getRequestType() {
      // ARTIST tells the base class which kind of play counts to request.
      return GetUserPlayCountTask.RequestType.ARTIST;
   }

   @Override
   public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
      return PelvaZoAnalytics.TwAnalyticScreen.ARTIST_VARIETY;
   }

   @Override
   protected ListAdapter createListAdapter(ArrayList<? extends StandardListItemInfo> listItems) {
      StandardListAdapter list;
      // Typed as the base StandardListAdapter; the subclass changes only getView.
      list = new StandardListAdapterwAlbumArtExt(getActivity(), listItems);
      return list;
   }

   /**
    * Declared static, so the adapter holds no reference to the fragment.
    */
   private static class StandardListAdapterwAlbumArtExt extends StandardListAdapterwAlbumArt {
      public StandardListAdapterwAlbumArtExt(Activity context, List<? extends IBaseInfo> items) {
         super(context, items);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // The returned view may be a recycled convertView, so the changes below are made again on
         // every call.
         View view = super.getView(position, convertView, parent);
         // we never want menu button here
         View menu = view.findViewById(R.id.menu_button);
         // GONE removes the button from the layout rather than leaving an empty space.
         menu.setVisibility(View.GONE);
         // we also should not have any on click listeners
         view.setOnClickListener(null);
         return view;
      }

   }


   @Override
   protected String getEmptyMessageString() {
      return getString(R.string.message_empty_top_artists);
   }

   public void setArguments(String userUuid, ArrayList<StandardListItemInfo> items) {
      Bundle args = new Bundle();
      args.putString("user_uuid", userUuid);
      // The list is stored only when it is non-empty, so a null or empty list leaves "list_items"
      // out of the bundle.
      if (items != null && ! items.isEmpty()) {
         args.putParcelableArrayList("list_items", items);
      }
      setArguments(args);
   }


   @Override
   public String getFragmentTitle(boolean isSingleFragment) {
      return getString(R.string.top_artists);
   }

   /** Opens the user's top artists as a tab child of the legacy host, as TopSongsActivity.showFor does. */
   public static void showFor(AbsMainActivity ctx, String userUuid, ArrayList<StandardListItemInfo> items) {
      // Builds the same keys as setArguments; the two must stay in step.
      Bundle args = new Bundle();
      args.putString("user_uuid", userUuid);
      if (items != null && ! items.isEmpty()) {
         args.putParcelableArrayList("list_items", items);
      }
      ctx.setCurActivity("listeners_artist", args, false);
   }
}
