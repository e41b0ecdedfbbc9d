/*
 * Shows the artwork page of the tag editor, which displays either an image the user picked or
 * album art loaded for the edited song's artist, album and title, and lets the user switch between
 * the two through a menu dialog. Loading starts when the page is shown and is stopped when its
 * view is destroyed. Results from the menu and image-picker dialogs come back through
 * onFragmentResult, told apart by the two request codes. The custom image is read from and written
 * back to the parent tag editor, and updateArtUi runs after each state change to choose which
 * bitmap to draw from the fields.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.album.AlbumArtCacheTaskType;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.AlbumArtSource;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.lyricart.ui.DialogGetImage;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

public class TagEditorPageAlbumArt extends TagEditorPageBase implements FragmentResultHandler
{

    /**
     * Request codes passed to showForResult so onFragmentResult can tell the image picker's result
     * from the art menu's.
     */
    private static final int REQUEST_GET_IMAGE = 1;
    private static final int REQUEST_ART_MENU = 2;

    // displayed data:
    private Bitmap mCurrentArt; // also cached
    private Song mCurrentArtSong; // song info associated with mCurrentArt, could be null
    private AlbumArtSource mCurrentArtSource; // source of the mCurrentArt, may be null
    /**
     * Has three states compared by reference: TagEditorFragment.CUSTOM_ART_NO_CHANGE when the user
     * has not touched the art, null after choosing the default art from the menu, or a picked
     * bitmap.
     */
    private Bitmap mCustomArt; // intentionally kept also in the parent fragment
    /**
     * Kept so a pending load can be cancelled; it is reset to null when the load completes or is
     * stopped.
     */
    private AlbumArtRequest mRequest; // request which loads mCurrentArt

    @Override
    public String getFragmentTitle(boolean fIsSingleFrag)
    {
        return getString(R.string.tag_editor_artwork);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View viewRoot = inflater.inflate(R.layout.tag_editor_song_album_art, container, false);

        // The change button opens the art menu, whose choice returns here as REQUEST_ART_MENU.
        ViewUtil.setOnClickListener(viewRoot.findViewById(R.id.change),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DialogArtMenu f = new DialogArtMenu();
                        getScreenNavigator().showForResult(f, TagEditorPageAlbumArt.this, REQUEST_ART_MENU);
                    }
                });

        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after the super call, because getParentCustomArt throws IllegalAccessError when no
        // screen navigator is available.
        mCustomArt = getParentCustomArt();
        updateArtUi();
    }

    @Override
    public void onFragmentShow()
    {
        super.onFragmentShow();

        // Loading waits until the page is visible, since startGettingAlbumArt does nothing while
        // the fragment is not shown.
        startGettingAlbumArt();
    }

    @Override
    public void onDestroyView()
    {
        // Cancels and drops any pending request before the view goes away.
        stopGettingAlbumArt();
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data)
    {
        Log.v("TagEditorPageAlbumArt::onFragmentResult: req=" + requestCode + " code=" + resultCode);
        if (requestCode == REQUEST_GET_IMAGE)
        {
            if (resultCode != Activity.RESULT_OK)
            {
                Log.d("TagEditorPageAlbumArt::onFragmentResult: [getimage] image selection canceled");
                return;
            }

            if (data == null)
            {
                Log.d("TagEditorPageAlbumArt::onFragmentResult: [getimage] no result data");
                return;
            }

            // A null image means the bundle held nothing usable, so the current art is left
            // unchanged.
            Bitmap img = DialogGetImage.getResultImage(data);
            if (img == null)
            {
                Log.d("TagEditorPageAlbumArt::onFragmentResult: [getimage] no image");
                return;
            }

            // Stored locally for display and pushed to the parent so the editor keeps the
            // selection across its pages.
            mCustomArt = img;
            setParentCustomArt(mCustomArt);
            updateArtUi();
            return;
        }

        if (requestCode == REQUEST_ART_MENU)
        {
            if (resultCode != Activity.RESULT_OK)
            {
                Log.d("TagEditorPageAlbumArt::onFragmentResult: [artmenu] declined");
                return;
            }

            DialogArtMenu.Item item = DialogArtMenu.getResultItem(data);
            if (item == null)
            {
                Log.d("TagEditorPageAlbumArt::onFragmentResult: [artmenu] item lost");
                return;
            }

            switch (item)
            {
                case DEFAULT_ART:
                    Log.d("TagEditorPageAlbumArt::onFragmentResult: [artmenu] get back to current art");
                    // Null, unlike CUSTOM_ART_NO_CHANGE, lets startGettingAlbumArt load art but
                    // leaves out the CUSTOM source, so the reload uses only library and network
                    // art and the source label stays hidden.
                    mCustomArt = null;
                    setParentCustomArt(mCustomArt);
                    updateArtUi();
                    startGettingAlbumArt();
                    break;

                case CUSTOM_IMAGE:
                    Log.d("TagEditorPageAlbumArt::onFragmentResult: [artmenu] get image");
                    // The picker's result comes back through this same method under
                    // REQUEST_GET_IMAGE.
                    startGettingCustomImage();
                    break;
            }
            return;
        }
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
    {
        return PelvaZoAnalytics.TwAnalyticScreen.TAGS_ARTWORK;
    }

    private void stopGettingAlbumArt()
    {
        if (mRequest != null)
        {
            mRequest.cancel();
            mRequest = null;
        }
    }

    private void startGettingAlbumArt()
    {
        // Cancelling first keeps at most one request pending, so an earlier load cannot overwrite
        // the result of a newer one.
        stopGettingAlbumArt();

        if (!isFragmentShown())
        {
            // not the time to start loading
            Log.d("TagEditorPageAlbumArt::startGettingAlbumArt: not shown");
        }
        else if (mCustomArt != TagEditorFragment.CUSTOM_ART_NO_CHANGE && mCustomArt != null)
        {
            // nothing to load
            Log.d("TagEditorPageAlbumArt::startGettingAlbumArt: custom art set");
        }
        else
        {
            // A null value means the base class found no TagEditorFragment parent when the
            // activity was created.
            MediaInfo mi = getInfoEdited();
            if (mi == null)
            {
                // no song info yet
                Log.d("TagEditorPageAlbumArt::startGettingAlbumArt: no song info");
                mCurrentArtSong = null;
                mCurrentArt = null;
                mCurrentArtSource = null;
            }
            else
            {
                // The Song built from the edited tags serves both as the key compared with
                // mCurrentArtSong and as the input for the request.
                Song s = new Song();
                s.album = mi.getAlbum();
                s.album_id = mi.getAlbumId();
                s.artist = mi.getArtist();
                s.title = mi.getSong();

                // check if there is enough info to load, and if the info is changed
                if (TextUtils.isEmpty(s.artist) || (TextUtils.isEmpty(s.album) && TextUtils.isEmpty(s.title)))
                {
                    // the info isn't full yet
                    Log.d("TagEditorPageAlbumArt::startGettingAlbumArt: not enough info[" + s + "]");
                    // Loading needs an artist plus either an album or a title; for example an
                    // artist with a title but no album is enough. When the info falls short,
                    // clearing these fields makes updateArtUi draw the generic placeholder.
                    mCurrentArtSong = null;
                    mCurrentArt = null;
                    mCurrentArtSource = null;
                }
                else
                {
                    // Unchanged tags keep the bitmap already shown while a fresh request is still
                    // built, and changed tags clear it so art for the old tags is not displayed.
                    if (s.equals(mCurrentArtSong))
                    {
                        // same info, nothing to update
                        Log.d("TagEditorPageAlbumArt::startGettingAlbumArt: same info");
                    }
                    else
                    {
                        // the info is changed
                        Log.d("TagEditorPageAlbumArt::startGettingAlbumArt: info changed: old[" + mCurrentArtSong + "] new["
                                + s + "]");
                        mCurrentArt = null;
                    }

                    // fill the data and start loading
                    mCurrentArtSong = s;

                    // populate request
                    int allowDataMode = AlbumArtSource.LIBRARY.mDataMode | AlbumArtSource.NETWORK.mDataMode;
                    // The CUSTOM source is allowed only while the user has not touched the art;
                    // after the default art is chosen (null), only the library and network masks
                    // are ORed in.
                    if (mCustomArt == TagEditorFragment.CUSTOM_ART_NO_CHANGE)
                    {
                        allowDataMode |= AlbumArtSource.CUSTOM.mDataMode;
                    }

                    // The completion listener sends the result to onGettingAlbumArtCompleted,
                    // which records both the image and its source.
                    AlbumArtRequest req = new AlbumArtRequest(mCurrentArtSong.album_id, mCurrentArtSong.artist,
                            mCurrentArtSong.album, mCurrentArtSong.title, 0, 0, false, allowDataMode,
                            new AlbumArtRequest.OnRequestCompletedListener()
                            {
                                @Override
                                public void onRequestComplete(AlbumArtRequest request, AlbumArtCacheTaskType task,
                                        boolean success, Bitmap image, AlbumArtSource source, String file)
                                {
                                    onGettingAlbumArtCompleted(image, source);
                                }
                            }, true);
                    mRequest = req;

                    // check in cache first
                    Bitmap im = getFragmentActivity().getDataCache().getAlbumArtCache().get(req);
                    // A cache hit is shown at once and the request stays in mRequest as it is; on
                    // a miss, the art appears only when the listener fires.
                    if (im != null)
                    {
                        Log.d("TagEditorPageAlbumArt::startGettingAlbumArt: already loaded");
                        mCurrentArt = im;
                    } // if not in cache - start loading
                    else
                    {
                        Log.d("TagEditorPageAlbumArt::startGettingAlbumArt: loading started");
                    }
                }
            }
        }

        updateArtUi();
    }

    private void onGettingAlbumArtCompleted(Bitmap im, AlbumArtSource source)
    {
        Log.d("TagEditorPageAlbumArt::onGettingAlbumArtCompleted: has.i=" + (im != null) + " src=" + source);

        // The request has finished, so the reference is cleared and a later stopGettingAlbumArt
        // has nothing to cancel.
        mRequest = null;

        mCurrentArt = im;
        // The source is kept so updateArtUi can show the label when the loaded art came from the
        // CUSTOM source.
        mCurrentArtSource = source;
        updateArtUi();
    }

    private void updateArtUi()
    {
        // Without a view there is nothing to update; the fields still hold the state, and the next
        // call draws it.
        if (getView() != null)
        {
            // prepare image
            final Bitmap im;
            final boolean showSourceLabel;

            // The label shows for an image the user picked, or for untouched art whose loaded
            // source is CUSTOM; for example, after the default art is chosen (null) it stays
            // hidden whatever the source.
            showSourceLabel = (mCustomArt != TagEditorFragment.CUSTOM_ART_NO_CHANGE && mCustomArt != null)
                    || (mCustomArt == TagEditorFragment.CUSTOM_ART_NO_CHANGE && mCurrentArtSource == AlbumArtSource.CUSTOM);

            if (mCustomArt == null || mCustomArt == TagEditorFragment.CUSTOM_ART_NO_CHANGE)
            {
                im = mCurrentArt; // custom art not set, load current
            }
            else
            {
                im = mCustomArt;
            }

            // set image
            ImageView v = (ImageView) findViewById(R.id.music_album_art);
            if (im != null)
            {
                v.setImageBitmap(im);
            }
            else
            {
                // With no bitmap (no song info, too few tags, or a load still pending) the generic
                // album icon is shown.
                v.setImageResource(R.drawable.icon_generic_album_large);
            }

            // show image source label
            View cv = findViewById(R.id.album_art_source);
            View lv = findViewById(R.id.album_art_source_label);

            // INVISIBLE rather than GONE keeps the label's space in the layout, so the image does
            // not shift when the label toggles.
            cv.setVisibility(showSourceLabel ? View.VISIBLE : View.INVISIBLE);
            lv.setVisibility(showSourceLabel ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void startGettingCustomImage()
    {
        Log.d("TagEditorPageAlbumArt::startGettingCustomImage: ");

        // The picker is opened only while the page is visible.
        if (!isFragmentShown())
        {
            // not the time to start loading
            Log.d("TagEditorPageAlbumArt::startGettingCustomImage: not shown");
            return;
        }

        DialogGetImage dlg = new DialogGetImage();
        dlg.setArguments(true, true);
        getScreenNavigator().showForResult(dlg, this, REQUEST_GET_IMAGE);
    }
}
