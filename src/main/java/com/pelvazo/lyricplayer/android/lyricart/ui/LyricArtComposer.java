/*
 * Runs a lyric art editor screen. The user picks a background image from a strip of shown, song
 * and stock images, adds lyric lines or custom text to a ComposerView, adjusts font, colour,
 * brightness and filter, and then renders and saves the picture. Two LyricArt objects drive it:
 * mArtOriginal holds the arguments and mArt is the working copy, and comparing them decides
 * whether a new render is needed and what goes back to the caller. Background work runs as small
 * task objects on one shared executor. Each task holds a back-reference to the fragment, which is
 * cleared on stop, and reports to an on...Completed method that clears its field and refreshes the
 * UI. A non-null task field means work is in progress, and the mNeed... flags hold work back until
 * the fragment is resumed or preloading ends.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.loader.GenericImageLoaderHelper;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.DialogGetText;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.fragments.ActionBarVisibility;
import com.pelvazo.lyricplayer.android.fragments.AdVisibility;
import com.pelvazo.lyricplayer.android.fragments.FragmentKeyListener;
import com.pelvazo.lyricplayer.android.fragments.FullscreenMode;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.fragments.ScreenOrientation;
import com.pelvazo.lyricplayer.android.fragments.SoftInputMode;
import com.pelvazo.lyricplayer.android.lyricart.Font;
import com.pelvazo.lyricplayer.android.lyricart.ImageDesc;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;
import com.pelvazo.lyricplayer.android.lyricart.Settings;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;
import com.pelvazo.lyricplayer.android.lyricart.twapi.StockImageDesc;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Implements the screen hooks of the host: no ads, no action bar, landscape, fullscreen, hidden
 * keyboard, a swallowed search key and back handling done by the fragment itself. The three tabs
 * share the one ListView from AbsListFragment and swap adapters in and out.
 */
public class LyricArtComposer extends AbsListFragment
		implements AdVisibility, ActionBarVisibility, ScreenOrientation, FullscreenMode, SoftInputMode,
				IFragmentBackButtonListener, FragmentKeyListener, FragmentResultHandler {
	/**
	 * The same text, size and colour are passed to TaskRenderFontImages and to calcFontImageUri in
	 * the styles adapter, so the font samples that were rendered and the URIs that look them up
	 * always match.
	 */
	private static final String FONT_IMAGE_TEXT = "Ag";  // Sample text with both ascenders and descenders
	private static final int FONT_IMAGE_TEXT_COLOR = Color.WHITE;
	
	/**
	 * Request codes tell apart the results of the image picker, the exit confirmation and the
	 * custom text dialog in onFragmentResult.
	 */
	private static final int REQUEST_GET_IMAGE = 1;
	private static final int REQUEST_EXIT = 2;
	private static final int REQUEST_GET_TEXT = 3;
	
	/**
	 * Bundle keys are prefixed with the canonical class name so they cannot collide with other
	 * entries in the argument and state bundles.
	 */
	private static final String KEY_GOTO_POST = LyricArtComposer.class.getCanonicalName() + ".goto_post";
	private static final String KEY_ART = LyricArtComposer.class.getCanonicalName() + ".art";
	private static final String KEY_TAB = LyricArtComposer.class.getCanonicalName() + ".tab";
	/**
	 * TabDesc appends the tab ordinal and a suffix to this key, which gives one pair of entries
	 * per tab.
	 */
	private static final String KEY_TAB_DESC = LyricArtComposer.class.getCanonicalName() + ".tabdesc";
	private static final String KEY_STOCK_IMAGES = LyricArtComposer.class.getCanonicalName() + ".stockimages";
	
	/**
	 * A static pool that every instance shares and that all AsyncTaskCompat subclasses below run
	 * on, so preload, render, save and strip work can overlap.
	 */
	private static final Executor THREAD_POOL_EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor("LyricArtComposer", 10, 128);
	
	/**
	 * The ordinal is what gets saved (KEY_TAB and the TabDesc keys), so reordering the constants
	 * changes which tab and which adapter state is restored.
	 */
	private enum Tab {
		IMAGES,
		LYRICS,
		STYLES;
	}
	
	/**
	 * Per-tab UI state that lasts while the tab is not shown: the list scroll position, the live
	 * adapter, and the parcel used to rebuild the adapter after the fragment is recreated.
	 */
	private static class TabDesc {
		private static final String KEY_ADAPTER = ".adapter";
		private static final String KEY_VIEW = ".view";
		
		public final Tab mTab;
		public int mBtnId;
		/**
		 * Written when leaving the tab (showTab) or when the view is destroyed, and applied again
		 * in initializeTabView.
		 */
		public AbsListFragment.ListScrolledState mListViewState;
		/**
		 * Null for the images tab, which shows its content in the ParquetView, and for the lyrics
		 * tab while it has no lines.
		 */
		public ComposerAdapter mAdapter;
		/**
		 * Only read when a new adapter is built, so a restored state seeds the first adapter after
		 * recreation.
		 */
		public Parcelable mAdapterState;
		
		public TabDesc(Tab tab, int btnId) {
			mTab = tab;
			mBtnId = btnId;
		}
		
		/**
		 * Prefers the live adapter's state and falls back to the parcel that was restored earlier.
		 * A tab that was never opened after a restore therefore keeps its saved state instead of
		 * losing it. For LYRICS (ordinal 1) the keys end in ".tabdesc1.adapter" and
		 * ".tabdesc1.view".
		 */
		public void onSaveInstanceState(Bundle outState) {
			String key = KEY_TAB_DESC + mTab.ordinal();
			outState.putParcelable(key + KEY_ADAPTER, mAdapter != null ? mAdapter.onSaveInstanceState() : mAdapterState);
			outState.putParcelable(key + KEY_VIEW, mListViewState);
		}
		
		/**
		 * A null bundle, as on a first launch, leaves both fields null.
		 */
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				String key = KEY_TAB_DESC + mTab.ordinal();
				mAdapterState = savedInstanceState.getParcelable(key + KEY_ADAPTER);
				mListViewState = savedInstanceState.getParcelable(key + KEY_VIEW);
			}
		}		
	}
	
	/**
	 * Snapshot taken from the arguments. It is changed only to fill a missing language and to
	 * reset its result, and it serves as the baseline for change detection and for discard.
	 */
	private LyricArt mArtOriginal;
	/**
	 * Working copy that edits go into. Lines, crop origin and filter params are copied from the
	 * ComposerView only when a result is produced, so between renders the view holds the newer
	 * values.
	 */
	private LyricArt mArt;
	/**
	 * When set, a finished render opens PostFragment in place of this screen instead of returning
	 * a result.
	 */
	private boolean mGoToPost;
	/**
	 * Set when a preload request arrives while one is running or while the fragment is paused.
	 * onResume or onPreloadingCompleted picks it up.
	 */
	private boolean mNeedPreload;
	/**
	 * Set when Done was pressed during preloading. onPreloadingCompleted then starts the render.
	 */
	private boolean mNeedProduceResult;
	/**
	 * Set when the image strip could not refresh because the fragment was not resumed. onResume
	 * runs the refresh.
	 */
	private boolean mNeedUpdateTabImages;
	/**
	 * Shorter side of the display in pixels, used for the instructions image.
	 */
	private int mOnScreenSize;
	/**
	 * Maximum edge of images in the strip, half the short side with a floor of 32.
	 */
	private int mListImageSize;
	/**
	 * Edge of the font samples, filter previews and preview thumbnails, a quarter of the short
	 * side with a floor of 16.
	 */
	private int mFontImageSize;
	
	/**
	 * Shared by the UI thread and every background task. Each call to applyArt replaces the art
	 * that the next task will render.
	 */
	private RenderEngine mRenderEngine;
	private HashMap<Tab, TabDesc> mTabDescs;
	private Tab mTab;
	
	/**
	 * Handle for the lyric cache request. It is also read as a flag: non-null means lyrics are
	 * still loading, which shows a spinner instead of an error.
	 */
	private Cancellable mTaskLyrics;
	
	/**
	 * A preload is in progress while either this remote fetch or mTaskPreload is non-null.
	 */
	private RemoteImageRequest mTaskGetPreloadingImage;
	private TaskPreload mTaskPreload;
	
	private TaskProduceResult mTaskProduceResult;
	
	private ArrayList<StockImageDesc> mStockImages;
	private Cancellable mTaskGetStockImages;
	
	private ListImageLoader mFontImageLoader;
	private FilterImageRenderer mFilterImageRenderer;
	
	private TaskRenderFontImages mTaskRenderFontImages;
	
	private RemoteImageRequest mTaskGetSongImage;
	private TaskSaveSongImage mTaskSaveSongImage;
	
	private RemoteImageRequest mTaskGetParquetImage;
	private TaskParquetInfo mTaskParquet;
	
	private TaskLoadInstructions mTaskLoadInstructions;
	
	/**
	 * Opens the composer for a copy of the art, so later edits on the screen never touch the
	 * caller's object. It returns silently when there is no art or no song. Without a source
	 * fragment the screen is shown without a result channel, which suits the go-to-post flow.
	 */
	public static void showFor(ScreenNavigator navigator, Fragment fromFragment, int requestCode, LyricArt art, boolean goToPost) {
		if (art == null) {
			Log.d("LyricArtComposer::showFor: no art");
			return;
		}
		
		if (art.getSong() == null) {
			Log.d("LyricArtComposer::showFor: no song");
			return;
		}
		
		LyricArt artCopy = new LyricArt();
		artCopy.apply(art);
		
		Bundle args = new Bundle();
		args.putBoolean(KEY_GOTO_POST, goToPost);
		args.putParcelable(KEY_ART, artCopy);
		LyricArtComposer fragment = new LyricArtComposer();
		fragment.setArguments(args);
		
		if (fromFragment != null)
			navigator.showForResult(fragment, fromFragment, requestCode);
		else
			navigator.show(fragment);
	}
	
	/**
	 * Reads the art placed under KEY_ART, either the rendered art with its result path or the kept
	 * original from goBackAndDiscard.
	 */
	public static LyricArt getResultArt(Bundle results) {
		LyricArt art = results.getParcelable(KEY_ART);
		return art;
	}
	
	/**
	 * Derives image sizes from the display. For a 1080x1920 screen: on-screen 1080, strip 540,
	 * font 270. A 40-pixel short side would give 32 and 16 from the floors. It then restores or
	 * builds the working art, the tab map and the current tab, and starts the font sample and
	 * stock image work, which lives for the whole fragment rather than the view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		mOnScreenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
		mListImageSize = Math.max(32, mOnScreenSize / 2);
		mFontImageSize = Math.max(16, mOnScreenSize / 4);
		Log.d("LyricArtComposer::onCreate: list.img.sz=" + mListImageSize + " font.img.sz=" + mFontImageSize);
		
		Bundle args = getArguments();
		mGoToPost = args.getBoolean(KEY_GOTO_POST);
		mArtOriginal = (LyricArt) args.getParcelable(KEY_ART);
		// The arguments must hold an art, which showFor guarantees. A missing language falls back
		// to the user's preferred one before the working copy is made, so both copies agree.
		if (mArtOriginal.getLyricLanguageCode() == null)
			mArtOriginal.setLyricLanguageCode(getPreferences().getPreferredLanguageCode());
		
		mArt = null;
		// State saved in a previous instance wins over the arguments, so edits last across
		// recreation.
		if (savedInstanceState != null)
			mArt = savedInstanceState.getParcelable(KEY_ART);
		if (mArt == null) {
			mArt = new LyricArt();
			mArt.apply(mArtOriginal);
		}
		
		mRenderEngine = new RenderEngine(getApplicationContext(), null);
		mTabDescs = new HashMap<Tab, TabDesc>();
		mTabDescs.put(Tab.IMAGES, new TabDesc(Tab.IMAGES, R.id.btn_nav_img));
		mTabDescs.put(Tab.LYRICS, new TabDesc(Tab.LYRICS, R.id.btn_nav_lyrics));
		mTabDescs.put(Tab.STYLES, new TabDesc(Tab.STYLES, R.id.btn_nav_styles));
		if (savedInstanceState != null) {
			// Turns the saved ordinal back into a Tab. The 0 written when mTab was null maps to
			// IMAGES.
			mTab = Tab.values()[savedInstanceState.getInt(KEY_TAB)];
			for (TabDesc desc : mTabDescs.values()) {
				desc.onRestoreInstanceState(savedInstanceState);
			}
		}
		if (mTab == null)
			mTab = Tab.IMAGES;
		
		BitmapCache memoryCache = getFragmentActivity().getDataCache().getBitmapMemoryCache();
		mFontImageLoader = new ListImageLoader(mRenderEngine, mFontImageSize, memoryCache, THREAD_POOL_EXECUTOR);
		mFilterImageRenderer = new FilterImageRenderer(getApplicationContext(), mRenderEngine, memoryCache, THREAD_POOL_EXECUTOR);
		startRenderingFontImages();
		
		mStockImages = null;
		// Restored stock images show at once, and startGettingStockImages then refreshes them from
		// the cache.
		if (savedInstanceState != null)
			mStockImages = savedInstanceState.getParcelableArrayList(KEY_STOCK_IMAGES);
		if (mStockImages == null)
			mStockImages = new ArrayList<StockImageDesc>();
		startGettingStockImages();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lyricart_composer, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lyrics are requested only once the activity exists, because the lyric cache is reached
		// through getFragmentActivity.
		scheduleLoadingLyrics();
		
		ViewUtil.setOnClickListener(findViewById(R.id.btn_nav_img), new OnClickListener() {
			@Override
			public void onClick(View view) {
				showTab(Tab.IMAGES);
			}
		});
		
		ViewUtil.setOnClickListener(findViewById(R.id.btn_nav_lyrics), new OnClickListener() {
			@Override
			public void onClick(View view) {
				showTab(Tab.LYRICS);
			}
		});

		ViewUtil.setOnClickListener(findViewById(R.id.btn_nav_styles), new OnClickListener() {
			@Override
			public void onClick(View view) {
				showTab(Tab.STYLES);
			}
		});
		
		View btnDone = findViewById(R.id.btn_nav_done);
		ViewUtil.setOnClickListener(btnDone, new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBtnDoneClicked();
			}
		});
		
		View btnPlus = findViewById(R.id.btn_plus);
		ViewUtil.setOnClickListener(btnPlus, new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBtnPlusClicked();
			}
		});
		
		View viewSong = findViewById(R.id.lyricart_composer_song);
		AlbumArtView art = (AlbumArtView) viewSong.findViewById(R.id.lyricart_composer_song_art);
		// AlbumArtView takes a plain Song, so artist, album and title are copied out of the
		// ContextSong. scheduleLoadingLyrics does the same conversion.
		ContextSong ctxSong = mArt.getSong();
		Song song = new Song();
		song.artist = ctxSong.getArtist();
		song.album = ctxSong.getAlbum();
		song.title = ctxSong.getTitle();
		art.setSong(song);
		
		String textTitle = ctxSong.getTitle();
		// An empty title or artist shows the "unknown" string instead of a blank label.
		if (TextUtils.isEmpty(textTitle))
			textTitle = getString(R.string.unknown);
		TextView viewTitle = (TextView) viewSong.findViewById(R.id.lyricart_composer_song_title);
		viewTitle.setText(textTitle);		

		String textArtist = ctxSong.getArtist();
		if (TextUtils.isEmpty(textArtist))
			textArtist = getString(R.string.unknown);
		TextView viewArtist = (TextView) viewSong.findViewById(R.id.lyricart_composer_song_artist);
		viewArtist.setText(textArtist);
		
		// The strip gets its provider and click listener before initializeTabView, which may hand
		// it items through updateTabImages.
		initializeParquetView();
		initializeTabView();

		// The view reports edits back here. Line and background changes refresh the Done and
		// progress state, and the zoom hint is shown only until the preference records it.
		getComposerView().setOwner(new ComposerView.Owner() {
			@Override
			public boolean canShowZoomHint() {
				return !getPreferences().isLyricArtZoomHintShown();
			}
			
			@Override
			public void onZoomHintShown() {
				getPreferences().setLyricArtZoomHintShown();
			}

			@Override
			public void onLinesChanged() {
				updateProgressAndBtnDoneState();
			}

			@Override
			public void onTextSizeChanged() {
				// Keeps the font size in settings in step with pinch zooming, and refreshes the
				// styles list so its size control shows the new value.
				mArt.getSettings().setFontSize(getComposerView().getTextSize());
				notifyTabStylesDataChanged();
			}

			@Override
			public void onBackhroundOperationStateChanged() {
				updateProgressAndBtnDoneState();
			}
		});
		
		// Pushes the restored or copied art into the view and starts the first preload. The
		// preload is only marked as needed here, because the fragment is not yet resumed.
		updateComposerView();
	}
	
	/**
	 * Several helpers do nothing while the fragment is not resumed, so the work they held back
	 * (preload, strip refresh, song images) is started here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		startLoadingInstructions();
		updateProgressAndBtnDoneState();
		
		if (mNeedPreload)
			schedulePreloading();
		
		startGettingSongImages();
		if (mNeedUpdateTabImages)
			updateTabImages();
	}
	
	/**
	 * The tab is saved as its ordinal, with 0 (IMAGES) when none is set. Each TabDesc adds its own
	 * keys to the same bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_ART, mArt);
		outState.putParcelableArrayList(KEY_STOCK_IMAGES, mStockImages);
		outState.putInt(KEY_TAB, mTab != null ? mTab.ordinal() : 0);
		for (TabDesc desc : mTabDescs.values()) {
			desc.onSaveInstanceState(outState);
		}
	}

	/**
	 * Tasks that update views are stopped first. The current tab's scroll position is then
	 * captured while the ListView still exists, so it can be restored on the next
	 * initializeTabView.
	 */
	@Override
	public void onDestroyView() {
		stopTasks();
		if (mTab != null) {
			ListView listView = getListView();
			if (listView != null)
				mTabDescs.get(mTab).mListViewState = getListScrolledState();
		}
		super.onDestroyView();
	}
	
	/**
	 * Also stops the font sample rendering and the stock image request, which were started in
	 * onCreate and outlive single views.
	 */
	@Override
	public void onDestroy() {
		stopTasks();
		stopRenderingFontImages();
		stopGettingStockImages();
		
		super.onDestroy();
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return null;
	}
	
	/**
	 * Adjust-nothing keeps the composer layout fixed, and always-hidden keeps the keyboard closed
	 * on entry.
	 */
	@Override
	public int getFragmentSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
	}

	@Override
	public boolean isAdAllowedByFragment() {
		return false;
	}

	@Override
	public boolean isActionBarAllowedByFragment() {
		return false;
	}

	@Override
	public int getFragmentScreenOrientation() {
		return ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean isFullscreenModeRequestedByFragment() {
		return true;
	}
	
	/**
	 * Only the lyrics tab uses clicks. A line with text is appended to the composer, and anything
	 * else (a non-LyricLine item or empty text) is logged and ignored.
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		Log.d("LyricArtComposer::onListItemClick: pos=" + position + " id=" + id + " tab=" + mTab);
		if (mTab == Tab.LYRICS) {
			Object itemObj = getListAdapter().getItem(position);
			if (!(itemObj instanceof LyricLine)) {
				Log.d("LyricArtComposer::onListItemClick: not a lyric line: pos=" + position + " id=" + id + " tab=" + mTab);
				return;
			}
			LyricLine line = (LyricLine) itemObj;
			String text = line.getLyricString();
			if (TextUtils.isEmpty(text)) {
				Log.d("LyricArtComposer::onListItemClick: no text: pos=" + position + " id=" + id + " tab=" + mTab);
				return;
			}
			ComposerView composerView = getComposerView();
			composerView.addLine(text);
			updateProgressAndBtnDoneState();
		}
	}
	
	/**
	 * Consumes the search key so it does nothing on this screen. Every other key passes on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return false;
	}

	/**
	 * Always returns true, so the system never pops the fragment itself. A running or pending
	 * render is only stopped. When there is nothing to render, or nothing changed and a result
	 * already exists, the screen closes. Otherwise a keep or discard dialog is shown, and its
	 * answer comes back in onFragmentResult.
	 */
	@Override
	public boolean handleBackButton() {
		boolean allow = false;
		if (isProducingResultInProgress()) {
			Log.d("LyricArtComposer::handleBackButton: producing result. will break");
			stopProducingResult();
		} else if (!hasInfoToRender()) {
			Log.d("LyricArtComposer::handleBackButton: nothing to render");
			allow = true;
		} else if (!shouldProduceResult()) {
			Log.d("LyricArtComposer::handleBackButton: no change detected and result produced");
			allow = true;
		} else {
			DialogConfirmation dialog = new DialogConfirmation();
			dialog.setArguments(null, 0, 0, R.string.lyricart_exitpopup_text, R.string.lyricart_exitpopup_keep, R.string.lyricart_exitpopup_discard, true, true);
			getScreenNavigator().showForResult(dialog, this, REQUEST_EXIT);
		}
		if (allow)
			goBackAndDiscard();
		return true;
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
		Log.d("LyricArtComposer::onFragmentResult: req[" + requestCode + "] code=" + resultCode);
		// RESULT_OK on the exit dialog means keep, and runs the same path as Done. Result code 1
		// means discard, and any other code leaves the user on the screen.
		if (requestCode == REQUEST_EXIT) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d("LyricArtComposer::onFragmentResult: will keep changes");
				onBtnDoneClicked();
			} else if (resultCode == 1) {
				// Discard button of the confirmation dialog
				Log.d("LyricArtComposer::onFragmentResult: will discard");
				goBackAndDiscard();
			} else {
				Log.d("LyricArtComposer::onFragmentResult: exit confirmation canceled");
			}
		} else if (requestCode == REQUEST_GET_IMAGE) {
			if (resultCode != Activity.RESULT_OK) {
				Log.d("LyricArtComposer::onFragmentResult: image selection canceled");
			} else if (resultData == null) {
				Log.d("LyricArtComposer::onFragmentResult: image selection: no result data");
			} else {
				// A non-empty image URI from the picker replaces the current background via
				// startPreparing.
				String uri = DialogGetImage.getResultImageUri(resultData);
				if (TextUtils.isEmpty(uri)) {
					Log.d("LyricArtComposer::onFragmentResult: image selection: no uri");
				} else {
					Log.d("LyricArtComposer::onFragmentResult: image selection: uri[" + uri + "]");
					startPreparing(uri);
				}
			}
		} else if (requestCode == REQUEST_GET_TEXT) {
			if (resultCode != Activity.RESULT_OK)
				Log.d("LyricArtComposer::onFragmentResult: add text canceled");
			else if (resultData == null)
				Log.d("LyricArtComposer::onFragmentResult: add text: no result data");
			else {
				String text = DialogGetText.getResultText(resultData);
				if (TextUtils.isEmpty(text))
					Log.d("LyricArtComposer::onFragmentResult: add text: empty");
				else {
					Log.d("LyricArtComposer::onFragmentResult: add text: " + text);
					ComposerView composerView = getComposerView();
					composerView.addLine(text);
					updateProgressAndBtnDoneState();
				}
			}
		}
	}
	
	/**
	 * The plus button acts only on the images and lyrics tabs and not during a render. It opens
	 * the image picker or the text dialog, and both answer through onFragmentResult.
	 */
	private void onBtnPlusClicked() {
		Log.d("LyricArtComposer::onBtnPlusClicked: ");
		if (mTab != Tab.IMAGES && mTab != Tab.LYRICS) {
			Log.d("LyricArtComposer::onBtnPlusClicked: not on plus enabled tab");
			return;
		}
		
		if (isProducingResultInProgress()) {
			Log.d("LyricArtComposer::onBtnPlusClicked: producing result");
			return;
		}
		
		switch (mTab) {
		case IMAGES:
			DialogGetImage dialogImage = new DialogGetImage();
			dialogImage.setArguments(false);
			getScreenNavigator().showForResult(dialogImage, this, REQUEST_GET_IMAGE);
			break;
		case LYRICS:
			DialogGetText dialogText = new DialogGetText();
			dialogText.setArguments(R.string.add_custom_text, 70);
			getScreenNavigator().showForResult(dialogText, this, REQUEST_GET_TEXT);
			break;
		}
	}
	
	/**
	 * Does nothing when the tab is already current. The view is rebuilt only while resumed, and
	 * the leaving tab's scroll position is saved first so it comes back on return.
	 */
	private void showTab(Tab tab) {
		Log.d("LyricArtComposer::showTab: new=" + tab + " cur=" + mTab);
		if (mTab != tab) {
			Tab wasTab = mTab;
			mTab = tab;
		
			if (isResumed()) {
				if (wasTab != null) {
					TabDesc wasDesc = mTabDescs.get(wasTab);
					wasDesc.mListViewState = getListScrolledState();
				}
				initializeTabView();
			}
		}
	}
	
	/**
	 * Checks for something to render. When nothing changed since the last render, the screen
	 * closes without rendering. Otherwise the render starts, possibly delayed behind a preload,
	 * and the chosen font, image URI, line count and colour are logged.
	 */
	private void onBtnDoneClicked() {
		Log.d("LyricArtComposer::onBtnDoneClicked: ");
		if (!hasInfoToRender()) {
			Log.d("LyricArtComposer::onBtnDoneClicked: nothing to produce");
			return;
		}
		if (!shouldProduceResult()) {
			Log.d("LyricArtComposer::onBtnDoneClicked: no change detected and result produced");
			goBackAndDiscard();
			return;
		}
		
        startProducingResult();
        
        getAnalytics().logEvent("Lyric Art", "Font Chosen", mArt.getSettings().getFont().name(), 0);
        getAnalytics().logEvent("Lyric Art", "Image Chosen", mArt.getImageOriginalUri(), 0);
        getAnalytics().logEvent("Lyric Art", "Line Count", "", mArt.getLines().size());
        getAnalytics().logEvent("Lyric Art", "Color Count", String.valueOf(mArt.getSettings().getTextColor()), 0);
	}
	
	/**
	 * Copies the working art into the view: lines, size, colours, brightness and scale. It then
	 * asks for a preload, which loads the typeface, image and filter the view still needs.
	 */
	private void updateComposerView() {
		ComposerView view = getComposerView();
		Settings artSettings = mArt.getSettings();
		
		// Lines
		view.clearLines();
		view.addLines(mArt.getLines());
		
		// Text size
		view.setTextSize(artSettings.getFontSize());
		
		// Text color
		int color = artSettings.getTextColor();
		// ColorInfo derives the pressed and drag-background colours from the text colour, falling
		// back on the colour itself when it is not a known entry.
		ColorInfo colorInfo = ColorInfo.getInfoByColor(color);
		view.setTextColors(color, ColorInfo.getPressedColorByColor(colorInfo, color), ColorInfo.getDragBackColorByColor(colorInfo, color));
		
		// Image
		view.setImageBrightness(artSettings.getImageBrightness());
		view.setImageScale(mArt.getImageScale());
		
		schedulePreloading();
	}
	
	/**
	 * Stops only the work that touches views. Font samples and stock images keep running until
	 * onDestroy. The image loaders drop their pending work.
	 */
	private void stopTasks() {
		stopGettingParquetInfo();
		stopProducingResult();
		stopPreloading();
		stopLoadingLyrics();
		stopGettingSongImages();
		stopLoadingInstructions();
		
		if (mFontImageLoader != null)
			mFontImageLoader.cleanup();
		if (mFilterImageRenderer != null)
			mFilterImageRenderer.cleanup();
	}
	
	private void stopLoadingLyrics() {
		if (mTaskLyrics != null) {
			mTaskLyrics.cancel();
			mTaskLyrics = null;
		}
	}
	
	/**
	 * Skips the load when a request is running or the art already carries lyrics, for example from
	 * saved state. The handler keeps the last data delivered and reports only when loading stops,
	 * so an error leaves null and the tab shows the error text.
	 */
	private void scheduleLoadingLyrics() {
		if (mTaskLyrics != null)
			return;
		if (mArt.getLyrics() != null)
			return;
		
		CacheDataHandler<Lyric> handler = new CacheDataHandler<Lyric>() {
			private Lyric mLyric = null;
			
			@Override
			public void onStartLoad() {
			}

			@Override
			public void onStopLoad() {
				// The field is cleared before the callback, so updateTabLyrics sees no running
				// task and shows the error text instead of a spinner when no lyric arrived.
				mTaskLyrics = null;
				onLoadingLyricCompleted(mLyric);
			}

			@Override
			public void onCacheDataReady(Lyric data) {
				mLyric = data;
			}

			@Override
			public void onCacheDataError(NetworkDataError errorType, int errorCode) {
			}
		};
		
		ContextSong ctxSong = mArt.getSong();
		Song song = new Song();
		song.artist = ctxSong.getArtist();
		song.album = ctxSong.getAlbum();
		song.title = ctxSong.getTitle();
		mTaskLyrics = getFragmentActivity().getDataCache().getLyricCache().getLyrics(song, mArt.getLyricLanguageCode(), handler);
	}
	
	private void onLoadingLyricCompleted(Lyric lyric) {
		Log.d("LyricArtComposer::onLoadingLyricCompleted: succeeded=" + (lyric != null) + " has.l=" + (lyric != null && lyric.getLines().size() > 0));
		// The lyrics are stored in mArt even when null. A new adapter is forced so that new lines
		// replace the ones of the old adapter.
		mArt.setLyrics(lyric);
		updateTabLyrics(true);
	}
	
	/**
	 * Cancels both preload steps. When anything was running, the preload is marked as needed
	 * again, so the cancelled work is redone on resume or after the next completion.
	 */
	private void stopPreloading() {
		boolean needUpdate = false;
		
		if (mTaskGetPreloadingImage != null) {
			mTaskGetPreloadingImage.cancel();
			mTaskGetPreloadingImage = null;
			needUpdate = true;
		}
		
		if (mTaskPreload != null) {
			mTaskPreload.disconnectFromOwner();
			mTaskPreload.cancel(true);
			mTaskPreload = null;
			needUpdate = true;
		}
		
		if (needUpdate) {
			mNeedPreload = true;
			updateProgressAndBtnDoneState();
		}
	}
	
	private boolean isPreloadingInProgress() {
		return mTaskPreload != null || mTaskGetPreloadingImage != null;
	}
	
	/**
	 * Takes a snapshot of mArt into the engine and then loads what it lacks. A remote URI with no
	 * decoded image is asked of the remote loader: a cache hit sets the image at once, and a miss
	 * waits for onGettingPreloadingImageCompleted, which starts TaskPreload. A local URI, or an
	 * image already held, starts TaskPreload directly. A preload already running or a paused
	 * fragment only sets mNeedPreload.
	 */
	private void schedulePreloading() {
		if (isPreloadingInProgress()) {
			mNeedPreload = true;
			return;
		}
		
		if (!isResumed()) {
			mNeedPreload = true;
			return;
		}
		
		mRenderEngine.applyArt(mArt);
		
		boolean startGenericPreload = true;
		String imageUri = mRenderEngine.getArt().getImageOriginalUri();
		
		if (!mRenderEngine.isLocalUri(imageUri) && mRenderEngine.getImage() == null) {
			RemoteImageLoader loader = getFragmentActivity().getDataCache().getRemoteImageLoader();
			// Decode options come from the engine, so a downloaded image is decoded at the size
			// the renderer expects.
			RemoteImageRequest req = new RemoteImageRequest(this, imageUri, RemoteImageRequest.Target.PRELOAD, mRenderEngine.calcImageDecodeOptions(false));
			Bitmap image = loader.postRequest(req.getGeneric());
			if (image != null)
				mRenderEngine.setImage(image);
			else {
				mTaskGetPreloadingImage = req;
				startGenericPreload = false;
			}
		}
		
		if (startGenericPreload) {
			mTaskPreload = new TaskPreload(this, mRenderEngine, mFontImageSize);
			mTaskPreload.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
		
		mNeedPreload = false;
		updateProgressAndBtnDoneState();
	}
	
	/**
	 * Called only for a fetch that was not cancelled. A null image still goes on to TaskPreload,
	 * which then tries preloadImage itself.
	 */
	private void onGettingPreloadingImageCompleted(Bitmap image) {
		Log.d("LyricArtComposer::onGettingPreloadingImageCompleted: uri[" + mRenderEngine.getArt().getImageOriginalUri() + "] has.i=" + (image != null));
		
		mTaskGetPreloadingImage = null;
		mRenderEngine.setImage(image);
		
		mTaskPreload = new TaskPreload(this, mRenderEngine, mFontImageSize);
		mTaskPreload.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Hands the typeface, image and filter prepared by TaskPreload to the view. It then runs
	 * deferred work, and a repeated preload comes before a waiting render, so the render always
	 * uses the latest settings.
	 */
	private void onPreloadingCompleted() {
		Log.d("LyricArtComposer::onPreloadingCompleted: ");
		mTaskPreload = null;
		
		ComposerView view = getComposerView();
		Settings artSettings = mArt.getSettings();
		view.setTypeface(mRenderEngine.getTypeface(), artSettings.getFont().mSizeOffset);
		view.setTextSize(artSettings.getFontSize());

		Bitmap newImage = mRenderEngine.getImage();
		Bitmap oldImage = view.getImage();
		// Before the old bitmap is recycled it is removed from the memory cache, so no other user
		// is handed a recycled bitmap.
		if (oldImage != newImage) {
			view.setImage(mRenderEngine.getImage());
			if (oldImage != null) {
				getFragmentActivity().getDataCache().getBitmapMemoryCache().remove(oldImage);
				oldImage.recycle();
			}
			
			// Scale and crop origin are applied again after the image changes, because they refer
			// to that image.
			view.setImageScale(mArt.getImageScale());
			view.setImageCropOrigin(mArt.getImageCropOrigin());
			
			String curUri = mArt.getImageOriginalUri();
			// An image that is not yet in the shown list, the stock originals, or the artist or
			// album entries, such as a picked photo, is added to the shown images with its decoded
			// size and shows up in the strip.
			if (!TextUtils.isEmpty(curUri) && newImage != null) {
				boolean found = false;
				for(ImageDesc desc : mArt.getShownImages()) {
					if (curUri.equals(desc.getUri())) {
						found = true;
						break;
					}
				}
				if (!found) {
					for (StockImageDesc desc : mStockImages) {
						if (curUri.equals(desc.getOriginal().getUri())) {
							found = true;
							break;
						}
					}
					if (!found) {
						ImageDesc songDesc = mArt.getImageArtistDesc();
						if (songDesc == null || !curUri.equals(songDesc.getUri())) {
							songDesc = mArt.getImageAlbumDesc();
							if (songDesc == null || !curUri.equals(songDesc.getUri())) {
								ImageDesc newDesc = new ImageDesc();
								newDesc.setUri(curUri);
								newDesc.getSize().set(newImage.getWidth(), newImage.getHeight());
								mArt.getShownImages().add(newDesc);
								updateTabImages();
							}
						}
					}
				}
			}
		}
		
		view.setFilter(mRenderEngine.getFilter(), mArt.getFilterDesc().getParams());
		
		updateProgressAndBtnDoneState();
		notifyTabStylesDataChanged();
		
		// A preload that was asked for while this one ran comes first. Only when none is waiting
		// does a delayed render start.
		if (mNeedPreload)
			schedulePreloading();
		else if (mNeedProduceResult)
			startProducingResult();
	}
	
	/**
	 * Switches the background to a new URI. Picking the URI already loaded or loading does
	 * nothing, and so does any pick during a render. In every case the progress and Done state is
	 * refreshed.
	 */
	private void startPreparing(String uri) {
		Log.d("LyricArtComposer::startPreparing: uri[" + uri + "]");
		
		if (TextUtils.isEmpty(uri)) {
			Log.d("LyricArtComposer::startPreparing: no uri");
		} else if (TextUtils.equals(mArt.getImageOriginalUri(), uri) && (isPreloadingInProgress() || mRenderEngine.getImage() != null)) {
			Log.d("LyricArtComposer::startPreparing: already has the same");
		} else if (isProducingResultInProgress()) {
			Log.d("LyricArtComposer::startPreparing: producing result");
		} else {
			stopPreloading();
			// The image state of the art is reset before the URI is set, so values from the
			// previous image are not applied to the new one.
			mArt.resetImage();
			mArt.setImageOriginalUri(uri);
			schedulePreloading();
		}
		updateProgressAndBtnDoneState();
	}

	/**
	 * Also clears the pending flag. The task is not cancelled, only cut off from its owner, so
	 * when it finishes its onPostExecute recycles the saved file.
	 */
	private void stopProducingResult() {
		mNeedProduceResult = false;
		if (mTaskProduceResult != null) {
			mTaskProduceResult.disconnectFromOwner();
			mTaskProduceResult = null;
			updateProgressAndBtnDoneState();
		}
	}
	
	/**
	 * A render counts as in progress while it is only waiting for a preload, so back and plus also
	 * stay blocked during that wait.
	 */
	private boolean isProducingResultInProgress() {
		return mTaskProduceResult != null || mNeedProduceResult;
	}
	
	/**
	 * A second call while rendering is ignored, and while preloading it only sets the flag. Before
	 * rendering, the live lines, crop origin and filter params are copied from the view into mArt,
	 * because the view holds the latest edits and the engine renders from the art applied here.
	 */
	private void startProducingResult() {
		Log.d("LyricArtComposer::startProducingResult: ");
		if (mTaskProduceResult != null) {
			Log.d("LyricArtComposer::startProducingResult: in progress");
		} else if (!hasInfoToRender()) {
			Log.d("LyricArtComposer::startProducingResult: nothing to render");
		} else if (isPreloadingInProgress()) {
			Log.d("LyricArtComposer::startProducingResult: preloading in progress. delayed");
			mNeedProduceResult = true;
		} else {
			mNeedProduceResult = false;
			ComposerView view = getComposerView();
			mArt.setLines(view.exportLines());
			mArt.setImageCropOrigin(view.getImageCropOrigin());
			mArt.getFilterDesc().setParams(view.getFilterParams());
			mRenderEngine.applyArt(mArt);
			
			mTaskProduceResult = new TaskProduceResult(this, mRenderEngine);
			mTaskProduceResult.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
		updateProgressAndBtnDoneState();
	}
	
	/**
	 * On failure preloading is scheduled again and the user stays on the screen. On success both
	 * copies drop their old result and the working copy gets the new path. The art then either
	 * goes back to the caller or, in post mode with a song present, PostFragment replaces this
	 * screen.
	 */
	private void onProducingResultCompleted(boolean succeeded, String path) {
		Log.d("LyricArtComposer::onProducingResultCompleted: succ=" + succeeded + " path[" + path + "]");
		
		mTaskProduceResult = null;
		updateProgressAndBtnDoneState();
		notifyTabStylesDataChanged();
		
		if (!succeeded) {
			// TODO: Some message?
			schedulePreloading();
		} else {
			mArtOriginal.resetResult();
			mArt.resetResult();
			mArt.setResultPath(path);
			
			if (!mGoToPost) {
				Bundle resultBundle = new Bundle();
				resultBundle.putParcelable(KEY_ART, (Parcelable) mArt);
				setResult(Activity.RESULT_OK, resultBundle);
				goBack();
			} else if (!ContextSong.isEmpty(mArt.getSong())) {
				PostFragment fragment = new PostFragment();
				fragment.setArguments(mArt);
				getScreenNavigator().replace(fragment);
			} else {
				Log.d("LyricArtComposer::post: no song");
			}
		}
	}
	
	private void stopRenderingFontImages() {
		if (mTaskRenderFontImages != null) {
			mTaskRenderFontImages.disconnectFromOwner();
			mTaskRenderFontImages = null;
		}
	}
	
	private boolean isRenderingFontImagesInProgress() {
		return mTaskRenderFontImages != null;
	}
	
	/**
	 * Runs once per fragment from onCreate. A second call while it runs is ignored.
	 */
	private void startRenderingFontImages() {
		Log.d("LyricArtComposer::startRenderingFontImages: ");
		if (isRenderingFontImagesInProgress()) {
			Log.d("LyricArtComposer::startRenderingFontImages: in progress");
		} else {
			mTaskRenderFontImages = new TaskRenderFontImages(this, mRenderEngine, mFontImageSize, FONT_IMAGE_TEXT, FONT_IMAGE_TEXT_COLOR);
			mTaskRenderFontImages.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Rebuilds the styles tab, which shows a spinner until the samples exist.
	 */
	private void onRenderingFontImagesCompleted() {
		Log.d("LyricArtComposer::onRenderingFontImagesCompleted: ");
		mTaskRenderFontImages = null;
		updateTabStyles();
	}
	
	private void stopGettingSongImages() {
		if (mTaskSaveSongImage != null) {
			mTaskSaveSongImage.disconnectFromOwner();
			mTaskSaveSongImage = null;
		}
		if (mTaskGetSongImage != null) {
			mTaskGetSongImage.cancel();
			mTaskGetSongImage = null;
		}
	}
	
	private boolean isGettingSongImagesInProgress() {
		return mTaskSaveSongImage != null || mTaskGetSongImage != null;
	}
	
	private void startGettingSongImages() {
		startGettingSongImages(false);
	}
	
	/**
	 * Fetches song images in a chain, artist first and then album. Each step either finds a cached
	 * bitmap and saves it at once, or waits for a network callback. With skipArtist set the chain
	 * goes straight to the album step. When both descriptors already exist, only the strip is
	 * refreshed.
	 */
	private void startGettingSongImages(boolean skipArtist) {
		if (isGettingSongImagesInProgress()) {
			Log.d("LyricArtComposer::startGettingSongImages: in progress");
			return;
		}
		if (!isResumed()) {
			Log.d("LyricArtComposer::startGettingSongImages: not resumed");
			return;
		}
		ContextSong song = mArt.getSong();
		if (ContextSong.isEmpty(song))
			Log.d("LyricArtComposer::startGettingSongImages: no song");
		else if (!skipArtist && mArt.getImageArtistDesc() == null && !TextUtils.isEmpty(song.getArtist())) {
			Log.d("LyricArtComposer::startGettingSongImages: will load artist image");
			mTaskGetSongImage = new RemoteImageRequest(this, song.getArtist());
			Bitmap image = getFragmentActivity().getDataCache().getGenericImageLoader().postRequest(mTaskGetSongImage.getGeneric());
			if (image != null) {
				Log.d("LyricArtComposer::startGettingSongImages: got artist image from cache. will save it");
				mTaskGetSongImage = null;
				// On a cache hit the request field is cleared, so only the save task marks the
				// chain as running.
				mTaskSaveSongImage = new TaskSaveSongImage(this, mRenderEngine, image, true);
				mTaskSaveSongImage.executeOnExecutor(THREAD_POOL_EXECUTOR);
			}
		}
		else if (mArt.getImageAlbumDesc() == null) {
			Log.d("LyricArtComposer::startGettingSongImages: will load album image");
			mTaskGetSongImage = new RemoteImageRequest(this, song);
			Bitmap image = getFragmentActivity().getDataCache().getGenericImageLoader().postRequest(mTaskGetSongImage.getGeneric());
			if (image != null) {
				Log.d("LyricArtComposer::startGettingSongImages: got album image from cache. will save it");
				mTaskGetSongImage = null;
				mTaskSaveSongImage = new TaskSaveSongImage(this, mRenderEngine, image, false);
				mTaskSaveSongImage.executeOnExecutor(THREAD_POOL_EXECUTOR);
			}
		}
		else
			updateTabImages();
	}
	
	/**
	 * A failed artist fetch moves on to the album step. A failed album fetch ends the chain and
	 * refreshes the strip.
	 */
	private void onGettingSongImageCompleted(Bitmap image, boolean forArtist) {
		Log.d("LyricArtComposer::onGettingSongImageCompleted: has.i=" + (image != null) + " forart=" + forArtist);
		
		mTaskGetSongImage = null;
		if (image != null) {
			Log.d("LyricArtComposer::onGettingSongImageCompleted: got " + (forArtist ? "artist" : "album") + " image from network. will save it");
			mTaskSaveSongImage = new TaskSaveSongImage(this, mRenderEngine, image, forArtist);
			mTaskSaveSongImage.executeOnExecutor(THREAD_POOL_EXECUTOR);
		} else if (forArtist) {
			startGettingSongImages(true);
		} else {
			Log.d("LyricArtComposer::onGettingSongImageCompleted: done");
			updateTabImages();
		}
	}
	
	/**
	 * A failed save (null desc) leaves the art unchanged but still moves the chain on: artist goes
	 * to album, and album ends with a strip refresh.
	 */
	private void onSavingSongImageCompleted(boolean succeeded, ImageDesc desc, boolean forArtist) {
		Log.d("LyricArtComposer::onSavingSongImageCompleted: succ=" + succeeded + " desc[" + desc + "] art=" + forArtist);
		
		mTaskSaveSongImage = null;
		if (desc != null)
			if (forArtist)
				mArt.setImageArtistDesc(desc);
			else
				mArt.setImageAlbumDesc(desc);
		
		if (forArtist) {
			startGettingSongImages(true);
		} else {
			Log.d("LyricArtComposer::onSavingSongImageCompleted: done");
			updateTabImages();
		}
	}
	
	private ParquetView getParquetView() {
		return (ParquetView) findViewById(R.id.lyricart_composer_parquet);
	}
	
	/**
	 * Clears both the remote fetch and the decode task, so only one strip request is active at a
	 * time.
	 */
	private void stopGettingParquetInfo() {
		if (mTaskGetParquetImage != null) {
			mTaskGetParquetImage.cancel();
			mTaskGetParquetImage = null;
		}
		
		if (mTaskParquet != null) {
			mTaskParquet.cancel(true);
			mTaskParquet.disconnectFromOwner();
			mTaskParquet = null;
		}
	}
	
	private void onGettingParquetImageCompleted(String uri, Bitmap image) {
		Log.d("LyricArtComposer::onGettingParquetImageCompleted: uri[" + uri + " has.img=" + (image != null));
		
		mTaskGetParquetImage = null;
		// A failed download is reported with null size and image, so the strip can stop waiting
		// for that item.
		if (image == null)
			getParquetView().onInfoArrived(uri, null, null);
		else {
			mTaskParquet = new TaskParquetInfo(this, mRenderEngine, uri, false, mListImageSize, image);
			mTaskParquet.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}
	
	private void onGettingParquetInfoCompleted(String uri, Point size, Bitmap image) {
		Log.d("LyricArtComposer::onGettingParquetInfoCompleted: uri[" + uri + " sz=" + size + " has.img=" + (image != null));
		
		mTaskParquet = null;
		getParquetView().onInfoArrived(uri, size, image);
	}
	
	private void stopLoadingInstructions() {
		if (mTaskLoadInstructions != null) {
			mTaskLoadInstructions.cancel(true);
			mTaskLoadInstructions.disconnectFromOwner();
			mTaskLoadInstructions = null;
		}
	}
	
	private boolean isLoadingInstructionsInProgress() {
		return mTaskLoadInstructions != null;
	}
	
	/**
	 * Starts when no load is running and either the fragment is not resumed or the view has no
	 * instructions image yet. The caller passes a null URI, so the task renders the default
	 * instructions at the screen's short side.
	 */
	private void startLoadingInstructions() {
		if (   !isLoadingInstructionsInProgress()
			   && (!isResumed() || getComposerView().getImageInstructions() == null))
		{
			mTaskLoadInstructions = new TaskLoadInstructions(this, mRenderEngine, null, mOnScreenSize);
			mTaskLoadInstructions.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}
	
	private void onLoadingInstructionsCompleted(Bitmap image) {
		Log.d("LyricArtComposer::onLoadingInstructionsCompleted: has.img=" + (image != null));
		mTaskLoadInstructions = null;
		if (image != null)
			getComposerView().setImageInstructions(image);
	}
	
	/**
	 * Only cancels the cache request. Images already received stay in mStockImages.
	 */
	private void stopGettingStockImages() {
		if (mTaskGetStockImages != null) {
			mTaskGetStockImages.cancel();
			mTaskGetStockImages = null;
		}
		
	}
	
	private boolean isGettingStockImagesInProgress() {
		return this.mTaskGetStockImages != null;
	}
	
	private void startGettingStockImages() {
		Log.d("LyricArtComposer::startGettingStockImages:");
		if (isGettingStockImagesInProgress()) {
			Log.d("LyricArtComposer::startGettingStockImages: in progress");
		} else {
			// The cache may deliver data and then stop loading. The field is cleared in
			// onStopLoad, so the strip's spinner ends only when loading stops.
			mTaskGetStockImages = getFragmentActivity().getDataCache().getCacheLyricArtStockImages().getData(
				new CacheDataHandler<ArrayList<StockImageDesc>>() {
					@Override
					public void onStartLoad() {
					}

					@Override
					public void onStopLoad() {
						Log.d("LyricArtComposer::startGettingStockImages::onStopLoad: d.cnt=" + (mStockImages != null ? mStockImages.size() : 0));
						mTaskGetStockImages = null;
						updateTabImages();
					}

					@Override
					public void onCacheDataReady(ArrayList<StockImageDesc> data) {
						Log.d("LyricArtComposer::startGettingStockImages::onCacheDataReady: d.cnt=" + data.size());
						// The strip is rebuilt only when the list really changed, for example a
						// fresh list that equals the restored one causes no redraw.
						if (!mStockImages.equals(data)) {
							mStockImages = data;
							Log.d("LyricArtComposer::startGettingStockImages::onCacheDataReady: new stock images: " + mStockImages);
							updateTabImages();
						} else {
							Log.d("LyricArtComposer::startGettingStockImages::onCacheDataReady: no change");
						}
					}

					@Override
					public void onCacheDataError(NetworkDataError error, int errorCode) {
					}
				}
			);
			// Refreshes at once, so an empty strip shows a spinner while stock images are loading.
			updateTabImages();
		}
	}
	
	private ComposerAdapter getComposerAdapter() {
		return (ComposerAdapter) getListAdapter();
	}

	/**
	 * Applies the current tab to the shared list: divider, strip visibility, song header, plus
	 * button label, scroll position and selected tab button. The tab's adapter is installed when
	 * the list shows another adapter.
	 */
	private void initializeTabView() {
		TabDesc desc = mTabDescs.get(mTab);
		
        boolean showBtnPlus = mTab == Tab.IMAGES || mTab == Tab.LYRICS;
        boolean showSongHeader = mTab == Tab.LYRICS;

        boolean showDivider = mTab != Tab.IMAGES;
        getListView().setDivider(showDivider ? getResources().getDrawable(R.drawable.lyricart_icon_right_panel_divider) : null);

		ComposerAdapter adapter = getComposerAdapter();
		// When another tab's adapter (or none) is in the list, the matching update method installs
		// or builds the right one.
		if (adapter == null || adapter != desc.mAdapter) {
			switch (desc.mTab) {
			case IMAGES:
				updateTabImages();
				break;
			case LYRICS:
				updateTabLyrics(false);
				break;
			case STYLES:
				updateTabStyles();
				break;
			}
		} else if (mTab == Tab.IMAGES) {
			updateTabImages();
		}
	
        findViewById(R.id.lyricart_composet_parquet_scroll).setVisibility(mTab == Tab.IMAGES ? View.VISIBLE : View.GONE);
        // Applied after the adapter swap so the position refers to the right list.
        setListScrolledState(desc.mListViewState);
        
        View viewSong = findViewById(R.id.lyricart_composer_song);
        viewSong.setVisibility(showSongHeader ? View.VISIBLE : View.GONE);
        View btnPlus = findViewById(R.id.btn_plus);
        btnPlus.setVisibility(showBtnPlus ? View.VISIBLE : View.GONE);
        TextView btnPlusText = (TextView) findViewById(R.id.btn_plus_text);
        if (mTab == Tab.IMAGES)
        	btnPlusText.setText(R.string.add_a_photo);
        else
        	btnPlusText.setText(R.string.add_custom_text);
        
        for (TabDesc cur : mTabDescs.values()) {
        	View btnTab = findViewById(cur.mBtnId);
        	btnTab.setSelected(cur.mTab == mTab);
        }
	}
	
	/**
	 * Connects the strip to the loaders. A request first stops the previous one. Local URIs are
	 * decoded straight away by TaskParquetInfo, and remote ones go through the remote loader,
	 * either decoded now on a cache hit or later via onGettingParquetImageCompleted.
	 */
	private void initializeParquetView() {
		ParquetView view = getParquetView();
		view.setProvider(new ParquetView.Provider() {
			@Override
			public void requestInfo(String uri, boolean sizeOnly) {
				stopGettingParquetInfo();
				if (mRenderEngine.isLocalUri(uri)) {
					// The size-only flag is passed on only for local files. Remote images are
					// always fully decoded once downloaded.
					mTaskParquet = new TaskParquetInfo(LyricArtComposer.this, mRenderEngine, uri, sizeOnly, mListImageSize, null);
					mTaskParquet.executeOnExecutor(THREAD_POOL_EXECUTOR);
				} else {
					MainTabbedActivity activity = getFragmentActivity();
					RemoteImageLoader loader = activity.getDataCache().getRemoteImageLoader();
					
					mTaskGetParquetImage = new RemoteImageRequest(LyricArtComposer.this, uri, RemoteImageRequest.Target.PARQUET, mRenderEngine.calcImageForShowDecodeOptions(false));
					Bitmap image = loader.postRequest(mTaskGetParquetImage.getGeneric());
					if (image != null) {
						mTaskParquet = new TaskParquetInfo(LyricArtComposer.this, mRenderEngine, uri, false, mListImageSize, image);
						mTaskParquet.executeOnExecutor(THREAD_POOL_EXECUTOR);
					}
				}
			}

			@Override
			public void cancelRequest() {
				stopGettingParquetInfo();
			}
		});
		
		view.setOnItemClickedListener(new ParquetView.OnItemClickedListener() {
			@Override
			public void onItemClicked(String uri) {
				if (!TextUtils.isEmpty(uri)) {
					for (StockImageDesc desc : mStockImages) {
						if (uri.equals(desc.getThumbnail().getUri())) {
							uri = desc.getOriginal().getUri();
							break;
						}
					}
					startPreparing(uri);
				} else {
					Log.d("LyricArtComposer::initializeParquetView::onItemClicked: no URI");
				}
			}			
		});
	}

	/**
	 * Builds the strip items in a fixed order: shown images, artist image, album image, then stock
	 * thumbnails. Null entries are skipped, and each size is scaled by the engine to fit
	 * mListImageSize. On the images tab the list holds no adapter, so only its empty text or
	 * spinner shows beside the strip.
	 */
	private void updateTabImages() {
		if (isResumed()) {
			mNeedUpdateTabImages = false;
			
			ArrayList<ImageDesc> rawItems = new ArrayList<ImageDesc>();
			rawItems.addAll(mArt.getShownImages());
			rawItems.add(mArt.getImageArtistDesc());
			rawItems.add(mArt.getImageAlbumDesc());
			for(StockImageDesc stockDesc : mStockImages)
				rawItems.add(stockDesc.getThumbnail());

			ArrayList<ImageDesc> items = new ArrayList<ImageDesc>(rawItems.size());
			for (ImageDesc desc : rawItems){
				if (desc != null) {
					ImageDesc parquetDesc = new ImageDesc();
					parquetDesc.setUri(desc.getUri());
					mRenderEngine.calcImageSizeForShow(desc.getSize(), mListImageSize, parquetDesc.getSize(), null);
					items.add(parquetDesc);
				}
			}
	
			getParquetView().setItems(items);
	
			if (mTab == Tab.IMAGES) {
				boolean showListProgress = false;
				String emptyText = null;
				// An empty strip shows a spinner while stock or song images are still loading, and
				// the no-images text once both have finished.
				if (items.isEmpty())
					if (isGettingStockImagesInProgress() || isGettingSongImagesInProgress())
						showListProgress = true;
					else
						emptyText = getString(R.string.lyricart_noimages);
				if (getComposerAdapter() != null)
					setListAdapter(null);
				setListViewEmptyText(emptyText);
				setListViewProgressVisibility(showListProgress);
			}
		} else {
			mNeedUpdateTabImages = true;
		}
	}
	
	/**
	 * Runs only while resumed and on the lyrics tab. No lyric shows a spinner while loading and an
	 * error text after. A lyric with no lines shows the blocked or not-found text depending on its
	 * blocked code. Otherwise the existing adapter is reused unless forceNewAdapter is set.
	 */
	private void updateTabLyrics(boolean forceNewAdapter) {
		if (!isResumed()) {
			return;
		}
		
		if (mTab != Tab.LYRICS) {
			return;
		}

		TabDesc desc = mTabDescs.get(Tab.LYRICS);
		
		boolean showListProgress = false;
		String emptyText = null;
		Lyric lyrics = mArt.getLyrics();
		if (lyrics == null) {
			if (mTaskLyrics != null)
				showListProgress = true;
			else
				emptyText = getString(R.string.user_communications_error2);
			desc.mAdapter = null;
		} else if (lyrics.getLines().size() <= 0) {
			if (lyrics.getBlockedCode() != 0)
				emptyText = getString(R.string.lyricart_lyrics_blocked);
			else
				emptyText = getString(R.string.lyricart_lyrics_not_found);
			desc.mAdapter = null;
		} else
			if (desc.mAdapter == null || forceNewAdapter)
				desc.mAdapter = new AdapterLyrics(getLayoutInflater(null), lyrics.getLines(), desc.mAdapterState);
		
		if (getComposerAdapter() != desc.mAdapter)
			setListAdapter(desc.mAdapter);
		setListViewEmptyText(emptyText);
		setListViewProgressVisibility(showListProgress);
	}
	
	/**
	 * Shows a spinner while font samples are still rendering. Once they are done, the adapter is
	 * built the first time with callbacks that push each style change to the view or start a
	 * preload, and the same adapter is reused afterwards.
	 */
	private void updateTabStyles() {
		if (!isResumed()) {
			return;
		}
		
		if (mTab != Tab.STYLES) {
			return;
		}
		
		TabDesc desc = mTabDescs.get(Tab.STYLES);
		boolean showListProgress = false;
		if (isRenderingFontImagesInProgress()) {
			showListProgress = true;
		} else if (desc.mAdapter == null) {
			desc.mAdapter = new AdapterStyles(mArt, 
					new AdapterStyles.Owner() {
						@Override
						public boolean loadFontImage(Font font, ImageView view) {
							// The URI is computed with the same size, text and colour
							// TaskRenderFontImages used, so the loader finds the sample that was
							// rendered. The return value tells whether a loader request was made.
							return mFontImageLoader.load(
									mRenderEngine.calcFontImageUri(font, mFontImageLoader.getImageSize(), FONT_IMAGE_TEXT, FONT_IMAGE_TEXT_COLOR), 
									view) != null;
						}

						@Override
						public boolean loadFilterImage(FilterType filter, ImageView view) {
							Bitmap preloadedImage = null;
							// The engine's thumbnail is used only while no preload or render could
							// be replacing it. Otherwise the renderer is given null.
							if (!isPreloadingInProgress() && !isProducingResultInProgress())
								preloadedImage = mRenderEngine.getImageThumbnail();
							return mFilterImageRenderer.render(
									filter, view, 
									mArt.getImageOriginalUri(), preloadedImage, 
									mFontImageSize, R.drawable.jhlabs_image) != null;
						}

						// Font and filter changes need new resources from the engine, so they
						// start a preload. Brightness, size and colour are applied to the view
						// directly.
						@Override
						public void onFontChanged() {
							schedulePreloading();
						}

						@Override
						public void onImageBrightnessChanged() {
							getComposerView().setImageBrightness(mArt.getSettings().getImageBrightness());
						}

						@Override
						public void onFontSizeChanged() {
							getComposerView().setTextSize(mArt.getSettings().getFontSize());
							
						}

						@Override
						public void onTextColorChanged() {
							int color = mArt.getSettings().getTextColor();
							ColorInfo colorInfo = ColorInfo.getInfoByColor(color);
							getComposerView().setTextColors(color, ColorInfo.getPressedColorByColor(colorInfo, color), ColorInfo.getDragBackColorByColor(colorInfo, color));
						}

						@Override
						public void onFilterChanged() {
							Log.d("LyricArtComposer::updateTabStyles::onFilterChanged: set filter=" + mArt.getFilterDesc().getType());
							schedulePreloading();
						}
					},
					getLayoutInflater(null), desc.mAdapterState, getFragmentActivity().isTablet()
			);
		}
		
		if (getComposerAdapter() != desc.mAdapter)
			setListAdapter(desc.mAdapter);
		setListViewProgressVisibility(showListProgress);
	}
	
	private void notifyTabStylesDataChanged() {
		if (isResumed())
			if (mTab == Tab.STYLES) {
				TabDesc desc = mTabDescs.get(Tab.STYLES);
				if (desc.mAdapter != null)
					desc.mAdapter.onDataChanged();
			}
	}
	
	private void setListViewEmptyText(String text) {
		View view = getListView().getEmptyView();
		if (view != null) {
			TextView viewText = (TextView)view.findViewById(R.id.empty_text);
			viewText.setText(text);
			viewText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}
	
	private void setListViewProgressVisibility(boolean value) {
		View viewListProgress = findViewById(R.id.lyricart_list_progress);
		viewListProgress.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * A render, even one still waiting, shows the blocking overlay. Otherwise a background
	 * operation in the view, or a preload of an image not yet decoded, shows the preview spinner.
	 * Done is enabled only when neither shows and there is something to render.
	 */
	private void updateProgressAndBtnDoneState() {
		if (isResumed()) {
			boolean needShowBlocking = false;
			boolean needShowPreview = false;
			boolean allowDone = false;
			if (isProducingResultInProgress())
				needShowBlocking = true;
			else if (getComposerView().isBackgroundOperationInProgress())
				needShowPreview = true;
			else if (isPreloadingInProgress() && !TextUtils.isEmpty(mArt.getImageOriginalUri()) && mRenderEngine.getImage() == null)
				needShowPreview = true;
			if (!needShowBlocking && !needShowPreview)
				allowDone = hasInfoToRender();
			View viewBlocking = findViewById(R.id.lyricart_blocking_progress);
			viewBlocking.setVisibility(needShowBlocking ? View.VISIBLE : View.GONE);
			View viewPreview = findViewById(R.id.lyricart_preview_progress);
			viewPreview.setVisibility(needShowPreview ? View.VISIBLE : View.GONE);
			View viewDone = findViewById(R.id.btn_nav_done);
			viewDone.setEnabled(allowDone);
		}
	}
	
	private ComposerView getComposerView() {
		return (ComposerView) findViewById(R.id.lyricart_composer_view);
	}
	
	/**
	 * Uses the view's line count rather than mArt's lines, which are copied only when a render
	 * starts.
	 */
	private boolean hasInfoToRender() {
		return mArt.hasInfoToRender(getComposerView().getLineCount());
	}
	
	/**
	 * A render is needed when any setting outside lines, crop origin and filter params differs
	 * from the original. It is also needed when the view's lines, crop origin or filter params
	 * differ, or when the original has no result path yet.
	 */
	private boolean shouldProduceResult() {
		if (!mArt.equalsButLinesCropOriginFilterParams(mArtOriginal))
			return true;

		ComposerView view = getComposerView();
		if (   !view.exportLines().equals(mArtOriginal.getLines())
			|| !view.getImageCropOrigin().equals(mArtOriginal.getImageCropOrigin())
			|| !AndroidUtils.bundleEquals(mArt.getFilterDesc().getParams(), view.getFilterParams())
			|| TextUtils.isEmpty(mArtOriginal.getResultPath()))
			return true;
		
		return false;
	}
	
	/**
	 * Drops a result this session produced, then returns the original art unless nothing worth
	 * keeping changed. Lyrics, song image descriptors and shown images loaded here are carried
	 * over, so the caller need not fetch them again.
	 */
	private void goBackAndDiscard() {
		if (   !TextUtils.equals(mArtOriginal.getResultPath(), mArt.getResultPath()))
				mArt.resetResult();
		
		boolean needKeep = true;
		if (   Lyric.equals(mArtOriginal.getLyrics(), mArt.getLyrics())
			&& ImageDesc.equals(mArtOriginal.getImageArtistDesc(), mArt.getImageArtistDesc())
			&& ImageDesc.equals(mArtOriginal.getImageAlbumDesc(), mArt.getImageAlbumDesc())
			&& mArtOriginal.getShownImages().equals(mArt.getShownImages()))
			needKeep = false;
		
		if (needKeep) {
			LyricArt tmpArt = new LyricArt();
			tmpArt.apply(mArtOriginal);
			tmpArt.setImageArtistDesc(mArt.getImageArtistDesc());
			tmpArt.setImageAlbumDesc(mArt.getImageAlbumDesc());
			tmpArt.setLyrics(mArt.getLyrics());
			tmpArt.setShownImages(mArt.getShownImages());
			Bundle resultBundle = new Bundle();
			resultBundle.putParcelable(KEY_ART, (Parcelable) tmpArt);
			setResult(Activity.RESULT_OK, resultBundle);
		}
		goBack();
	}
	
	/**
	 * Wraps one image loader request and routes its bitmap to the fragment by target. The artist
	 * and album constructors fetch by name with no expiry, while the URI constructor sets decode
	 * options and an expiry for strip and preload images. After cancel the owner is dropped, so a
	 * late callback does nothing.
	 */
	private static class RemoteImageRequest implements GenericImageLoader.Listener {
		/**
		 * 86400000 ms is 24 hours. It is used only by the URI constructor, and the artist and
		 * album requests pass 0.
		 */
		private static final int DEFAULT_EXPIRATION = 86400000;  // in msecs
		
		public enum Target {
			ALBUM,
			ARTIST,
			PARQUET,
			PRELOAD;
		}
		
		private Target mTarget;
		private LyricArtComposer mOwner;
		private GenericImageLoader.Request mGeneric;
		private String mUri;
		private boolean mCanceled;
		
		public RemoteImageRequest(LyricArtComposer owner, String artist) {
			mOwner = owner;
			mTarget = Target.ARTIST;
			mGeneric = new GenericImageLoader.Request(GenericImageLoaderHelper.getUrlArtistArt(artist, AvatarSize.LARGE), BitmapCache.BitmapType.ARTIST_IMAGE, 0, this);
		}
		
		public RemoteImageRequest(LyricArtComposer owner, ContextSong song) {
			mOwner = owner;
			mTarget = Target.ALBUM;
			AlbumArtRequest req = new AlbumArtRequest(0, song.getArtistText(), song.getAlbumText(), song.getTitleText(), 480, 480, null);
			mGeneric = new GenericImageLoader.Request(req.toUri(), BitmapCache.BitmapType.URL, 0, this);
		}
		
		public RemoteImageRequest(LyricArtComposer owner, String uri, Target target, BitmapFactory.Options decodeOptions) {
			mOwner = owner;
			mTarget = target;
			mUri = uri;
			mGeneric = new GenericImageLoader.Request(mUri, BitmapCache.BitmapType.LYRICART_GENERIC, DEFAULT_EXPIRATION, this);
			mGeneric.setDecodeOptions(decodeOptions);
		}
		
		public GenericImageLoader.Request getGeneric() {
			return mGeneric;
		}
		
		/**
		 * Marks the request cancelled before releasing the loader request and the owner, so
		 * publishResult ignores any callback that still arrives.
		 */
		public void cancel() {
			mCanceled = true;
			if (mGeneric != null) {
				mGeneric.cancel();
				mGeneric = null;
			}
			mOwner = null;
		}

		@Override
		public void onRequestComplete(GenericImageLoader.Request request, Bitmap bitmap) {
			publishResult(bitmap);
		}
		
		private void publishResult(Bitmap image) {
			if (mCanceled || mOwner == null || mTarget == null)
				return;
			switch (mTarget) {
			case ALBUM:
			case ARTIST:
				mOwner.onGettingSongImageCompleted(image, mTarget == Target.ARTIST);
				break;
			case PARQUET:
				mOwner.onGettingParquetImageCompleted(mUri, image);
				break;
			case PRELOAD:
				mOwner.onGettingPreloadingImageCompleted(image);
				break;
			}
		}
	}
	
	/**
	 * Prepares the editor's instructions bitmap off the UI thread. With a URI it decodes that
	 * image at mSize, and with none it asks the engine for its built-in instructions image.
	 */
	private static class TaskLoadInstructions extends AsyncTaskCompat<Void, Void, TaskResult<Bitmap>> {
		private LyricArtComposer mOwner;
		private RenderEngine mRenderEngine;
		private String mUri;
		private int mSize;

		public TaskLoadInstructions(LyricArtComposer owner, RenderEngine renderEngine, String uri, int size) {
			mOwner = owner;
			mRenderEngine = renderEngine;
			mUri = uri;
			mSize = size;
		}
		
		@Override
		protected TaskResult<Bitmap> doInBackground(Void... params) {
			try {
				Bitmap image;
				if (!TextUtils.isEmpty(mUri)) {
					image = mRenderEngine.prepareImage(mUri, mSize);
					if (image == null)
						Log.d("LyricArtComposer::TaskLoadInstructions::doInBackground: prepareImage failed");
				} else {
					image = mRenderEngine.prepareImageInstructions(mSize);
					if (image == null)
						Log.d("LyricArtComposer::TaskLoadInstructions::doInBackground: prepareImageInstructions failed");
				}
				return new TaskResult<Bitmap>(image);
			} catch (Throwable exception) {
				Log.e("LyricArtComposer::TaskProduceResult::doInBackground: failed", exception);
				return new TaskResult<Bitmap>(exception);
			}
		}
		
		@Override
		protected void onPostExecute(TaskResult<Bitmap> result) {
			if (!isCancelled()) {
				Bitmap image = null;
				if (result != null)
					image = result.mData;
				if (mOwner != null)
					mOwner.onLoadingInstructionsCompleted(image);
			}
		}
		
		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
	
	/**
	 * Decodes one strip image, either from its URI or from an already downloaded bitmap. When
	 * sizeOnly is set, a Point is passed for the engine to fill with the image size, and otherwise
	 * the size stays null.
	 */
	private static class TaskParquetInfo extends AsyncTaskCompat<Void, Void, TaskResult<Pair<Point, Bitmap>>> {
		private LyricArtComposer mOwner;
		private RenderEngine mRenderEngine;
		private String mUri;
		private boolean mSizeOnly;
		private int mMaxSize;
		private Bitmap mPreloadedImage;

		public TaskParquetInfo(LyricArtComposer owner, RenderEngine renderEngine, String uri, boolean sizeOnly, int maxSize, Bitmap preloadedImage) {
			mOwner = owner;
			mRenderEngine = renderEngine;
			mUri = uri;
			mSizeOnly = sizeOnly;            
			mMaxSize = maxSize;
			mPreloadedImage = preloadedImage;
		}
		
		@Override
		protected TaskResult<Pair<Point, Bitmap>> doInBackground(Void... params) {
			Pair<Point, Bitmap> info;
			try {
				// Memory is released before and after decoding, and also on failure, because strip
				// decodes can run alongside other large bitmap work on the shared pool.
				mRenderEngine.tryToFreeMemory();

				Point size = null;
				if (mSizeOnly)
					size = new Point();
				
				Bitmap image = mRenderEngine.prepareImageForShow(mUri, mMaxSize, size, mPreloadedImage);
				info = new Pair<Point, Bitmap>(size, image);
			} 
			catch (Throwable exception) {
				Log.e("LyricArtTest2Dialog::TaskParquetInfo::doInBackground: failed", exception);
				mRenderEngine.tryToFreeMemory();
				return new TaskResult<Pair<Point, Bitmap>>(exception);
			}
			mRenderEngine.tryToFreeMemory();
			return new TaskResult<Pair<Point, Bitmap>>(info);
		}
	
		@Override
		protected void onPostExecute(TaskResult<Pair<Point, Bitmap>> result) {
			if (!isCancelled()) {
				Point size = null;
				Bitmap image = null;
				if (result != null && result.mData != null)
				{
					size  = result.mData.getKey();
					image = result.mData.getValue();
				}
				if (mOwner != null)
					mOwner.onGettingParquetInfoCompleted(mUri, size, image);
			}
		}
		
		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
	
	/**
	 * Writes a downloaded artist or album bitmap to a file through the engine and describes it as
	 * a file URI with the bitmap's size. The result is null when there is no image or the save
	 * fails.
	 */
	private static class TaskSaveSongImage extends AsyncTaskCompat<Void, Void, TaskResult<ImageDesc>> {
		private LyricArtComposer mOwner;
		private RenderEngine mRenderEngine;
		private Bitmap mImage;
		private boolean mForArtist;

		public TaskSaveSongImage(LyricArtComposer owner, RenderEngine renderEngine, Bitmap image, boolean forArtist) {
			mOwner = owner;
			mRenderEngine = renderEngine;
			mImage = image;
			mForArtist = forArtist;
		}
		
		@Override
		protected TaskResult<ImageDesc> doInBackground(Void... params) {
			ImageDesc desc = null;
			try {
				if (mImage == null) {
					Log.d("LyricArtComposer::TaskSaveSongImage::doInBackground: no image");
					return new TaskResult<ImageDesc>(desc);
				}
				String pathInternal = mRenderEngine.saveImage(mImage);
				if (TextUtils.isEmpty(pathInternal)) {
					Log.d("LyricArtComposer::TaskSaveSongImage::doInBackground: saveImage failed[art=" + mForArtist + "]");
					return new TaskResult<ImageDesc>(desc);
				}
				desc = new ImageDesc();
				desc.setUri(Uri.fromFile(new File(pathInternal)).toString());
				desc.getSize().set(mImage.getWidth(), mImage.getHeight());
			} catch (Throwable e) {
				Log.e("LyricArtComposer::TaskSaveSongImage::doInBackground: failed[art=" + mForArtist + "]", e);
				return new TaskResult<ImageDesc>(e);
			}
			return new TaskResult<ImageDesc>(desc);
		}
		
		@Override
		protected void onPostExecute(TaskResult<ImageDesc> result) {
			if (!isCancelled()) {
				ImageDesc desc = null;
				if (result != null)
					desc = result.mData;
				// A task cut off from its owner still saved a file. That file name is handed back
				// to the art's recycler so it is not left behind.
				if (mOwner == null)
				{
					if (desc != null)
						mRenderEngine.getArt().recycleImageFileName(desc.getUri());
				}
				else
					mOwner.onSavingSongImageCompleted(desc != null, desc, mForArtist);
			}
		}

		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
	
	/**
	 * Loads what the engine still lacks for the preview: typeface, full image, thumbnail and
	 * filter. Each step has its own try block, so one failure does not skip the rest, and
	 * cancellation is checked between phases. It always returns true, and the owner reads the
	 * results from the engine.
	 */
	private static class TaskPreload extends AsyncTaskCompat<Void, Void, Boolean> {
		private LyricArtComposer mOwner;
		private RenderEngine mRenderEngine;
		private int mThumbnailSize;
		
		public TaskPreload(LyricArtComposer owner, RenderEngine renderEngine, int thumbnailSize) {
			mOwner = owner;
			mRenderEngine = renderEngine;
			mThumbnailSize = thumbnailSize;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					mRenderEngine.preloadTypeface();
				} catch (Throwable exception) {
					Log.e("LyricArtComposer::TaskPreload::doInBackground: preloadTypeface failed", exception);
				}
			}
			if (!isCancelled()) {
				try {
					// The image is decoded only when none is set, for example after a remote
					// download set it already.
					if (mRenderEngine.getImage() == null) {
						mRenderEngine.tryToFreeMemory();
						mRenderEngine.preloadImage();
						mRenderEngine.tryToFreeMemory();
					}
				} catch (Throwable exception) {
					Log.e("LyricArtComposer::TaskPreload::doInBackground: preloadImage failed", exception);
				}
				try {
					if (mRenderEngine.getImageThumbnail() == null) {
						mRenderEngine.tryToFreeMemory();
						mRenderEngine.prepareImageThumbnail(mThumbnailSize);
						mRenderEngine.tryToFreeMemory();
					}
				} catch (Throwable exception) {
					Log.e("LyricArtComposer::TaskPreload::doInBackground: prepareImageThumbnail failed", exception);
				}
				try {
					mRenderEngine.prepareFilter();
				} catch (Throwable exception) {
					Log.e("LyricArtComposer::TaskPreload::doInBackground: prepareFilter failed", exception);
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (mOwner != null)
					mOwner.onPreloadingCompleted();
			}
		}
		
		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
	
	/**
	 * Renders the applied art and saves the bitmap. The path is null when rendering or saving
	 * fails, and the owner reads null as failure.
	 */
	private static class TaskProduceResult extends AsyncTaskCompat<Void, Void, TaskResult<String>> {
		private LyricArtComposer mOwner;
		private RenderEngine mRenderEngine;
		
		public TaskProduceResult(LyricArtComposer owner, RenderEngine renderEngine) {
			mOwner = owner;
			mRenderEngine = renderEngine;
		}

		@Override
		protected TaskResult<String> doInBackground(Void... params) {
			String path = null;
			try {
				mRenderEngine.tryToFreeMemory();
				mRenderEngine.render();
				Bitmap image = mRenderEngine.getResult();
				if (image == null) {
					Log.d("LyricArtComposer::TaskProduceResult::doInBackground: render failed");
				} else {
					String pathInternal = mRenderEngine.saveImage(image);
					if (TextUtils.isEmpty(pathInternal))
						Log.d("LyricArtComposer::TaskProduceResult::doInBackground: saveImage failed");
					else
						path = pathInternal;
				}
			} catch (Throwable exception) {
				Log.e("LyricArtComposer::TaskProduceResult::doInBackground: failed", exception);
				mRenderEngine.tryToFreeMemory();
				return new TaskResult<String>(exception);
			}
			mRenderEngine.tryToFreeMemory();
			return new TaskResult<String>(path);
		}
		
		@Override
		protected void onPostExecute(TaskResult<String> result) {
			if (!isCancelled()) {
				String path = null;
				if (result != null)
					path = result.mData;
				// When the screen stopped waiting for this render, the saved file name is given
				// back to the art's recycler. The path may be null here.
				if (mOwner == null)
					mRenderEngine.getArt().recycleImageFileName(path);
				else
					mOwner.onProducingResultCompleted(path != null, path);
			}
		}

		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
	
	/**
	 * Renders a sample of the given text for every Font, so the styles list can show each
	 * typeface. A font that fails is only logged, and the task still completes for the others.
	 */
	private static class TaskRenderFontImages extends AsyncTaskCompat<Void, Void, TaskResult<Boolean>> {
		private LyricArtComposer mOwner;
		private RenderEngine mRenderEngine;
		private int mSize;
		private String mText;
		private int mColor;
		
		public TaskRenderFontImages(LyricArtComposer owner, RenderEngine renderEngine, int size, String text, int color) {
			mOwner = owner;
			mRenderEngine = renderEngine;
			mSize = size;
			mText = text;
			mColor = color;
		}
		
		@Override
		protected TaskResult<Boolean> doInBackground(Void... params) {
			try {
				for (Font font : Font.values()) {
					if (!mRenderEngine.renderFontImage(font, mSize, mText, mColor))
						Log.d("LyricArtComposer::TaskRenderFontImages::doInBackground: renderFontImage failed on [" + font + "]");
				}
			} catch (Throwable exception) {
				Log.e("LyricArtComposer::TaskRenderFontImages::doInBackground: failed", exception);
				return new TaskResult<Boolean>(exception);
			}
			return new TaskResult<Boolean>(true);
		}
		
		@Override
		protected void onPostExecute(TaskResult<Boolean> result) {
			// Completion is reported only when not cancelled and still connected. It clears the
			// task and builds the styles tab.
			if (!isCancelled())
				if (mOwner != null)
					mOwner.onRenderingFontImagesCompleted();
		}

		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
}
