package com.pelvazo.lyricplayer.android.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.AssertUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class LinkUtils {

    /**
     * Returns an anchor whose href is the profile link with a `uuid` query parameter and whose
     * body is the HTML-escaped text, so uuid "a b" and text "<x>" give `?uuid=a+b">&lt;x&gt;</a>`.
     * A null text, or a null uuid, is formatted as the literal "null".
     */
    public static String buildUuidLink(final AppInfo appInfo, final String uuid, final String text) {
    	String encodedUuid = uuid;
                
        // Null or empty uuids skip encoding and are inserted unchanged.
        if (!TextUtils.isEmpty(uuid)) {
            try {
            	encodedUuid = URLEncoder.encode(uuid, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
            	// If this branch ran, encodedUuid would keep the raw uuid.
            	; // Ignore, should never happen
            }
        }
        
        return String.format(profileLinkPrefix(appInfo) + "/?uuid=%1$s\">%2$s</a>", encodedUuid,
                text != null ? TextUtils.htmlEncode(text) : null);
    }
    
    public static String linkifyMentionsAndTags(final AppInfo appInfo, String s) {
    	if (s == null) {
    		return null;
    	}
    	
    	// Replace @somename with HTML replacement
    	s = s.replaceAll("\\B@([\\w\\._]+)", profileLinkPrefix(appInfo)
				+ "/?handle=$1\">@$1</a>");

    	// Replace #hashtag with HTML replacement
		s = s.replaceAll("\\B#([\\w_]+)", "<a href=\"" + appInfo.getUriScheme()
						+ "://search/?query=%23$1\">#$1</a>");

		return s;
	}

    /**
     * Left open so that callers append the path, the query and the closing `">text</a>`.
     */
    private static String profileLinkPrefix(final AppInfo appInfo) {
        return "<a href=\"" + appInfo.getUriScheme() + "://profile";
    }

	/**
	 * Any exception during the lookup, including one caused by a null tv, is passed to
	 * AssertUtils.fail() instead of propagating.
	 */
	public static void applyLinkTextColor(final TextView tv) {
        // Hard-code the color to HTML links (not default behavior in Android)
        try {
            tv.setLinkTextColor(tv.getContext().getResources().getColor(R.color.link_text));
        }
        catch (Exception e) {
        	AssertUtils.fail();
        }
    }

    /**
     * Try to open a market:// link.
     */
    public static boolean openMarketLink(Context ctx, String marketUri) {
    	if (marketUri == null) {
    		return false;
    	}
    	
    	return openMarketUri(ctx, Uri.parse(marketUri));
    }

	/**
	 * Opens the market page of the package named in the uri, or launches
	 * the package if it is already installed.
	 */
	public static boolean openMarketUri(Context ctx, Uri intentUri) {
		// Only a market-scheme URI with a non-null context is handled; everything else falls
		// through to return false.
		if (ctx != null && intentUri != null && "market".equals(intentUri.getScheme())) {
			if (StringUtils.isNotEmpty(intentUri.getSchemeSpecificPart())) {
				String[] parts = intentUri.getSchemeSpecificPart().split("id\\=", 0);
				String pkgName = parts[parts.length-1];
				
				if (!AndroidUtils.isPackageInstalled(ctx, pkgName)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
					// NEW_TASK is needed because ctx may be a non-Activity context, from which
					// Android refuses to start an activity without it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Unlike the launch branch, an ActivityNotFoundException here is not caught
					// and reaches the caller.
					ctx.startActivity(intent);
					return true;
				}
				else {
					// App installed with given package, launch it
					Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkgName);
					// A null launch intent, for a package that has no launcher activity, falls
					// through to return false.
					if (intent != null) {
						intent.setFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							ctx.startActivity(intent);
						}
						catch (ActivityNotFoundException e) {
							// A failed launch only shows a toast; the method still reports true.
							Toast.makeText(ctx, ctx.getString(R.string.market_not_found), Toast.LENGTH_LONG).show();
						}
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Decodes HTML, replaces every five-character run like "#a-b#" with a space, trims, turns
	 * spaces into hyphens, lowercases in the default locale and percent-encodes the result. For
	 * example, "Rock &amp; Roll" becomes "Rock & Roll", then "rock-&-roll", then "rock-%26-roll".
	 */
	public static String toSlug(String title) {
   		return Uri.encode(Html.fromHtml(title)
				.toString()
				.replaceAll("#([^/|+-])-([^/|+-])#", " ")
				.trim()
				.replace(' ', '-')
				.toLowerCase(Locale.getDefault()));
    }
    

    /**
     * @param ctx
     * @param timeMs time to format, in ms
     * 
     * @return A string like "5 weeks ago", "5 days ago", "4 hours ago", "16 minutes ago".
     */
    public static String formatTimeAgo(final Context ctx, long timeMs) {
    	// Each unit is integer-divided from the one before, and the first unit whose next-larger
    	// unit is below 1 is used. For 90 000 ms: 90 s, 1 min, 0 h, so the minutes string gets 1.
    	// For 8 days: timeDay 8 and timeWeek 1, so the weeks string gets 1.
    	String ret;
    	
    	long timeSec  = timeMs / 1000;
        long timeMin  = timeSec / 60;
        long timeHour = timeMin / 60;
        long timeDay  = timeHour / 24;
        long timeWeek = timeDay / 7;
        
        // Anything under one second, including a negative difference, is reported as 1 second
        // rather than 0.
        if (timeSec < 1) ret = ctx.getString(R.string.general_time_ago_seconds, 1);
        else if (timeMin < 1) ret = ctx.getString(R.string.general_time_ago_seconds, timeSec);
        else if (timeHour < 1) ret = ctx.getString(R.string.general_time_ago_minutes,timeMin);
        else if (timeDay < 1) ret = ctx.getString(R.string.general_time_ago_hours, timeHour);
        else if (timeWeek < 1) ret = ctx.getString(R.string.general_time_ago_days, timeDay);
        else ret = ctx.getString(R.string.general_time_ago_weeks, timeWeek);
        
        return ret;
    }

    /**
     * @param ctx
     * @param timeMs time to format, in ms, subtracted from the current system time
     * 
     * @return see {@link #formatTimeAgo(Context, long)}
     */
    public static String formatTimeSince(final Context ctx, long timeMs) {
        // timeMs is an absolute epoch timestamp. A timestamp in the future gives a negative
        // difference and so the "1 second" text.
        long now = System.currentTimeMillis();
    	return formatTimeAgo(ctx, now - timeMs);
    }
    
}
