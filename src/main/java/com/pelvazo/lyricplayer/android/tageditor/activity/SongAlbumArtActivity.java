/*
 * Artwork page of the song tag editor. It shows the user-picked image when one exists, otherwise
 * album art found through the cache for the edited song's album id, artist, album and title. The
 * Change button offers either default art or a custom image, and a custom image comes back through
 * onFragmentResult with request code 1 and is passed up to the parent editor. refreshArtwork is
 * the one place that updates the image and the visibility of the source label from customArt,
 * albumArt and albumArtSource.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;
import com.pelvazo.lyricplayer.android.lyricart.ui.DialogGetImage;
import com.pelvazo.lyricplayer.android.tageditor.common.SongInfo;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultListener;

public class SongAlbumArtActivity extends AbsSongActivity implements View.OnClickListener, FragmentResultListener
{
	@Override
	public final String getTitle(boolean isFullIntent) {
		return getString(R.string.tag_editor_artwork);
	}

	private Song currentSong;
	/**
	 * customArt mirrors the parent's value (NO_CUSTOM_ART sentinel, null, or a picked bitmap);
	 * albumArt is the art found for currentSong.
	 */
	Bitmap customArt, albumArt;
	
	AlbumArtSource albumArtSource;
	/**
	 * Cleared by cancelRequest and by onGettingAlbumArtCompleted.
	 */
	AlbumArtRequest pendingRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tag_editor_song_album_art, container, false);
        ViewUtils.setClickListener(v.findViewById(R.id.change), this);
        
        return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Picks up art chosen before the view was rebuilt, so a picked image still shows after
		// re-creation.
		customArt = getParentCustomArt();
		
        refreshArtwork();
	}
	
	@Override
	public final void onFragmentShow2() {
		super.onFragmentShow2();
		
		// Lookup waits until the page is shown, since startGettingAlbumArt does nothing while the
		// page is hidden.
		startGettingAlbumArt();
	}
	
	@Override
	public void onDestroyView() {
		// Runs before super so no pending result reaches this fragment after its view has gone.
		cancelRequest();
		
		super.onDestroyView();
	}
	
	@Override
	public final void onFragmentResult(int request, int result, Bundle info) {
		Log.info("SongAlbumArtActivity::onFragmentResult: req=" + request + " code=" + result);
		
		// 1 is the request code used for picking a custom image
		if(request != 1) return;
		
		// A cancelled picker keeps the current art.
		if(result != Activity.RESULT_OK) {
			Log.debug("SongAlbumArtActivity::onFragmentResult: [getimage] image selection canceled");
			return;
		}
		
		//parse the result
		if(info == null) {
			Log.debug("SongAlbumArtActivity::onFragmentResult: [getimage] no result data");
			return;
		}
		
		Bitmap img = DialogGetImage.getImageBitmap(info);
		if(img == null) {
			Log.debug("SongAlbumArtActivity::onFragmentResult: [getimage] no image");
			return;
		}
		
		customArt = img;
		// Passing the image to the parent marks the editor as changed and lets saveTags store it.
		setParentCustomArt(customArt);
		
		refreshArtwork();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.change:
				//display choices - default album art, custom image
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Item positions (0 for default art, 1 for custom image) are what
				// AlbumArtSourceChoiceListener receives.
				String[] choices = { 
						getString(R.string.default_album_art), 
						getString(R.string.select_custom_image) };
				builder.setItems(
						choices, 
						new AlbumArtSourceChoiceListener(SongAlbumArtActivity.this));
				AlertDialog alert = builder.create();
				alert.show();
				break;
		}
	}

	@Override
	public final TwAnalyticScreen getAnalyticsScreen() {
		return TwAnalyticScreen.TAGS_ARTWORK;
	}
	
	private void cancelRequest() {
		// Detaching the listener keeps a late result from reaching this fragment.
		if(pendingRequest != null) {
			pendingRequest.detachListener();
			pendingRequest = null;
		}
	}
	
	final void startGettingAlbumArt() {
		cancelRequest();
		
		// A hidden page does no lookup but still refreshes below.
		if(!isFragmentShown()){
			Log.debug("SongAlbumArtActivity::startGettingAlbumArt: not shown");
		}
		else if(customArt != TagEditorFragment.NO_CUSTOM_ART && customArt != null) {
			Log.debug("SongAlbumArtActivity::startGettingAlbumArt: custom art set");
		}
		else {
			// A missing SongInfo or an incomplete song clears the current art, so the generic icon
			// is shown.
			SongInfo si = getSongInfo();
			if(si == null) {
				Log.debug("SongAlbumArtActivity::startGettingAlbumArt: no song info");
				currentSong = null;
				albumArt = null;
				albumArtSource = null;
			}
			else {
				Song newSong = new Song();
				
				newSong.album = si.getAlbum();
				newSong.albumId = si.getAlbumId();
				newSong.artist = si.getArtist();
				newSong.title = si.getTitle();
				
				if(newSong.isIncomplete()) {
					Log.debug("SongAlbumArtActivity::startGettingAlbumArt: no song info[" + newSong + "]");
					currentSong = null;
					albumArt = null;
					albumArtSource = null;
				}
				else {
					// Art is dropped only when the song identity changed; the same song keeps its
					// bitmap while the lookup repeats.
					if(newSong.equals(currentSong)) {
						Log.debug("SongAlbumArtActivity::startGettingAlbumArt: same song");
					} else {
						Log.debug("SongAlbumArtActivity::startGettingAlbumArt: song changed: old[" + currentSong 
								+ "] new [" + newSong + "]");
						
						albumArt = null;
					}

					currentSong = newSong;
				
					// Library and network are always searched; the custom source is added only
					// while customArt is the sentinel itself, not null.
					int sources = AlbumArtSource.LIBRARY.bit | AlbumArtSource.NETWORK.bit;
					if(customArt == TagEditorFragment.NO_CUSTOM_ART) sources |= AlbumArtSource.CUSTOM.bit;
					
					AlbumArtRequest request = new AlbumArtRequest(currentSong.albumId, 
							currentSong.artist, currentSong.album, currentSong.title, 0, 0, false,
							sources, new AlbumArtResultListener(SongAlbumArtActivity.this), true);
					pendingRequest = request;
					
					MainTabbedActivity ma = (MainTabbedActivity)getActivity();
					// A cache hit is shown at once; otherwise albumArt stays as set above until a
					// result arrives.
					Bitmap bmp = ma.getCacheService().getAlbumArtCache().getAlbumArt(request);
					if(bmp != null) {
						Log.debug("SongAlbumArtActivity::startGettingAlbumArt: already loaded");
						albumArt = bmp;
					} else {
						Log.debug("SongAlbumArtActivity::startGettingAlbumArt: loading started");
					}
				}
			}
		}

		refreshArtwork();
	}
	
	final void onGettingAlbumArtCompleted(Bitmap bitmap, AlbumArtSource source) {
		Log.debug("SongAlbumArtActivity::onGettingAlbumArtCompleted: has.i=" + (bitmap != null) 
				+ " src=" + source);
		pendingRequest = null;
		albumArt = bitmap;
		albumArtSource = source;
		refreshArtwork();
	}
	
	final void refreshArtwork() {
		if(getView() == null) return;

		// The source label means custom: either a picked image is present, or none is and the
		// loaded art came from the custom source.
		boolean customImage = (customArt != TagEditorFragment.NO_CUSTOM_ART && customArt != null) 
				|| (customArt == TagEditorFragment.NO_CUSTOM_ART && albumArtSource == AlbumArtSource.CUSTOM);

		// A picked image always wins over looked-up art; with neither, the generic icon is used.
		Bitmap bitmapToShow = customArt != null && customArt != TagEditorFragment.NO_CUSTOM_ART ? customArt : albumArt;

		ImageView albumArtView = (ImageView)findViewByIdSafe(R.id.music_album_art);
		if(bitmapToShow != null) albumArtView.setImageBitmap(bitmapToShow);
		else albumArtView.setImageResource(R.drawable.icon_generic_album_large);

		View albumArtSourceView = findViewByIdSafe(R.id.album_art_source);
		View albumArtSourceLabelView = findViewByIdSafe(R.id.album_art_source_label);

		// INVISIBLE rather than GONE, so the label keeps its space in the layout.
		albumArtSourceView.setVisibility(customImage ? View.VISIBLE : View.INVISIBLE);
		albumArtSourceLabelView.setVisibility(customImage ? View.VISIBLE : View.INVISIBLE);
	}
	
	final void startGettingCustomImage() {
		Log.debug("SongAlbumArtActivity::startGettingCustomImage: ");
		if(!isFragmentShown()) {
			Log.debug("SongAlbumArtActivity::startGettingCustomImage: not shown");
		} else {
			DialogGetImage dialog = new DialogGetImage();
			// Request code 1 is the value onFragmentResult checks, and the dialog is asked to
			// return a bitmap that getImageBitmap can read.
			dialog.setReturnBitmap();
			getScreenNavigator().showForResult(dialog, this, 1);
		}
	}
}
