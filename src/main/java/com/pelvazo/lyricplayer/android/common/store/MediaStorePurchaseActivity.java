/*
 * Confirms and performs a store purchase of one song or one album. onCreate reads the target from
 * the launching Intent and then from any saved state. It then either sends the user to
 * MediaStoreLoginActivity or shows the store EULA, and accepting the EULA leads to resumeState.
 * resumeState either retries a purchase that was already under way or starts a background search
 * that fills the confirmation screen. Search listeners and purchase tasks never touch views: they
 * post messages to mHandler, which updates the shared fields and layout. A successful purchase
 * starts PelvaZoDownloader with download jobs, shows a toast and finishes the activity.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Eula;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.exception.AuthenticationException;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.common.store.PurchaseResult;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.model.DownloadJob;
import com.pelvazo.lyricplayer.android.common.model.DownloadJobData;
import com.pelvazo.lyricplayer.android.service.PelvaZoDownloader;
import com.pelvazo.lyricplayer.android.views.RemoteImageView;

import java.io.File;
import java.util.List;

/**
 * Implements Eula.OnEulaAgreedTo so that accepting the store EULA can call onEulaAgreedTo, which
 * starts the search or resumes the purchase.
 */
public class MediaStorePurchaseActivity extends Activity implements Eula.OnEulaAgreedTo {
	/**
	 * Input: Which purchase to perform.
	 */
	public static final String EXTRA_MODE = "mode";
	/**
	 * Purchase a song. Extras:
	 * <ul>
	 * <li>{@link #EXTRA_ID}
	 * <li>{@link #EXTRA_SONG_TITLE}
	 * <li>{@link #EXTRA_ARTIST}
	 * <li>{@link #EXTRA_ALBUM}
	 * </ul>
	 */
	public static final int MODE_PURCHASE_SONG = 0;
	/**
	 * Purchase an album. Extras:
	 * <ul>
	 * <li>{@link #EXTRA_ID}
	 * <li>{@link #EXTRA_ARTIST}
	 * <li>{@link #EXTRA_ALBUM}
	 * </ul>
	 */
	public static final int MODE_PURCHASE_ALBUM = 1;
	/**
	 * Input: Store ID of the song or album to purchase. Type of ID must match
	 * {@link #EXTRA_MODE}.
	 */
	public static final String EXTRA_ID = "id";
	/**
	 * Input: Artist name of album to purchase.
	 */
	public static final String EXTRA_ARTIST = "artist";
	/**
	 * Input: Album name of the album to purchase.
	 */
	public static final String EXTRA_ALBUM = "album";
	/**
	 * Input: Song name of the song to purchase.
	 */
	public static final String EXTRA_SONG_TITLE = "song_title";
	/**
	 * Input: when true (the default) and EXTRA_ID is absent, song search results go through
	 * MediaStoreHelper.findSongMatch against the artist and title instead of taking the first
	 * result.
	 */
	public static final String EXTRA_STRONG_MATCH = "strong_match";
	/**
	 * Saved-state keys written by onSaveInstanceState and read back by initFromBundle; both sides
	 * must use the same constant.
	 */
	private static final String KEY_MODE = "mode";
	private static final String KEY_ID = "id";
	private static final String KEY_ARTIST = "artist";
	private static final String KEY_ALBUM = "album";
	private static final String KEY_SONG_TITLE = "song_title";
	private static final String KEY_STRONG_MATCH = "strong_match";
	private static final String KEY_PURCHASIGN = "purchasing";
	private static final String KEY_CHECK_WIFI = "check_wifi";
	private static final String KEY_ALBUM_INFO = "album_info";
	private static final String KEY_SONG_INFO = "song_info";

	/**
	 * Values of Message.what handled by SongInfoHandler: the GET_INFO codes come from the search
	 * listeners and the PURCHASE codes from the purchase tasks.
	 */
	private static final int MSG_GET_INFO_AVAILABLE = 0;
	private static final int MSG_GET_INFO_UNAVAILABLE = 1;
	private static final int MSG_GET_INFO_SERVER_UNAVAILABLE = 2;
	private static final int MSG_PURCHASE_SUCCESS = 3;
	private static final int MSG_PURCHASE_AUTH_ERROR = 4;
	private static final int MSG_PURCHASE_SERVER_UNAVAILABLE = 5;
	/**
	 * Request code for MediaStoreLoginActivity, used both from onCreate and from purchase() and
	 * matched in onActivityResult.
	 */
	private static final int LOGIN_ACTIVITY = 1;

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// View
	//
	// ////////////////////////////////////////////////////////////////////////////////////

	private int mPurchaseMode = MODE_PURCHASE_SONG;

	/**
	 * Bound in onCreate; mText1 to mText4 show the title or album name, the artist, the track
	 * count (albums only) and the price.
	 */
	private TextView mTitle = null;
	private TextView mText = null;
	private TextView mText1 = null;
	private TextView mText2 = null;
	private TextView mText3 = null;
	private TextView mText4 = null;
	private Button mBtnConfirm = null;
	private Button mBtnCancel = null;
	private RemoteImageView mAlbumArt = null;

	/**
	 * Non-null only while the dialog is shown; showProgress creates it lazily and hideProgress
	 * dismisses and clears it.
	 */
	private ProgressDialog mProgressDialog = null;

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Activity Data
	//
	// ////////////////////////////////////////////////////////////////////////////////////

	private String mId = null;
	/**
	 * Search terms, used only when mId is empty.
	 */
	private String mArtist = null;
	private String mAlbum = null;
	private String mSongTitle = null;
	private boolean mStrongMatch = true;

	/**
	 * Set on entry to purchase() and cleared only by resetPurchaseFlags; it is saved so that a
	 * recreated activity goes back into purchase() instead of searching.
	 */
	private boolean mPurchasing = false;
	/**
	 * Cleared when the user accepts the WiFi warning, so the retried purchase() skips the check.
	 */
	private boolean mCheckWiFi = true;

	/**
	 * Set together from MSG_GET_INFO_AVAILABLE: a song search sets mSongInfo and nulls mAlbumInfo,
	 * and an album search does the reverse. The purchase tasks read these fields.
	 */
	private SongInfo mSongInfo = null;
	private AlbumInfo mAlbumInfo = null;

	/**
	 * Resolved in onCreate, which throws if it is null, so later code uses it without null checks.
	 */
	private MediaStoreProvider.MediaStoreAPI mMediaStoreAPI = null;

	/**
	 * A non-null task field is the guard against starting a second task. mSearchTask is never
	 * reset, so at most one search runs per activity instance.
	 */
	private MediaStoreSearchTask<?> mSearchTask = null;
	private PurchaseAlbumTask mPurchaseAlbumTask = null;
	private PurchaseSongTask mPurchaseSongTask = null;

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Lifecycle
	//
	// ////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MemoryLeaksManager.getInstance().monitorObject(this);
		setContentView(R.layout.store_purchase);

		MediaStoreProvider provider = AbsAppConfigSettings
				.getInstance()
				.getMediaStoreProvider(this);
		// The API is assigned inside the condition, and an AssertionError ends creation if either
		// the provider or its API is missing.
		if (provider == null
				|| (mMediaStoreAPI = provider.getMediaStoreAPI()) == null) {
			throw new AssertionError();
		}

		mTitle = (TextView) findViewById(R.id.title);
		mText = (TextView) findViewById(R.id.text);
		mText1 = (TextView) findViewById(R.id.text1);
		mText2 = (TextView) findViewById(R.id.text2);
		mText3 = (TextView) findViewById(R.id.text3);
		mText4 = (TextView) findViewById(R.id.text4);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mAlbumArt = (RemoteImageView) findViewById(R.id.img_thumb);

		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchase();
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// First the result from the intent, then update from state.
		initFromIntent(getIntent());
		// icicle is null on a first launch, so initFromBundle changes nothing then.
		initFromBundle(icicle);

		// With includePreemptive true, login is forced here only when the store requires
		// authentication up front; otherwise login waits until purchase(). After a forced login,
		// the EULA is shown only from onActivityResult on success.
		if (authenticationRequired(true)) {
			Intent intent = new Intent(this, MediaStoreLoginActivity.class);
			startActivityForResult(intent, LOGIN_ACTIVITY);
		} else {
			showEula();
		}
		// Runs before any search result arrives, so it draws empty fields, or restored info after
		// a recreation.
		updateLayout();
	}

	/**
	 * Shows the store EULA when the API provides one. onEulaAgreedTo is called directly when
	 * Eula.show returns true or when there is no EULA API.
	 */
	private void showEula() {
		final MediaStoreProvider.MediaStoreEulaAPI eulaApi = mMediaStoreAPI
				.getMediaStoreEulaAPI();
		if (eulaApi != null) {
			final String title = eulaApi.getEulaTitle();
			final String message = eulaApi.getEulaText();
			if (Eula.show(this, "eula_store", message, title,
					getString(R.string.eula_accept),
					getString(R.string.eula_refuse))) {
				onEulaAgreedTo();
			}
		} else {
			onEulaAgreedTo();
		}
	}

	@Override
	public void onEulaAgreedTo() {
		resumeState();
	}

	/**
	 * Overwrites a field only when its extra is present, so the defaults (song mode, strong match)
	 * remain otherwise.
	 */
	private void initFromIntent(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra(EXTRA_MODE)) {
				mPurchaseMode = getIntent().getIntExtra(EXTRA_MODE,
						MODE_PURCHASE_SONG);
			}
			if (intent.hasExtra(EXTRA_ID)) {
				mId = getIntent().getStringExtra(EXTRA_ID);
			}
			if (intent.hasExtra(EXTRA_ARTIST)) {
				mArtist = getIntent().getStringExtra(EXTRA_ARTIST);
			}
			if (intent.hasExtra(EXTRA_ALBUM)) {
				mAlbum = getIntent().getStringExtra(EXTRA_ALBUM);
			}
			if (intent.hasExtra(EXTRA_SONG_TITLE)) {
				mSongTitle = getIntent().getStringExtra(EXTRA_SONG_TITLE);
			}
			if (intent.hasExtra(EXTRA_STRONG_MATCH)) {
				mStrongMatch = getIntent().getBooleanExtra(EXTRA_STRONG_MATCH,
						true);
			}
		}
	}
	
	/**
	 * Uses the same present-only pattern for saved state; it also restores the purchase flags and
	 * the fetched info objects, which the intent never supplies.
	 */
	private void initFromBundle(final Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey(KEY_MODE)) {
				mPurchaseMode = bundle.getInt(KEY_MODE, MODE_PURCHASE_SONG);
			}
			if (bundle.containsKey(KEY_ID)) {
				mId = getIntent().getStringExtra(EXTRA_ID);
			}
			if (bundle.containsKey(KEY_ARTIST)) {
				mArtist = bundle.getString(KEY_ARTIST);
			}
			if (bundle.containsKey(KEY_ALBUM)) {
				mAlbum = bundle.getString(KEY_ALBUM);
			}
			if (bundle.containsKey(KEY_SONG_TITLE)) {
				mSongTitle = bundle.getString(KEY_SONG_TITLE);
			}
			if (bundle.containsKey(KEY_STRONG_MATCH)) {
				mStrongMatch = bundle.getBoolean(KEY_STRONG_MATCH);
			}
			if (bundle.containsKey(KEY_PURCHASIGN)) {
				mPurchasing = bundle.getBoolean(KEY_PURCHASIGN, false);
			}
			if (bundle.containsKey(KEY_CHECK_WIFI)) {
				mCheckWiFi = bundle.getBoolean(KEY_CHECK_WIFI, true);
			}
			if (bundle.containsKey(KEY_ALBUM_INFO)) {
				mAlbumInfo = bundle.getParcelable(KEY_ALBUM_INFO);
			}
			if (bundle.containsKey(KEY_SONG_INFO)) {
				mSongInfo = bundle.getParcelable(KEY_SONG_INFO);
			}
		}
	}

	/**
	 * Runs after login and EULA. A purchase already in progress is retried, otherwise the store
	 * lookup starts even when restored info is shown.
	 */
	private void resumeState() {
		if (mPurchasing) {
			purchase();
		} else {
			searchSongInStore();
		}
	}

	/**
	 * Any mode other than the two known constants, such as an EXTRA_MODE of 2, throws
	 * AssertionError.
	 */
	private void updateLayout() {
		switch (mPurchaseMode) {
		case MODE_PURCHASE_ALBUM:
			updateAlbumLayout();
			break;
		case MODE_PURCHASE_SONG:
			updateSongLayout();
			break;
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Song view: the track-count row mText3 is hidden, and every field is blanked while mSongInfo
	 * is still null.
	 */
	private void updateSongLayout() {
		mTitle.setText(R.string.purchase_song_title);
		mText.setText(R.string.purchase_song_text);

		if (mSongInfo != null) {
			mText1.setText(mSongInfo.title);
			mText2.setText(mSongInfo.artist);
			mText3.setVisibility(View.GONE);

			// A price with characters, such as "0.99", is formatted through the purchase_cost
			// string; a missing price leaves the row empty.
			if (StringUtils.hasChars(mSongInfo.price)) {
				mText4.setText(String.format(
						getString(R.string.purchase_cost), mSongInfo.price));
			} else {
				mText4.setText("");
			}

			mAlbumArt.setImageUrl(mSongInfo.album_art_url, true);
		} else {
			mText1.setText("");
			mText2.setText("");
			mText3.setText("");
			mText4.setText("");

			// Clears any previous art while there is no info to show.
			mAlbumArt.setImageUrl(null, false);
		}
	}

	private void updateAlbumLayout() {
		mTitle.setText(R.string.purchase_album_title);
		mText.setText(R.string.purchase_album_text);

		if (mAlbumInfo != null) {
			mText1.setText(mAlbumInfo.album);
			mText2.setText(mAlbumInfo.artist);

			// The track count prefers tracks_num and falls back to the length of songs. For
			// example, tracks_num 0 with 12 songs shows the 12-song plural, and with neither the
			// row is hidden.
			if (mAlbumInfo.tracks_num > 0) {
				mText3.setVisibility(View.VISIBLE);
				mText3.setText(getResources().getQuantityString(
						R.plurals.N_songs,
						mAlbumInfo.tracks_num,
						mAlbumInfo.tracks_num));
			} else if (mAlbumInfo.songs != null && mAlbumInfo.songs.length > 0) {
				mText3.setVisibility(View.VISIBLE);
				mText3.setText(getResources().getQuantityString(
						R.plurals.N_songs,
						mAlbumInfo.songs.length,
						mAlbumInfo.songs.length));
			} else {
				mText3.setVisibility(View.GONE);
			}
			if (StringUtils.hasChars(mAlbumInfo.price)) {
				mText4.setText(String.format(
						getString(R.string.purchase_cost), mAlbumInfo.price));
			} else {
				mText4.setText("");
			}

			mAlbumArt.setImageUrl(mAlbumInfo.album_art_url, true);
		} else {
			mText1.setText("");
			mText2.setText("");
			mText3.setText("");
			mText4.setText("");

			mAlbumArt.setImageUrl(null, false);
		}
	}

	/**
	 * Dismisses the progress dialog and cancels every task still running; SongInfoHandler also
	 * drops messages once the activity is finishing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		hideProgress();

		if (mSearchTask != null) {
			mSearchTask.cancel();
		}
		if (mPurchaseAlbumTask != null) {
			mPurchaseAlbumTask.cancel();
		}
		if (mPurchaseSongTask != null) {
			mPurchaseSongTask.cancel();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Helpers
	//
	// ////////////////////////////////////////////////////////////////////////////////////

	private void resetPurchaseFlags() {
		// Called for every purchase outcome; clearing the task fields lets purchaseSong or
		// purchaseAlbum start a fresh task on the next confirm.
		mPurchasing = false;
		mPurchaseSongTask = null;
		mPurchaseAlbumTask = null;
	}

	/**
	 * Used when the item cannot be loaded: both the Go back button and cancelling the dialog
	 * finish the activity.
	 */
	private void showFatalError(String title, String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setTitle(title)
				.setNegativeButton(R.string.go_back,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								finish();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						finish();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The login can be started from onCreate or from purchase(); both use this request code.
		if (requestCode == LOGIN_ACTIVITY) {
			// After a login started from purchase(), mPurchasing is still true, so showEula leads
			// through resumeState back into purchase().
			if (resultCode == RESULT_OK) {
				// Allow resuming to the EULA prompt
				showEula();
			} else {
				// Abort if authentication failed
				MediaStoreProvider.MediaStoreAuthenticationAPI authApi = mMediaStoreAPI.getMediaAuthenticationAPI();
				// When login fails, the activity finishes only for stores that require preemptive
				// auth; otherwise it stays open.
				if (authApi != null && authApi.requiresPreemptiveAuth()) {
					finish();
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Progress dialog handling
	//
	// ////////////////////////////////////////////////////////////////////////////////////

	private ProgressDialog createProgressDialog() {
		// Cancelling the progress dialog, for example with Back, finishes the whole activity, and
		// onDestroy then cancels the running task.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		return progressDialog;
	}

	/**
	 * Lazily create a progress dialog. Must be called from UI thread.
	 */
	private void showProgress(String message) {
		// Only the first call creates and shows the dialog; later calls only replace its message.
		if (mProgressDialog == null) {
			mProgressDialog = createProgressDialog();
			mProgressDialog.show();
		}
		mProgressDialog.setMessage(message);
	}

	/**
	 * Hide a progress dialog (may be null). Must be called from UI thread.
	 */
	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Search and purchase
	//
	// ////////////////////////////////////////////////////////////////////////////////////

	private final MediaStoreSearchTask.Listener<SongInfo> mSearchSongsListener =
	new MediaStoreSearchTask.Listener<SongInfo>() {
		@Override
		public void onSearchComplete(
				MediaStoreSearchTask<SongInfo> task,
				List<SongInfo> data) {
					// A null list means the request failed. An empty list, or a first result that
					// is not purchasable, means the song cannot be bought. Results are passed to
					// mHandler rather than applied to views here.
					if (data == null) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_INFO_SERVER_UNAVAILABLE));
					} else if (data.isEmpty() || !data.get(0).purchasable) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_INFO_UNAVAILABLE));
					} else {
						// Strong matching applies only to text searches; a lookup by store ID
						// takes the first result as is.
						if (mStrongMatch && TextUtils.isEmpty(mId)) {
							// Perform a strong match on the search results
							final int match = new MediaStoreHelper(MediaStorePurchaseActivity.this).findSongMatch(mArtist, mSongTitle, data);
							// findSongMatch returns -1 when no result matched, which is reported
							// as unavailable.
							if (match != -1) {
								// The payload is always {album, song}; handleMessage casts arr[0]
								// and arr[1] in that order.
								Object[] arr = new Object[] {null, data.get(match)};
								mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_INFO_AVAILABLE, arr));
							} else {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_INFO_UNAVAILABLE));
							}
						} else {
							final Object[] arr = new Object[] { null, data.get(0) };
							mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_INFO_AVAILABLE, arr));
						}
					}
				}
	};

	private final MediaStoreSearchTask.Listener<AlbumInfo> mSearchAlbumsListener =
	new MediaStoreSearchTask.Listener<AlbumInfo>() {
		@Override
		public void onSearchComplete(
				MediaStoreSearchTask<AlbumInfo> task,
				List<AlbumInfo> data) {
					if (data == null) {
						mHandler.sendMessage(mHandler
								.obtainMessage(MSG_GET_INFO_SERVER_UNAVAILABLE));
					} else if (data.isEmpty()) {
						mHandler.sendMessage(mHandler
								.obtainMessage(MSG_GET_INFO_UNAVAILABLE));
					} else {
						// Album results fill slot 0 and leave the song slot null.
						Object[] arr = new Object[] { data.get(0), null };
						mHandler.sendMessage(mHandler.obtainMessage(
								MSG_GET_INFO_AVAILABLE, arr));
					}
				}
	};

	/**
	 * Look up the song or album to purchase in the store.
	 */
	private void searchSongInStore() {
		// The guard ensures that a repeated resumeState never starts a second search.
		if (mSearchTask == null) {
			showProgress(getString(R.string.store_loading_information));
			switch (mPurchaseMode) {
			case MODE_PURCHASE_SONG: {
					final MediaStoreSearchSongsTask.Params songsParams;
					// Without a store ID the search uses artist, album and title; with one it
					// looks the item up by ID.
					if (TextUtils.isEmpty(mId)) {
						songsParams = new MediaStoreSearchSongsTask.Params(
								mSearchSongsListener, false,
								mArtist, mAlbum, mSongTitle);
					} else {
						songsParams = new MediaStoreSearchSongsTask.Params(
								mSearchSongsListener, mId);
					}
					mSearchTask = new MediaStoreSearchSongsTask(this, new MediaStoreHelper(this),
							AbsAppConfigSettings.getInstance().getMediaStoreProvider(this));
					((MediaStoreSearchSongsTask) mSearchTask).execute(songsParams);
				} break;

			case MODE_PURCHASE_ALBUM: {
				final MediaStoreSearchAlbumsTask.Params albumsParams;
					// Uses the same choice for albums: text search when mId is empty, lookup by ID
					// otherwise.
					if (TextUtils.isEmpty(mId)) {
						albumsParams = new MediaStoreSearchAlbumsTask.Params(
								mSearchAlbumsListener, false,
								mArtist, mAlbum, 0);
					} else {
						albumsParams = new MediaStoreSearchAlbumsTask.Params(
								mSearchAlbumsListener, mId, 0);
					}
					mSearchTask = new MediaStoreSearchAlbumsTask(this);
					((MediaStoreSearchAlbumsTask) mSearchTask).execute(albumsParams);
				} break;

			default:
				throw new AssertionError();
			}
		}
	}


	/**
	 * Entry point for the confirm button, for resumeState and for the WiFi-dialog retry. It checks
	 * login first, then the WiFi warning, and only then starts the purchase task.
	 */
	private void purchase() {
		mPurchasing = true;

		// With includePreemptive false, any store with an auth API and no authenticated session
		// sends the user to log in before buying.
		if (authenticationRequired(false)) {
			Intent i = new Intent(this, MediaStoreLoginActivity.class);
			startActivityForResult(i, LOGIN_ACTIVITY);
		} else if (mCheckWiFi && needWifiWarning()) {
			// The dialog is built in onCreateDialog; continuing from it clears mCheckWiFi and
			// calls purchase() again.
			showDialog(R.id.wifi_warning_dialog);
		} else {
			switch (mPurchaseMode) {
			case MODE_PURCHASE_SONG:
				showProgress(getString(R.string.purchasing_song));
				purchaseSong();
				break;
			case MODE_PURCHASE_ALBUM:
				showProgress(getString(R.string.purchasing_album));
				purchaseAlbum();
				break;
			default:
				throw new AssertionError();
			}
		}
	}

	/**
	 * Created with the activity, so background tasks post here and all field and view changes
	 * happen on the UI thread.
	 */
	private final Handler mHandler = new SongInfoHandler();

	private class SongInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are dropped; every other message first hides the
			// progress dialog.
			if (!isFinishing()) {
				hideProgress();
				switch (msg.what) {
				case MSG_GET_INFO_AVAILABLE:
					Object[] arr = (Object[]) msg.obj;
					mAlbumInfo = (AlbumInfo) arr[0];
					mSongInfo = (SongInfo) arr[1];
					updateLayout();
					break;
				case MSG_GET_INFO_SERVER_UNAVAILABLE:
					showFatalError(
							getString(R.string.pelvazo),
							getString(R.string.communications_error));
					break;
				case MSG_GET_INFO_UNAVAILABLE:
					showFatalError(
							getString(R.string.pelvazo),
							getString(R.string.song_unavailable_for_purchase));
					break;
				// The WiFi-blocked text is used when the store requires WiFi and WiFi is off. n is
				// 1 for songs; for an album with tracks_num 0 and 10 songs, n is 10.
				case MSG_PURCHASE_SUCCESS:
					resetPurchaseFlags();
					int resourceId = R.plurals.N_songs_purchased;
					if (mMediaStoreAPI.wifiRequired()
							&& !AndroidUtils.isWifiActive(MediaStorePurchaseActivity.this)) {
						resourceId = R.plurals.N_songs_purchased_wifi_blocked;
					}
					int n = 1;
					if (mPurchaseMode == MODE_PURCHASE_ALBUM && mAlbumInfo != null) {
						if (mAlbumInfo.tracks_num > 0) {
							n = mAlbumInfo.tracks_num;
						} else if (mAlbumInfo.songs != null && mAlbumInfo.songs.length > 0) {
							n = mAlbumInfo.songs.length;
						}
					}
					String str = getResources().getQuantityString(resourceId, n, n);
					Toast.makeText(MediaStorePurchaseActivity.this, str, Toast.LENGTH_LONG).show();
					finish();
					break;
				case MSG_PURCHASE_AUTH_ERROR:
					resetPurchaseFlags();
					// msg.obj is the exception message; PurchaseSongTask substitutes a default
					// when it is empty, while PurchaseAlbumTask passes it unchanged.
					MessageDialog.showOk(new ErrorDialog(MediaStorePurchaseActivity.this), (String)msg.obj);
					break;
				case MSG_PURCHASE_SERVER_UNAVAILABLE:
					resetPurchaseFlags();
					MessageDialog.showOk(new ErrorDialog(MediaStorePurchaseActivity.this), getString(R.string.communications_error));
					break;
				default:
					throw new AssertionError();
				}
			}
		}
	}

	/**
	 * Buys mAlbumInfo off the UI thread, checks the result, builds one job per track and hands the
	 * array to PelvaZoDownloader under "download_job_array". An AuthenticationException maps to
	 * MSG_PURCHASE_AUTH_ERROR; any other failure, including an invalid result, maps to
	 * MSG_PURCHASE_SERVER_UNAVAILABLE.
	 */
	private class PurchaseAlbumTask extends AbsAsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				PurchaseResult<AlbumInfo> result = mMediaStoreAPI.purchaseAlbum(mAlbumInfo);
				if (!testPurchaseResult(result)) {
					// Throwing here routes an invalid result into the generic catch below.
					throw new Exception("Invalid purchase result");
				}
				DownloadJob[] jobs = getJobsForAlbum(result);
				final Intent service = new Intent(MediaStorePurchaseActivity.this, PelvaZoDownloader.class);
				service.putExtra("download_job_array", jobs);
				startService(service);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PURCHASE_SUCCESS));
			} catch (AuthenticationException e) {
				Log.d(getString(R.string.pelvazo), "Purchase album failed", e);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PURCHASE_AUTH_ERROR, e.getMessage()));
			} catch (Exception e) {
				Log.d(getString(R.string.pelvazo), "Purchase album failed", e);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PURCHASE_SERVER_UNAVAILABLE));
			}
			return null;
		}
	}

	/**
	 * Uses the same flow as PurchaseAlbumTask for mSongInfo, but sends a single job under
	 * "download_job".
	 */
	private class PurchaseSongTask extends AbsAsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				final PurchaseResult<SongInfo> result = mMediaStoreAPI.purchaseTrack(mSongInfo);
				if (!testPurchaseResult(result)) {
					throw new Exception("Invalid purchase result");
				}
				final DownloadJob job = getDownloadJob(result.getPurchasedItem());
				final Intent service = new Intent(MediaStorePurchaseActivity.this, PelvaZoDownloader.class);
				// The cast selects the Parcelable overload of putExtra for the single job.
				service.putExtra("download_job", (Parcelable) job);
				startService(service);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PURCHASE_SUCCESS));
			} catch (AuthenticationException e) {
				Log.d(getString(R.string.pelvazo), "Purchase album failed", e);
				String message = e.getMessage();
				// Empty messages are replaced with store_purchase_error so the error dialog always
				// has text.
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.store_purchase_error);
				}
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PURCHASE_AUTH_ERROR, message));
			} catch (Exception e) {
				Log.d(getString(R.string.pelvazo), "Purchase album failed", e);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PURCHASE_SERVER_UNAVAILABLE));
			}
			return null;
		}
	}

	private void purchaseAlbum() {
		// Does nothing while a task is running, such as when purchase() runs again after a login;
		// resetPurchaseFlags clears the field.
		if (mPurchaseAlbumTask == null) {
			mPurchaseAlbumTask = new PurchaseAlbumTask();
			mPurchaseAlbumTask.execute();
		}
	}

	private void purchaseSong() {
		if (mPurchaseSongTask == null) {
			mPurchaseSongTask = new PurchaseSongTask();
			mPurchaseSongTask.execute();
		}
	}

	/**
	 * @return <code>true</code> if an AlertDialog should be shown notifying the
	 *         user that he/she is not on WiFi.
	 */
	private boolean needWifiWarning() {
		// A warning is needed only when WiFi is off, the user has not turned the check off, and
		// the store requires WiFi.
		if (AndroidUtils.isWifiActive(this)) {
			// 1. User has WiFi on
			return false;
		}
		// The opt-out flag lives in the "PelvaZoPrefsFile" preferences and defaults to false, so
		// the check is on by default.
		final SharedPreferences settings =
			getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);
		if (settings.getBoolean("store_no_wifi_check", false)) {
			// 2. User indicated they don't want to always check
			return false;
		}
		return mMediaStoreAPI.wifiRequired();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The Runnable given to the dialog clears mCheckWiFi before calling purchase() again, so
		// the warning does not loop.
		case R.id.wifi_warning_dialog:
			dialog = new WifiWarningDialog(this,
					new Runnable() {
						@Override
						public void run() {
							mCheckWiFi = false;
							purchase();
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Writes every key initFromBundle reads, so a recreated activity keeps the same target,
	 * purchase progress and displayed item.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_MODE, mPurchaseMode);
		outState.putString(KEY_ID, mId);
		outState.putString(KEY_ARTIST, mArtist);
		outState.putString(KEY_ALBUM, mAlbum);
		outState.putString(KEY_SONG_TITLE, mSongTitle);
		outState.putBoolean(KEY_STRONG_MATCH, mStrongMatch);
		outState.putBoolean(KEY_PURCHASIGN, mPurchasing);
		outState.putBoolean(KEY_CHECK_WIFI, mCheckWiFi);
		outState.putParcelable(KEY_ALBUM_INFO, mAlbumInfo);
		outState.putParcelable(KEY_SONG_INFO, mSongInfo);
	}

	@Override
	public boolean onSearchRequested() {
		// Disable search
		return false;
	}

	/**
	 * Returns false when the store has no auth API or the session is authenticated, and treats an
	 * exception from isAuthenticated as not authenticated. For an unauthenticated store without
	 * preemptive auth, the onCreate call (true) returns false and the purchase() call (false)
	 * returns true.
	 */
	private boolean authenticationRequired(boolean includePreemptive) {
		final MediaStoreProvider.MediaStoreAuthenticationAPI authApi =
				mMediaStoreAPI.getMediaAuthenticationAPI();
		if (authApi == null) {
			return false;
		} else {
			try {
				if (authApi.isAuthenticated()) {
					return false;
				}
			} catch (Exception e) {
				// Ignore
			}
			return !includePreemptive || authApi.requiresPreemptiveAuth();
		}
	}

	/**
	 * A result is valid when its item is a SongInfo, or an AlbumInfo with at least one song; a
	 * null item or any other type fails. result itself must not be null.
	 */
	private boolean testPurchaseResult(final PurchaseResult<?> result) {
		if (result.getPurchasedItem() == null) {
			return false;
		} else if (result.getPurchasedItem() instanceof AlbumInfo) {
			final SongInfo[] songs =
				((AlbumInfo) result.getPurchasedItem()).songs;
			return songs != null && songs.length > 0;
		} else {
			return result.getPurchasedItem() instanceof SongInfo;
		}
	}

	/**
	 * Builds one job per track in album order; it relies on testPurchaseResult having ensured that
	 * songs is non-null and non-empty.
	 */
	private DownloadJob[] getJobsForAlbum(
			final PurchaseResult<AlbumInfo> result) {
		final SongInfo[] srcInfo = result.getPurchasedItem().songs;
		final DownloadJob[] jobs = new DownloadJob[srcInfo.length];

		for (int i = 0; i < srcInfo.length; i++) {
			jobs[i] = getDownloadJob(srcInfo[i]);
		}
		return jobs;
	}

	/**
	 * Builds the job for one purchased track: the target folder is DOWNLOAD_DIR/artist/album, with
	 * each part passed through sanitizeFat32.
	 */
	private DownloadJob getDownloadJob(SongInfo srcInfo) {
		String fileExtension = ".mp3";
		String folder = PelvaZoDownloader.DOWNLOAD_DIR + '/'
				+ DownloadJob.sanitizeFat32(srcInfo.artist) + '/'
				+ DownloadJob.sanitizeFat32(srcInfo.album);

		// Find an unused file name in the directory
		String baseFileName = srcInfo.track_no + "-" + srcInfo.title;
		String file;
		// Tries "<track_no>-<title>.mp3", then the suffixes -1, -2 and so on; if "3-Song.mp3"
		// exists, the result is "3-Song-1.mp3". The name is sanitized before the existence check,
		// and only files already on disk count.
		for (int i = 0;; i++) {
			file = DownloadJob.sanitizeFat32(baseFileName
					+ (i != 0 ? "-" + i : "") + fileExtension);
			if (!new File(folder, file).exists()) {
				break;
			}
		}

		// Product type: 1 for a song, 2 for an album
		final String productId;
		final int productType;
		// A track with a song_id is bought as a song; otherwise its album_id is used.
		if (srcInfo.song_id != null) {
			productId = srcInfo.song_id;
			productType = 1;
		} else {
			productId = srcInfo.album_id;
			productType = 2;
		}
		// The job is marked repurchasable whenever the API exposes a repurchase API.
		final boolean repurchasable =
			mMediaStoreAPI.getMediaStoreRepurchaseAPI() != null;
		final DownloadJob job = new DownloadJob(srcInfo.download_url,
				new DownloadJobData.SongJobData(srcInfo.artist, srcInfo.album, srcInfo.title),
				folder, file, productId, productType, repurchasable);
		return job;
	}
}
