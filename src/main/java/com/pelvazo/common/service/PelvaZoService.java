package com.pelvazo.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import com.pelvazo.common.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base service whose wrappers use startForeground/stopForeground through reflection when the
 * platform has them, and setForeground plus a manual notification otherwise.
 */
public abstract class PelvaZoService extends Service {

    private static final Class<?>[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
        boolean.class};

    private NotificationManager mNM;
    private Method mStartForeground;
    private Method mStopForeground;
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private int mLastNotifId = NOTIF_NONE;
	
    private static final int NOTIF_NONE = -1;
    
	@Override
	public void onCreate() {
		super.onCreate();
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        try {
            // Looks up the methods by signature at creation; a null result later selects the
            // fallback path.
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
	}
	
    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    public void startForegroundCompat()
    {
        startForegroundCompat(NOTIF_NONE, null);
    }
    public void startForegroundCompat(int id, Notification notification)
    {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
        	// The reflective path always passes a notification, using an empty one when the caller
        	// gives none.
        	if (notification == null) {
        		notification = new Notification();
        	}
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            try {
                mStartForeground.invoke(this, mStartForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
                Log.e(getLogTag(), "Unable to invoke startForeground", e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                Log.e(getLogTag(), "Unable to invoke startForeground", e);
            }
            return;
        }

        // Fall back on the old API.
        setForeground(true);
        if (notification != null) {
            mNM.notify(id, notification);
            // Remembered so stopForegroundCompat(true) can cancel the same notification on the
            // fallback path.
            mLastNotifId  = id;
        } else {
        	mLastNotifId = NOTIF_NONE;
        }
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    public void stopForegroundCompat() {
        stopForegroundCompat(NOTIF_NONE);
    }
    public void stopForegroundCompat(boolean removeNotification) {
        // Cancelling the notification happens only when asked; otherwise NOTIF_NONE skips the
        // cancel.
        int id = removeNotification ? mLastNotifId : NOTIF_NONE;
        stopForegroundCompat(id);
    }
    public void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // The reflective path always removes the notification, whatever id was given.
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
                Log.e(getLogTag(), "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                Log.e(getLogTag(), "Unable to invoke stopForeground", e);
            }
            return;
        }

        // Fall back on the old API.  Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        if (NOTIF_NONE != id) {
            mNM.cancel(id);
        }
        setForeground(false);
    }
	
    /**
     * Return logging tag for actual service
     * @return logging tag
     */
    protected abstract String getLogTag();
	
}
