/*
 * A popup view shown on the music map for one Blip. The constructors inflate the map_balloon
 * layout into this RelativeLayout and cache its children. setActionListener routes button taps to
 * a MusicMapView listener, and updateContent fills the avatar, the handle and one text line from
 * the Blip. The mShowLocationInfo flag, set through setShowLocationInfo, decides whether that line
 * shows the location or the song, so set it before calling updateContent.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.community.maps.Blip;
import com.pelvazo.common.view.MusicMapView;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.AvatarView;

public class MapBalloon extends RelativeLayout implements com.pelvazo.common.view.MusicMapView.MapBalloon {

    /**
     * Offsets in dip, converted to pixels for the current screen by getPivotOffsetX and
     * getPivotOffsetY on each call; both values are negative.
     */
    private static int DIP_OFFSET_X = -127;
    private static int DIP_OFFSET_Y = -163;
    private AvatarView balloon_avatar;
    private TextView balloon_handle;
    private TextView balloon_song;
    private TextView balloon_nearby;
    private ImageButton balloon_shout;
    private ImageButton balloon_world;
    private ImageButton balloon_video;
    /**
     * Chooses the text mode of updateContent: false, the default, shows title and artist, while
     * true shows the blip location and the nearby link.
     */
    private boolean mShowLocationInfo;
    private ImageButton balloon_close;

    /**
     * Inflation must come before initViews, because the child lookups find nothing until the
     * layout is attached to this view.
     */
    public MapBalloon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.map_balloon, this);
        initViews();
    }

    public MapBalloon(Context context) {
        super(context, null, 0);
        inflate(context, R.layout.map_balloon, this);
        initViews();
    }

    /**
     * Caches the child views by id; the casts assume the layout's view types, so a mismatch fails
     * here with ClassCastException rather than later.
     */
    public void initViews() {
        balloon_avatar = (AvatarView) findViewById(R.id.avatar);
        balloon_handle = (TextView) findViewById(R.id.text_handle);
        balloon_song = (TextView) findViewById(R.id.text_song);
        balloon_world = (ImageButton) findViewById(R.id.balloon_world_button);
        balloon_shout = (ImageButton) findViewById(R.id.balloon_shout_button);
        balloon_nearby = (TextView) findViewById(R.id.text_nearby);
        balloon_close = (ImageButton) findViewById(R.id.balloon_close_button);
        balloon_video = (ImageButton) findViewById(R.id.balloon_video_button);
    }

    /**
     * Each of the five views reports its own action constant with null data; a null listener
     * removes all five click handlers, so taps do nothing.
     */
    public void setActionListener(final MusicMapView.MapBalloonActionListener listener) {
        if (listener != null) {
            balloon_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(MusicMapView.MapBalloonActionListener.ACTION_CLOSE, null);
                }
            });
            balloon_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(MusicMapView.MapBalloonActionListener.ACTION_VIDEO, null);
                }
            });
            balloon_world.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(MusicMapView.MapBalloonActionListener.ACTION_WORLD, null);
                }
            });
            balloon_shout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(MusicMapView.MapBalloonActionListener.ACTION_SHOUT, null);
                }
            });
            balloon_nearby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(MusicMapView.MapBalloonActionListener.ACTION_NEARBY, null);
                }
            });
        } else {
            balloon_close.setOnClickListener(null);
            balloon_video.setOnClickListener(null);
            balloon_world.setOnClickListener(null);
            balloon_shout.setOnClickListener(null);
            balloon_nearby.setOnClickListener(null);
        }
    }

    /**
     * If setting the avatar throws, the error and the blip are logged and the method returns
     * before touching any other view, so the balloon keeps its previous content.
     */
    @Override
    public void updateContent(Blip blip) {
        String handle = "";
        try {
            balloon_avatar.setFriend(blip.friend, true);
        } catch (Exception e) {
            Log.e(getString(R.string.app_name), "caught an exception here", e);
            Log.e(getString(R.string.app_name), "blip is " + blip);
            return;
        }
        // Make sure to reset the state of this drawable so it does not show
        //   the pressed state.
        balloon_close.getBackground().setState(new int[]{0});

        // A null or empty handle falls back to the anonymous string; the shout button ends up
        // hidden in both branches.
        if (blip.friend.handle != null && blip.friend.handle.length() > 0) {
            handle = blip.friend.handle;
            balloon_shout.setVisibility(View.GONE);
        } else {
            handle = getString(R.string.anonymous);
            balloon_shout.setVisibility(View.GONE);
        }
        balloon_handle.setText(handle);

        // In song mode the line reads title, the R.string.by word, then artist, with only the
        // title bold: title Hello and artist Adele give bold over 0 to 5. The nearby link is made
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (isShowingLocationInfo()) {
            balloon_song.setText(blip.location);
            balloon_nearby.setVisibility(View.VISIBLE);
        } else {
            Spannable text = Spannable.Factory.getInstance().newSpannable(blip.title + " " + getString(R.string.by) + " " + blip.artist);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, blip.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            balloon_song.setText(text);
            balloon_nearby.setVisibility(View.INVISIBLE);
        }
    }

    public int getPivotOffsetX() {
        return AndroidUtils.getScaledPixels(getContext(), DIP_OFFSET_X);
    }

    public int getPivotOffsetY() {
        return AndroidUtils.getScaledPixels(getContext(), DIP_OFFSET_Y);
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Changes only the flag and the world button, which is hidden in location mode; the text line
     * changes on the next updateContent.
     */
    public void setShowLocationInfo(boolean showLocationInfo) {
        mShowLocationInfo = showLocationInfo;
        balloon_world.setVisibility(showLocationInfo ? View.GONE : View.VISIBLE);
    }

    public boolean isShowingLocationInfo() {
        return mShowLocationInfo;
    }
}
