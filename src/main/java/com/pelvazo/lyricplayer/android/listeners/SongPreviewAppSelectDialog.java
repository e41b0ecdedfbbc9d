/*
 * A dialog fragment that lets the user choose which app plays a preview of a song. The song
 * arrives in the argument bundle written by SongPreviewHelper and is read back in onCreate.
 * onActivityCreated binds two rows and tags each with an app id. A click can save that id as the
 * preferred app, then asks the helper to start the preview. If the start fails, or a -1 result
 * comes in through onFragmentResult, the dialog closes with result -1 and the song. Otherwise it
 * closes with the 0 result set in onCreate.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

public class SongPreviewAppSelectDialog extends AbsDialogFragment implements View.OnClickListener, FragmentResultHandler {

   private ContextSong mContextSong;

   /**
    * Stores the song under the helper's key so onCreate can read it back; a null song gives an
    * empty bundle, which leaves mContextSong null.
    */
   public void setArguments(ContextSong song) {
      Bundle args = SongPreviewHelper.putSongToBunde(song);
      setArguments(args);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.song_preview_app_select_dialog, parent, false);
      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Result 0 stays in place unless a failed start or an incoming -1 result replaces it with
      // -1.
      setResult(0);

      mContextSong = SongPreviewHelper.getSongFromBundle(getArguments());
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Rows are bound here, once the view exists, because setupItem finds them by id. The app id
      // put in each row's tag is what onClick reads back.
      setupItem(R.id.item1, PreferenceTools.SongPreviewAppId.SEVEN_DIGITAL, R.string.preview, R.drawable.icon_7digital);
      setupItem(R.id.item2, PreferenceTools.SongPreviewAppId.SPOTIFY, R.string.full_songs, R.drawable.icon_7digital);
   }

   /**
    * A row, icon or text missing from the layout is skipped without error.
    */
   private void setupItem(int refId, PreferenceTools.SongPreviewAppId appId, int textId, int iconId) {
      View view = findViewById(refId);

      if (view != null) {
         view.setTag(appId);
         ViewUtil.setOnClickListener(view, this);

         ImageView icon = (ImageView) view.findViewById(R.id.item_icon);

         if (icon != null) {
            icon.setImageDrawable(getContext().getResources().getDrawable(iconId));
         }

         TextView text = (TextView) view.findViewById(R.id.item_text);
         if (text != null) {
            text.setText(textId);
         }
      }
   }

   public void onClick(View v) {
      PreferenceTools.SongPreviewAppId appId = (PreferenceTools.SongPreviewAppId) v.getTag();
      // The checkbox is looked up again on every click, so its state is read at the moment of the
      // tap.
      CheckBox alwaysUse = (CheckBox) findViewById(R.id.always_use_application);
      SongPreviewHelper songPreviewHelper = new SongPreviewHelper(getFragmentActivity());

      if (alwaysUse.isChecked()) {
         // set it as default app
         getPreferences().setPreferredAppId(appId);
      }

      // startPreviewWith returns false for every id except SEVEN_DIGITAL; for example, tapping the
      // SPOTIFY row gives false, so the dialog closes with result -1.
      boolean started = songPreviewHelper.startPreviewWith(appId, mContextSong);

      if (!started) {
         setSpotifyResult();
      }
      else {
         goBack();
      }
   }

   /**
    * Only resultCode -1 is acted on; requestCode and data are ignored.
    */
   public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
      if (resultCode == -1) {
         setSpotifyResult();
      }
   }

   private void setSpotifyResult() {
      // Sends the song back in a new bundle along with result -1.
      setResult(-1, SongPreviewHelper.putSongToBunde(mContextSong));
      goBack();
   }

   @Override
   public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
      return null;
   }

}
