/*
 * Shows a user's avatar enlarged in a borderless dialog. The caller passes the user uuid and a
 * small bitmap through setArguments(String, Bitmap), and onCreate reads them back.
 * onActivityCreated displays the small bitmap at once with a scale-in animation, then requests the
 * large avatar from the remote image loader. The large avatar replaces the small one either
 * directly, when postRequest returns a bitmap, or later through the listener. Every image change
 * and configuration change resizes the dialog window to fit the image, and onDestroyView cancels a
 * request still pending.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.DialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class ProfileAvatarDialog extends AbsDialogFragment {
    private static final String KEY_AVATAR_SMALL_BMP = "avatar_small_bmp";
    private static final String KEY_UUID = "uuid";
    private Bitmap mImage;
    private String mUuid;
    /**
     * Non-null only while the large-avatar request is pending; it is cleared on completion or in
     * onDestroyView.
     */
    GenericImageLoader.Request mRequest;

    /**
     * Must be called before the dialog is created, because onCreate reads both values and
     * updateDialogSize needs the bitmap to size the window.
     */
    public void setArguments(String uuid, Bitmap avatar) {
        Bundle args = new Bundle();
        args.putString(KEY_UUID, uuid);
        args.putParcelable(KEY_AVATAR_SMALL_BMP, avatar);
        setArguments(args);
    }

    /**
     * The share of the screen the avatar may fill along its limiting dimension.
     */
    private static final float USE_SCREEN_PART = 0.75f;

    /**
     * With RELATIVE_TO_SELF, pivots of 0 anchor the scaling at the view's top-left corner.
     */
    private static final float ANIMATION_SCALE_PIVOT_X = 0.0f;
    private static final float ANIMATION_SCALE_PIVOT_Y = 0.0f;

    /**
     * The view grows from 30% to full size over 250 ms, and it plays once because the repeat count
     * is 0.
     */
    private static final float ANIMATION_SCALE_FROM = 0.3f;
    private static final float ANIMATION_SCALE_TO = 1F;
    private static final long ANIMATION_TIME = 250;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mImage = args.getParcelable(KEY_AVATAR_SMALL_BMP);
        mUuid = args.getString(KEY_UUID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DialogForFragment(getContext(), R.style.Theme_DialogNoBorder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_pic_popup, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        ImageView avatarView = (ImageView) findViewById(R.id.big_avatar);
        avatarView.setImageBitmap(mImage);

        updateDialogSize();

        // Scale in from the top left corner.
        ScaleAnimation scale = new ScaleAnimation(ANIMATION_SCALE_FROM, ANIMATION_SCALE_TO, ANIMATION_SCALE_FROM, ANIMATION_SCALE_TO,
                Animation.RELATIVE_TO_SELF, ANIMATION_SCALE_PIVOT_X, Animation.RELATIVE_TO_SELF, ANIMATION_SCALE_PIVOT_Y);

        scale.setRepeatCount(0);
        scale.setDuration(ANIMATION_TIME);
        avatarView.startAnimation(scale);

        String avatarUrl = getFragmentActivity().getPelvaZoProtocol().getAvatarUrl(mUuid, AvatarSize.LARGE);
        // Cached for one week.
        mRequest = new GenericImageLoader.Request(avatarUrl, BitmapCache.BitmapType.AVATAR_OTHER, 604800000L, new GenericImageLoader.Listener() {
            @Override
            public void onRequestComplete(GenericImageLoader.Request request, Bitmap bitmap) {
                // Clearing the field keeps onDestroyView from cancelling a finished request, and a
                // null bitmap keeps the small avatar on screen.
                mRequest = null;
                if (bitmap != null) {
                    updateImage(bitmap);
                }
            }
        });
        // A non-null return means the bitmap was available at once, so it is shown without waiting
        // for the listener.
        Bitmap bitmap = getFragmentActivity().getDataCache().getRemoteImageLoader().postRequest(mRequest);
        if (bitmap != null) {
            updateImage(bitmap);
        }

        ViewUtil.setOnClickListener(findViewById(R.id.close_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a late completion from touching views that are being destroyed.
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        super.onDestroyView();
    }

    private void updateImage(Bitmap image) {
        // mImage is updated so that later resizes use the large bitmap's dimensions.
        mImage = image;
        ImageView avatarView = (ImageView) findViewById(R.id.big_avatar);
        avatarView.setImageBitmap(mImage);

        updateDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the size against the new display metrics, for example after a rotation.
        updateDialogSize();
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }

    @SuppressWarnings("deprecation")
    private void updateDialogSize() {
        // Example: a 100x100 avatar on a 1080x1920 display gives scaleX 10.8 and scaleY 19.2. The
        // smaller, 10.8, times 0.75 gives 8.1, so the window is 810x810. A 400x400 avatar gives
        // the same window, so swapping in the large image keeps the size as long as the aspect
        // ratio is the same.
        int avatarW = mImage.getWidth();
        int avatarH = mImage.getHeight();

        Dialog dialog = getDialog();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        float scaleX = (float) metrics.widthPixels / (float) avatarW;
        float scaley = (float) metrics.heightPixels / (float) avatarH;

        float scale = Math.min(scaleX, scaley) * USE_SCREEN_PART;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (avatarW * scale);
        params.height = (int) (avatarH * scale);

        dialog.getWindow().setAttributes(params);
    }

}
