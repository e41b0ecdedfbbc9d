/*
 * A dialog preference that edits a user name and password pair, stored in a shared preferences
 * file under two keys given in layout attributes, with an optional icon shown beside the entry and
 * in the dialog. Binding the dialog fills its two fields from storage, and confirming writes them
 * back and tells dependents whether to disable themselves. Dependents are kept in this class's own
 * list, filled by registerDependent, and only that list hears about changes from this class.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class UserPassDialogPreference extends DialogPreference {

	protected String mUserKey;
	protected String mPasswordKey;
	protected String mUserLabel;
	/**
	 * Name of the preferences file to use; when it is null, getPrefsName falls back to the shared
	 * file name.
	 */
	protected String mPrefsFile;
	private EditText mPassword;
	private EditText mUsername;
	protected Drawable mIcon;
	protected Context mCtx;
	/**
	 * Created on the first registerDependent call; it stays null while nothing is registered,
	 * which notifyDependencyChange tolerates.
	 */
	private List<Preference> mDependents;
	
	public UserPassDialogPreference( Context context, AttributeSet attrs ) {
		super( context, attrs );
		// Attributes are read by index within the styleable: 0 is the user key, 1 the user label,
		// 2 the password key and 3 the icon; a missing attribute gives null.
		final TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.UserPassDialogPreference );
		mUserKey = a.getString( 0 );
		mPasswordKey = a.getString( 2 );
		mUserLabel = a.getString( 1 );
		mIcon = a.getDrawable( 3 );
		a.recycle();
		// The image widget layout is used only when there is an icon, because onBindView looks up
		// its image view only in that case.
		if ( mIcon != null ) {
			setWidgetLayoutResource( com.pelvazo.lyricplayer.android.R.layout.preference_image );
		}
		setDialogLayoutResource( com.pelvazo.lyricplayer.android.R.layout.preference_login );
		mCtx = context;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView( view );
		
		if ( mIcon != null ) {
			final ImageView iv = (ImageView)view.findViewById( com.pelvazo.lyricplayer.android.R.id.img_icon );
			iv.setImageDrawable( mIcon );
			setDialogIcon( mIcon );
		}
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView( view );
		
		// These two fields are set only once the dialog view is bound, and onClick reads them
		// afterwards.
		mUsername = (EditText)view.findViewById( com.pelvazo.lyricplayer.android.R.id.edit_email );
		mPassword = (EditText)view.findViewById( com.pelvazo.lyricplayer.android.R.id.edit_password );
		
		if ( mUserLabel != null ) {
			((TextView)view.findViewById( com.pelvazo.lyricplayer.android.R.id.text_user )).setText( mUserLabel + ":" );
		}
		
		final SharedPreferences prefs = mCtx.getSharedPreferences( getPrefsName(), 0 );
		mUsername.setText( prefs.getString( mUserKey, "" ) );
		mPassword.setText( prefs.getString( mPasswordKey, "" ) );
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		super.onClick( dialog, which );
		// Only the positive button saves; any other button leaves storage unchanged.
		if ( which == DialogInterface.BUTTON_POSITIVE ) {
			final String user = mUsername.getText().toString();
			final String pass = mPassword.getText().toString();
			final SharedPreferences prefs = mCtx.getSharedPreferences( getPrefsName(), 0 );
			final SharedPreferences.Editor ed = prefs.edit();
			ed.putString( mUserKey, user );
			ed.putString( mPasswordKey, pass );
			ed.commit();
			notifyChanged();
			// dependents only update when notified explicitly
			notifyDependencyChange( !StringUtilsExtended.hasChars( user ) || !StringUtilsExtended.hasChars( pass ) );
			// The listener receives the user name alone, not the password.
			callChangeListener( mUsername.getText().toString() );
		}
	}
	
	private String getPrefsName() {
		return mPrefsFile != null ? mPrefsFile : "PelvaZoPrefsFile";
	}
	
	public void registerDependent( Preference dependent ) {
		if ( mDependents == null ) {
			mDependents = new ArrayList<Preference>();
		}
		
		mDependents.add( dependent );
		// A new dependent is synced at once from the stored values, so it starts disabled when
		// either value is empty.
		dependent.onDependencyChanged( this, shouldDisableDependents() );
	}
	
	@Override
	public void notifyDependencyChange( boolean disabled ) {
		if ( mDependents != null ) {
			for ( Preference p : mDependents ) {
				p.onDependencyChanged( this, disabled );
			}
		}
	}
	
	@Override
	public boolean shouldDisableDependents() {
		final SharedPreferences prefs = mCtx.getSharedPreferences( getPrefsName(), 0 );
		return !StringUtilsExtended.hasChars( prefs.getString( mUserKey, null )) || !StringUtilsExtended.hasChars( prefs.getString( mPasswordKey, null )); 
	}
}
