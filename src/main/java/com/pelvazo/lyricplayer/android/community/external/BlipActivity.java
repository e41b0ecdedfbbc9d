/*
 * Lets the user post a short message about a song, passed in the launching Intent, by SMS, email
 * or a configured social network. The user picks a love, hate or custom message, and
 * setMessageType keeps the icon buttons, the custom field's enabled state and mLoveIt in step with
 * mType. The selected spinner item's id becomes mBlipViaKey: 4 is SMS, 8 is email and 16 opens
 * social settings. Any other id is a bit mask matched against each enabled network's id, so a
 * combined id such as 3 can reach several networks. Posting to Facebook or Twitter without stored
 * credentials first runs the auth screen, then replays the send from onActivityResult through
 * mPendingBlip.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.adapters.IconifiedSpinnerListAdapter;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.dialog.DataModeWarningDialog;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.preferences.FacebookAuthActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.preferences.SocialNetworkUtil;
import com.pelvazo.lyricplayer.android.preferences.TwitterAuthActivity;
import com.pelvazo.lyricplayer.android.service.SocialStatusUpdater;

public class BlipActivity extends Activity {
	/**
	 * mType starts as HATE so that the setMessageType(LOVE) call at the end of onCreate sees a
	 * change and applies the love-mode UI.
	 */
	private static final int HATE = 1;
	private static final int LOVE = 0;
	private static final int CUSTOM = 2;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int REQUEST_FACEBOOK_AUTH = 1;
	private static final int REQUEST_TWITTER_AUTH = 2;
	private Song mSong;
	private int mType = HATE;
	/**
	 * Stays -1 until the spinner reports a selection, then holds the chosen item's id rather than
	 * its position.
	 */
	private long mBlipViaKey = -1;
	private ImageButton mBtnLoveIt;
	private ImageButton mBtnHateIt;
	private Spinner mSpnNetworkList;
	private EditText mTxtCustomMessage;
	/**
	 * Set only by the love and hate branches of setMessageType; read to build the message while
	 * the custom field is disabled.
	 */
	private boolean mLoveIt = false;
	/**
	 * False until the custom field first gains focus, so that first focus gain is ignored and only
	 * later ones switch to custom mode.
	 */
	private boolean honorFocusRequest = false;
	/**
	 * Send waiting for an auth screen to return; cleared after each auth result.
	 */
	private Runnable mPendingBlip;
	
	public static final String KEY_SONG = "song";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blip_dialog);
		
		mSong = getIntent().getParcelableExtra(KEY_SONG);
		// Without a song there is nothing to describe, so the activity closes before any view
		// setup.
		if( mSong == null )
		{
			this.finish();
			return;
		}
		
		TextView artistTextView = (TextView) findViewById(R.id.artist);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		artistTextView.setText(mSong.title);
		titleTextView.setText(mSong.artist);
		this.setTitle(mSong.title+ " - " + mSong.artist);

		mBtnLoveIt = (ImageButton) findViewById(R.id.button_love_it);
		mBtnHateIt = (ImageButton) findViewById(R.id.button_hate_it);
		mTxtCustomMessage = (EditText) findViewById(R.id.edit_custom);
		mTxtCustomMessage.setOnKeyListener( new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the field still receive the Enter key after the keyboard is
				// hidden.
				if( keyCode == KeyEvent.KEYCODE_ENTER )
				{
					// hide the keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mTxtCustomMessage.getWindowToken(), 0);
				}
				return false;
			}
		});
		
		mTxtCustomMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				setMessageType(CUSTOM);
			}
		});
		
		mTxtCustomMessage.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus)
			{


				if (hasFocus)
				{
					if(honorFocusRequest)
						setMessageType(CUSTOM);
					
					honorFocusRequest = true;
				}
			}
		});
		
		mSpnNetworkList = (Spinner) findViewById(R.id.spinner_blip_via);
		mSpnNetworkList.setPromptId(R.string.send_blip_via);
		mSpnNetworkList.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int pos, long id) {
				// Item ids come from the ListItem entries built in onStart.
				mBlipViaKey = id;
				// The add-account entry opens the preferences on the social section; mBlipViaKey
				// is still left at 16.
				if( id == 16L )
				{
					Intent i = new Intent(BlipActivity.this,
							MainPreferencesBaseActivity.getMainPreferencesActivityClass());
					i.putExtra(
							"load_social_prefs",
							true );
					startActivity(i);
				}
			}
			public void onNothingSelected( AdapterView<?> parent ) {

			}
		});
		mBtnLoveIt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				setMessageType(LOVE);
				
			}
		});
		
		mBtnHateIt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				setMessageType(HATE);
				
			}
		});
		
		Button btnSayIt = (Button) findViewById(R.id.button_say_it);
		btnSayIt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The field is enabled only in custom mode, so empty text blocks sending only
				// then.
				if( mTxtCustomMessage.isEnabled() && mTxtCustomMessage.getText().length() <= 0 )
				{
					showNoCustomMessageError();
				}
				else
				{
					final String message;
					if( mTxtCustomMessage.isEnabled() )
						message = getCustomMessage(mTxtCustomMessage.getText().toString());
					else 
						message = getLoveMessage(mLoveIt);
					
					if( StringUtilsExtended.hasChars(message) )
					{
						// Email waits behind the data-mode warning; SMS starts without it.
						if( mBlipViaKey == 4L )
							sendSMS(message);
						else if( mBlipViaKey == 8L )
							DataModeWarningDialog.showWarningIfNeeded(BlipActivity.this, new Runnable() {
								public void run() { 
									sendEmail(message);
								}
							});
						else
						{
							// Ids act as bit masks: the combined entry with id 3 matches every
							// enabled network whose id shares a bit with 3, and each match gets
							// its own warning and submit.
							for( SocialNetwork s : SocialNetworkUtil.getEnabledNetworks(BlipActivity.this) )
							{
								if( (s.getId() & mBlipViaKey) > 0 )
								{
									final SocialNetwork target = s;
									DataModeWarningDialog.showWarningIfNeeded(BlipActivity.this, new Runnable() {
										
										public void run() {
											submitBlip(message, target);
										}
									});
								}
							}
						}
					}
					else
						showNoCustomMessageError();
				}
			}
		});
		
		// Starts in love mode; this applies because mType begins as HATE.
		setMessageType(LOVE);
	}
	
	private void hideButtonIcon(ImageView img)
	{
		img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blip_hide));
	}
	
	private void showButtonIcon(ImageView img)
	{
		img.clearAnimation();
		
		img.invalidate();
	}
	
	private void setMessageType(int which)
	{
		
		// Choosing the current type again does nothing, so each branch can compare with the
		// previous mType to decide which icon to hide.
		if( which != mType )
		{
			Log.d( "PelvaZo",  "Set message type: " + mType + " -> " + which);
			 
			if( which == LOVE )
			{
				showButtonIcon(mBtnLoveIt);
				showButtonIcon(mBtnLoveIt);
				showButtonIcon(mBtnLoveIt);
				if( mType == HATE )
					hideButtonIcon(mBtnHateIt);
				
				// Leaving custom mode hides the keyboard and disables the field, which makes the
				// Say it button use the fixed love or hate text.
				InputMethodManager ime = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				ime.hideSoftInputFromWindow(mTxtCustomMessage.getWindowToken(), 0);
				mLoveIt = true;
				mTxtCustomMessage.setEnabled(false);
			}
			else if( which == HATE )
			{
				showButtonIcon(mBtnHateIt);
				if( mType == LOVE )
					hideButtonIcon(mBtnLoveIt);
				
				InputMethodManager ime = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				ime.hideSoftInputFromWindow(mTxtCustomMessage.getWindowToken(), 0);
				mLoveIt = false;
				mTxtCustomMessage.setEnabled(false);
			}
			else if( which == CUSTOM )
			{
				// Enabling the field is what makes the Say it button use the typed text.
				mTxtCustomMessage.setEnabled(true);
				if( mType == LOVE )
					hideButtonIcon(mBtnLoveIt);
				if( mType == HATE )
					hideButtonIcon(mBtnHateIt);
			}
			mType = which;
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key));
		FlurryAgent.getInstance().onEvent("launch blip activity");
		

		// The list is rebuilt on every start, so networks enabled in the settings screen opened by
		// item 16 appear once the user returns.
		IconifiedSpinnerListAdapter adapter = new IconifiedSpinnerListAdapter(this);
		adapter.setLayoutId(R.layout.menu_list_item3);
		SocialNetwork[] enabledNetworks = SocialNetworkUtil.getEnabledNetworks(this);
		if( enabledNetworks != null )
		{
			// With two or more networks, a combined entry with id 3 heads the list; each network
			// then gets its own entry keyed by its id.
			if( enabledNetworks.length >= 2 )
			{
				adapter.addItem( new IconifiedListAdapter.ListItem( this, R.drawable.empty, "Facebook/Twitter", 3L ));
			}
			for(SocialNetwork s : enabledNetworks )
			{
				adapter.addItem( new IconifiedListAdapter.ListItem( new BitmapDrawable(s.getIconBitmap(this)), s.getFormattedName().toString(), true, s.getId() ));
			}
		}
		adapter.addItem( new IconifiedListAdapter.ListItem( this, R.drawable.icon_sms, R.string.sms, 4L ) );
		adapter.addItem( new IconifiedListAdapter.ListItem( this, R.drawable.icon_email, R.string.email, 8L ) );
		// The add-account entry appears only when fewer than two networks are enabled.
		if( enabledNetworks == null || enabledNetworks.length < 2 )
		{
			adapter.addItem( new IconifiedListAdapter.ListItem( this, R.drawable.empty, R.string.add_account, 16L ) );
		}

		mSpnNetworkList.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	
	private String getLoveMessage(boolean love_it)
	{
		// For title Hey, artist Band and love_it false this yields: Listening to "Hey" by Band and
		// hating it!
		String message = "Listening to \"" + mSong.title + "\" by " + mSong.artist + " and ";
		message = message + (love_it ? "loving it!" : "hating it!");
		
		return message;
	}
	
	private String getCustomMessage(String msg)
	{
		// The user's text is quoted after the song; for msg great: Listening to "Hey" by Band -
		// "great".
		String message = "Listening to \"" + mSong.title + "\" by " + mSong.artist + " - \"";
		message = message + msg + "\"";
		
		return message;
	}
	
	private void submitBlip(final String message, final SocialNetwork network)
	{
		// A null network sends nothing.
		if (network != null)
		{
			// If Facebook or Twitter credentials are missing, a yes/no dialog offers the auth
			// flow; the No choice has no action attached.
			if ("facebook".equals(network.getNetworkName()) && !isFacebookSetup())
			{
				MessageDialog.showYesNo(new ErrorDialog(this), getString(R.string.facebook_auth_required),
					new Runnable()
					{
						public void run()
						{
							setupFacebook(message, network);
						}
					}, null);
			}
			else if ("twitter".equals(network.getNetworkName()) && !isTwitterSetup())
			{
				MessageDialog.showYesNo(new ErrorDialog(this), getString(R.string.twitter_auth_required),
					new Runnable()
					{
						public void run()
						{
							setupTwitter(message, network);
						}
					}, null);
			}
			else 
			{
				// The service posts using the song, status text and network name; the activity
				// closes at once without waiting for a result.
				Intent i = new Intent(this,SocialStatusUpdater.class);
				i.putExtra("key_song", (Parcelable)mSong );
				i.putExtra("key_status", message );
				i.putExtra("key_network_name", network.getNetworkName());
				startService(i);
				finish();				
			}
		}
	}

	
	private void sendSMS( String pMessage )
	{
		// No recipient is set in the smsto: URI; the text goes in the sms_body extra, and finish
		// runs only if an activity started.
		Uri smsToUri = Uri.parse("smsto:");
        Intent i = new Intent(Intent.ACTION_SENDTO, smsToUri);        
        i.putExtra("sms_body", pMessage);
        try
        {
        	startActivity(i);
        	finish();
        }
        catch( android.content.ActivityNotFoundException anfe )
        {
        	Toast.makeText(this,
        			R.string.no_email_or_text_message_applications_found,Toast.LENGTH_SHORT).show(); 
        }
	}
	
	private void sendEmail(final String message)
	{
		String body = new String(message);
		String postfix;
		// A group id of -1 or 0 gives the plain footer; otherwise the id is written in base 36
		// into the link footer, so 1295 becomes zz.
		if (-1 != mSong.lyrics_groupId && 0 != mSong.lyrics_groupId )
		{
			postfix = String.format(getString(R.string.blip_songlink_footer), 
					Integer.toString(mSong.lyrics_groupId, 36));
		}
		else
		{
			postfix = getString(R.string.blip_plain_footer);
		}
		
		body = body + postfix;
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "I'm listening to '" + mSong.artist + "' on PelvaZo!");
		i.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		i.setType("message/rfc822");

		try
		{
			startActivity(i);
			finish();
		} catch (android.content.ActivityNotFoundException anfe)
		{
			Toast.makeText(BlipActivity.this,
					R.string.no_email_or_text_message_applications_found,
					Toast.LENGTH_SHORT).show();
		}
	}
	

	
	
	private void showNoCustomMessageError()
	{
		MessageDialog.showOk(new ErrorDialog(this), getString(R.string.blip_error_message));
	}
	
	
	/**
	 * Shows a dialog which prompts the user for customized text to send to a friend
	 * 
	 * @param context Context used to start the activity.
	 * @param s Song to send the message about.
	 */
	public static void showBlipDialog( Context context, Song s )
	{
		// The song is passed as a Parcelable under KEY_SONG; onCreate closes the activity if it is
		// missing.
		Intent i = new Intent(context, BlipActivity.class);
		i.putExtra(KEY_SONG, (Parcelable)s);
		context.startActivity(i);
	}
	
	private boolean isFacebookSetup()
	{
		return FacebookAuthActivity.isFacebookSetup(
			MainPreferencesBaseActivity.getSharedPreferences(this));
	}
	
	private boolean isTwitterSetup()
	{
		SharedPreferences sp = MainPreferencesBaseActivity.getSharedPreferences(this);
		// Twitter counts as set up only when both the token and its secret have characters.
		return StringUtilsExtended.hasChars(sp.getString("twitter_token", null)) &&
			StringUtilsExtended.hasChars(sp.getString("twitter_token_secret", null));
	}
	
	private void setupFacebook(final String message, final SocialNetwork network)
	{
		// Kept for onActivityResult, which runs it only if auth succeeded; submitBlip then checks
		// credentials again before starting the service.
		mPendingBlip = new Runnable() { 
			public void run() 
			{
				BlipActivity.this.submitBlip(message, network);
			}
		};
		
		Intent i = new Intent(this, FacebookAuthActivity.class);
		startActivityForResult(i, REQUEST_FACEBOOK_AUTH);
	}
	
	private void setupTwitter(final String message, final SocialNetwork network)
	{
		mPendingBlip = new Runnable() { 
			public void run() 
			{
				submitBlip(message, network);
			}
		};
		
		Intent i = new Intent(this, TwitterAuthActivity.class);
		startActivityForResult(i, REQUEST_TWITTER_AUTH);		
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The pending send runs only if credentials now exist, and it is cleared either way so
		// that a cancelled auth cannot trigger it later.
		if (requestCode == REQUEST_FACEBOOK_AUTH)
		{
			if (isFacebookSetup() && mPendingBlip != null)
			{
				mPendingBlip.run();
			}

			mPendingBlip = null;
		}
		else if (requestCode == REQUEST_TWITTER_AUTH)
		{
			if (isTwitterSetup() && mPendingBlip != null)
			{
				mPendingBlip.run();
			}

			mPendingBlip = null;
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.getInstance().onEndSession(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		
		// If the custom field has text, Back asks for confirmation before closing and returns true
		// to consume the key; an empty field gets the default Back handling.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if( mTxtCustomMessage.getText().length() > 0 )
			{
				// confirm dialog
				new AlertDialog.Builder(this)
					.setTitle(R.string.discard)
					.setMessage(R.string.discard_blip_msg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					})
					.setNegativeButton(R.string.cancel, null).show();
				rv = true;
			}
			else
				rv = super.onKeyDown(keyCode, event);
			
		}
		else
			rv = super.onKeyDown(keyCode, event);
		
		return rv;
	}
}
