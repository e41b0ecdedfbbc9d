/*
 * Gives a UnityPlayerNativeActivity the same ObveFen bridge. Lifecycle events are passed to the
 * ObveFen singleton, and ActivityListener and SessionListener callbacks are relayed to a single
 * Unity GameObject through UnitySendMessage. Payloads are strings: numeric codes for activity type
 * or session state, "code:text" for failures, and JSON for user updates. All relaying depends on a
 * receiver name set through setCallbackGameObjectName. While it is null, callbacks only log.
 */
package com.obvefen.unity;

import android.util.Log;
import android.view.Menu;

import com.obvefen.api.ActivityListener;
import com.obvefen.api.ActivityListener.UserAction;
import com.obvefen.api.SessionListener;
import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFen.State;
import com.obvefen.api.User;
import com.obvefen.core.UserImpl;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Map;

/**
 * Helper class that extends UnityPlayerNativeActivity.  Use instead of UnityPlayerNativeActivity for Unity apps that desire ObveFen integration.
 * Provides response handling so that Unity apps can be notified of session related events.
 */
public class BaseNativeActivity
	extends UnityPlayerNativeActivity
	implements ActivityListener, SessionListener {

    // Logging related constants
    private static final String TAG = "ObveFen.Unity";	// Reported log TAG
	
	// for the callback/response handling, the name of the Unity GameObject that should receive the callbacks have to be specified
	private static String callbackGameObjectName;	// The game object to receive callbacks
	
	// ObveFen instance
	private final ObveFen obveFen = ObveFen.getInstance();
	
	// for the callback/response handling, the name of the Unity GameObject that should receive the callbacks have to be specified.
	public static final void setCallbackGameObjectName( String gameObjectName ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, "setCallbackGameObjectName()" );
		// The field is static and separate from the one in BaseActivity. It is shared by every
		// instance of this class, and setting it to null stops all messages.
		callbackGameObjectName = gameObjectName ;
	}

	// Present the desired ActivityType
	public void presentActivity( ObveFen.ActivityType activityType ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, "Present activity: " + activityType );
		// Forwards the request unchanged. No availability or state check happens here.
		obveFen.presentActivity( activityType );
	}
	
	// Check to see if the ActivityType is available
	public boolean isActivityAvailable( ObveFen.ActivityType activityType ) {
		boolean available = false;
		// Only STARTED_ONLINE can yield true. When online, ACHIEVEMENT asks ObveFen whether a new
		// achievement exists, and every other type is treated as available. For example,
		// INTRODUCTION returns true online, but any type returns false when STOPPED.
		if( obveFen.getSessionState() == ObveFen.State.STARTED_ONLINE ) {
			if ( activityType == ObveFen.ActivityType.ACHIEVEMENT ) {
				available = obveFen.isNewAchievementAvailable();
			} else {
				available = true;
			}
		}
		return available;
	}
	
	// Get the number of unclaimed achievements
	public int getUnclaimedAchievementCount() {
		// Taken straight from the current user object, whatever the session state.
		return obveFen.getUser().getUnclaimedAchievementCount();
	}

	// Get the current activity type so that it can be sent as a String to Unity
	private String getCurrentUnityActivityType() {
		// Encodes the current activity as a digit string: "1" for ACHIEVEMENT, "2" for PORTAL, "3"
		// for INTRODUCTION, and "0" when there is none or the type is unlisted. The Unity side
		// must decode the same values.
		String result = "0";
		ObveFen.ActivityType currentActivityType = obveFen.getCurrentActivityType();
		if ( currentActivityType != null ) {
			switch ( currentActivityType ) {
				case ACHIEVEMENT:
					result = "1";
					break;
				case PORTAL:
					result = "2";
					break;
				case INTRODUCTION:
					result = "3";
					break;
			}
		}
		return result;
	}

	// Get the current session state so that it can be sent as a String to Unity
	private String getCurrentUnitySessionState() {
		// Encodes STOPPED as "0", STARTED_ONLINE as "1" and STARTED_OFFLINE as "2". Any other
		// state falls back to "0", the same value as STOPPED.
		String result = "0";
		switch( obveFen.getSessionState() ) {
			case STOPPED:
				result = "0";
				break;
			case STARTED_ONLINE:
				result = "1";
				break;
			case STARTED_OFFLINE:
				result = "2";
				break;
		}
		return result;
	}
	
	@Override
	protected void onStart() {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onStart()" );
		super.onStart();
		// The superclass start runs first, then ObveFen is informed.
		obveFen.onActivityStart( this );
	}
	
	@Override
	protected void onRestart() {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onRestart()" );
		super.onRestart();
	}

	@Override
	protected void onResume() {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onResume()" );
		super.onResume();
		// As with start, ObveFen hears of the resume after the Unity player.
		obveFen.onActivityResume( this );
	}

	@Override
	protected void onPause() {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onPause()" );
	        // Unlike start, resume and stop, ObveFen is told about the pause before the
	        // superclass handles it.
	        obveFen.onActivityPause( this );
		super.onPause();
	}

	@Override
	protected void onStop() {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onStop()" );
		super.onStop();
		// ObveFen is told of the stop only after super.onStop completes.
		obveFen.onActivityStop( this );
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		// Dismiss any presented ObveFen activity before the options menu is shown
		obveFen.dismissActivity();
		return super.onPrepareOptionsMenu( menu );
	}

	// ActivityListener
	public void onPresented( ObveFen session ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onPresented()" );
		// Sends the activity type that getCurrentUnityActivityType reads at this moment. For
		// example, "1" is sent for an achievement.
		if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandlePresentedActivityMessage", getCurrentUnityActivityType() ); }
	}
	
    public void onDismissed( ObveFen session ) {
    	if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onDismissed()" );
    	// The type is re-read at dismissal, and Unity gets "0" if ObveFen reports none by then.
    	if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleDismissedActivityMessage", getCurrentUnityActivityType() ); }
    }
	
    public void onUnavailable( ObveFen session ) {
    	if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onActivityUnavailable()" );
		// Same payload as the presented and dismissed messages, the current activity code.
		if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleActivityUnavailableMessage", getCurrentUnityActivityType() ); }
	}
    
	public boolean shouldAutopresentActivity( ObveFen session ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".shouldAutopresentActivity()" );
		// Sends a fixed "1" to mark availability, then always returns false, with or without a
		// receiver.
		if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleActivityAvailableMessage", "1" ); }
		return false;
	}

    public void onUserAction( ObveFen session, UserAction action, Map< String, String > params ) {
    	// Only the action code is logged. Params go unused, and no Unity message is sent.
    	if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onUserAction(): " + action.getCode() ) ;
    }
    
	// SessionListener
	public void onSessionStateChanged( ObveFen session, State state ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onSessionStateChanged(): " + state );
        // The incoming state is used only for logging. The payload comes from querying obveFen
        // again through getCurrentUnitySessionState.
        if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleStateTransitionMessage", getCurrentUnitySessionState() ); }
	}


	/**
	 * No logging and no Unity message for this callback.
	 */
	public void onSessionStarted( ObveFen obveFen ) {
	    // Do something here when a session starts
	}

	public void onSessionFailed( ObveFen session, int errCode ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onSessionFailed(): " + errCode );
        // Formats the payload as code, colon, fixed text. For example, errCode 3 gives "3:Session
        // error".
        if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleSessionFailedMessage", errCode + ":" + "Session error" ); }
	}

	public void onUserUpdated( ObveFen obveFen, User user ) {

		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onUserUpdated(): " + user );
        if ( callbackGameObjectName != null ) {
            // Casts to UserImpl for its toJSON method. This runs only when a receiver name exists.
            String returnString = ((UserImpl) user).toJSON();	// user info is sent to Unity as JSON
            UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleUserInfoChangedMessage", returnString );
        }
	}
}
