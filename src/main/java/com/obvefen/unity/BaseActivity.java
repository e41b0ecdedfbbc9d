/*
 * Connects the ObveFen API to a Unity player activity. Android lifecycle calls are forwarded to
 * the shared ObveFen instance, and ActivityListener and SessionListener callbacks become
 * UnitySendMessage calls on one named GameObject. Each message carries a string payload: a numeric
 * code for the current activity type or session state, an error code with text, or user data as
 * JSON. Until setCallbackGameObjectName receives a non-null name, every callback only logs and
 * sends nothing to Unity.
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
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

/**
 * Helper class that extends UnityPlayerActivity.  Use instead of UnityPlayerActivity for Unity apps that desire ObveFen integration.
 * Provides response handling so that Unity apps can be notified of session related events.
 *
 */
public class BaseActivity
	extends UnityPlayerActivity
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
		// The name is stored in a static field, so every instance of this class shares it. Passing
		// null turns all Unity messages off again.
		callbackGameObjectName = gameObjectName ;
	}

	// Present the desired ActivityType
	public void presentActivity( ObveFen.ActivityType activityType ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, "Present activity: " + activityType );
		// The request is passed straight on, without consulting isActivityAvailable or the session
		// state.
		obveFen.presentActivity( activityType );
	}
	
	// Check to see if the ActivityType is available
	public boolean isActivityAvailable( ObveFen.ActivityType activityType ) {
		boolean available = false;
		// Nothing is available unless the session is STARTED_ONLINE, so STOPPED and
		// STARTED_OFFLINE both give false. When online, ACHIEVEMENT depends on whether a new
		// achievement is waiting, and any other type counts as available. For example, PORTAL
		// gives true online and false offline.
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
		// Reads the count directly from the current user, with no check on the session state.
		return obveFen.getUser().getUnclaimedAchievementCount();
	}

	// Get the current activity type so that it can be sent as a String to Unity
	private String getCurrentUnityActivityType() {
		// Codes sent to Unity are 0 for no current activity or an unlisted type, 1 for
		// ACHIEVEMENT, 2 for PORTAL and 3 for INTRODUCTION. The receiving Unity script has to
		// decode the same numbering.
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
		// STOPPED maps to 0, STARTED_ONLINE to 1 and STARTED_OFFLINE to 2. Any other state keeps
		// the default 0, so Unity cannot tell it apart from STOPPED.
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
		// ObveFen learns of the start only after the Unity player's own onStart has run.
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
		// Resume is likewise reported to ObveFen after the superclass call.
		obveFen.onActivityResume( this );
	}

	@Override
	protected void onPause() {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onPause()" );
	        // Pause reverses that order: ObveFen is notified before super.onPause runs.
	        obveFen.onActivityPause( this );
		super.onPause();
	}

	@Override
	protected void onStop() {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onStop()" );
		super.onStop();
		// Stop is reported to ObveFen after the superclass has stopped.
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
		// The payload is the activity type current when the callback runs. For example, "2" is
		// sent when a portal is showing.
		if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandlePresentedActivityMessage", getCurrentUnityActivityType() ); }
	}
	
    public void onDismissed( ObveFen session ) {
    	if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onDismissed()" );
    	// The type is read again at dismissal time, so if ObveFen no longer reports a current
    	// type, Unity receives "0".
    	if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleDismissedActivityMessage", getCurrentUnityActivityType() ); }
    }
	
    public void onUnavailable( ObveFen session ) {
    	if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onActivityUnavailable()" );
		// Uses the same payload scheme as the presented and dismissed messages.
		if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleActivityUnavailableMessage", getCurrentUnityActivityType() ); }
	}
    
	public boolean shouldAutopresentActivity( ObveFen session ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".shouldAutopresentActivity()" );
		// Unity is told that an activity is available, with the fixed payload "1". The method
		// returns false whether or not a receiver name is set.
		if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleActivityAvailableMessage", "1" ); }
		return false;
	}

    public void onUserAction( ObveFen session, UserAction action, Map< String, String > params ) {
    	// User actions are only logged. The params map is ignored and nothing reaches Unity.
    	if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onUserAction(): " + action.getCode() ) ;
    }
    
	// SessionListener
	public void onSessionStateChanged( ObveFen session, State state ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onSessionStateChanged(): " + state );
        // The state argument is only logged. The payload is read again from obveFen through
        // getCurrentUnitySessionState, so it reflects the singleton's state at send time.
        if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleStateTransitionMessage", getCurrentUnitySessionState() ); }
	}


	/**
	 * Empty, so nothing is logged or sent to Unity for this callback.
	 */
	public void onSessionStarted( ObveFen obveFen ) {
	    // Do something here when a session starts
	}

	public void onSessionFailed( ObveFen session, int errCode ) {
		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onSessionFailed(): " + errCode );
        // The payload joins the error code and a fixed text with a colon. For example, errCode 5
        // gives "5:Session error".
        if ( callbackGameObjectName != null ) { UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleSessionFailedMessage", errCode + ":" + "Session error" ); }
	}

	public void onUserUpdated( ObveFen obveFen, User user ) {

		if ( Log.isLoggable( TAG, Log.DEBUG ) ) Log.d( TAG, this + ".onUserUpdated(): " + user );
        if ( callbackGameObjectName != null ) {
            // The User is cast to UserImpl to reach toJSON. The cast and serialization run only
            // when a receiver name is set.
            String returnString = ((UserImpl) user).toJSON();	// user info is sent to Unity as JSON
            UnityPlayer.UnitySendMessage( callbackGameObjectName, "_obveFen_HandleUserInfoChangedMessage", returnString );
        }
	}
}
