package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * This class represents a notification.
 * @see NotificationCompat
 */
public class NotificationCompatAccess extends NotificationCompat {
    private static NotificationCompatImpl mImpl;

    static {
        // API 13 always gets the Honeycomb build; every API below 11 gets the build that keeps the
        // custom content view.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
            mImpl = new NotificationCompatImplHoneycomb();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mImpl = new NotificationCompatImplBaseExt();
        } else {
            // A null implementation makes build() fall back to the NotificationCompat default.
            mImpl = null;
        }
    }

    public static class Builder extends NotificationCompat.Builder {

        /**
         * Constructor.
         *
         * @param context
         */
        public Builder(Context context) {
            super(context);
        }

        /**
         * Combine all of the options that have been set and return a new {@link Notification}
         * object.
         */
        @Override
        @Deprecated
        public Notification getNotification() {
            return build();
        }

        /**
         * Combine all of the options that have been set and return a new {@link Notification}
         * object.
         */
        @Override
        public Notification build() {
            // Uses the implementation chosen at class load when there is one, otherwise the
            // superclass build.
            return (mImpl != null) ? mImpl.build(this) : super.build();
        }
    }

    /*
     * Implementation for devices before API 11 that keeps a custom content view.
     */
    static class NotificationCompatImplBaseExt implements NotificationCompatImpl {
        @Override
        public Notification build(NotificationCompat.Builder b) {
            Notification result = b.mNotification;
            // setLatestEventInfo replaces contentView, so the custom view is kept here and put
            // back afterwards.
            RemoteViews customContentView = result.contentView;
            result.setLatestEventInfo(b.mContext, b.mContentTitle,
                    b.mContentText, b.mContentIntent);
            // Only priorities above PRIORITY_DEFAULT set the high-priority flag; lower and equal
            // ones leave the flags as they are.
            if (b.mPriority > PRIORITY_DEFAULT) {
                result.flags |= Notification.FLAG_HIGH_PRIORITY;
            }
            if (customContentView != null) result.contentView = customContentView;
            return result;
        }
    }
}
