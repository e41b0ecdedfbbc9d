/*
 * Shows media search results (artists, albums, songs and playlists) as list rows. Each row reuses
 * a recycled view when one is offered and fills two text lines, an optional duration and album art
 * according to the item's type. The extra button on each row passes its clicks, with the row
 * position, to an optional listener supplied at construction.
 */
package com.pelvazo.lyricplayer.android.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.Assert;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.search.AbsMediaSearchAdapter;
import com.pelvazo.common.media.search.MediaSearchItems;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class MediaSearchResultsAdapter extends AbsMediaSearchAdapter {
	/**
	 * Receives the clicked button view and the adapter position of the row that holds it.
	 */
	public interface ContextMenuButtonClickListener {
		public void onClick(View v, int pos);
	}

	/**
	 * May be null, in which case button clicks are ignored.
	 */
	private ContextMenuButtonClickListener mMenuButtonClickListener;

	public MediaSearchResultsAdapter(Context context,
			MediaSearchItems.AbsItem[] items,
			ContextMenuButtonClickListener menuButtonClickListener) {
		super(context, items);
		mMenuButtonClickListener = menuButtonClickListener;
	}

	public MediaSearchResultsAdapter(Context context,
			ArrayList<MediaSearchItems.AbsItem> items,
			ContextMenuButtonClickListener menuButtonClickListener) {
		// Converts the list to an array so both constructors hand the superclass the same form;
		// later changes to the list do not reach the adapter.
		super(context, items.toArray(new MediaSearchItems.AbsItem[items.size()]));
		mMenuButtonClickListener = menuButtonClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MediaSearchItems.AbsItem item = getItem(position);

		View view = convertView;
		// A view is inflated only when none is recycled; a reused row still holds the previous
		// item's content, so each branch below sets every field again, including the duration
		// visibility.
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.media_search_list_item,
					parent, false);
		}

		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		TextView durationText = (TextView) view.findViewById(R.id.duration);
		AlbumArtView albumArtView = (AlbumArtView) view
				.findViewById(R.id.albumcover);

		View contextMenuButton = view.findViewById(R.id.extra_btn);
		// The listener is replaced on every bind so that a recycled row reports its current
		// position, captured as the final parameter, not the position it had when inflated.
		ViewUtil.setOnClickListener(contextMenuButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuButtonClickListener != null) {
					mMenuButtonClickListener.onClick(v, position);
				}
			}
		});

		if (item instanceof MediaSearchItems.Artist) {
			MediaSearchItems.Artist artist = (MediaSearchItems.Artist) item;
			// The placeholder title "<unknown>" is shown as the localized unknown-artist text; any
			// other title is shown as is.
			text1.setText("<unknown>"
					.equals(artist.getTitle()) ? getContext().getString(
					R.string.unknown_artist) : artist.getTitle());
			// The count both selects the plural form and fills the format argument, so 1 gives the
			// singular wording and 5 the plural.
			text2.setText(getContext()
					.getResources()
					.getQuantityString(R.plurals.N_songs,
							artist.getNumberOfSongs(),
							artist.getNumberOfSongs()));
			durationText.setVisibility(View.GONE);

			// Album art for an artist is looked up from a temporary Song with only the artist set.
			Song songForArt = new Song();
			songForArt.artist = artist.getTitle();

			albumArtView.setVisibility(View.VISIBLE);
			albumArtView.setSong(songForArt);
		} else if (item instanceof MediaSearchItems.Album) {
			MediaSearchItems.Album album = (MediaSearchItems.Album) item;
			text1.setText("<unknown>"
					.equals(album.getTitle()) ? getContext().getString(
					R.string.unknown_album) : album.getTitle());
			text2.setText(getContext()
					.getResources()
					.getQuantityString(R.plurals.N_songs,
							album.getNumberOfSongs(), album.getNumberOfSongs()));
			durationText.setVisibility(View.GONE);

			Song songForArt = new Song();
			songForArt.album = album.getTitle();
			songForArt.artist = album.getArtist();

			albumArtView.setVisibility(View.VISIBLE);
			albumArtView.setSong(songForArt);
		} else if (item instanceof MediaSearchItems.Song) {
			MediaSearchItems.Song song = (MediaSearchItems.Song) item;
			text1.setText("<unknown>"
					.equals(song.getTitle()) ? getContext().getString(
					R.string.unknown_track) : song.getTitle());
			text2.setText("<unknown>"
					.equals(song.getArtist()) ? getContext().getString(
					R.string.unknown_artist) : song.getArtist());
			durationText.setText(StringUtils.getFormattedTime(
					song.getDuration(), false));
			durationText.setVisibility(View.VISIBLE);

			// The art lookup gets the raw title and artist, not the localized replacements shown
			// in the text views.
			Song songForArt = new Song();
			songForArt.album = song.getAlbum();
			songForArt.artist = song.getArtist();
			songForArt.title = song.getTitle();

			albumArtView.setVisibility(View.VISIBLE);
			albumArtView.setSong(songForArt);
		} else if (item instanceof MediaSearchItems.Playlist) {
			MediaSearchItems.Playlist playlist = (MediaSearchItems.Playlist) item;
			text1.setText(playlist.getName());
			text2.setText(getContext().getResources().getQuantityString(
					R.plurals.N_songs, playlist.getNumberOfSongs(),
					playlist.getNumberOfSongs()));
			durationText.setVisibility(View.GONE);
			// Playlists have no art, and passing null clears any art left over from a recycled
			// row.
			albumArtView.setSong(null);
		} else {
			// Other item types reach the assertion, and no field of the row is updated for them.
			Assert.ASSERT();
		}

		return view;
	}

}
