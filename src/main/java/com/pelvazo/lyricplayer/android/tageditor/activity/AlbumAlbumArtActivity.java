/*
 * Artwork page of the album tag editor. It shows either the custom bitmap chosen for the album,
 * which it reads from and writes back to the parent AlbumActivity, or art loaded by the album art
 * manager for the album's artist and name. Loading starts when the page is shown and is dropped
 * when the view is destroyed; a finished load is recorded by onGettingAlbumArtCompleted. The
 * change button offers default art or a custom image from DialogGetImage, whose result returns to
 * onFragmentResult under request code 1. Every change of state ends in updateAlbumArtView, which
 * picks the image and shows or hides the source label.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.AlbumArtSource;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.lyricart.ui.DialogGetImage;
import com.pelvazo.lyricplayer.android.tageditor.common.AlbumInfo;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultListener;

public class AlbumAlbumArtActivity extends AbsAlbumActivity implements View.OnClickListener, FragmentResultListener {

    /**
     * Album of the last request; it is used to tell whether a new request is for the same album,
     * so the art already shown can stay.
     */
    private Song song;
    /**
     * Art from the manager; it is shown only when no custom bitmap is set.
     */
    Bitmap currentArt;
    /**
     * Source of the loaded art; CUSTOM turns the source label on even while the default art is
     * selected.
     */
    AlbumArtSource artSource;
    AlbumArtRequest artTask;
    /**
     * Local mirror of the parent's custom art; the default bitmap or null both mean none.
     */
    Bitmap customArt;

    @Override
    public final String getTitle(boolean abbreviated) {
        return getString(R.string.tag_editor_artwork);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.tag_editor_album_album_art, container, false);
        ViewUtils.setOnClickListener(v.findViewById(R.id.change), this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the parent's art, so a choice restored by AlbumActivity after recreation shows at
        // once.
        customArt = getParentCustomArt();
        updateAlbumArtView();
    }

    @Override
    public final void onFragmentShow2() {
        super.onFragmentShow2();
        // Despite the name, this starts the art lookup for the page that has just been shown.
        getContainerLayout();
    }

    @Override
    public void onDestroyView() {
        // Detaches a pending request's listener, so a late result does not touch a view that is
        // gone.
        cancelGetAlbumArt();
        super.onDestroyView();
    }

    @Override
    public final void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        Log.info("AlbumAlbumArtActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);
        // 1 is the request code that startGettingCustomImage passes to showForResult; results with
        // other codes are ignored.
        if (requestCode != 1) { return; }
        if (resultCode != Activity.RESULT_OK) {
            Log.debug("AlbumAlbumArtActivity::onFragmentResult: [getimage] image selection canceled");
            return;
        }
        if (data == null) {
            Log.debug("AlbumAlbumArtActivity::onFragmentResult: [getimage] no result data");
            return;
        }
        final Bitmap bitmap = DialogGetImage.getImageBitmap(data);
        if (bitmap == null) {
            Log.debug("AlbumAlbumArtActivity::onFragmentResult: [getimage] no image");
            return;
        }

        customArt = bitmap;
        // Pushed to the parent so that its hasChanges sees the art and its saveChanges stores it.
        setParentCustomArt(customArt);
        updateAlbumArtView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
                case R.id.change:
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // ArtSourceClickListener gets the index of the tapped entry in this array.
                    final String items[] = new String[2];
                    items[0] = getString(R.string.default_album_art);
                    items[1] = getString(R.string.select_custom_image);
                    builder.setItems(items, new ArtSourceClickListener(this));
                    builder.create().show();
                    break;
        }
    }

    @Override
    public final PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.TAGS_ARTWORK;
    }

    private void cancelGetAlbumArt() {
        if (artTask != null) {
            artTask.detachListener();
            artTask = null;
        }
    }

    final void getContainerLayout() {
        // Any earlier request is dropped first, so only the newest load can deliver art.
        cancelGetAlbumArt();

        if (!isFragmentShown()) {
            Log.debug("AlbumAlbumArtActivity::startGettingAlbumArt: not shown");
        } else if (customArt != TagEditorFragment.ANDROID_DEFAULT_ALBUM_ART && customArt != null) {
            Log.debug("AlbumAlbumArtActivity::startGettingAlbumArt: custom art set");
        } else {
            final AlbumInfo albumInfo = getAlbumInfo();
            if (albumInfo == null) {
                Log.debug("AlbumAlbumArtActivity::startGettingAlbumArt: no song info");
                song = null;
                currentArt = null;
                artSource = null;
            } else {
                final Song newSong = new Song();
                newSong.album = albumInfo.getAlbum();
                newSong.albumId = albumInfo.getAlbumId();
                newSong.artist = albumInfo.getArtist();

                // Without both artist and album there is nothing to look up, so the art is
                // cleared.
                if (TextUtils.isEmpty(newSong.artist) || TextUtils.isEmpty(newSong.album)) {
                    Log.debug("AlbumAlbumArtActivity::startGettingAlbumArt: no album info["+newSong+"]");
                    song = null;
                    currentArt = null;
                    artSource = null;
                } else {
                    // The same album keeps its current art on screen while the new request runs; a
                    // different album blanks it first.
                    if (newSong.equals(song)) {
                        Log.debug("AlbumAlbumArtActivity::startGettingAlbumArt: same album");
                    } else {
                        Log.debug("AlbumAlbumArtActivity::startGettingAlbumArt: album changed: old[" + song + "] new ["+newSong+"]");
                        currentArt = null;
                    }

                    song = newSong;

                    // The custom source is added only for the default art object. With the default
                    // selected, src is LIBRARY|NETWORK|CUSTOM; with null it is LIBRARY|NETWORK.
                    int src = AlbumArtSource.LIBRARY.flag|AlbumArtSource.NETWORK.flag;
                    if (customArt == TagEditorFragment.ANDROID_DEFAULT_ALBUM_ART)
                        src |= AlbumArtSource.CUSTOM.flag;

                    AlbumArtRequest req = new AlbumArtRequest(song.albumId, song.artist, song.album, song.title, 0, 0, false, src, new AlbumArtLoadCallback(this), true);
                    artTask = req;
                    // A non-null return is art that is already available and is shown now; null
                    // means the request is still running.
                    Bitmap albumArt = ((MainTabbedActivity)getActivity()).getCacheService().getAlbumArtManager().loadAlbumArt(req);
                    if (albumArt != null) {
                        Log.debug("AlbumAlbumArtActivity::startGettingAlbumArt: already loaded");
                        currentArt = albumArt;
                    } else {
                        Log.debug("AlbumAlbumArtActivity::startGettingAlbumArt: loading started");
                    }
                }
            }
        }

        updateAlbumArtView();
    }

    final void onGettingAlbumArtCompleted(Bitmap art, AlbumArtSource source) {
        Log.debug("AlbumAlbumArtActivity::onGettingAlbumArtCompleted: has.i=" + (art != null) + " src=" + source);
        // The reference is cleared before the view update, so a later cancelGetAlbumArt has
        // nothing to detach.
        artTask = null;
        currentArt = art;
        artSource = source;
        updateAlbumArtView();
    }

    final void updateAlbumArtView() {
        final View v = getView();
        if (v == null) { return; }

        // Shown for a real custom bitmap, or for default art whose load came from the CUSTOM
        // source; null art with any source hides it.
        final boolean shouldShowArtSource =
            (customArt != TagEditorFragment.ANDROID_DEFAULT_ALBUM_ART && customArt != null)
            || ((customArt == TagEditorFragment.ANDROID_DEFAULT_ALBUM_ART) && artSource == AlbumArtSource.CUSTOM);
        // A real custom bitmap wins over loaded art; if both are null, the generic album icon is
        // shown.
        final Bitmap article = customArt != null && customArt != TagEditorFragment.ANDROID_DEFAULT_ALBUM_ART ? customArt : currentArt;
        if (article != null)
            ((ImageView)findViewByIdSafe(R.id.music_album_art)).setImageBitmap(article);
        else
            ((ImageView)findViewByIdSafe(R.id.music_album_art)).setImageResource(R.drawable.icon_generic_album_large);
        // INVISIBLE instead of GONE keeps the label's space, so the layout does not shift when it
        // toggles.
        findViewByIdSafe(R.id.album_art_source).setVisibility(shouldShowArtSource ? View.VISIBLE : View.INVISIBLE);
        findViewByIdSafe(R.id.album_art_source_label).setVisibility(shouldShowArtSource ? View.VISIBLE : View.INVISIBLE);
    }

    final void startGettingCustomImage() {
        Log.debug("AlbumAlbumArtActivity::startGettingCustomImage: ");
        // The picker opens only while this page is shown.
        if (!isFragmentShown()) {
            Log.debug("AlbumAlbumArtActivity::startGettingCustomImage: not shown");
            return;
        }
        final DialogGetImage dialog = new DialogGetImage();
        dialog.prepareForAlbumArt();
        getViewPagerManager().showForResult(dialog, this, 1);
    }
}
