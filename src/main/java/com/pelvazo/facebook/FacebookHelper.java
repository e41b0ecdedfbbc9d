/*
 * Wraps a Facebook session for login, posting a wall message and logout, and sends each outcome to
 * registered listeners. authorize turns a permission bitmask into scope names and reports the
 * login dialog's outcome to auth listeners. postMessage and logout both go through one lazily
 * created AsyncFacebookRunner that shares the session. Its background responses are posted through
 * mHandler before request or logout listeners are called. The helper needs to be created on a
 * thread with a Looper, because the Handler binds to the Looper of the constructing thread.
 */
package com.pelvazo.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FacebookHelper
{
	public static interface AuthListener
	{
		void onAuthSucceed();
		void onAuthFail(String error);
		void onAuthCancel();
	}
	
	public static interface LogoutListener
	{
		void onLogoutBegin();
		void onLogoutFinish();
	}
	
	/**
	 * On success only logout listeners hear of it and request listeners get no completion, while
	 * logout errors still reach request listeners through the inherited methods.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response) {
			// callback should be run in the original thread, 
			// not the background thread
			mHandler.post(new Runnable() {
				public void run() {
					onLogoutFinish();
				}
			});
		} 
	}

	/**
	 * Base class for Facebook request listeners. Posts the callbacks to the
	 * helper's handler so they run in the original thread.
	 */
	private class BaseRequestListener implements RequestListener {

		/**
		 * Logged on the runner's thread, then handed to request listeners on the handler's thread.
		 */
		public void onComplete(final String response) {
			Log.d("Facebook", "Got response: " + response);
			mHandler.post(new Runnable() {
				public void run() {
					onRequestComplete(response);
				}
			});

		}

		public void onFacebookError(final FacebookError e) {
			Log.e("Facebook", String.valueOf(e.getMessage()));
			mHandler.post(new Runnable() {
				public void run() {
					FacebookHelper.this.onFacebookError(e);
				}
			});
		}

		public void onFileNotFoundException(final FileNotFoundException e) {
			Log.e("Facebook", String.valueOf(e.getMessage()));
			mHandler.post(new Runnable() {
				public void run() {
					FacebookHelper.this.onFileNotFoundException(e);
				}
			});
		}

		public void onIOException(final IOException e) {
			Log.e("Facebook", String.valueOf(e.getMessage()));
			mHandler.post(new Runnable() {
				public void run() {
					FacebookHelper.this.onIOException(e);
				}
			});
		}

		public void onMalformedURLException(final MalformedURLException e) {
			Log.e("Facebook", String.valueOf(e.getMessage()));
			mHandler.post(new Runnable() {
				public void run() {
					FacebookHelper.this.onMalformedURLException(e);
				}
			});
		}

	}
	
	/**
	 * These are plain lists iterated with for-each, so a listener must not add or remove listeners
	 * from inside a callback, or the iterator throws ConcurrentModificationException. Adding the
	 * same listener twice makes it be called twice.
	 */
	private LinkedList<AuthListener> mAuthListeners = new LinkedList<FacebookHelper.AuthListener>();
	private LinkedList<RequestListener> mRequestListeners = new LinkedList<AsyncFacebookRunner.RequestListener>();
	private LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	/**
	 * Bit flags for authorize, combinable with |; the position of each bit matches an index in
	 * PERMISSIONS.
	 */
	public static final int PERMISSION_PUBLISH_STREAM = 0x1;
	public static final int PERMISSION_READ_STREAM = 0x2;
	public static final int PERMISSION_OFFLINE_ACCESS = 0x4;
	private final static String[] PERMISSIONS = { "publish_stream", "read_stream", "offline_access" };
	
	/**
	 * Created with the helper, so it posts to the Looper of the thread that constructed this
	 * object.
	 */
	private final Handler mHandler = new Handler();

	private Facebook mFacebook = new Facebook();

	private AsyncFacebookRunner mAsyncRunner;

	public void authorize(Context context, int permissions, String appId ) {
		List<String> permList = new ArrayList<String>();
		
		// Each set bit adds one scope, in a fixed order. For 0x1 | 0x4 = 5 the list is
		// publish_stream, offline_access. Bits above 0x4 are ignored, and 0 asks for no scopes.
		if ( (permissions & PERMISSION_PUBLISH_STREAM) == PERMISSION_PUBLISH_STREAM )
			permList.add( PERMISSIONS[0] );
		if ( (permissions & PERMISSION_READ_STREAM) == PERMISSION_READ_STREAM )
			permList.add( PERMISSIONS[1] );
		if ( (permissions & PERMISSION_OFFLINE_ACCESS) == PERMISSION_OFFLINE_ACCESS )
			permList.add( PERMISSIONS[2] );
		
		mFacebook.authorize(	context, 
								appId, 
								permList.toArray( new String[ permList.size() ] ), 
								new LoginDialogListener() );
	}
	
	public void screenOrientationChanged()
	{
		mFacebook.screenOrientationChanged();
	}
	
	/**
	 * A null message is ignored and no callback fires.
	 */
	public void postMessage( final String message )
	{
		if ( message != null )
		{
			// Created on first use and then reused; it wraps mFacebook, so it sends with the
			// current access token.
			if ( mAsyncRunner == null )
				mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			
			Bundle parameters = new Bundle();
			parameters.putString( "message", message );
			// The outcome reaches request listeners through BaseRequestListener.
			mAsyncRunner.request( "me/feed", parameters, "POST", new BaseRequestListener() );
		}
	}
	
	public void addRequestListener( final RequestListener listener )
	{
		mRequestListeners.add( listener );
	}
	
	public void removeRequestListener( final RequestListener listener )
	{
		mRequestListeners.remove( listener );
	}
	
	public void addAuthListener( final AuthListener listener )
	{
		mAuthListeners.add( listener );
	}

	public void removeAuthListener( final AuthListener listener )
	{
		mAuthListeners.remove( listener );
	}

	public void addLogoutListener( final LogoutListener listener )
	{
		mLogoutListeners.add( listener );
	}
	
	public void removeLogoutListener( final LogoutListener listener )
	{
		mLogoutListeners.remove( listener );
	}
	
	public void logout( final Context context ) { 
		if ( mAsyncRunner == null )
			mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
		// Begin listeners fire synchronously before the request is sent. Finish listeners fire
		// later, through the handler, once the runner completes.
		onLogoutBegin(); 
		mAsyncRunner.logout(context, new LogoutRequestListener()); 
		
	} 
	
	/**
	 * The login callbacks below are called directly from LoginDialogListener, not through
	 * mHandler.
	 */
	protected void onLoginSuccess()
	{
		for( AuthListener listener : mAuthListeners )
			listener.onAuthSucceed();
	}
	
	protected void onLoginError( final String message )
	{
		for( AuthListener listener : mAuthListeners )
			listener.onAuthFail( message );
	}
	
	protected void onLoginCancel()
	{
		for( AuthListener listener : mAuthListeners )
			listener.onAuthCancel();
	}
	
	protected void onLogoutBegin()
	{
		for( LogoutListener l : mLogoutListeners )
			l.onLogoutBegin();
	}
	
	protected void onLogoutFinish()
	{
		for( LogoutListener l : mLogoutListeners )
			l.onLogoutFinish();
	}
	
	protected void onRequestComplete( final String response )
	{
		for( RequestListener listener : mRequestListeners )
			listener.onComplete(response);
	}
	
	protected void onFileNotFoundException( final FileNotFoundException e )
	{
		for( RequestListener listener : mRequestListeners )
			listener.onFileNotFoundException(e);
	}
	
	public void onFacebookError( final FacebookError e )
	{
		for( RequestListener listener : mRequestListeners )
			listener.onFacebookError(e);
	}
	
	public void onIOException( final IOException e )
	{
		for( RequestListener listener : mRequestListeners )
			listener.onIOException(e);
	}
	
	public void onMalformedURLException( final MalformedURLException e )
	{
		for( RequestListener listener : mRequestListeners )
			listener.onMalformedURLException(e);
	}
	
	public boolean isSessionValid()
	{
		return mFacebook.isSessionValid();
	}
	
	
	/**
	 * Together with the expiry setters below, these let a stored token be put back into mFacebook
	 * without showing the login dialog.
	 */
	public String getAccessToken()
	{
		return mFacebook.getAccessToken();
	}
	
	public void setAccessToken( final String value )
	{
		mFacebook.setAccessToken(value);
	}
	
	public void setAccessExpires(long accessExpires) {
		mFacebook.setAccessExpires(accessExpires);
	}

	public long getAccessExpires() 
	{
		return mFacebook.getAccessExpires();
	}
	
	public void setAccessExpiresIn(String expiresIn)
	{
		mFacebook.setAccessExpiresIn(expiresIn);
	}
	
	private final class LoginDialogListener implements DialogListener {
		/**
		 * The values bundle is not read; any completion counts as success.
		 */
		public void onComplete(Bundle values) {
			Log.d("Facebook", "Facebook Authorization complete");
			onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			Log.d("Facebook", "Facebook Authorization error: " + error.getMessage());
			onLoginError( error.getMessage() );
		}
		
		/**
		 * Both kinds of error become a single message string for onAuthFail.
		 */
		public void onError(DialogError error) {
			Log.d("Facebook", "Facebook Authorization error: " + error.getMessage());
			onLoginError( error.getMessage() );
		}

		public void onCancel() {
			Log.d("Facebook", "Facebook Authorization Action Canceled");
			onLoginCancel();
		}
	}

}
