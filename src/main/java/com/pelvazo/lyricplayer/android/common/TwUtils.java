package com.pelvazo.lyricplayer.android.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Assert;
import com.pelvazo.common.util.URLSpanNoUnderline;
import com.pelvazo.lyricplayer.library.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Static helpers for building profile and hashtag links, applying links to TextViews, opening app
 * store pages, building lyrics site URLs and formatting relative times.
 */
public class TwUtils {

   /**
    * String.format template: %1$s takes the URL-encoded uuid and %2$s the HTML-encoded handle. It
    * is appended to LINK_PREFIX + scheme + "://profile".
    */
   private final static String PROFILE_LINK_FORMAT = "/?uuid=%1$s\">%2$s</a>";
   /**
    * Unlike PROFILE_LINK_FORMAT, this is a replaceAll replacement, so $1 is the captured handle
    * without the '@'.
    */
   private final static String PROFILE_LINK_HANDLE_FORMAT = "/?handle=$1\">@$1</a>";
   private final static String USER_PROFILE_PATTERN = "\\B@([\\w\\._]+)";
   /**
    * Same \B rule as handles; hashtags stop at the first character that is not a word character.
    */
   private final static String HASHTAG_PATTERN = "\\B#([\\w_]+)";
   private final static String LINK_PREFIX = "<a href=\"";
   
   /**
    * A non-empty uuid is URL-encoded ("a b" becomes "a+b"); a null uuid is formatted as the text
    * "null". The handle is HTML-encoded so it cannot break the anchor markup.
    */
   public static String formatUserName( final AbsAppConfigSettings ctx, String uuid, final String handle ) {
      if ( !TextUtils.isEmpty(uuid) ) {
         try {
            // The UTF-8 exception cannot occur, because every JVM must support UTF-8.
            uuid = URLEncoder.encode(uuid, "UTF-8" );
         } catch ( UnsupportedEncodingException ex ) {}
      }
      return String.format( getProfileLinkFormat( ctx ), uuid, encodeHandle( handle ) );
   }

   private static String encodeHandle( final String handle ) {
      return handle != null ? TextUtils.htmlEncode( handle ) : handle;
   }
   
   /**
    * Appends the link to sb and returns the builder's whole contents, including any text already
    * in it.
    */
   public static String formatUserName(final AbsAppConfigSettings ctx, String uuid, final String handle, StringBuilder sb ) {
      if ( sb == null )
         sb = new StringBuilder();
      if ( !TextUtils.isEmpty(uuid) ) {
         try {
            uuid = URLEncoder.encode(uuid, "UTF-8" );
         } catch ( UnsupportedEncodingException ex ) {}
      }
      sb.append( String.format( getProfileLinkFormat( ctx ), uuid, encodeHandle( handle ) ) );
      return sb.toString();
   }
   
   public static String formatComment(final AbsAppConfigSettings ctx, final String comment ) {
      if ( comment == null )
         return null;
      
      // Handles are replaced before hashtags. The handle links contain no '#', so the second pass
      // only touches hashtags from the original comment.
      String out = comment.replaceAll( USER_PROFILE_PATTERN, getProfileLinkHandleFormat( ctx ) );
      out = out.replaceAll( HASHTAG_PATTERN, getHashtagLinkFormat( ctx ) );
      return out;
   }
   
   public static void linkify( final TextView view, final String text ) {
      Spannable s;
      // Text containing LINK_PREFIX is treated as the HTML anchors built by formatComment; any
      // other text is auto-linkified as plain text, and null shows as empty text.
      if ( text != null && text.contains( LINK_PREFIX ) ) {
         s = URLSpanNoUnderline.linkify( text );
      } else {
         s = new SpannableString(text != null ? text : "");
         Linkify.addLinks( s, Linkify.ALL );
      }
      view.setText( s );
      applyLinkColorsToTextView(view);
      // Without LinkMovementMethod the link spans are drawn but cannot be clicked.
      view.setMovementMethod( LinkMovementMethod.getInstance() );
      // This must come after setText, because it works on the spans already set on the view.
      URLSpanNoUnderline.stripUnderlines( view );
   }

   public static void applyLinkColorsToTextView(final TextView view){
      try {
         Context ctx = view.getContext();
         int link = ctx.getResources().getColor( R.color.link_text );
         view.setLinkTextColor(link);
      } catch (Exception e) {
         // A failure here is only asserted, so the view keeps the default link color.
         Assert.ASSERT(); //an error here would likely make things look very bad.
      }
   }
   
   /**
    * Launches the given package if installed, otherwise launches the market intent for that package
    * @param packageName
    * @param ctx
    * @param appConfig
    * @return true if the package was installed with a launch intent or the market was opened, false otherwise
    */
   public static boolean launchActivityOrGoToMarket(Context ctx, AbsAppConfigSettings appConfig, String packageName){
      if (AndroidUtils.isPackageInstalled(ctx, packageName)) {
         //first check to see if the package is installed
         PackageManager pm = ctx.getPackageManager();
         // This can be null for a package that has no launcher activity; the method then falls
         // through and returns false.
         Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
         if (launchIntent != null) {
            launchIntent.setFlags( launchIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK );
            try{
               ctx.startActivity(launchIntent);
            }catch (ActivityNotFoundException ex){
               Toast.makeText(ctx, ctx.getString(R.string.market_not_found), Toast.LENGTH_LONG).show();
            }
            // Returns true even if starting the activity failed and the toast was shown.
            return true;
         }
      } else {
         //package was not found so launch the market intent (or amazon app store intent if no market exists)
         if (!appConfig.isBuildForAmazonAppStore()) {
            Intent market_intent = new Intent(Intent.ACTION_VIEW,
                  ( Uri.parse("market://details?id=" + packageName) ));
            
            market_intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            try {
               ctx.startActivity(market_intent);
               return true;
            } catch (ActivityNotFoundException ex) {
               Toast.makeText(ctx, ctx.getString(R.string.market_not_found), Toast.LENGTH_LONG).show();
            }
         } else {
            String url = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
            Intent i = new Intent("android.intent.action.VIEW");
            i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            i.setData( Uri.parse(url) );
            try {
               ctx.startActivity(i);
            } catch (ActivityNotFoundException ex) {
               Toast.makeText(ctx, ctx.getString(R.string.amazon_app_store_not_found), Toast.LENGTH_LONG)
                     .show();
            }
         }
      }
      // Reached when the package is installed but has no launch intent, when no market app is
      // found, and on the Amazon path.
      return false;
   }

   /**
    * Takes in an artist and title and returns the string url that points to the site for that lyric
    * @param artist
    * @param title
    */
   public static String getWebsiteLyricsUrl(String artist, String title){
      // Artist and title are each normalized by processWebsiteString into one path segment.
      String url = "http://www.lyrics-site.example/lyrics/"+processWebsiteString(artist) +"/" + processWebsiteString(title);
      return url;
   }

   /**
    * Takes in an artist and returns the string url that points to the site for that artist
    * @param artist
    */
   public static String getWebsiteArtistsUrl(String artist){
      String url = "http://www.lyrics-site.example/artists/"+processWebsiteString(artist);
      return url;
   }

   /**
    * Takes a string and turns it into a web safe string
    * @param s
    */
   public static String processWebsiteString(String s){
      //First remove all html -- this will turn things like &amp; into the characters it means
      s = Html.fromHtml(s).toString();
      //replace "#x-y#" markers with a space
      s=s.replaceAll("#([^/|+-])-([^/|+-])#", " ");
      // Example: "Guns &amp; Roses" becomes "Guns & Roses", then "guns-&-roses" after the next
      // steps, then "guns-%26-roses" after encoding.
      s=s.trim();

      //now replace spaces with dashes and then make the string lower case
      s=s.replace(' ', '-');
      // Uses the device locale, so the result can vary by locale.
      s=s.toLowerCase( Locale.getDefault() );

      //finally encode any special characters that need to be encoded
      s =  Uri.encode(s);

      return s;
   }


   public static String getCompactRelativeTimeString(final Context ctx, long relativeMilliseconds) {
      String when;
      // amount holds whole seconds from here on. Anything under 1 s, including
      // negative input, shows as 1 second.
      long amount = relativeMilliseconds / (1000);
      long nxt;
      if( amount < 1 ) {
         when = ctx.getString(R.string.general_time_ago_seconds, 1);
      } else {
         // Each step divides by the next unit. Example: 90000 ms is 90 s, shown as 1 minute.
         nxt = amount / 60;
         if( nxt < 1 ) {
            when = ctx.getString(R.string.general_time_ago_seconds, amount);
         } else {
            amount = nxt;
            nxt = amount / 60;
            if( nxt < 1 ) {
               when = ctx.getString(R.string.general_time_ago_minutes, amount);
            } else {
               amount = nxt;
               nxt = amount / 24;
               if( nxt < 1 ) {
                  when = ctx.getString(R.string.general_time_ago_hours, amount);
               } else {
                  amount = nxt;
                  nxt = amount / 7;
                  if( nxt < 1 ) {
                     when = ctx.getString(R.string.general_time_ago_days, amount);
                  } else {
                     // Uses the quotient, so 15 days shows as 2 weeks.
                     when = ctx.getString(R.string.general_time_ago_weeks, nxt);
                  }
               }
            }
         }
      }
      return when;
   }

   public static String getCompactRelativeTimeAgoString(final Context ctx, long timeMs) {
      // timeMs is an absolute epoch time; a value in the future gives a negative difference and
      // shows "1 second".
      timeMs = System.currentTimeMillis() - timeMs;
      return getCompactRelativeTimeString(ctx, timeMs);
   }
   
   private static String getProfileUrlStart( final AbsAppConfigSettings appConfig ) {
      return new StringBuilder( LINK_PREFIX ).append( appConfig.getProfileURIScheme() ).append( "://profile" ).toString();
   }
   
   private static String getProfileLinkFormat( final AbsAppConfigSettings appConfig ) {
      return new StringBuilder( getProfileUrlStart( appConfig ) ).append( PROFILE_LINK_FORMAT ).toString();
   }
   
   private static String getProfileLinkHandleFormat( final AbsAppConfigSettings appConfig ) {
      return new StringBuilder( getProfileUrlStart( appConfig ) ).append( PROFILE_LINK_HANDLE_FORMAT ).toString();
   }
   
   private static String getHashtagLinkFormat( final AbsAppConfigSettings appConfig ) {
      return LINK_PREFIX + appConfig.getProfileURIScheme() + "://search/?query=%23$1\">#$1</a>";
   }
}
