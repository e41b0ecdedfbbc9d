package com.pelvazo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvazo.common.util.CarrierUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.Locale;
import java.util.Set;

/**
 * Utility methods related to Android specific features. Other utility methods are located in other
 * classes, such as {@link StringUtils}.
 */
public final class AndroidUtils {

    /**
     * @return <code>true</code> if the network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni == null ? false : ni.isConnected();
    }

    /**
     * Checks if the application identified by packageName is installed in the device.
     * 
     * @param context the application context
     * @param packageName the application package name
     * @return true if the application is installed, false otherwise
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns true if one or more apps will respond to the given intent.
     * 
     * @param context
     * @param intent
     */
    public static boolean hasActivityFor(final Context context, final Intent intent) {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> iat =
                pm.queryIntentActivities(intent, PackageManager.GET_SIGNATURES);
        return iat.size() > 0;
    }

    /**
     * Get the applications icon from a specified package name
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable appIcon = null;
        final PackageManager pm = context.getPackageManager();

        try {
            appIcon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing do report here
        }

        return appIcon;
    }

    /**
     * Check whether the external storage is usable, probing write access in the DCIM folder if necessary.
     * 
     * @param writeAccessRequired <code>true</code> if the external storage has to be writeable
     * @return <code>true</code> if the state of the external storage check is as desired
     */
    public static boolean isExternalStorageUsable(boolean writeAccessRequired) {
        boolean res = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            res = writeAccessRequired ? isDcimWritable() : true;
        } else if (!writeAccessRequired && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            res = true;
        }

        return res;
    }

    private static boolean isDcimWritable() {
        boolean res = false;

        // Make sure the DCIM dir exists
        File dir =
                new File(Environment.getExternalStorageDirectory().toString()
                        + "/dcim");
        if (dir.isDirectory() || dir.mkdirs()) {
            File probe = new File(dir, ".probe");

            try {
                // Try to delete the old probe (if it's left over)
                if (probe.exists()) {
                    probe.delete();
                }

                // Try to create a probe file and if it works the storage is
                // writable
                if (probe.createNewFile()) {
                    // Let's not forget to delete the probe
                    probe.delete();
                    res = true;
                }
            } catch (IOException e) {
                /*
                 * Don't do anything here. If something failed, the method will
                 * take care of it.
                 */
            }
        }

        return res;
    }
    
    /**
     * Converts the input dp value into output px value based on device density 
     * 
     * @param context
     * @param dp
     * @return the converted dp to px value
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    
    /**
     * Get the smallest dimension of the screen in pixels (horizontal or vertical)
     * 
     * @param context
     * @return screen dimension in pixels
     */
    public static int getSmallestScreenDimension(Context context) {
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();  
    	return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Used to compare a before and after value with {@code null} being a valid value.
     * 
     * @param <T> type of the objects to compare
     * @param obj original value to compare against
     * @param existingObj switch value
     * @return {@code true} if equal
     */
    public static <T> boolean equalsNullSafe(T obj, T existingObj) {
        return (obj == null && existingObj == null) || (obj != null && existingObj != null && obj.equals(existingObj));
    }
    
    /**
     * Hides the soft keyboard. Often needed when an Activity is loosing focus.
     * 
     * @param activity the activity to search for the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Determines if the user is in a call with this phone. This is according to the
     * {@link TelephonyManager}.
     * 
     * @param context
     * @return
     */
    public static boolean isInCall(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.CALL_STATE_IDLE != tm.getCallState();
    }
    
    /**
     * Writes the input bundle to a byte array.
     * 
     * @param bundle
     * @return
     */
    public static byte[] bundleToBytes(Bundle bundle) {
        byte[] bytes = null;
        if (bundle != null) {
            final Parcel parcel = Parcel.obtain();
            try {
                parcel.writeParcelable(bundle, 0);
                bytes = parcel.marshall();
            } finally {
                parcel.recycle();
            }
        }
        return bytes;
    }
    
    /**
     * Converts the byte array to a bundle.
     * 
     * @param bytes
     * @param classloader optional classloader, or null
     * @return
     */
    public static Bundle bytesToBundle(byte[] bytes, ClassLoader classloader) {
        Bundle bundle = null;
        if (bytes != null && bytes.length > 0) {
            final Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                bundle = parcel.readParcelable(classloader);
            } catch (Exception ex) {
                Log.verboseWithThrowable("AndroidUtils::byteArrayToBundle: parcing failed", ex);
                bundle = null;
            } finally {
                parcel.recycle();
            }
            if (bundle != null) {
                if (classloader != null) {
                    bundle.setClassLoader(classloader);
                }
                if (bundle.isEmpty()) {
                    bundle = null;
                }
            }
        }
        return bundle;
    }
    
    /**
     * Tries to unparcel the input bundle. If that fails, the parcelled data
     * is dropped from the bundle and recycled.
     *         
     * @param bundle
     * @return true if the bundle could be unparcelled
     */
    public static boolean unparcelBundleSafe(Bundle bundle) {
        boolean success = false;
        
        if (bundle != null) {
            try {
                success = true;
                try {
                    bundle.size();
                } catch (Throwable thr) {
                    success = false;
                    Log.verboseWithThrowable("AndroidUtils::unparcelBundleSafe: unparcel failed", thr); 
                }
                if (!success) {
                    // Drop the unparcelable data so the bundle can still be used
                    Field pd = Bundle.class.getDeclaredField("mParcelledData");
                    pd.setAccessible(true);
                    Parcel stubParcel = (Parcel) pd.get(bundle);
                    if (stubParcel != null) {
                        pd.set(bundle, null);
                        stubParcel.recycle();
                    }
                }
            } catch (Throwable thr) {
                success = false;
                Log.verboseWithThrowable("AndroidUtils::unparcelBundleSafe: failed", thr); 
            }
        }
        return success;
    }
    
    /**
     * Checks the FLAG_DEBUGGABLE flag of the application.
     * 
     * @param context
     * @return
     */
    public static boolean isDebuggable(final Context context) {
        int flags = context.getApplicationInfo().flags;
        return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    
    /**
     * Returns the string representation of the bundle, if any, associated with this intent.
     * 
     * @param intent
     * @return
     */
    public static String intentExtrasToString(final Intent intent) {
        String str = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // force unparcelling before printing
                try {
                    bundle.size();
                } catch (Throwable thr) {
                    Log.verboseWithThrowable("AndroidUtils::intentExtrasToStringForLog: size failed", thr);
                }
                str = bundle.toString();
            }
        }
        return str;
    }

    /**
     * Get the first method that matches the passed name. As we don't have very much information about each method,
     * it may not be the one actually desired.
     * 
     * @param classHandle
     * @param methodName
     * @return
     */
    public final static Method getDeclaredMethodByName(final Class<?> classHandle, final String methodName) {
        if (classHandle == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method targetMethod = null;
        Method[] methods = classHandle.getDeclaredMethods();
        int i;
        for (i = 0; i < methods.length; ++i) {
            final Method method = methods[i];
            if (method.getName().equals(methodName)) {
                break;
            }
        }
        if (i < methods.length) {
            targetMethod = methods[i];
        }
        return targetMethod;
    }
    
    /**
     * Collapses the system status bar through reflection on the StatusBarManager.
     */
    public final static void collapseStatusBar(final Context context) {
        try {
            Object sb = context.getSystemService("statusbar");
            if (null == sb) {
                Log.debug("AndroidUtils::collapseSystemStatusBar: no service");
            } else {
                Method collapseMethod = null;
                Class<?> statusBarClass = Class.forName("android.app.StatusBarManager");
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    collapseMethod = getDeclaredMethodByName(statusBarClass, "collapse");
                } else {
                    collapseMethod = getDeclaredMethodByName(statusBarClass, "collapsePanels");
                }
                if (null == collapseMethod) {
                    Log.debug("AndroidUtils::collapseSystemStatusBar: no method");
                } else {
                    collapseMethod.setAccessible(true);
                    collapseMethod.invoke(sb);
                }
            }
        } catch (final Exception ex) {
            Log.verboseWithThrowable("AndroidUtils::collapseSystemStatusBar: failed", ex);
        }
    }
    
    /**
     * Returns true if the bundles are deeply equal.
     * 
     * @param b1
     * @param b2
     * @return
     */
    public final static boolean bundlesEqual(final Bundle b1, final Bundle b2) {
        boolean equal = false;
        if (b1 == b2) {
            equal = true;
        }
        else if (b1 != null && b2 != null) {
            Set<String> k1 = b1.keySet();
            Set<String> k2 = b2.keySet();
            if (k1.equals(k2)) {
                equal = true;
                for (String k : k1) {
                    Object v1 = b1.get(k);
                    Object v2 = b2.get(k);
                    if (!equalsNullSafe(v1, v2)) {
                        equal = false;
                        break;
                    }
                }
            }
        }
        return equal;
    }
    
    /**
     * Creates a standard tag for the device: Language[-Country[-Variant]]
     * 
     * @return
     */
    public final static String getLocaleTag() {
        String tag = null;
        Locale locale = Locale.getDefault();
        if (null == locale) {
            tag = new String();
        } else {
            StringBuilder tagBuilder = new StringBuilder(11);
            String language = locale.getLanguage();
            String country = locale.getCountry();
            String variant = locale.getVariant();
            tagBuilder.append(language);
            if (country.length() > 0 || variant.length() > 0) {
                tagBuilder.append('-');
            }
            tagBuilder.append(country);
            if (variant.length() > 0) {
                tagBuilder.append('-');
            }
            tagBuilder.append(variant);
            tag = tagBuilder.toString();
        }
        return tag;
    }
    
    /**
     * Determine if the current thread is the main thread. When used in onCreate() and similar methods,
     * the main thread is the UI thread.
     * 
     * @return true if we're on the main thread.
     */
    public final static boolean isOnMainThread() {
        Looper main = Looper.getMainLooper();
        return main.getThread() == Thread.currentThread();
    }
    
    /**
     * Convenience method that determines whether an input list is null or not containing 
     * any elements.
     * 
     * @return
     */
    public final static boolean isNullOrEmpty(final List<?> list) {
        return null == list || list.isEmpty();
    }
    // Names the callers use for the helpers above, and the few helpers they call that had no body.

    public static boolean isEqual(Object a, Object b) {
        return equalsNullSafe(a, b);
    }

    public static boolean hasStorage(boolean writeAccessRequired) {
        return isExternalStorageUsable(writeAccessRequired);
    }

    public static boolean hasConnectivity(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMainThread() {
        return isOnMainThread();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return null == array || array.length == 0;
    }

    /** A null array (e.g. a cache miss) gives null. */
    public static <T> ArrayList<T> toArrayList(T[] array) {
        return array == null ? null : new ArrayList<T>(Arrays.asList(array));
    }

    public static String intentExtrasToStringForLog(Intent intent) {
        return intentExtrasToString(intent);
    }

    public static boolean bundleEquals(Bundle b1, Bundle b2) {
        return bundlesEqual(b1, b2);
    }

    public static void hideSoftwareKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideIME(Activity activity) {
        hideKeyboard(activity);
    }

    public static int getAPINumber() {
        return Build.VERSION.SDK_INT;
    }

    public static String getIETFLanguageTagForDefaultLocale() {
        return getLocaleTag();
    }

    public static String getCurrentLocale(Context context) {
        return CarrierUtils.getCurrentLocale(context);
    }

    public static boolean isOnVerizon(Context context) {
        return CarrierUtils.isOnVerizon(context);
    }

    public static boolean isPackageInstalledByActivitiesIntent(Context context, Intent intent) {
        return hasActivityFor(context, intent);
    }

    public static boolean isPackageInstalledByReceiversIntent(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        return receivers != null && !receivers.isEmpty();
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        return getAppIcon(context, packageName);
    }

    public static int getScreenMinSize(Context context) {
        return getSmallestScreenDimension(context);
    }

    public static int getScaledPixels(Context context, int pixels) {
        return (int) (pixels * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static boolean isSystemApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Restarts the app's task with the given activity as its root. */
    public static void restartApplication(Activity activity, Class<?> startActivity) {
        Intent intent = new Intent(activity, startActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** A random int from min to max, both included. */
    public static int getRandomInt(int min, int max, Random random) {
        return min + random.nextInt(max - min + 1);
    }

    public static String encodeXMLString(String value) {
        return TextUtils.htmlEncode(value);
    }

    public static BitmapFactory.Options getBitmapOptionsDecode() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * Sets inSampleSize to the largest power of two that keeps the decoded picture (whose bounds
     * the options hold) at least as large as width x height.
     */
    public static void calcBitmapSampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
    }

    /** Decodes a picture from an open file, scaled down to about maxWidth x maxHeight when both are set. */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = getBitmapOptionsDecode();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            calcBitmapSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }
}
