/*
 * Popup bubble for one listener on the music map. It inflates its layout, starts hidden, and show
 * fills it from a ListenerProfileInfo before making it visible. With the song filter active it
 * shows the avatar, the second play button, a profile link and the location. Without the filter it
 * shows album art, the first play button, the song title and artist, then a profile link followed
 * by the location. The listener's map position is converted to pixels once per show, and onMeasure
 * uses it to shift the pointer and the pivot so the bubble points at the listener. Any touch on
 * the popup hides it.
 */
package com.pelvazo.lyricplayer.android.views.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.Projection;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.util.URLSpanNoUnderline;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.AvatarView;
import com.pelvazo.lyricplayer.android.views.UserProfilePopupView;

import java.net.URLEncoder;

public class MusicMapPopupView extends LinearLayout {

    /**
     * Screen pixel position of the listener, written by initUI and read by onMeasure; it is set to
     * null when the profile has no location, which skips the positioning in onMeasure.
     */
    private Point mPointerPoint = new Point();

    public MusicMapPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.music_map_popup, this);
        // The popup stays GONE until show is called.
        hide();
    }

    public void show(MusicMapView sender,
                     ListenerProfileInfo profile,
                     UserProfilePopupView.UserProfilePopupListener listener,
                     boolean songFilterActive) {

        // All views are bound and the pointer position is computed before the popup becomes
        // visible.
        initUI(sender, profile, listener, songFilterActive);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void initUI(MusicMapView sender,
                        final ListenerProfileInfo profile,
                        final UserProfilePopupView.UserProfilePopupListener listener,
                        boolean songFilterActive) {

        AvatarView avatar = (AvatarView)findViewById(R.id.avatar);
        AlbumArtView albumCover = (AlbumArtView)findViewById(R.id.albumcover);
        ImageView btnPlay1 = (ImageView)findViewById(R.id.btn_play_1);
        ImageView btnPlay2 = (ImageView)findViewById(R.id.btn_play_2);
        ImageView btnMenu = (ImageView)findViewById(R.id.btn_menu);

        TextView text1 = (TextView)findViewById(R.id.text1);
        TextView text2 = (TextView)findViewById(R.id.text2);

        // stubs
        ToggleButton btnLike = (ToggleButton)findViewById(R.id.btn_like);
        Button btnComment = (Button)findViewById(R.id.btn_comment);

        if (songFilterActive) {
            // With the song filter active - we display the avatar and play button only
            avatar.setVisibility(View.VISIBLE);
            albumCover.setVisibility(View.GONE);
            btnPlay1.setVisibility(View.GONE);
            btnPlay2.setVisibility(View.VISIBLE);
            // With the filter active the avatar is loaded from the profile uuid; otherwise the
            // album art is loaded from the song.
            avatar.setImageUrl(profile.getThumbnailUrl(), true);

        } else {
            // Otherwise - we display the album cover
            avatar.setVisibility(View.GONE);
            albumCover.setVisibility(View.VISIBLE);
            btnPlay1.setVisibility(View.VISIBLE);
            btnPlay2.setVisibility(View.GONE);
            albumCover.setSong(profile.getSong());
        }

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen opens only when an ActivityController is found above this
                // view's context; otherwise the click does nothing.
                ActivityController controller = getActivityController();
                if (controller != null) {
                    ListenersTool.showUserProfile(getContext(), null, profile);
                }
            }
        });

        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both play buttons, because only one of them is visible in
                // either mode.
                playSong(profile.getSong());
            }
        };

        btnPlay1.setOnClickListener(playListener);
        btnPlay2.setOnClickListener(playListener);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra menu is delegated to the caller's listener, which must be non-null by
                // the time the button is clicked.
                listener.showExtraMenu(profile, v);
            }
        });

        // Both lines are HTML strings; user-supplied text is escaped through encodeHtml, and link
        // parameters go through encodeUrlParam.
        setHtmlText(text1, getHtmlText1(profile, songFilterActive));
        setHtmlText(text2, getHtmlText2(profile, songFilterActive));

        // Convert listener location to pixels on the map canvas
        if (profile.getLocation() != null && profile.getLocation().point != null) {
            Projection projection = sender.getProjection();
            // toPixels writes into mPointerPoint, or into a new point when it is null, using the
            // sender's current projection, so the position is only as fresh as the map state at
            // show time.
            mPointerPoint = projection.toPixels(profile.getLocation().point, mPointerPoint);
        } else {
            mPointerPoint = null;
        }

        // Stubs
        btnLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // do nothing
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        // A new layout pass re-runs onMeasure, which places the pointer using the newly computed
        // point.
        requestLayout();
    }

    private ActivityController getActivityController() {
        Context ctx = getContext();
        // Only an Activity context can lead to a controller; any other context yields null.
        return ctx instanceof Activity
               ? getActivityController((Activity)ctx)
               : null;
    }

    private ActivityController getActivityController(Activity ctx) {
        // Walks up the chain of parent activities until one implements ActivityController; when
        // getParent returns null at the top, the method returns null.
        if (ctx instanceof ActivityController) {
            return (ActivityController)ctx;
        }

        if (ctx != null) {
            return getActivityController(ctx.getParent());
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the popup hides it, then lets the default handling run.
        hide();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring first is what makes pointer.getMeasuredWidth() valid for centring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mPointerPoint != null) {

            // Positioning the message bubble so the pointer finds itself in the
            // center of the listener's location on the map
            View pivot = findViewById(R.id.pivot); // center of the main popup area
            ImageView pointer = (ImageView)findViewById(R.id.pointer);
            LayoutParams lp = (LayoutParams)pointer.getLayoutParams();
            // Centres the pointer horizontally on the listener; for example, with x = 300, left
            // padding 10 and a pointer 20 wide, the margin is 280, so the pointer spans 290 to 310
            // and is centred at 300.
            lp.leftMargin = mPointerPoint.x - getPaddingLeft() - pointer.getMeasuredWidth()/2;
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)pivot.getLayoutParams();
            // The pivot's top-left is placed at the listener's point, measured relative to the
            // padded content area.
            rp.leftMargin = mPointerPoint.x - getPaddingLeft();
            rp.topMargin = mPointerPoint.y - getPaddingTop();
        }
    }

    private void setHtmlText(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
        // LinkMovementMethod makes the anchors in the parsed HTML clickable; the link colour and
        // underline stripping are applied afterwards.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinkTextColor(Color.parseColor("#ff008ed0"));
        URLSpanNoUnderline.stripUnderlines(textView);
    }

    private String getHtmlText1(ListenerProfileInfo profile, boolean songFilterActive) {
        if (songFilterActive) {
            // With the song filter active - just provide a link to the profile
            String uuid = encodeUrlParam(profile.getUuid());
            String name = encodeUrlParam(profile.getUserName());

            // The href carries the URL-encoded uuid and name after '#', joined by '&', while the
            // visible name is HTML-escaped separately.
            return "<b>" +
            	   "<a href=\"vnd.pelvazo.viewprofile://#" + uuid + "&" + name + "\">"
            	   + encodeHtml(
                   profile.getUserName()) +
                   "</a>" +
                   "</b>";

        } else {
            // Otherwise - provide just the artist and song name
            return formatSongTitleAndArtist(profile.getSong());
        }
    }

    private String getHtmlText2(ListenerProfileInfo profile, boolean songFilterActive) {
        if (songFilterActive) {
            // With the song filter active - just provide the location text
            return formatLocation(profile.getLocation());

        } else {
            // Otherwise - provide link to the profile and the location text
            String uuid = encodeUrlParam(profile.getUuid());
            String name = encodeUrlParam(profile.getUserName());
            return "<b><big>" +
            	   "<a href=\"vnd.pelvazo.viewprofile://#" + uuid + "&" + name + "\">"
            	   + encodeHtml(profile.getUserName()) +
            	   "</a>" +
                   "</big></b>" +
                   "&nbsp;" + encodeHtml(getContext().getString(R.string.in))+
                   "&nbsp;" + formatLocation(profile.getLocation());
        }
    }

    private String formatSongTitleAndArtist(Song song) {
        if (song == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        sb.append("<b>").append(encodeHtml(song.title != null ? song.title : "")).append("</b>");
        sb.append("&nbsp;");
        sb.append(encodeHtml(getContext().getString(R.string.by)));
        sb.append("&nbsp;");
        sb.append(encodeHtml(song.artist != null ? song.artist : ""));

        return sb.toString();
    }

    private String formatLocation(LocationInfo locationInfo) {
        if (locationInfo == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        String city = locationInfo.city;
        String country = locationInfo.country;

        // The country is compared case-insensitively with the locale string, and a match drops it
        // from the output.
        String locale = AndroidUtils.getCurrentLocale(getContext());

        // If the user is located in the same country as the phone's locale - we'd skip the country name
        if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase(locale)) {
            country = "";
        }

        // Gives "city,&nbsp;country", just one of the two, or an empty string; for example, city
        // "Lyon" with country "FR" under a non-matching locale gives "Lyon,&nbsp;FR".
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(country)) {
            sb.append(encodeHtml(city)).append(",").append("&nbsp;").append(encodeHtml(country));

        } else if (!TextUtils.isEmpty(city)) {
            sb.append(encodeHtml(city));

        } else if (!TextUtils.isEmpty(country)) {
            sb.append(encodeHtml(country));
        }

        return sb.toString();
    }

    private String encodeHtml(String value) {
        // A null value becomes an empty string, so the HTML concatenations never contain "null".
        return value != null ? AndroidUtils.encodeXMLString(value) : "";
    }
    
    private String encodeUrlParam(String value) {
        return value != null ? URLEncoder.encode(value) : "";
    }

    private void playSong(Song song) {
        // A preview is shown only when a song exists and the context is an Activity.
        if (song != null && getContext() instanceof Activity) {
            ListenersTool.showSongPreview((Activity)getContext(), song);
        }
    }
}
