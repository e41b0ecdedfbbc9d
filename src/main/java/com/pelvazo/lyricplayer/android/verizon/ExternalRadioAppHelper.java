/*
 * Hands the current album, artist and song from an Activity to one of two external radio apps, or
 * opens a store search when that app is missing. startMakeRadioApp reads a remembered choice under
 * "make_radio_app" in the private "PelvaZoPrefsFile" preferences. With no stored choice it shows a
 * list dialog: the tapped row picks the app and, if the checkbox is ticked, is stored. The first
 * app is started by an explicit activity Intent and the second by broadcasts whose receivers are
 * checked first. Every launch first asks PelvaZoMPD to pause playback. The install flags are
 * computed only by the four-argument constructor.
 */
package com.pelvazo.lyricplayer.android.verizon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

public class ExternalRadioAppHelper 
{
  private static final String SLACKER_VCAST_ID = "276533";
  private static final String RHAPSODY_VCAST_KEYWORD = "Rhapsody";
  private static final String SLACKER_PACKAGE_NAME = "com.slacker.radio";
  private static final String RHAPSODY_PACKAGE_NAME = "com.rhapsody";
  /**
   * Sent as both the "ocode" and "pcode" extras in every broadcast to the second app.
   */
  private static final String RHAPSODY_TW_CODE = "vzwtunewiki";
  
  private String mAlbum = "";
  private String mArtist = "";
  private String mSong = "";
  /**
   * Set only by the four-argument constructor; they choose the dialog labels and, for the first
   * app, whether to launch or search.
   */
  private boolean mSlackerInstalled = false;
  private boolean mRhapsodyInstalled = false;
  private Activity mActivity = null;
  /**
   * Kept so the item listener can close the dialog once a row is chosen.
   */
  private AlertDialog mAlertDialog = null;
  /**
   * Assigned in buildAppSelectionDialog before the dialog is shown, so it is set before any click
   * can reach the listener.
   */
  private CheckBox mRememberCheckbox = null;
  
  /**
   * Leaves both install flags false and the track fields empty, so the first app is searched for
   * rather than launched.
   */
  public ExternalRadioAppHelper(Activity activity) {
    mActivity = activity;
  }

  public ExternalRadioAppHelper(Activity activity, String album, String artist, String song) {
    mActivity = activity;
    Log.v("Pelvazo", "Album: " + album + ", Artist: " + artist + ", Song: " + song);
    mAlbum = album;
    mArtist = artist;
    mSong = song;
    mSlackerInstalled = isSlackerInstalled();
    mRhapsodyInstalled = isRhapsodyInstalled();
  }
  
  public void startMakeRadioApp() {
    
    SharedPreferences prefs = mActivity.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
    String radioApp = prefs.getString("make_radio_app", null);
    
    // A stored value other than "slacker" or "rhapsody" does nothing.
    if (StringUtils.hasChars(radioApp)) {
      if (radioApp.equals("slacker")) {
        startOrSearchMakeRadioSlacker();
      } else if (radioApp.equals("rhapsody")) {
        startMakeRadioRhapsody();
      }
    } else {
      showSelectionAppSelectionDialog();
    }
  }  
  
  public boolean isSlackerInstalled() {
    return AndroidUtils.isPackageInstalled(mActivity, SLACKER_PACKAGE_NAME);
  }
  
  /**
   * Tests for a receiver of the same VIEW_RADIO_PAGE broadcast that startEmptyMakeRadioRhapsody
   * sends, not for a package name.
   */
  public boolean isRhapsodyInstalled() {
    Intent rhapsody_intent = new Intent("com.rhapsody.intents.VIEW_RADIO_PAGE");
    rhapsody_intent.putExtra("ocode", RHAPSODY_TW_CODE);
    rhapsody_intent.putExtra("pcode", RHAPSODY_TW_CODE);
    rhapsody_intent.putExtra("type","Top Stations");
    return AndroidUtils.isPackageInstalledByReceiversIntent(mActivity, rhapsody_intent);
  }
  
  private void showSelectionAppSelectionDialog() {
    buildAppSelectionDialog(new AdapterView.OnItemClickListener() {
      public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of addItem calls in buildAppSelectionDialog: 0 is the first
        // app, 1 the second; reordering the items means changing these cases.
        switch (position) {
         case 0:
           // The choice is stored before launching, so later startMakeRadioApp calls skip the
           // dialog.
           if (mRememberCheckbox.isChecked()) { 
             SharedPreferences prefs = mActivity.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
             SharedPreferences.Editor editor = prefs.edit();
             editor.putString("make_radio_app", "slacker");
             editor.commit();
           }
           startOrSearchMakeRadioSlacker();
           if (mAlertDialog != null) mAlertDialog.cancel();
           break;
         case 1:
           if (mRememberCheckbox.isChecked()) { 
             SharedPreferences prefs = mActivity.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
             SharedPreferences.Editor editor = prefs.edit();
             editor.putString("make_radio_app", "rhapsody");
             editor.commit();
           }
           startMakeRadioRhapsody();
           if (mAlertDialog != null) mAlertDialog.cancel();
           break;
         default:
            break;
        }
      }
    });
  }
  
  private void buildAppSelectionDialog(AdapterView.OnItemClickListener onClickListener)
  {
      LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.radio_app_select_dialog, (ViewGroup) mActivity.findViewById(R.id.layout_root));
      ListView listView = (ListView)layout.findViewById(R.id.radio_apps_list_view);
      mRememberCheckbox = (CheckBox)layout.findViewById(R.id.always_use_application);
      
      IconifiedListAdapter adapter = new IconifiedListAdapter(mActivity);
      adapter.setLayoutId(R.layout.radio_app_select_dialog_list_item);
      String slacker_lbl;
      // An app that is not installed still gets a clickable row, with the not-installed label;
      // choosing it leads to a store search.
      if (mSlackerInstalled) {
    	  slacker_lbl = mActivity.getString(R.string.slacker_app_name);
      } else {
    	  slacker_lbl = mActivity.getString(R.string.slacker_not_installed_app_name);
      }
      adapter.addItem(new IconifiedListAdapter.ListItem(mActivity, R.drawable.slacker_icon, slacker_lbl));
      
      String rhapsody_lbl;
      if (mRhapsodyInstalled) {
    	  rhapsody_lbl = mActivity.getString(R.string.rhapsody_app_name);
      } else {
    	  rhapsody_lbl = mActivity.getString(R.string.rhapsody_not_installed_app_name);
      }
      adapter.addItem(new IconifiedListAdapter.ListItem(mActivity, R.drawable.rhapsody_icon, rhapsody_lbl));

      listView.setAdapter(adapter);
      listView.setOnItemClickListener(onClickListener);
      
      AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
      builder.setView(layout);
      // Kept in mAlertDialog so the item listener can cancel it.
      mAlertDialog = builder.create();
      mAlertDialog.show();
  }
  
  private void startOrSearchMakeRadioSlacker() {
    // Uses the flag set at construction; the second app is instead checked at launch time through
    // its receivers.
    if(mSlackerInstalled) {
      startMakeRadioSlacker();
    }
    else {
      searchSlacker();
    }
  }

  public void startMakeRadioSlacker() {
    Intent intent = new Intent();
    // An explicit component with the CONTROL action and TUNE command, carrying the three track
    // fields.
    intent.setClassName(SLACKER_PACKAGE_NAME, "com.slacker.gui.SplashScreen"); 
    intent.setAction("com.slacker.radio.CONTROL");
    intent.putExtra("COMMAND", "TUNE");
    intent.putExtra("album", mAlbum);
    intent.putExtra("artist", mArtist);
    intent.putExtra("song", mSong);
    launchSlacker(intent);
  }

  /**
   * Opens the same activity with no command or track data.
   */
  public void startEmptyMakeRadioSlacker() {
    Intent intent = new Intent();
    intent.setClassName(SLACKER_PACKAGE_NAME, "com.slacker.gui.SplashScreen"); 
    intent.setAction("com.slacker.radio.CONTROL");
    launchSlacker(intent);
  }

  private void launchSlacker(Intent intent) {
    // Pauses local playback before the other app starts so the two players do not overlap.
    pauseMusicIfPlaying();
    mActivity.startActivity(intent);
  }

  public void searchSlacker() {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("vzw://id/" + SLACKER_VCAST_ID));
      mActivity.startActivity(intent);
    } catch (ActivityNotFoundException anfe) {
      mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + SLACKER_PACKAGE_NAME)));
    }
  }

  public void startMakeRadioRhapsody() {
    
    Intent rhapsody_intent = new Intent("com.rhapsody.intents.PLAY_ARTIST_RADIO");
    rhapsody_intent.putExtra("ocode",RHAPSODY_TW_CODE);
    rhapsody_intent.putExtra("pcode",RHAPSODY_TW_CODE);
    rhapsody_intent.putExtra("name", mArtist);

    // Sends the broadcast only if some receiver matches this exact Intent; otherwise the user is
    // sent to search for the app.
    if (AndroidUtils.isPackageInstalledByReceiversIntent(mActivity, rhapsody_intent)) {
      pauseMusicIfPlaying();
      mActivity.sendBroadcast(rhapsody_intent);
    }
    else {
      searchRhapsody();
    }
  }
  
  public void startEmptyMakeRadioRhapsody() {
    Intent rhapsody_intent = new Intent("com.rhapsody.intents.VIEW_RADIO_PAGE");
    rhapsody_intent.putExtra("ocode",RHAPSODY_TW_CODE);
    rhapsody_intent.putExtra("pcode",RHAPSODY_TW_CODE);
    rhapsody_intent.putExtra("type","Top Stations");
    
    if (AndroidUtils.isPackageInstalledByReceiversIntent(mActivity, rhapsody_intent)) {
      pauseMusicIfPlaying();
      mActivity.sendBroadcast(rhapsody_intent);
    }
    else {
      searchRhapsody();
    }
  }
  
  /**
   * Opens the artist's page rather than starting a radio station, with the same receiver check and
   * fallback.
   */
  public void startViewArtistPageRhapsody() {
    
    Intent rhapsody_intent = new Intent("com.rhapsody.intents.VIEW_ARTIST_PAGE");
    rhapsody_intent.putExtra("ocode",RHAPSODY_TW_CODE);
    rhapsody_intent.putExtra("pcode",RHAPSODY_TW_CODE);
    rhapsody_intent.putExtra("name", mArtist);
    
    if (AndroidUtils.isPackageInstalledByReceiversIntent(mActivity, rhapsody_intent)) {
      pauseMusicIfPlaying();
      mActivity.sendBroadcast(rhapsody_intent);
    }
    else {
      searchRhapsody();
    }
  }
  
  public void searchRhapsody() {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("vzw://s/" + RHAPSODY_VCAST_KEYWORD));
      mActivity.startActivity(intent);
    } catch (ActivityNotFoundException anfe) {
      mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + RHAPSODY_PACKAGE_NAME)));
    }
  }
  
  private void pauseMusicIfPlaying() {

    // Pausing is left to the PelvaZoMPD service, which receives this action whether or not
    // anything is playing.
    Intent pauseIntent = new Intent(mActivity, PelvaZoMPD.class);
    pauseIntent.setAction("pelvazo.intent.action.PAUSE_IF_PLAYING");
    mActivity.startService(pauseIntent);
  }


  // isMogInstalled, startMog: the MOG app, checked and opened as Slacker is
  private static final String MOG_PACKAGE_NAME = "com.mog.android";

  public boolean isMogInstalled() {
    return AndroidUtils.isPackageInstalled(mActivity, MOG_PACKAGE_NAME);
  }

  public void startMog() {
    // Returns null when the package is absent or has no launcher activity, in which case nothing
    // is paused or started.
    Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(MOG_PACKAGE_NAME);
    if (intent != null) {
      pauseMusicIfPlaying();
      mActivity.startActivity(intent);
    }
  }
}
