package com.pelvazo.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Helper class to persist and query for user sessions. 
 * 
 * A session stays active for up to five hours after it was started. Once the
 * session is torn down (the application is quit), it can still be continued
 * for up to 30 minutes before timing out.
 * 
 * The first time booting up an application, or when returning after a session has timed out,
 * a new session will automatically be created and associated with a UUID. When quitting 
 * the application, we will note that the session is done or has quit. Each session will 
 * have a random UUID associated with it. A session is not a logged in user. 
 * 
 * This class also stores a cumulative count of various actions. Remember to reset these
 * counts after seeing to the user's needs. 
 */
public class UserSession
{
	/**
	 * 5 hours measured from start: an undone session older than this counts as expired.
	 */
	private static final long SESS_TIMEOUT = 1000 * 60 * 60 * 5; 	// 5 hours 
	/**
	 * 30 minutes measured from teardown: within this window commence() resumes the same UUID.
	 */
	private static final long SESS_LENGTH =  1000 * 60 * 30;		// 30 minutes
	
	public static final String NO_UUID = "no_uuid";					// value when there is no active UUID
	public static final long NO_TIME = -1;							// no value for a time (no session done)
	
	private static final String SESS_PREFS = "usersession-prefs";	// preferences filename that holds the variables
	
	private static final String SESS_UUID = "uuid";					// A.K.A. UUID of current session
	private static final String SESS_START = "start";				// the unix time a session started
	private static final String SESS_DONE = "done";					// the unix time a session quit
	private static final String SESS_TOTAL = "total";				// the session time
	private static final String SESS_RESUME = "resume";				// the unix time a session last started or continued

	public static final String PREFS_PLAY_CNT = "play_cnt";			// track count of song plays
	public static final String PREFS_SESSIONS_CNT_FOR_POST_BUTTON = "sessions_cnt_for_post_button";	// tooltip introducing "post" button for messages
	public static final String PREFS_SESSIONS_CNT_FOR_TIPS = "sessions_cnt_for_tips";	// tooltip for various tips around the app
	
	private enum State {
		ACTIVE, CAN_CONTINUE, NONE
	};

	public static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(SESS_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Determine if there is a current session and return its UUID. If no
	 * session is active, then start a new one . Either way this session counts
	 * until it is torn down or times out.
	 * 
	 * Typically this is called when the application is first opened.
	 */
	public static String commence(Context ctx) {
		String sessUUID;
		long now = System.currentTimeMillis();
		SharedPreferences prefs = getPrefs(ctx);
		State sessionState = readSessionState(prefs, now);
		if(State.ACTIVE == sessionState) {
			Log.d("SESS: commence active");
			sessUUID = prefs.getString(SESS_UUID, NO_UUID);
		} else if (State.CAN_CONTINUE == sessionState) {
			SharedPreferences.Editor prefEd = prefs.edit();
			// Clearing the done time makes the session ACTIVE again under the original start time,
			// so the 5-hour limit still counts from the first start.
			prefEd.putLong(SESS_DONE, NO_TIME);
			prefEd.putLong(SESS_RESUME, now);
			prefEd.commit();
			Log.d("SESS: commence continue");
			sessUUID = prefs.getString(SESS_UUID, NO_UUID);
		} else {
			Log.d("SESS: commence new");
			sessUUID = startNewSession(prefs, now);
		}

		return sessUUID;
	}

	private static State readSessionState(SharedPreferences prefs, long time) {
		// A stored done time takes precedence. Once a session is torn down, only the 30-minute
		// window counts, not the 5-hour start window.
		long val = prefs.getLong(SESS_DONE, NO_TIME);
		State state = State.NONE;

		if (NO_TIME != val) {
			// if session not too long have passed
			if (SESS_LENGTH > (time - val)) {
				state = State.CAN_CONTINUE;
			}
		} else {
			val = prefs.getLong(SESS_START, NO_TIME);
			if (NO_TIME != val) {
				if (SESS_TIMEOUT > (time - val))
					state = State.ACTIVE;
			}
		}

		return state;
	}

	private static final String startNewSession(SharedPreferences prefs, long when) {
		String uuid = UUID.randomUUID().toString();
		SharedPreferences.Editor prefEd = prefs.edit();
		prefEd.putString(SESS_UUID, uuid);
		prefEd.putLong(SESS_START, when);
		prefEd.putLong(SESS_RESUME, when);
		// NO_TIME for the done time marks the new session as running; readSessionState then looks
		// at the start time.
		prefEd.putLong(SESS_DONE, NO_TIME);

		// increment session counts for session dependent tooltips
		incOptionCountNoCommit(prefs, prefEd, PREFS_SESSIONS_CNT_FOR_POST_BUTTON);
		incOptionCountNoCommit(prefs, prefEd, PREFS_SESSIONS_CNT_FOR_TIPS);

		prefEd.commit();

		return uuid;
	}

	/**
	 * Start a new session and return the UUID. If an existing session is going on
	 * then tear it down first.
	 */
	public static final String startNewSession(Context ctx) {
		tearDown(ctx);
		return startNewSession(getPrefs(ctx), System.currentTimeMillis());
	}

	/**
	 * Stop tracking this instance of the user session. Calls to commence() within
	 * 30 minutes will continue this session; after that a new UUID is created.
	 */
	public static void tearDown(Context ctx) {
		long now = System.currentTimeMillis();
		SharedPreferences prefs = getPrefs(ctx);
		State sessionState = readSessionState(prefs, now);
		if (State.ACTIVE == sessionState || State.CAN_CONTINUE == sessionState) {
			// Adds the span since the session last started or continued, and only while it is active,
			// so each stretch of time is counted once.
			long total = prefs.getLong(SESS_TOTAL, 0);
			long start = prefs.getLong(SESS_RESUME, prefs.getLong(SESS_START, NO_TIME));
			if (NO_TIME != start && State.ACTIVE == sessionState) {
				total += now - start;
			}
			Log.d("SESS: tearDown; total ["+ total + "]");
			SharedPreferences.Editor prefEd = prefs.edit();
			prefEd.putLong(SESS_DONE, now);
			prefEd.putLong(SESS_TOTAL, total);
			prefEd.commit();
		} else {
			Log.d("SESS: no tearDown; session done already");
		}
	}

	/**
	 * Return the UUID associated with the current session. If there is no active
	 * session, NO_UUID will be returned.
	 */
	public static String getCurrentSessionUUID(Context ctx) {
		long now = System.currentTimeMillis();
		SharedPreferences prefs = getPrefs(ctx);
		State sessionState = readSessionState(prefs, now);
		String uuid = NO_UUID;
		if (State.ACTIVE == sessionState || State.CAN_CONTINUE == sessionState) {
			uuid = prefs.getString(SESS_UUID, NO_UUID);
		}
		return uuid;
	}

	public static long getTotalSessDuration(Context ctx) {
		SharedPreferences prefs = getPrefs(ctx);
		return prefs.getLong(SESS_TOTAL, 0);
	}

	/**
	 * Increment the value associated with the option.
	 */
	public static void incOptionCnt(Context ctx, String option) {
		SharedPreferences prefs = getPrefs(ctx);
		SharedPreferences.Editor prefEd = prefs.edit();
		incOptionCountNoCommit(prefs, prefEd, option);
		prefEd.commit();
	}

	//This method increments an option count but does not commit the write
	public static void incOptionCountNoCommit(SharedPreferences prefs, SharedPreferences.Editor prefEd, String option) {
		long val = prefs.getLong(option, 0);
		// A missing option starts at 0, so the first call stores 1. The caller must commit prefEd.
		prefEd.putLong(option, ++val);
		Log.d("SESS: update ["+ option + "] to [" + val + "]");
	}

	/**
	 * Reset the option count to zero.
	 */
	public static void resetOptionCnt(Context ctx, String option) {
		SharedPreferences prefs = getPrefs(ctx);
		SharedPreferences.Editor prefEd = prefs.edit();
		prefEd.putLong(option, 0);
		prefEd.commit();
		Log.d("SESS: reset ["+ option + "]");
	}

	/**
	 * Return the current option count.
	 */
	public static long getOptionCnt(Context ctx, String option) {
		long val;
		SharedPreferences prefs = getPrefs(ctx);
		val = prefs.getLong(option, 0);
		return val;
	}
	
	/**
	 * Returns the current playback count - this is a count of the number of songs played.
	 */
	public static long getPlayBackCount(Context ctx) {
		long val;
		SharedPreferences prefs = getPrefs(ctx);
		val = prefs.getLong(PREFS_PLAY_CNT, 0);
		return val;
	}

	/**
	 * Screen usage and "more" presses per screen code are option counts under their own keys.
	 */
	public static void incScreenUsage(Context ctx, String screenCode) {
		incOptionCnt(ctx, "screen_usage_" + screenCode);
	}

	public static long getScreenUsageCount(Context ctx, String screenCode) {
		return getOptionCnt(ctx, "screen_usage_" + screenCode);
	}

	public static void incMoreUsageCount(Context ctx, String screenCode) {
		incOptionCnt(ctx, "more_usage_" + screenCode);
	}

	public static long getMoreUsageCount(Context ctx, String screenCode) {
		return getOptionCnt(ctx, "more_usage_" + screenCode);
	}
}
