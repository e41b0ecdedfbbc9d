/*
 * Uploads the cropped image stored at a fixed file in the app directory as the user's avatar, and
 * reports progress and outcome to an EditProfileFragment. onPreExecute shows a progress message.
 * doInBackground points a BitmapInfo at that file and passes it to the inherited uploadImage.
 * onPostExecute casts the result back to an APICallErrorEnum. On success it invalidates cached
 * avatar entries for three sizes so the new picture is loaded again, then notifies the fragment;
 * on failure it shows an alert dialog.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.app.AlertDialog;

import com.pelvazo.common.Log;
import com.pelvazo.common.AppStorage;
import com.pelvazo.common.media.MediaStoreUtils.BitmapInfo;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.view.BitmapCache.BitmapType;
import com.pelvazo.common.image.ImageRequest;
import com.pelvazo.lyricplayer.android.common.APICallErrorEnum;
import com.pelvazo.lyricplayer.R;

final class AvatarUploadTask extends ProfileImageUploadTask {
    final EditProfileFragment fragment;
    
    public AvatarUploadTask(EditProfileFragment fragment,UserSession2 session2) {
        super(session2);
        this.fragment=fragment;
    }

    @Override
    protected final void onPreExecute () {
        super.onPreExecute();
        fragment.showProgress(R.string.uploading_avatar);
    }
    
    @Override
    protected final Object doInBackground (Object... params) {
        final BitmapInfo info = new BitmapInfo();
        // The path is fixed, so the cropped image must already be written there before the task
        // runs; nothing here checks that the file exists.
        info.key=AppStorage.APP_DIR_PATH+"share-crop.jpg";
        info.size=0;
        Log.debug("Avatar URI string is "+info);
        return uploadImage(info);
    }
    
    @Override
    protected final void onPostExecute (Object result) {
        final APICallErrorEnum apicee=(APICallErrorEnum)result;
        // If the task was cancelled, the fragment is left alone: its progress is not dismissed and
        // no upload result is reported.
        if (!isCanceled()) {
            fragment.onUploadFinished();
            fragment.dismissProgress();
            if (apicee==APICallErrorEnum.NO_ERROR) {
                final UserSession2 apiClient=fragment.mCore.getUserSession();
                // All three sizes are invalidated because each size is cached under its own URL.
                cacheAvatar(apiClient,AvatarSize.SMALL);
                cacheAvatar(apiClient,AvatarSize.MEDIUM);
                cacheAvatar(apiClient,AvatarSize.LARGE);

                fragment.onAvatarUploaded();
            } else {
                int alertMessageId=R.string.error_uploading_avatar;
                // Only ERROR_IMAGE_TOO_BIG gets its own message; every other error code keeps the
                // generic upload error text.
                switch (apicee) {
                    case ERROR_IMAGE_TOO_BIG:
                        alertMessageId=R.string.error_image_too_big;
                        break;
                    default:
                        break;
                }
                new AlertDialog.Builder(fragment.activity)
                    .setTitle(R.string.pelvazo)
                    .setMessage(alertMessageId)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
                Log.verbose("Error while uploading avatar");
            }
        }
    }
    
    /**
     * For one size, this drops two cached entries: the bitmap cached under the request key for the
     * shown profile's uuid, and the URL cache entry for the session user's uuid. The ImageRequest
     * is built only to derive its cache key.
     */
    private void cacheAvatar(final UserSession2 apiClient,final AvatarSize size) {
        String existingUrl = apiClient.getProfilePicUrl(fragment.profile.getUuid(), size);
        fragment.mCore.getBitmapCacheManager().getBitmapCache().invalidate(
                BitmapType.AVATAR_MY,
                new ImageRequest(existingUrl, BitmapType.AVATAR_MY, 0L,null).getCacheKey());
        String followingUrl = apiClient.getProfilePicUrl(apiClient.getUuid(),size);
        
        fragment.mCore.getBitmapCacheManager().getUrlCache().invalidate(followingUrl);
    }
}
