/*
 * Builds and sends a share of one song, with an optional comment and an optional image (a picked
 * photo or composed lyric art), to the PelvaZo service and the checked social networks. The song
 * comes from the arguments, a MediaStore search box backed by a loader and SearchAdapter, a
 * categorized search screen, or, on first creation with no song, from ExternalMusicService or a
 * random library track. send checks the song and the Tumblr login and blog, then share uploads any
 * image that has not been uploaded yet, then runs ShareTask to post on a background thread.
 * checkShareResult turns the parsed reply into the next step: social logins, a credential retry, a
 * login prompt, a limit or retry dialog, the Tumblr post, and finally cleanUpAndMoveOn. Child
 * screens report back through onFragmentResult, keyed by the REQUEST_ codes.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;
import com.pelvazo.common.tumblrapi.TumblrPostTask;
import com.pelvazo.common.tumblrapi.TumblrUserInfo;
import com.pelvazo.common.tumblrapi.TumblrUserInfoTask;
import com.pelvazo.common.twapi.AlbumArtSize;
import com.pelvazo.common.twapi.ApiProfiler;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.TumblrSettings;
import com.pelvazo.common.twapi.parser.ShareResultParser;
import com.pelvazo.common.twapi.task.TumblrSettingsTask;
import com.pelvazo.common.twapi.task.UploadImageTask;
import com.pelvazo.common.util.BitmapUtil;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialogFragment;
import com.pelvazo.lyricplayer.android.common.dialog.LoginSocialDialog;
import com.pelvazo.lyricplayer.android.common.dialog.TumblrBlogPickerDialog;
import com.pelvazo.lyricplayer.android.common.dialog.TumblrLoginActivity;
import com.pelvazo.lyricplayer.android.diagnostics.ExceptionHandler;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.fragments.SoftInputMode;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.ui.DialogGetImage;
import com.pelvazo.lyricplayer.android.lyricart.ui.LyricArtComposer;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.profile.MentionAutoCompleteHelper;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest;
import com.pelvazo.lyricplayer.android.search.CatSearchResultsActivity;
import com.pelvazo.lyricplayer.android.service.ExternalMusicService;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.CurrentWordAutoCompleteTextView;
import com.pelvazo.lyricplayer.library.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the loader callbacks for the local song search, back-button handling, results from
 * child screens, and the soft-input mode used while typing.
 */
public class PostFragment
	extends AbsFragment
	implements LoaderManager.LoaderCallbacks<Cursor>,
				IFragmentBackButtonListener,
				FragmentResultHandler,
				SoftInputMode
{
	/** Social network consts */
	private static final int REQUEST_SOCIAL_LOGIN = 1;
	/**
	 * Request codes passed to showForResult; onFragmentResult tells each child screen apart by
	 * these values alone, so each one must stay distinct.
	 */
	private static final int REQUEST_TW_LOGIN = 2;

	private static final int REQUEST_LYRIC_ART = 3;
	private static final int REQUEST_GET_IMAGE = 4;
	private static final int REQUEST_SEARCH = 5;
    private static final int REQUEST_TUMBLR_LOGIN = 6;
	private static final int REQUEST_TUMBLR_BLOG_PICK = 7;
	private static final int REQUEST_DISCARD = 8;

	/**
	 * Loader id derived from an enum ordinal; initLoader and restartLoader must both pass this
	 * same value so that restarting replaces the one song-search loader.
	 */
	private static final int LOADER_SONGS_CURSOR = PelvaZoAnalytics.TwAnalyticScreen.SHARE_SCREEN.ordinal ();

    private static final String KEY_COMMENT = "key_comment";
    /**
     * Keys for saved state and arguments. KEY_SONG, KEY_COMMENT, KEY_LYRIC_ART and KEY_PHOTO_PATH
     * are read from both, so createArgumentsBundle must write the same keys that onCreate and
     * onActivityCreated read.
     */
    private static final String KEY_UPLOADED_IMAGE_ID = PostFragment.class.getCanonicalName () + ".uploaded_image_id";
    private static final String KEY_LOGIN_REQUESTED = "login_requested";
    private static final String KEY_LYRIC_ART = PostFragment.class.getCanonicalName () + ".lyricart";
	private static final String KEY_PHOTO_PATH = PostFragment.class.getCanonicalName () + ".photopath";
	private static final String KEY_SONG = "key_song";
	private static final String KEY_LYRIC = "key_lyric";
	private static final String KEY_GET_SONG_AUTO = PostFragment.class.getCanonicalName () + ".get_song_auto";

	/**
	 * Argument flag read in onActivityCreated; when true, a finished share closes the whole
	 * activity instead of showing PostResultFragment.
	 */
	public static final String KEY_EXTERNAL = "external_share";

	/**
	 * Query string appended to every lyrics, artist and share link placed in a Tumblr post.
	 */
	public static final String TUMBLR_CAMPAIGN_TRACKING_PARAMS =
		"?utm_source=pelvazo" +
		"&utm_medium=tumblr" +
		"&utm_campaign=smpa_share";

	/**
	 * Network name that send always puts first in the list; it is also used as a Tumblr tag and
	 * checked by name in the retry and analytics logic.
	 */
	private static final String PELVAZO = "pelvazo";

	/**
	 * Current image for the share. When mLyricArt is non-null, its result path takes precedence
	 * over mPhotoPath in hasArtRendered, startLoadingArt, uploadPhoto and the share feature; code
	 * that sets one of them deletes or resets the other.
	 */
	private LyricArt mLyricArt;
	private String mPhotoPath;
    private Song mSong;
    /**
     * Comment text captured in onDestroyView so that onSaveInstanceState can store it after the
     * views are gone.
     */
    private String mSavedComment;
    private CheckBox mFacebook;
    private CheckBox mTwitter;
    private CheckBox mTumblr;

    /**
     * Networks that the last reply reported as unauthorized. onFragmentResult consumes this list
     * from the front, one social login at a time, and adds each network that logged in
     * successfully to mRetryNetworks.
     */
    private ArrayList<String> mUnauthorizedNetworks = new ArrayList<String> ();
    private ArrayList<String> mRetryNetworks = new ArrayList<String> ();
    /**
     * Id returned by a share; it is reused by later ShareTask runs as a fallback. onDestroy treats
     * an empty value as a share that was never completed.
     */
    private String mTwobbleId;
    /**
     * Server id of the uploaded image. While it is non-null, share skips the upload; it is kept in
     * saved state so a recreated screen does not upload again.
     */
    private String mUploadedImageId;
    /**
     * True while a login dialog opened here is pending, so onResume does not stack a second one;
     * the REQUEST_TW_LOGIN result clears it.
     */
    private boolean mLoginRequested;
	/**
	 * True only until a song is set; onExternalSongArrived ignores the service song once the user
	 * has picked one.
	 */
	private boolean mGetSongAuto;
	private boolean mExternalShare;
	private String mSearchText;

	private ProgressDialog mProgress;

    private CurrentWordAutoCompleteTextView mComment;
    private AutoCompleteTextView mSongSearch;
    private SearchAdapter mAdapter;
    /**
     * Created in the constructor, so posted runnables run on the looper of the constructing
     * thread. It defers cursor swaps and lets showRetryDialog be called from the share task's
     * background thread.
     */
    private Handler mHandler;
	private ImageButton mCommentBtn;
    private TumblrPostTask mTumblrPostTask;
    /**
     * Result and data of a Tumblr post that got HTTP 401; kept so that a successful Tumblr login
     * can resume that exact post.
     */
    private ShareResult mAfterTumblrLoginResult;
    private ShareData mAfterTumblrLoginShareData;

    private AsyncTask<Void, Void, TumblrUserInfo> mUserInfoTask;
	/**
	 * Limit read from resources; the counter shows the limit minus the current length and goes
	 * negative once the comment is longer than the limit.
	 */
	private int mMaxCommentLength;
	private TextView mCommentCharacterCount;
	private MentionAutoCompleteHelper mMentionHelper;
	private UploadImageTask mUploadImageTask;
	private TaskLoadArt mTaskLoadArt;
	private ShareTask mShareTask;
	private ExternalMusicConnection mExternalMusicConnection;

	public PostFragment ()
	{
		// The Handler is bound here rather than in onCreate so it exists before any lifecycle
		// callback posts to it.
		mHandler = new Handler ();
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen ()
	{
		return PelvaZoAnalytics.TwAnalyticScreen.SHARE_SCREEN;
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		if (savedInstanceState != null)
		{
			// Only the login flag is restored this early; the song and art are restored below, in
			// a separate branch on the same bundle.
			mLoginRequested = savedInstanceState.getBoolean (KEY_LOGIN_REQUESTED);
		}
		// Read before any views exist; initializeUI uses it to seed the character counter.
		mMaxCommentLength = getResources ().getInteger (R.integer.max_comment_length);

		// Get the Song from the Bundle
		Bundle args = getArguments ();
		mSong = null;
		mGetSongAuto = false;
		// Saved state wins over arguments, so a recreated screen keeps the user's current song
		// instead of the one it was opened with. When savedInstanceState is null, the arguments
		// bundle must be non-null.
		if (savedInstanceState != null)
		{
			mSong = savedInstanceState.getParcelable (KEY_SONG);
			mGetSongAuto = savedInstanceState.getBoolean (KEY_GET_SONG_AUTO);
		}
		else
		{
			mSong = args.getParcelable (KEY_SONG);
			if (mSong == null  ||  mSong.isEmpty ())
				mGetSongAuto = true; // will try to init with an external play
		}
		// After this line mSong is never null; the rest of the class calls mSong.isEmpty and
		// mSong.clear without null checks.
		if (mSong == null)
			mSong = new Song ();

		mLyricArt = null;
		if (savedInstanceState != null)
		{
			mLyricArt = savedInstanceState.getParcelable (KEY_LYRIC_ART);
			mPhotoPath = savedInstanceState.getString (KEY_PHOTO_PATH);
		}
		else
		{
			mLyricArt = args.getParcelable (KEY_LYRIC_ART);
			mPhotoPath = args.getString (KEY_PHOTO_PATH);
		}
		// The uploaded image id never comes from arguments, so a fresh screen always uploads its
		// image before the first share.
		mUploadedImageId = savedInstanceState != null ? savedInstanceState.getString (KEY_UPLOADED_IMAGE_ID) : null;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate (R.layout.post, container, false);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);
		// mSongSearch and mAdapter must exist before initializeUI, because initializeUI attaches
		// the adapter and the search listeners to them.
		mExternalShare = getArguments ().getBoolean (KEY_EXTERNAL, false);
		mSongSearch = (AutoCompleteTextView) findViewById (R.id.search);
        mAdapter = new SearchAdapter (getActivity ().getApplicationContext (), null, 0, getLayoutInflater (null));

        initializeUI ();

        // The network checkboxes start from the choices stored by saveCheckedNetworks at the last
        // share.
        PreferenceTools prefs = getPreferences ();
        mFacebook.setChecked (prefs.getShareSelected (SocialProvider.FACEBOOK.getName()));
        mTwitter.setChecked (prefs.getShareSelected (SocialProvider.TWITTER.getName()));
        mTumblr.setChecked (prefs.getShareSelected (SocialProvider.TUMBLR.getName()));

        // The comment is chosen in this order: saved state, then the KEY_COMMENT argument, then
        // Intent.EXTRA_TEXT, so that text shared from another app ends up in the comment.
        String comment;
        if (savedInstanceState != null)
			comment = savedInstanceState.getString (KEY_COMMENT);
        else
		{
			Bundle args = getArguments ();
			comment = args.getString (KEY_COMMENT);
			if (TextUtils.isEmpty (comment))
				comment = args.getString (Intent.EXTRA_TEXT);
		}
        if (!TextUtils.isEmpty (comment))
			mComment.setText (comment);

		// With an empty comment the text watcher never fires, so the clear button is set to ADD
		// here directly; setButton then hides it.
		if (mComment.getText ().length () == 0)
			setButton (mCommentBtn, BUTTON.ADD); // force correct initial setup

        // Starts the MediaStore query that feeds the search drop-down; each edit of the search
        // text restarts it.
        getLoaderManager ().initLoader (LOADER_SONGS_CURSOR, null, this);

		updateSongUi ();
		updateBtnSong ();
		updateLyricArtSection ();

		// Bind flags of 0 do not create the service; the song arrives through
		// ExternalMusicConnection only if the service is running. onDestroyView unbinds and drops
		// the reference.
		if (mGetSongAuto)
		{
			getApplicationContext ().bindService (new Intent (getApplicationContext (),
				ExternalMusicService.class),
				mExternalMusicConnection = new ExternalMusicConnection (this),
				0);
		}
	}

	private void onExternalSongArrived (Song s)
	{
		Log.d ("PostFragment::onExternalSongArrived: allow=" + mGetSongAuto + " s: " + (s != null ? s.toString () : "--"));
		// Runs at most once: clearing mGetSongAuto here, or in any setSong call that happened
		// first, makes later arrivals a no-op.
		if (mGetSongAuto)
		{
			mGetSongAuto = false;
			// An empty or missing song from the service falls back to a random track in the local
			// library.
			if (s == null  ||  s.isEmpty ()) // accept random pick from library
			{
				Log.d ("PostFragment::onExternalSongArrived: will accept random song");
				int rndId = MediaCursorFetcher.getRandomSongId (getApplicationContext ());
				// A negative id means the library has no songs, and the screen keeps its empty
				// song.
				if (rndId < 0)
					Log.d ("PostFragment::onExternalSongArrived: no song in library");
				else
				{
					// Cleared first so that a failure in the Song constructor leaves s null and no
					// song is set.
					s = null;
					try
					{
						s = new Song (getApplicationContext (), rndId);
					}
					catch (Exception ignore)
					{
						Log.d ("PostFragment::onExternalSongArrived: creating song with id=" + rndId + " failed");
					}
					if (s != null)
						setSong (s);
				}
			}
			else // song from external service
				setSong (s);
		}
	}

	private void initializeUI ()
	{
        mFacebook = (CheckBox) findViewById (R.id.facebook);
        mTwitter = (CheckBox) findViewById (R.id.twitter);
        mTumblr = (CheckBox) findViewById (R.id.tumblr);
        // Tapping a network icon toggles its checkbox, so the icon and the box act as one control.
        ViewUtil.setOnClickListener (findViewById (R.id.facebook_icon), new View.OnClickListener ()
		{
            @Override
            public void onClick (View v)
			{
                mFacebook.toggle ();
            }
        });
        ViewUtil.setOnClickListener (findViewById (R.id.twitter_icon), new View.OnClickListener ()
		{
            @Override
            public void onClick (View v)
			{
                mTwitter.toggle ();
            }
        });
        ViewUtil.setOnClickListener (findViewById (R.id.tumblr_icon), new View.OnClickListener ()
		{
            @Override
            public void onClick (View v)
			{
                mTumblr.toggle ();
            }
        });

		mSongSearch.setAdapter (mAdapter);
		mSongSearch.setOnItemClickListener (new AdapterView.OnItemClickListener ()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				InputMethodManager imm = (InputMethodManager) getActivity ().getSystemService (Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before the selection changes the layout.
				imm.hideSoftInputFromWindow (mSongSearch.getWindowToken (), 0);

				// Adapter position 0 is the extra "search lyrics" row that SearchAdapter places
				// above the cursor rows. It opens the categorized search for tracks and artist
				// songs, seeded with the text captured in convertToString.
				if (position == 0)
				{
					// first entry opens the categorized lyrics search
					CatSearchResultsActivity cat = new CatSearchResultsActivity ();
					HashSet<CatSearchRequest.Category> cats = new HashSet<CatSearchRequest.Category> ();
					cats.add (CatSearchRequest.Category.TRACKS);
					cats.add (CatSearchRequest.Category.ARTISTSONGS);
					cat.setArgumentsForItemSelection (mSearchText, cats);
					getScreenNavigator ().showForResult (cat, PostFragment.this, REQUEST_SEARCH);

					// Clearing the box fires afterTextChanged, which clears the song and restarts
					// the loader; the chosen song comes back later through REQUEST_SEARCH.
					mSongSearch.setText (null);
				}
				else
				{
					Cursor c = mAdapter.getCursor ();
					// Cursor rows are shifted down by one for the extra row, so position 3 reads
					// cursor row 2. Columns 1 and 2 are TITLE and ARTIST, in the projection order
					// of onCreateLoader.
					c.moveToPosition (position - 1);

					Song song = new Song ();
					song.artist = c.getString (2);
					song.title = c.getString (1);

					setSong (song);
				}
			}
		});

		ViewUtil.setOnClickListener (findViewById (R.id.btn_song), new View.OnClickListener ()
		{
			@Override
			public void onClick (View view)
			{
				// The song button only acts in its REMOVE state; clearing the search text and the
				// song returns the screen to search mode.
				if (getButtonState ((ImageButton) view) == BUTTON.REMOVE)
				{
					mSongSearch.setText (null);
					setSong (null);
				}
			}
		});

		mSongSearch.addTextChangedListener (new TextWatcher ()
		{
			@Override
			public void onTextChanged (CharSequence text, int start, int before, int count) { }

			@Override
			public void beforeTextChanged (CharSequence text, int start, int count, int after) { }

			@Override
			public void afterTextChanged (Editable text)
			{
				// Only edits made while the search box is visible clear the song. updateSongUi
				// hides the box once a song is chosen, so text changes in a hidden box leave the
				// song alone.
				if (mSongSearch.isShown ())
				{
					setSong (null);
					getLoaderManager ().restartLoader (LOADER_SONGS_CURSOR, null, PostFragment.this);
				}
			}
		});

		initializeLyricArtSection ();

		mCommentCharacterCount = (TextView)findViewById (R.id.character_count);
		// The counter starts at the full limit; onTextChanged lowers it as the comment grows.
		mCommentCharacterCount.setText (String.valueOf (mMaxCommentLength));
        mComment = (CurrentWordAutoCompleteTextView) findViewById (R.id.comment);
		mCommentBtn = (ImageButton) findViewById (R.id.btn_comment);
		ViewUtil.setOnClickListener (mCommentBtn, new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				// Clearing the text fires the watcher, which hides the button through
				// onAfterTextChanged; setting ADD here makes that immediate.
				if (mComment.length () > 0)
				{
					mComment.setText (R.string.empty_string);
					setButton (mCommentBtn, BUTTON.ADD);
				}
			}
		});
		mComment.addTextChangedListener (new TextWatcher ()
		{
			@Override
			public void onTextChanged (CharSequence text, int start, int before, int count)
			{
				// Remaining characters are the limit minus the current length. For example, a
				// limit of 140 with 150 characters typed shows -10.
				int len = mComment.length ();
				int charsLeft = mMaxCommentLength - len;

				mCommentCharacterCount.setText (String.valueOf (charsLeft));

				mCommentBtn.setVisibility (len > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged (CharSequence text, int start, int count, int after) { }

			@Override
			public void afterTextChanged (Editable text)
			{
				onAfterTextChanged (text, mCommentBtn);
			}
		});

		MainTabbedActivity acth = getFragmentActivity ();
		// The mention helper drives @-completion in the comment field; onDestroyView releases it
		// and onPause stops its task.
		mMentionHelper = new MentionAutoCompleteHelper (mComment, getLayoutInflater (null),
			acth.getPelvaZoProtocol (), acth.getDataCache ().getUserCache ().getCacheMentions ());

        ((TextView) findViewById (R.id.by)).setText (String.format ("%s ",
			getString (R.string.by)));
	}

	private static void onAfterTextChanged (Editable text, ImageButton btn)
	{
		// The button tag doubles as the state (null means ADD), so setButton runs only when the
		// text moves between empty and non-empty, not on every keystroke.
		if (text.length () > 0  &&  btn.getTag () == null)
			setButton (btn, BUTTON.REMOVE);
		else
			if (text.length () == 0  &&  btn.getTag () != null)
				setButton (btn, BUTTON.ADD);
	}

	private void updateSongUi ()
	{
		// Shows either the full song block or the search box, never both, depending on whether
		// mSong is empty.
		AlbumArtView iv = (AlbumArtView)findViewById (R.id.albumart);
		iv.setSong (mSong);
		((TextView) findViewById (R.id.song_name)).setText (mSong.title);
		((TextView) findViewById (R.id.artist_name)).setText (mSong.artist);
		findViewById (R.id.content_song_full).setVisibility (mSong.isEmpty () ? View.GONE : View.VISIBLE);
		mSongSearch.setVisibility (mSong.isEmpty () ? View.VISIBLE : View.GONE);
	}

	private void updateBtnSong ()
	{
		// The song button shows ADD, which setButton hides, only when there is no song and no
		// search text; otherwise it shows REMOVE so the user can clear either one.
		setButton ((ImageButton) findViewById (R.id.btn_song),
			mSong.isEmpty () && mSongSearch.length () <= 0 ? BUTTON.ADD : BUTTON.REMOVE);
	}

	private void setSong (Song s)
	{
		// Any explicit choice, including null, cancels the pending pick from the external service.
		mGetSongAuto = false; // songs explicitely set always supersede auto-picked
		// A null or empty song clears the existing object in place rather than replacing it, so
		// mSong stays non-null.
		if (s == null  ||  s.isEmpty ())
			mSong.clear ();
		else
			mSong = s;

		updateSongUi ();
		updateBtnSong ();

		// Art is tied to the song it was made for, so changing the song stops any preview load and
		// deletes the current art and photo.
		removeArt ();
	}

	private void removeArt ()
	{
		// The preview load is stopped before its file is deleted, so it cannot hand back a bitmap
		// for art that is gone.
		stopLoadingArt ();

		if (mLyricArt != null)
			mLyricArt.cleanup ();
		mLyricArt = null;

		if (mPhotoPath != null)
		{
			// The photo file is deleted from disk, not just forgotten, and the path is cleared so
			// later checks treat the share as having no photo.
			new File (mPhotoPath).delete ();
			mPhotoPath = null;
		}

		updateLyricArtSection ();
	}

	private void editLyricArt ()
	{
		Log.d ("PostFragment::editLyricArt:");
		// An existing art object is reopened as-is; a new one needs a song, because it is created
		// from mSong's context song.
		if (mLyricArt == null)
		{
			if (mSong == null  ||  mSong.isEmpty ())
			{
				Log.d ("PostFragment::editLyricArt: no song yet");
				Toast.makeText (getContext (), R.string.lyricart_nosong, Toast.LENGTH_LONG).show ();
				return;
			}

			mLyricArt = new LyricArt ();
			mLyricArt.setSong (mSong.getContextSong ());
		}

		LyricArtComposer.showFor (getScreenNavigator (), this, REQUEST_LYRIC_ART, mLyricArt, false);
	}

	private void initializeLyricArtSection ()
	{
		View btn = findViewById (R.id.post_lyricart_btn_plus);
		ViewUtil.setOnClickListener (btn, new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				// The plus button doubles as add and remove, according to the state that
				// updateArtHeader last set.
				if (getButtonState ((ImageButton) v) == BUTTON.ADD)
					editLyricArt ();
				else
					removeArt ();
			}
		});
		btn = findViewById (R.id.post_lyricart_create);
		ViewUtil.setOnClickListener (btn, new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				editLyricArt ();
			}
		});
		btn = findViewById (R.id.post_lyricart_photo);
		ViewUtil.setOnClickListener (btn, new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				DialogGetImage dlg = new DialogGetImage ();
				// The photo picker's result returns through REQUEST_GET_IMAGE, which replaces any
				// current art with the chosen file.
				dlg.setArguments (true);
				getScreenNavigator ().showForResult (dlg, PostFragment.this, REQUEST_GET_IMAGE);
			}
		});
	}

	private void updateLyricArtSection ()
	{
		// if have art: make sure it is showing; otherwise make sure it is not showing
		startLoadingArt (); // will show or not as needed

		updateArtHeader ();
	}

	private void updateArtHeader ()
	{
		int textResId = 0;
		// A load still in progress counts as having art, so the header does not flash back to
		// "add" while the preview decodes.
		boolean addBtn = !hasArtRendered  ()  &&  !isLoadingArtInProgress ();
		if (!addBtn)
			textResId = mLyricArt == null ? R.string.change_photo : R.string.lyricart_edit;
		else
			textResId = R.string.lyricart;

		TextView tv = (TextView) findViewById (R.id.post_lyricart_header_text);
		tv.setText (textResId);
		if (!addBtn)
		{
			ViewUtil.setOnClickListener (tv, new View.OnClickListener ()
			{
				@Override
				public void onClick (View v)
				{
					// Tapping the header reopens the editor that fits the current image: the photo
					// picker for a photo, the composer for lyric art.
					if (mLyricArt == null)
					{
						DialogGetImage dlg = new DialogGetImage ();
						dlg.setArguments (true);
						getScreenNavigator ().showForResult (dlg, PostFragment.this, REQUEST_GET_IMAGE);
					}
					else
						editLyricArt ();
				}
			});
		}
		else
			tv.setOnClickListener (null);

		ImageButton btn = (ImageButton) findViewById (R.id.post_lyricart_btn_plus);
		// The plus button's state follows the header: ADD when no art is shown, REMOVE otherwise.
		setButton (btn, addBtn ? BUTTON.ADD : BUTTON.REMOVE);
	}

	private boolean hasArtRendered ()
	{
		boolean has = false;
		// Lyric art takes precedence: an art object with an empty result path counts as no image,
		// even if mPhotoPath is set.
		if (mLyricArt != null)
			has = !TextUtils.isEmpty (mLyricArt.getResultPath ());
		else
			has = !TextUtils.isEmpty (mPhotoPath);
		return has;
	}

	private void stopLoadingArt ()
	{
		if (mTaskLoadArt != null)
		{
			mTaskLoadArt.cancel ();
			// Disconnecting the owner, as well as cancelling, stops a late onPostExecute from
			// touching this fragment.
			mTaskLoadArt.disconnectFromOwner ();
			mTaskLoadArt = null;
		}
	}

	private boolean isLoadingArtInProgress ()
	{
		// The task field is set when a load starts and cleared when it completes or is stopped, so
		// non-null means a load is in flight.
		return mTaskLoadArt != null;
	}

	private void startLoadingArt ()
	{
		stopLoadingArt ();

		// The area stays hidden until onLoadingArtCompleted shows it, and the preview is cleared
		// so no stale bitmap shows meanwhile.
		findViewById (R.id.post_lyricart_area).setVisibility (View.GONE); // make invisible and start loading (if have anything)
		if (hasArtRendered ())
		{
			// The path follows the same precedence as hasArtRendered: lyric art if present,
			// otherwise the photo.
			String path = mLyricArt == null ? mPhotoPath : mLyricArt.getResultPath ();
			mTaskLoadArt = new TaskLoadArt (this, path);
			mTaskLoadArt.execute ();
		}
		((ImageView)findViewById (R.id.post_lyricart_preview)).setImageBitmap (null);
	}

	private void onLoadingArtCompleted (Bitmap bm)
	{
		Log.d ("PostFragment::onLoadingLyricArtCompleted: has.i=" + (bm != null));
		// Clearing the task first makes isLoadingArtInProgress false before updateArtHeader runs
		// below.
		mTaskLoadArt = null;
		ImageView iv = (ImageView) findViewById (R.id.post_lyricart_preview);
		iv.setImageBitmap (bm);
		// The area becomes visible even when no bitmap was decoded.
		findViewById (R.id.post_lyricart_area).setVisibility (View.VISIBLE);
		updateArtHeader ();
	}

	private void uploadPhoto (final Runnable postTask)
	{
		// Does nothing when there is no image, and then postTask is never run; share only calls
		// this after checking hasArtRendered.
		if (hasArtRendered ())
		{
			showProgress (true);
			UploadImageTask.ResponseHandler cb = new UploadImageTask.ResponseHandler ()
			{
				@Override
				public void onDataReady (UploadImageTask.ResponseBundle resp)
				{
					// The id is stored even if the fragment has detached, so a later share does
					// not upload the same image again.
					if (resp.isSuccess ())
						mUploadedImageId = resp.getData ();
					if (!isDetached ())
					{
						// On success postTask continues the share; on failure the retry restarts
						// from send, which runs the song and Tumblr checks again.
						if (resp.isSuccess ())
							postTask.run ();
						else
						{
							showProgress (false);
							Runnable runnable = new Runnable ()
							{
								@Override
								public void run ()
								{
									send ();
								}
							};
							showRetryDialog (runnable);
						}
					}
				}
			};
			UploadImageTask.UploadImageFeature feature;
			String artPath;
			// The upload feature and file follow the same lyric-art-first precedence as
			// hasArtRendered.
			if (mLyricArt == null)
			{
				feature = UploadImageTask.UploadImageFeature.PHOTO;
				artPath = mPhotoPath;
			}
			else
			{
				feature = UploadImageTask.UploadImageFeature.LYRICART;
				artPath = mLyricArt.getResultPath ();
			}
			mUploadImageTask = new UploadImageTask (getFragmentActivity ().getPelvaZoProtocol (),
				artPath,
				feature,
				cb);
			mUploadImageTask.execute ();
		}
	}

    @Override
    public void onDestroyView ()
	{
		// Teardown order: stop the preview load, capture the comment while the view still exists,
		// detach the service callback before unbinding, then cancel the Tumblr tasks.
		stopLoadingArt ();
        mSavedComment = mComment.getText ().toString ();
		if (mExternalMusicConnection != null)
		{
			// Clearing the fragment first means a connection callback that is still queued finds
			// no fragment and does nothing.
			mExternalMusicConnection.clearFragment ();
			getApplicationContext ().unbindService (mExternalMusicConnection);
			mExternalMusicConnection = null;
		}
		if (mUserInfoTask != null)
            mUserInfoTask.cancel (true);
		if (mTumblrPostTask != null)
			mTumblrPostTask.cancel (true);
		mMentionHelper.onDestroy ();
		mMentionHelper = null;
        super.onDestroyView ();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState (outState);
        // The song, art, photo path, uploaded id and flags are all saved, so a recreated screen
        // restores them in onCreate without a second upload.
        outState.putParcelable (KEY_SONG, mSong);
        // Only a non-empty comment is saved; onActivityCreated then falls back to the arguments.
        if (!TextUtils.isEmpty (mSavedComment))
			outState.putString (KEY_COMMENT, mSavedComment);
        outState.putBoolean (KEY_LOGIN_REQUESTED, mLoginRequested);
		outState.putString (KEY_UPLOADED_IMAGE_ID, mUploadedImageId);
		outState.putParcelable (KEY_LYRIC_ART, mLyricArt);
		outState.putBoolean (KEY_GET_SONG_AUTO, mGetSongAuto);
		outState.putString (KEY_PHOTO_PATH, mPhotoPath);
    }

	/**
	 * Stored as the button's view tag: null means ADD and Boolean true means REMOVE.
	 */
	private static enum BUTTON
	{
		ADD, REMOVE
	}

	private static BUTTON getButtonState (ImageButton btn)
	{
		// A null button, or a tag that is not Boolean true, reads as ADD.
		BUTTON state = BUTTON.ADD;
		if (btn != null)
		{
			Object tag = btn.getTag ();
			if (tag instanceof Boolean  &&  (boolean)(Boolean)tag)
				state = BUTTON.REMOVE;
		}
		return state;
	}

	private static void setButton (ImageButton btn, BUTTON state)
	{
		if (btn != null)
		{
			boolean applyLogic = false;
			int id = btn.getId ();
			// Only the song and comment buttons are hidden in ADD and shown in REMOVE; the lyric
			// art plus button stays visible and just swaps its icon.
			if (id == R.id.btn_song  ||  id == R.id.btn_comment)
				applyLogic = true;

			switch (state)
			{
			default:
			case ADD:
				btn.setTag (null);
				btn.setImageResource (R.drawable.btn_add);
				if (applyLogic  &&  btn.isShown ())
					btn.setVisibility (View.GONE);
				break;
			case REMOVE:
				btn.setTag (true);
				btn.setImageResource (R.drawable.btn_remove);
				if (applyLogic  &&  !btn.isShown ())
					btn.setVisibility (View.VISIBLE);
				break;
			}
		}
	}

    private String getComment()
	{
        // Returns null before initializeUI has found the comment field.
        return mComment != null ? mComment.getText ().toString () : null;
    }

    /**
     * Sets the {@link Song} to share.
     */
	public void setArguments (Song song)
	{
		setArguments (song, null);
	}

	public void setArguments (Song song, String lyric)
	{
		// The lyric is stored under KEY_LYRIC; share reads it back from the arguments into
		// ShareData.lyrics.
		setArguments (createArgumentsBundle (song, lyric, null, null));
	}

	public void setArguments (LyricArt lyricArt)
	{
		setArguments (createArgumentsBundle (null, null, lyricArt, null));
	}

	public static Bundle createArgumentsBundle (Song song, String lyric, LyricArt lyricArt, String comment)
	{
		Bundle b = new Bundle ();
		// When lyric art is given, it takes precedence: the song is rebuilt from the art's context
		// song, and any song and lyric arguments are ignored.
		if (lyricArt != null)
		{
			b.putParcelable (KEY_LYRIC_ART, lyricArt);
			ContextSong context = lyricArt.getSong ();
			Song s = new Song ();
			s.artist = context.getArtist ();
			s.album = context.getAlbum ();
			s.title = context.getTitle ();
			b.putParcelable (KEY_SONG, s);
		}
		else
		{
			b.putParcelable (KEY_SONG, song);
			if (lyric != null)
				b.putString (KEY_LYRIC, lyric);
		}
		// The comment key is always written, even when null; onActivityCreated then falls back to
		// EXTRA_TEXT.
		b.putString (KEY_COMMENT, comment);
		return b;
	}

	/**
	 * Save the checked networks.
	 */
	private void saveCheckedNetworks ()
	{
		// Stored per network name; onActivityCreated reads them back to pre-check the boxes next
		// time.
		PreferenceTools prefs = getPreferences ();
		prefs.setShareSelected (SocialProvider.FACEBOOK.getName (), mFacebook.isChecked ());
		prefs.setShareSelected (SocialProvider.TWITTER.getName (), mTwitter.isChecked ());
		prefs.setShareSelected (SocialProvider.TUMBLR.getName (), mTumblr.isChecked ());
	}

	/**
	 * Start the share task.
	 *
	 * @param networks
	 *			the networks to share on. Each network is the name of
	 *			the social network e.g. 'facebook'.
	 */
	private void share (final List<String> networks)
	{
		// Three outcomes: no connectivity shows a toast; an image that is not yet uploaded is
		// uploaded first; otherwise the share task starts.
		AndroidUtils.hideSoftwareKeyboard (getActivity ());

		// check that internet is available
		if (!AndroidUtils.hasConnectivity (getApplicationContext ()))
		{
			Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
		else
		// if we have a new photo that is not yet uploaded, upload first then
		// send the shout - this is async
		if (hasArtRendered ()  &&  mUploadedImageId == null)
		{
			// Re-entering share after the upload finds mUploadedImageId set and takes the final
			// branch. A failed upload never calls this runnable.
			Runnable runnable = new Runnable ()
			{
				@Override
				public void run ()
				{
					share (networks);
				}
			};
			uploadPhoto (runnable);
		}
		else
		{
			// cache the checked networks
			saveCheckedNetworks ();

			// Only one share runs at a time; a new share cancels the previous one.
			if (mShareTask != null)
				mShareTask.cancel (true);

			mShareTask = new ShareTask (getFragmentActivity ().getPelvaZoProtocol () );
			ShareData shareData = new ShareData ();
			// The networks are copied into ShareData, so later edits to the caller's list, such as
			// mRetryNetworks.clear, do not change a running share.
			shareData.networks.addAll (networks);
			shareData.twobbleId = mTwobbleId;
			shareData.song = mSong;
			shareData.image = mUploadedImageId;
			shareData.text = getComment ();
			// The lyric comes only from the arguments, as set by setArguments(Song, String).
			shareData.lyrics = getArguments ().getString (KEY_LYRIC);
			// The feature follows the same precedence as the upload: lyric art if present,
			// otherwise photo.
			if (mLyricArt == null)
				shareData.feature = UploadImageTask.UploadImageFeature.PHOTO;
			else
				shareData.feature = UploadImageTask.UploadImageFeature.LYRICART;

			mShareTask.execute (shareData);
		}
	}

	private void showProgress (boolean show)
	{
		if (show)
		{
			// Reuses the dialog if it is already showing, so nested steps such as upload then
			// share show one dialog.
			if (mProgress == null  ||  !mProgress.isShowing ())
			{
				mProgress = ProgressDialog.show (getContext (),
					null,
					getString (R.string.sending_share),
					true,
					true,
					new DialogInterface.OnCancelListener ()
					{
						@Override
						public void onCancel (DialogInterface d)
						{
							// Cancelling the dialog cancels both the upload and the share.
							if (mUploadImageTask != null)
								mUploadImageTask.cancel (true);
							if (mShareTask != null  &&  !mShareTask.isCancelled ())
								mShareTask.cancel (true);
						}
					});
			}
		}
		else
		{
			if (mProgress != null)
			{
				mProgress.dismiss ();
				mProgress = null;
			}
		}
	}

	public void shareTumblr (final ShareResult resultPrm, final ShareData shareDataPrm)
	{
		Log.v ("PostFragment::shareTumblr: sharing to Tumblr...");
		// Runs only after the PelvaZo share succeeded, because the post links to the share id in
		// resultPrm.
		showProgress (true);

		String imageUrl;
		// With an uploaded image, the URL is a fixed prefix plus the id with its "shares:" part
		// removed; for example "shares:42" becomes "42".
		if (StringUtils.hasChars (mUploadedImageId))
		{
			imageUrl = "http://s3.amazonaws.com/images.songshare.example/shares/mobile/large/" + mUploadedImageId.replace ("shares:", "");
		}
		else
		{
			// Without an uploaded image, the post uses album art from the API. The title is sent
			// only when the album is empty.
			SecureUrlBuilder builder = getFragmentActivity ().getPelvaZoProtocol ().getUrlBuilder (UrlServiceApi.API_URL_GET_ALBUM_ART_IMG);
			builder.append ("artist", mSong.artist);
			builder.append ("album", mSong.album);
			if (TextUtils.isEmpty (mSong.album))
				builder.append ("song", mSong.title);
			builder.append ("size", AlbumArtSize.LARGE.sizeName);
			builder.append ("udi", "false");
			imageUrl = builder.getSecureUrl ();
		}

		// Only one Tumblr post runs at a time; an earlier one is cancelled.
		if (mTumblrPostTask != null)
			mTumblrPostTask.cancel (true);
		mTumblrPostTask = new TumblrPostTask (getFragmentActivity ().getTumblrConsumer (),
			getPreferences ().getTumblrBlogName (),
			imageUrl)
		{
			@Override
			public void onPostExecute (Integer result)
			{
				super.onPostExecute (result);
				Log.d ("PostFragment::shareTumblr:responseCode:" + result);
				if (!isCancelled ())
				{
					showProgress (false);
					// HTTP 201 (Created) means the post was made. HTTP 401 (Unauthorized) stores
					// the arguments and asks for a Tumblr login; any other code offers a retry
					// with the same arguments.
					if (result == 201)
					{
						cleanUpAndMoveOn (resultPrm, shareDataPrm);
					}
					else if (result == 401)
					{
						mAfterTumblrLoginResult = resultPrm;
						mAfterTumblrLoginShareData = shareDataPrm;
						getScreenNavigator ().showForResult (new TumblrLoginActivity (), PostFragment.this, REQUEST_TUMBLR_LOGIN);
					}
					else
					{
						final Runnable runnable = new Runnable ()
						{
							@Override
							public void run ()
							{
								shareTumblr (resultPrm, shareDataPrm);
							}
						};
						showRetryDialog (runnable);
					}
				}
			}
		};

		// The caption is the HTML-escaped comment and a line break, if there is a comment,
		// followed by linked song and artist names; htmlText turns null fields into empty strings.
		String caption = "";
		String comment = mComment.getText ().toString ();
		if (StringUtils.hasChars (comment))
			caption = TextUtils.htmlEncode (comment) + "<br>";
		String songUrl = "<a href=\"" + htmlText (TwUtils.getWebsiteLyricsUrl (mSong.artist, mSong.title) + TUMBLR_CAMPAIGN_TRACKING_PARAMS) + "\">" + htmlText (mSong.title) + " " + getString(R.string.lyrics) + "</a>";
		String artistUrl = "<a href=\"" + htmlText (TwUtils.getWebsiteArtistsUrl (mSong.artist) + TUMBLR_CAMPAIGN_TRACKING_PARAMS) + "\">" + htmlText (mSong.artist) + "</a>";
		caption += getString (R.string.by_preposition_song,
			songUrl,
			artistUrl);

		mTumblrPostTask.setCaption (caption);
		// The link points to this share by resultPrm.twobbleId, with the tracking query added.
		mTumblrPostTask.setLink ("http://www.songshare.example/shares/" + resultPrm.twobbleId + TUMBLR_CAMPAIGN_TRACKING_PARAMS);

		List<String> tags = new ArrayList<String> ();
		// Tags are this service's name, "lyricart" and the artist; the artist tag is added even
		// when the song has no artist.
		tags.add (PELVAZO);
		tags.add ("lyricart");
		tags.add (mSong.artist);
		mTumblrPostTask.setTags (tags);

		mTumblrPostTask.execute ();
	}

	private static String htmlText (String s)
	{
		// Null becomes an empty string, so building the caption cannot fail on missing song
		// fields.
		return s == null ? "" : TextUtils.htmlEncode (s);
	}

	public void cleanUpAndMoveOn (ShareResult result, ShareData shareData)
	{
		String msg = getString (R.string.format_str_by_str, mSong.title, mSong.artist);
		// Chooses the image path to hand to the result screen, with the same lyric art precedence
		// as elsewhere.
		String photoPath = mPhotoPath; // local var = actual share photo
		if (mLyricArt != null)
		{
			photoPath = mLyricArt.getResultPath ();
			// LYRICART: keep the rendered image file
			mLyricArt.cleanup (false);

			getFragmentActivity ().logObveFenAction (ObveFenAction.SHARE_LYRIC_ART);
		}
		// An external share closes the whole activity. Otherwise the share count and feed refresh
		// are updated and this screen is replaced by the result screen.
		if (mExternalShare)
		{
			getFragmentActivity ().finish ();
		}
		else
		{
			DataCache dc = getFragmentActivity ().getDataCache ();
			dc.getUserProfileCache ().incCurrentUserShareCount (1);
			dc.getUserCache ().markFeedForRefresh ();

			PostResultFragment prf = new PostResultFragment ();
			prf.setArguments (shareData.networks,
			  msg,
				mComment.getText ().toString (),
				result.twobbleId, photoPath, true);

			getScreenNavigator ().replace (prf);
		}
	}

	private static NameValuePair fmtPrm (String name, int num, String val)
	{
		// Formats an indexed form field; for example ("a", 0, "Adele") gives a[0]=Adele, and a
		// null value is sent as an empty string.
		return new BasicNameValuePair (name + "[" + num + "]", val == null ? "" : val);
	}

	/**
	 * @return true if the share was restarted with fresh credentials
	 */
	private boolean checkShareResult (final ShareResult result, ShareData shareData)
	{
		// Returns true only when the one-time credential retry has started a new ShareTask;
		// onPostExecute then skips analytics for the superseded result. Every other path returns
		// false.
		boolean done = false;
		// A null result means ShareTask aborted, either cancelled or after an exception that
		// already queued a retry dialog, so nothing more is done here.
		if (result == null)
			done = false;
		else
		if (!TextUtils.isEmpty (result.localErrorMessage))
		{
			Toast.makeText (getApplicationContext (), result.localErrorMessage, Toast.LENGTH_SHORT).show ();
			done = false;
		}
		else
		{
			// A returned id replaces the stored one; an empty id keeps the previous one.
			if (!TextUtils.isEmpty (result.twobbleId))
				mTwobbleId = result.twobbleId;

			// The reply's list replaces the queue. Only the first network gets a login here;
			// onFragmentResult works through the rest, one at a time.
			mUnauthorizedNetworks = result.unauthorizedNetworks;
			mRetryNetworks.clear ();
			if (!mUnauthorizedNetworks.isEmpty ())
			{
				// Requires authorization: try social login to the first network.
				Log.v ("PostFragment::checkShareResult: try social login to " + mUnauthorizedNetworks.get (0));
				LoginSocialDialog soc = new LoginSocialDialog ();
				soc.setLoginArguments (mUnauthorizedNetworks.get (0), null);
				getScreenNavigator ().showForResult (soc, this, REQUEST_SOCIAL_LOGIN);
			}
			else
			// login invalid?
			if (!result.success  &&  ("1008".equals (result.errorCode)  ||  "1028".equals (result.errorCode)))
			{
				// Error codes 1008 and 1028 get one automatic retry with freshly fetched
				// credentials; a second failure asks for a PelvaZo login.
				if (!shareData.isRetry)
				{
					// retry once with freshly fetched credentials
					shareData.isRetry = true;
					// Tells doInBackground to fetch credentials synchronously before posting; it
					// clears the flag once done.
					shareData.fetchCredentials = true;
					mShareTask = new ShareTask (getFragmentActivity ().getPelvaZoProtocol () );
					mShareTask.execute (shareData);
					done = true;
				}
				else
				{
					// ask the user to log in
					LoginDialogFragment lf = new LoginDialogFragment ();
					lf.setArguments(getAnalyticsScreen());
					getScreenNavigator ().showForResult (lf, this, REQUEST_TW_LOGIN);
				}
			}
			else
			// reauth required instead?
			if (!result.success  &&  "1097".equals (result.errorCode))
			{
				String text = result.localErrorMessage == null ? "" : result.localErrorMessage;
				String words[] = text.split (" ");
				String err = words[words.length - 1];

				if ("403005".equals (err)) // reauth required
				{
					Toast.makeText (getApplicationContext (), getString (R.string.must_reauth), Toast.LENGTH_LONG).show ();
					mLoginRequested = true;
					LoginDialogFragment lf = new LoginDialogFragment ();
					lf.setArguments(getAnalyticsScreen());
					getScreenNavigator ().showForResult (lf, PostFragment.this, REQUEST_TW_LOGIN);
					return false;
				}

				// any other error code is handled like a completed share
				if (mTumblr.isChecked ())
				{
					shareTumblr (result, shareData);
				}
				else
				{
					cleanUpAndMoveOn (result, shareData);
				}
			}
			else
			// is everything ok?
			if (result.success  &&  (result.failedNetworks == null ||
				result.failedNetworks.isEmpty ()))
			{
				// tumblr first
				if (mTumblr.isChecked ())
				{
					shareTumblr (result, shareData);
				}
				else
				{
					cleanUpAndMoveOn (result, shareData);
				}
			}
			else // meaning has fail networks
			{
				// A failed network that hit the posting limit gets the limit dialog instead of a
				// retry.
				String exceeder = findLimitExceedingProvider (result.failedNetworks);
				if (!TextUtils.isEmpty (exceeder))
				{
					showLimitExceedingDialog (exceeder);
				}
				else
				{
					Runnable runnable = new Runnable ()
					{
						@Override
						public void run()
						{
							List<String> nets;
							if (result.success)
							{
								// After a partial success only the failed networks are retried;
								// after a full failure PelvaZo is sent again as well.
								nets = new ArrayList<String> (result.failedNetworks.keySet ());
							}
							else
							{
								nets = new ArrayList<String> ();
								nets.add (PELVAZO);
								if (result.failedNetworks != null)
									nets.addAll (result.failedNetworks.keySet ());
							}
							share (nets);
						}
					};
					showRetryDialog(runnable);
				}
			}
		}
		return done;
	}

	private static String findLimitExceedingProvider (Map <String, ShareResultParser.GigyaResult> failedNetworks)
	{
		// Returns the first network whose result code is 403024, in map iteration order; a null
		// map gives null.
		if (failedNetworks != null)
			for (Map.Entry <String, ShareResultParser.GigyaResult> e : failedNetworks.entrySet ())
			{
				ShareResultParser.GigyaResult gr = e.getValue ();
				if (gr != null  &&  "403024".equals (gr.code))
				{
					return e.getKey ();
				}
			}
		return null;
	}

	private void showLimitExceedingDialog (String networkId)
	{
		// Only Facebook gets a dialog; a limit on any other network is only logged, and the screen
		// leaves and deletes its art.
		if (SocialProvider.FACEBOOK.getName ().equals (networkId))
		{
			int network = R.string.facebook;
			DialogLimitExceeded dlg = new DialogLimitExceeded ();
			dlg.setArguments (network);
			getScreenNavigator ().show (dlg);
		}
		else
		{
			Log.e ("SHARE: limit exceeded for " + networkId);
			goBackAndCleanupArt ();
		}
	}

    @Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		inflater.inflate (R.menu.post_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu)
	{
	}

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
	{
		boolean consumed = true;
		// Logs what the share contains, then sends. lyrics_added only reflects lyric art lines,
		// not the KEY_LYRIC argument.
		if (item.getItemId () == R.id.menu_send)
		{
			Map<String, String> params = new HashMap<String, String> ();
        params.put ("comment_added", String.valueOf (StringUtils.hasChars (getComment ())));
        params.put ("image_added", String.valueOf (hasArtRendered ()));
        params.put ("lyrics_added", String.valueOf (mLyricArt != null  &&  mLyricArt.getLines ().size () > 0));
			getAnalytics ().logEvent ("post_sent", params);
			send();
		}
		else
			consumed = super.onOptionsItemSelected (item);
		return consumed;
	}

	/**
	 * Start a share with all the selected networks
	 */
   public void send ()
	{
		// A song is required. PelvaZo is always first in the list. Tumblr is not added to the
		// list; it is posted separately by shareTumblr after the PelvaZo reply.
		if (mSong != null  &&  !mSong.isEmpty ())
		{
			List<String> networks = new ArrayList<String> ();

			// always pelvazo
			networks.add (PELVAZO);
			if (mFacebook.isChecked ())
				networks.add (SocialProvider.FACEBOOK.getName ());
			if (mTwitter.isChecked ())
				networks.add (SocialProvider.TWITTER.getName ());
			if (mTumblr.isChecked ())
			{
				// Without Tumblr authorization, send stops here; a successful Tumblr login calls
				// send again through REQUEST_TUMBLR_LOGIN.
				if (!getFragmentActivity ().getTumblrConsumer ().isAuthorized ())
				{
					getScreenNavigator ().showForResult (new TumblrLoginActivity (), this, REQUEST_TUMBLR_LOGIN);
					return;
				}
				else if (!StringUtils.hasChars (getPreferences ().getTumblrBlogName ()))
				{
					if (mUserInfoTask != null)
						mUserInfoTask.cancel (true);
					mUserInfoTask = new TumblrUserInfoTask (getFragmentActivity ().getTumblrConsumer ())
					{
						@Override
						public void onPostExecute (TumblrUserInfo result)
						{
							super.onPostExecute (result);
							if (!isCancelled ())
							{
								// One blog is saved and used at once; several open the picker,
								// whose result also calls send. A failure or an empty list offers
								// a retry.
								if (result.success && !result.blogNames.isEmpty ())
								{
									if (result.blogNames.size () == 1)
									{
										getPreferences ().setTumblrBlogName (result.blogNames.get (0));
										send ();
									}
									else
									{
										TumblrBlogPickerDialog blogDialog = new TumblrBlogPickerDialog ();
										blogDialog.setArguments (result.blogNames);
										getScreenNavigator ().showForResult (blogDialog, PostFragment.this, REQUEST_TUMBLR_BLOG_PICK);
									}
								}
								else
								{
									final Runnable r = new Runnable ()
									{
										@Override
										public void run ()
										{
											send ();
										}
									};

									showRetryDialog (r);
								}
							}
						}
					};
					// Sending stops until the blog lookup returns; a single blog name or a picked
					// blog calls send again.
					mUserInfoTask.execute ();
					return;
				}
			}
			share (networks);
		}
		else
			Toast.makeText (getActivity (), R.string.please_select_song, Toast.LENGTH_SHORT).show ();
	}

	@Override
	public void onResume ()
	{
		super.onResume ();
		// Prompts for a login once per pending request. A cancelled login leaves the screen
		// through REQUEST_TW_LOGIN.
		if (!getFragmentActivity ().getUser_2 ().isVerified ()  &&  !mLoginRequested)
		{
			mLoginRequested = true;
			Log.v ("PostFragment::onResume: not logged in. will login");
			LoginDialogFragment lf = new LoginDialogFragment ();
			lf.setArguments(getAnalyticsScreen());
			getScreenNavigator ().showForResult (lf, this, REQUEST_TW_LOGIN);
		}
	}

	@Override
	public void onPause ()
	{
		super.onPause ();

		// Leaving the screen cancels an in-flight share; the task's onCancelled hides the progress
		// dialog.
		if (mShareTask != null)
		{
			mShareTask.cancel (true);
			mShareTask = null;
		}
		mMentionHelper.stopTask ();
	}

	@Override
	public void onDestroy() {
		// check to see if cleanup or moveon was already called
		// if so then mTwobbleId should have been set and we don't need to submit bail
		if (TextUtils.isEmpty(mTwobbleId) && getUser().isVerified()) {
			// SHARES: add numbers to analytics
			Map<String, String> params = new HashMap<String, String>();
      params.put ("comment_added", String.valueOf (StringUtils.hasChars (getComment ())));
      params.put ("image_added", String.valueOf (hasArtRendered ()));
      params.put ("song_added", String.valueOf (mSong != null  &&  !mSong.isEmpty ()));
      params.put ("lyrics_added", String.valueOf (mLyricArt != null  &&  mLyricArt.getLines ().size () > 0));
			getAnalytics().logEvent ("post_bailed", params);

			//SHARES: add numbers to KISS
			getAnalytics ().logKissEvent ("Post discarded", null);
		}
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle params) {
		// Projection order sets the column indexes used elsewhere: 0 is _ID, 1 is TITLE and 2 is
		// ARTIST.
		String[] cols = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST };
		StringBuilder n = new StringBuilder ("UPPER(");
		n.append (MediaStore.Audio.Media.TITLE);
		n.append (") LIKE ? OR UPPER(");
		n.append (MediaStore.Audio.Media.ARTIST);
		n.append (") LIKE ?");
		String mColumnName = null;
		// The search text is wrapped for a substring match on title or artist; for example "love"
		// binds "%love%" to both placeholders.
		if (mSongSearch != null  &&  mSongSearch.getText ().length () > 0)
			mColumnName = "%" + mSongSearch.getText ().toString () + "%";
		// Results are sorted by title using localized collation.
		return new CursorLoader (getContext (), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
				n.toString (), mColumnName != null ? new String[] { mColumnName, mColumnName } : null,
				MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, final Cursor cursor) {
		// The swap is deferred through the handler, and the cursor is checked again when the
		// runnable runs, because it may have been closed by then.
		PostFragment.this.mHandler.post (new Runnable () {
			@Override
			public void run () {
				// Do not swap the cursor if you close the cursor, eg the activity that has this
				// fragment is finished
				if ((cursor != null) && (!cursor.isClosed ()))
				{
					mAdapter.swapCursor (cursor);
				}
			}
		});
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		PostFragment.this.mHandler.post (new Runnable () {
			@Override
			public void run () {
				// Dropping the cursor leaves only the extra search row in the drop-down.
				mAdapter.swapCursor (null);
			}
		});
	}

	@Override
	public boolean handleBackButton ()
	{
		// Always returns true, so the host never handles back itself: this screen either leaves
		// directly or asks for confirmation first, and a confirmed discard leaves through
		// REQUEST_DISCARD.
		boolean close = false;
		if (!hasShareData ())
		{
			Log.d ("PostFragment::handleBackButton: nothing to share");
			close = true;
		}
		else
		{
			DialogConfirmation dlg = new DialogConfirmation ();
			dlg.setArguments (null,
				0,
				R.string.discard_share,
				R.string.discard_share_message,
				R.string.discard,
				DialogConfirmation.TEXT_BTN_CANCEL,
				true,
				true);
			getScreenNavigator ().showForResult (dlg, this, REQUEST_DISCARD);
		}

		if (close)
			goBackAndCleanupArt ();

		return true;
	}

	private boolean hasShareData ()
	{
		boolean has = false;

		// Counts a song, a comment or a photo path as content; lyric art without a song or photo
		// is not checked.
		has |= mSong != null  &&  !mSong.isEmpty ();
		has |= !TextUtils.isEmpty (getComment ());
		has |= !TextUtils.isEmpty (mPhotoPath);

		return has;
	}

	@Override
	public String getFragmentTitle (boolean singleFragmentInHost)
	{
		return getString (R.string.share);
	}

	@Override
	public void onFragmentResult (int requestCode, int resultCode, Bundle resultData)
	{
		Log.v ("PostFragment::onFragmentResult: req=" + requestCode + " code=" + resultCode);

		// Each social login result removes the front network, and a successful one adds it to the
		// retry list. For example, with [facebook, twitter], a successful Facebook login and a
		// cancelled Twitter one lead to share([facebook]), without PelvaZo.
		if (requestCode == REQUEST_SOCIAL_LOGIN  &&  mUnauthorizedNetworks.size () > 0)
		{
			Log.d ("PostFragment::onFragmentResult: social login=" + resultCode + " network=" + mUnauthorizedNetworks.get (0));
			if (resultCode == Activity.RESULT_OK)
				mRetryNetworks.add (mUnauthorizedNetworks.get (0));
			mUnauthorizedNetworks.remove (0);
			if (mUnauthorizedNetworks.size () > 0)
			{
				Log.d ("PostFragment::onFragmentResult: try social login to " + mUnauthorizedNetworks.get (0));
				LoginSocialDialog soc = new LoginSocialDialog ();
				soc.setLoginArguments (mUnauthorizedNetworks.get (0), null);
				getScreenNavigator ().showForResult (soc, this, REQUEST_SOCIAL_LOGIN);
			}
			else
			{
				Log.d ("PostFragment::onFragmentResult: time to share again");
				if (!mRetryNetworks.isEmpty ())
					share (mRetryNetworks);
				// Cleared after share has copied the list into its ShareData.
				mRetryNetworks.clear ();
				mUnauthorizedNetworks.clear ();
			}
		}
		else
		if (requestCode == REQUEST_TW_LOGIN)
		{
			// A failed or cancelled login leaves the screen, since sharing needs a verified user.
			boolean loggedin = resultCode == Activity.RESULT_OK;
			Log.d ("PostFragment::onFragmentResult: loggedin tw=" + loggedin);
			mLoginRequested = false;
			if (!loggedin)
			{
				Log.d ("PostFragment::onFragmentResult: not loggedin tw - bye-bye");
				goBackAndCleanupArt ();
			}
		}
		else
		if (requestCode == REQUEST_LYRIC_ART)
		{
			Log.d ("PostFragment::onFragmentResult: went from art composer");
			if (resultCode != Activity.RESULT_OK)
				Log.d ("PostFragment::onFragmentResult: composer: canceled");
			else
			{
				if (resultData == null)
					Log.d ("PostFragment::onFragmentResult: composer: no result data");
				else
				{
					LyricArt art = LyricArtComposer.getResultArt (resultData);
					if (art == null)
						Log.d ("PostFragment::onFragmentResult: composer: no art");
					else
					{
						// clean up old if different
						Log.d ("PostFragment::onFragmentResult: composer: new art arrived");
						// The old art's result is reset only when the composer returned a
						// different file; the same file is kept.
						if (mLyricArt != null)
							if (!TextUtils.equals (mLyricArt.getResultPath (), art.getResultPath ()))
								mLyricArt.resetResult ();
						// Lyric art replaces any photo, so the photo file is deleted.
						if (mPhotoPath != null)
						{
							new File (mPhotoPath).delete ();
							mPhotoPath = null;
						}
						mLyricArt = art;
						updateLyricArtSection ();
					}
				}
			}
		}
		else
		if (requestCode == REQUEST_GET_IMAGE)
		{
			if (resultCode != Activity.RESULT_OK)
				Log.d ("PostFragment::onFragmentResult: image selection canceled");
			else
			{
				if (resultData == null)
					Log.d ("PostFragment::onFragmentResult: image selection: no result data");
				else
				{
					String uri = DialogGetImage.getResultImageUri (resultData);
					if (TextUtils.isEmpty (uri))
						Log.d ("PostFragment::onFragmentResult: image selection: no uri");
					else
					{
						// removeArt deletes the previous art or photo before the new path is
						// stored, so only one image remains.
						removeArt ();
						mPhotoPath = Uri.parse (uri).getPath ();

						Log.d ("PostFragment::onFragmentResult: image selection: uri[" + mPhotoPath + "]");

						updateLyricArtSection ();
					}
				}
			}
		}
		else
		if (requestCode == REQUEST_SEARCH)
		{
			Log.d ("PostFragment::onFragmentResult: went from categorized search");
			if (resultCode != Activity.RESULT_OK)
				Log.d ("PostFragment::onFragmentResult: search: canceled");
			else
			{
				if (resultData == null)
					Log.d ("PostFragment::onFragmentResult: search: no result data");
				else
				{
					Song song = CatSearchResultsActivity.getResultSong (resultData);
					if (song == null)
						Log.d ("PostFragment::onFragmentResult: search: no song");
					else
					{
						Log.d ("PostFragment::onFragmentResult: search: new song arrived");
						setSong (song);
					}
				}
			}
		}
        else
        if (requestCode == REQUEST_TUMBLR_LOGIN)
        {
            // After a successful Tumblr login, a post that got 401 resumes with its saved result;
            // otherwise the whole send restarts.
            if (resultCode == Activity.RESULT_OK)
			{
                if (mAfterTumblrLoginResult != null && mAfterTumblrLoginShareData != null)
				{
                    shareTumblr (mAfterTumblrLoginResult, mAfterTumblrLoginShareData);
                }
				else
				{
					// New Tumblr login
                    send ();
                }
            }
        }
		else
        if (requestCode == REQUEST_TUMBLR_BLOG_PICK)
        {
            if (resultCode == Activity.RESULT_OK)
			{
                // The chosen blog is saved before send, so send's blog check passes this time.
                String blogName = resultData.getString ("key_blog_name_chosen");
                getPreferences ().setTumblrBlogName (blogName);
                send ();

				// store the chosen blog; the result is not needed
				NetworkDataHandler<TumblrSettings> h =
					new NetworkDataHandler<TumblrSettings>()
				{
					@Override
					public void onStopLoad ()
					{
					}

					@Override
					public void onError (NetworkDataError error, int page)
					{
					}

					@Override
					public void onDataReady (TumblrSettings data, String tag)
					{
					}

					@Override
					public void onDataNotModified ()
					{
					}
				};
				// Also sends the chosen blog to the PelvaZo API; the empty handler ignores every
				// outcome.
				new TumblrSettingsTask
				(
					h,
					getFragmentActivity ().getPelvaZoProtocol (),
					blogName,
					null,
					null
				).execute ();
            }
        }
		else
		if (requestCode == REQUEST_DISCARD)
		{
			if (resultCode != Activity.RESULT_OK)
				Log.d ("PostFragment::onFragmentResult: exit confirmation canceled");
			else
			{
				Log.d ("PostFragment::onFragmentResult: will discard");
				goBackAndCleanupArt ();
			}
		}
	}

	private void showRetryDialog (final Runnable task)
    {
		// Posted through the handler, so this is safe to call from ShareTask's background thread.
		// It also checks for detachment again when the runnable runs.
		mHandler.post
		(
			new Runnable ()
			{
				@Override
				public void run ()
				{
					if (isDetached ())
						Log.v ("PostFragment.showRetryDialog: Fragment detached.  Not showing dialog");
					else
					{
						AlertDialog.Builder b = new AlertDialog.Builder (getContext ());
						b.setTitle (R.string.share);
						b.setMessage (R.string.blip_retry);
						b.setNegativeButton (R.string.no, new DialogInterface.OnClickListener ()
						{
							@Override
							public void onClick (DialogInterface dialog, int which)
							{
								Log.d ("PostFragment::showRetryDialog: user cancelled");
								dialog.dismiss ();

								// Declining leaves the screen and deletes the art; accepting runs
								// the given step again.
								goBackAndCleanupArt ();
							}
						});
						b.setPositiveButton (R.string.yes, new DialogInterface.OnClickListener ()
						{
							@Override
							public void onClick (DialogInterface dialog, int which)
							{
								Log.d ("PostFragment::showRetryDialog: user retrying");
								dialog.dismiss ();

								task.run ();
							}
						});
						b.show ();
					}
				}
			}
		);
    }

	/**
	 * Adds one row above the cursor rows. Position 0 is the "search lyrics" entry, and position n
	 * reads cursor row n - 1.
	 */
	public class SearchAdapter
			extends CursorAdapter
			implements Filterable
	{
		private LayoutInflater mInflater;
		/**
		 * Set by getView only around its bindView call, so bindView sees the real position there;
		 * at all other times it is 0.
		 */
		private int mCurrentPosition;

		public SearchAdapter (Context context, Cursor c, int flags, LayoutInflater inflater)
		{
			super (context, c, flags);
			mInflater = inflater;
		}

		@Override
		public View newView (Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = mInflater;
			final View view = inflater.inflate (R.layout.search_dropdown_item_icons_2line,
					parent, false);
			return view;
		}

		@Override
		public void bindView (View view, Context context, Cursor cursor) {
			TextView name = (TextView) view.findViewById (android.R.id.text1);
			TextView detail = (TextView) view.findViewById (android.R.id.text2);
			ImageView icon = (ImageView) view.findViewById (android.R.id.icon1);

			// Position 0 shows the fixed search entry with the app icon; other rows show title and
			// artist from columns 1 and 2.
			if (mCurrentPosition == 0) {
				name.setText (R.string.search_lyrics);
				detail.setVisibility (View.GONE);
				icon.setImageResource (R.drawable.twicon);
				icon.setVisibility (View.VISIBLE);
			} else {
				name.setText (cursor.getString (1));
				detail.setText (cursor.getString (2));
				detail.setVisibility (View.VISIBLE);
				icon.setVisibility (View.GONE);
			}
		}

		@Override
		public String convertToString (Cursor cursor) {

			// Keep a copy so we can filter on it as we do not show the first one when
			// filtered
			mSearchText = mSongSearch.getText ().toString();

			// A missing or empty cursor gives null; otherwise the text is "title by artist", built
			// from the resource format.
			if (cursor == null  ||  cursor.getCount () == 0) {
				return null;
			} else {
				// The cursor comes in already on the data row, since getItem has mapped the list
				// position before the title and artist are read.
				return getResources ().getString (R.string.by_preposition_song,
						cursor.getString (1),
						cursor.getString (2));
			}
		}

		@Override
		public int getCount ()
		{
			Cursor c = getCursor ();
			// One more than the cursor count, for the search row; with no cursor or a closed one
			// the count is 1.
			return c == null || c.isClosed () ? 1 : 1 + super.getCount ();
		}

		private int getNonNegativePosition (int position)
		{
			// Maps list positions to cursor rows: 0 and 1 both map to row 0, and 5 maps to row 4.
			return position == 0 ? 0 : position - 1;
		}

	    @Override
	    public View getDropDownView (int position, View convertView, ViewGroup parent) {
	        View v;
	        if (mDataValid) {
	            mCursor.moveToPosition (getNonNegativePosition (position));
	            if (convertView == null) {
	                v = newDropDownView (mContext, mCursor, parent);
	            } else {
	                v = convertView;
	            }
	            bindView (v, mContext, mCursor);
	        } else {
	            v = null;
	        }
	        return v;
	    }

	    @Override
	    public Object getItem (int position) {
	        // Positions 0 and 1 both return the cursor on row 0; a missing, closed or invalid
	        // cursor gives null.
	        if (mDataValid && mCursor != null  &&  !mCursor.isClosed ()) {
	        	mCursor.moveToPosition (getNonNegativePosition (position));
	            return mCursor;
	        } else {
	            return null;
	        }
	    }

	    @Override
	    public long getItemId (int position)
		{
	        if (mDataValid && mCursor != null  &&  !mCursor.isClosed ())
			{
	            // A row that cannot be reached has id 0.
	            if (mCursor.moveToPosition (getNonNegativePosition (position)))
	                return mCursor.getLong (mRowIDColumn);
	            else
	                return 0;
	        }
			else
	            return 0;
	    }

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			View v;
			if (!mDataValid  &&  mCursor != null)
				throw new IllegalStateException ("this should only be called when the cursor is valid");
			// The cursor is moved only when it has rows, so an empty cursor still yields the
			// search row without an exception.
			if ((mCursor != null  &&  !mCursor.isClosed ())  &&  mCursor.getCount () > 0)
				if (!mCursor.moveToPosition (getNonNegativePosition (position)))
					throw new IllegalStateException ("couldn't move cursor to position " + position);
			if (convertView == null)
				v = newView (mContext, mCursor, parent);
			else
				v = convertView;

			mCurrentPosition = position;
			bindView (v, mContext, mCursor);
			mCurrentPosition = 0;

			return v;
		}
	}

	@Override
	public int getFragmentSoftInputMode ()
	{
		// Resize mode keeps the comment field and drop-down above the keyboard.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	}

	private void goBackAndCleanupArt ()
	{
		// LYRICART: clean composed art as we will not save
		if (mLyricArt != null)
			mLyricArt.cleanup ();

		if (mPhotoPath != null)
			new File (mPhotoPath).delete ();

		goBack ();
	}

	// load lyric art result
	private static class TaskLoadArt
		  extends AbsAsyncTask<Void, Void, TaskResult <Bitmap>>
	{
		/**
		 * Being a static class, it reaches the fragment only through mOwner, which
		 * disconnectFromOwner clears when a load is stopped.
		 */
		private PostFragment mOwner;
		private String mPath;

		public TaskLoadArt (PostFragment owner, String path)
		{
			mOwner = owner;
			mPath = path;
		}

		@Override
		protected TaskResult <Bitmap> doInBackground (Void... params)
		{
			// load bitmap reasonably small
			Bitmap bm;
			try
			{
				bm = BitmapUtil.decode565 (mPath);
			}
			catch (Exception e)
			{
				Log.e ("PostFragment::TaskLoadArt::doInBackground: failed", e);
				// A decode failure is wrapped in the result rather than thrown, so onPostExecute
				// still runs.
				return new TaskResult <Bitmap> (e);
			}
			return new TaskResult <Bitmap> (bm);
		}

		@Override
		protected void onPostExecute (TaskResult <Bitmap> result)
		{
			// Delivers only if the task was not cancelled and is still connected to a fragment.
			if (!isCancelled  ()  &&  mOwner != null)
				mOwner.onLoadingArtCompleted (result.mData);
		}

		public void disconnectFromOwner ()
		{
			mOwner = null;
		}
	} // end: class TaskLoadArt

	// metadata for sending a share (different from results of send)
	private class ShareData
	{
		/**
		 * The feature defaults to PHOTO. isRetry limits the credential retry to once, and
		 * fetchCredentials asks the next run to refresh credentials first.
		 */
		UploadImageTask.UploadImageFeature feature;
		ArrayList<String> networks = new ArrayList<String> ();
		String image;
		String lyrics;
		String text;
		String twobbleId;
		boolean isRetry;
		boolean fetchCredentials;
		Song song;

		public ShareData ()
		{
			feature = UploadImageTask.UploadImageFeature.PHOTO;
		}
	}

	// result of a share task - may need retry
	private class ShareResult
	{
		/**
		 * success is set only when the reply has no error code. unauthorizedNetworks starts as an
		 * empty list, and failedNetworks stays null unless the parser reports failures.
		 */
		String localErrorMessage;
		boolean success;
		Map<String, ShareResultParser.GigyaResult> failedNetworks;
		ArrayList<String> unauthorizedNetworks = new ArrayList<String> ();
		String errorCode;
		String twobbleId;
	}

	private class ShareTask
				extends ApiTask<ShareData, Void, ShareResult>
	{
		private ShareData mShareData;
		private PelvaZoXAuthConsumer mConsumer;
		private ApiProfiler mProfiler;

		public ShareTask (PelvaZoProtocol protocol)
		{
			// The base URL for the request comes from getBaseUrl below.
			super (protocol);
		}

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			// Runs on the UI thread before the background work, so the progress dialog, consumer
			// and optional profiler are ready first.
			showProgress (true);

			PelvaZoProtocol p = getFragmentActivity ().getPelvaZoProtocol ();
			mConsumer = p.getConsumer ();
			if (p.isProfiling ())
				mProfiler = new ApiProfiler (p.getApiProfilerStorage ());
		}

		@Override
		protected ShareResult doInBackground (ShareData... params)
		{
			ShareResult res = new ShareResult ();

			mShareData = params[0];

			// Credentials are fetched synchronously on this background thread. The flag is cleared
			// so a later run with the same ShareData does not fetch again.
			if (mShareData.fetchCredentials)
			{
				mConsumer.synchronouslyFetchXAuthCredentials
					(getProtocol ().getUserUuid (),
					 null,
					 null,
					 null);
				mShareData.fetchCredentials = false;
			}

			// Reads and writes the fragment's mSong, not mShareData.song.
			if (!StringUtils.hasChars (mSong.playhash))
				mSong.playhash = mSong.generateHash ();

			ScrobbleEvent event = new ScrobbleEvent (null, mSong, mSong.duration,
				  ScrobbleEvent.getSource (mSong), -1);

			// Starts a queue event for the song. The finally block below always finishes it,
			// whatever the outcome.
			String tid = ScrobbleQueue.startingTwobbleEvent
			(
				getApplicationContext (),
				event
			);

			IPelvaZoMPD player = getPlayerServiceInterface ();
			if (player != null)
			{
				// If the queue gave no id and the player is playing this same song, the player's
				// current id is used instead.
				if (TextUtils.isEmpty (tid))
				{
					try
					{
						Song playingSong = player.getMPDStatus ().getSong ();
						if (mSong.equals (playingSong))
							tid = player.getTwobbleId ();
					}
					catch (RemoteException e)
					{
						Log.e ("Caught a remote exception", e);
					}
				}
			}

			// An id already carried by the ShareData, such as one from an earlier reply, wins over
			// the one found here.
			if (TextUtils.isEmpty (mShareData.twobbleId)
				&&  !TextUtils.isEmpty (tid))
			{
				mShareData.twobbleId = tid;
			}

			InputStream is = null;
			boolean abort = false;
			// Only verified users post; otherwise the result carries a local error, and
			// checkShareResult shows it as a toast.
			if (getProtocol ().getUser ().isVerified ())
			{
				Log.d ("Twobbling to existing id: " + tid);

				SecureUrlBuilder url = getUrlBuilder ();
				url.append ("uuid", getProtocol ().getUserUuid ());
				// Each network is passed as a query flag named after it; for example ["pelvazo",
				// "facebook"] adds pelvazo=true and facebook=true.
				for (String n : mShareData.networks)
					url.append (n, "true");
				url.append ("locale", AndroidUtils.getIETFLanguageTagForDefaultLocale ());

				List<NameValuePair> postParams = new ArrayList<NameValuePair> ();
				if (!TextUtils.isEmpty (mShareData.image))
				{
					url.append ("image", mShareData.image);
					// The feature field tells the server how to treat the uploaded image; it is
					// sent only when an image id is present.
					if (mShareData.feature == UploadImageTask.UploadImageFeature.PHOTO)
						postParams.add (new BasicNameValuePair ("feature", "photo"));
					else
						postParams.add (new BasicNameValuePair ("feature", "lyric_art"));
				}

				// without a twobble id, send the full track data
				if (!TextUtils.isEmpty (mShareData.twobbleId))
				{
					// With a known id, the share refers to that event; otherwise the full track
					// data and the device time are posted below.
					url.append ("twobble_id", mShareData.twobbleId);
				}
				else
				{
					// Epoch seconds in UTC: milliseconds are divided by 1000.
					Calendar c = Calendar.getInstance (TimeZone.getTimeZone ("UTC"));
					c.set (Calendar.ZONE_OFFSET, 0);
					// Get current time as unix epoch time (UTC/GMT)
					long unixTime = c.getTimeInMillis () / 1000;
					postParams.add (new BasicNameValuePair ("device_time", String.valueOf (unixTime)));

					postParams.add (fmtPrm ("a", 0, mShareData.song.artist));
					postParams.add (fmtPrm ("t", 0, mShareData.song.title));
					// The duration is converted from milliseconds to whole seconds; for example
					// 215000 becomes "215".
					postParams.add (fmtPrm ("l", 0, String.valueOf (mShareData.song.duration / 1000)));
					postParams.add (fmtPrm ("p", 0, String.valueOf (mShareData.song.duration / 1000)));
					postParams.add (fmtPrm ("u", 0, getProtocol ().getUserUuid ()));
					postParams.add (fmtPrm ("d", 0, getProtocol ().getDeviceId ()));
					String sourceType;
					// The checks run in order, so a ShoutCast song is labelled "shoutcast" before
					// its song_type is looked at.
					if (mShareData.song.isShoutCast ())
						sourceType = "shoutcast";
					else if (Song.isLocal (mShareData.song.song_type))
						sourceType = "local";
					else if (Song.isVideo (mShareData.song.song_type))
						sourceType = "youtube";
					else
						sourceType = "unknown";
					postParams.add (fmtPrm ("s", 0, sourceType));
					postParams.add (fmtPrm ("v", 0, "1"));
					postParams.add (fmtPrm ("e", 0, String.valueOf (c.getTimeInMillis () / 1000)));
				}

				if (!TextUtils.isEmpty (mShareData.text))
					postParams.add (fmtPrm ("c", 0, mShareData.text));
				if (!TextUtils.isEmpty (mShareData.lyrics))
				{
					postParams.add (fmtPrm ("ll", 0, mShareData.lyrics));
					// The lyric also goes onto the queue event, which is finished in the finally
					// block.
					event.lyrics = mShareData.lyrics;
				}

				if (!postParams.isEmpty ())
					url.setPostVars (postParams);
				String urlStr = url.getSecureUrl ();

				HttpPost post = HttpUtils.getPost (urlStr, mConsumer, postParams);
				try
				{
					if (mProfiler != null)
					{
						mProfiler.startProfiling (urlStr, postParams);
						mProfiler.eventStartRequest ();
					}
					// Cancellation is checked just before the network call; a cancelled run sets
					// abort, and the result becomes null.
					if (!isCancelled ())
					{
						is = HttpUtils.getPostHttpStream (urlStr, postParams, true,
							post, getProtocol ().getUserAgent ());
						if (mProfiler != null)
						{
							mProfiler.eventMarkResponse ();
							mProfiler.eventMarkStartDownload ();
							// When profiling, the whole reply is read into memory for timing, then
							// rewrapped as a stream for the parser.
							String str = StringUtils.slurp (is);
							is = new ByteArrayInputStream (str.getBytes ("utf-8"));
							mProfiler.eventEndRequest (str.getBytes ());
							mProfiler.eventStartParsing ();
						}

						ShareResultParser parser = new ShareResultParser ();

						String errorMsg;
						if (parser.parse (is))
						{
							// Id fallbacks in order: the reply, then the fragment's last id, then
							// the id carried by the ShareData.
							res.twobbleId = parser.getTwobbleId ();
							if (TextUtils.isEmpty (res.twobbleId))
							{
								res.twobbleId = mTwobbleId;
							}
							if (TextUtils.isEmpty (res.twobbleId))
							{
								res.twobbleId = mShareData.twobbleId;
							}
							event.twobbleId = res.twobbleId;

							// The new id is pushed to the player only if it is still playing the
							// shared song.
							if (player != null  &&  !TextUtils.isEmpty (res.twobbleId))
							{
								Song playingSong = player.getMPDStatus ().getSong ();

								if (mSong.equals (playingSong))
								{
									player.setTwobbleId (res.twobbleId);
								}
							}

							// Any error code leaves success false, and the code is handled in
							// checkShareResult; without one, the share is marked liked on the
							// player if that song is playing.
							errorMsg = parser.getErrorCode ();
							if (!TextUtils.isEmpty (errorMsg))
							{
								res.errorCode = errorMsg;
							}
							else
							{
								if (player != null  &&  player.getMPDStatus ().getSong ().equals (mSong))
									player.setLiked (true);
								res.success = true;
								Map<String, ShareResultParser.GigyaResult> gigRes = parser.getFailedNetworks ();
								if (gigRes != null  &&  !gigRes.isEmpty ())
								{
									res.failedNetworks = gigRes;
								}
								res.unauthorizedNetworks = parser.getUnauthorizedNetworks ();
							}
						}
						else
						{
							res.localErrorMessage = "Response parsing error has occured";
						}
					} // end: !is cancelled
					else
						abort = true;
				}
				catch (Exception ex)
				{
					// Any failure is logged, and a retry dialog is queued that shares again to the
					// same networks; abort makes the result null so checkShareResult does nothing
					// more.
					ExceptionHandler.logHandledException (ex);
					Log.e ("An exception has occured during sharing attempt", ex);

					final Runnable r = new Runnable ()
					{
						@Override
						public void run ()
						{
							share (mShareData.networks);
						}
					};
					showRetryDialog (r);
					abort = true;
				}
				finally
				{
					// The queue event is finished and the stream closed on every path, including
					// cancellation and exceptions.
					ScrobbleQueue.finishTwobbleEvent (getApplicationContext (),
						event);
					if (is != null)
					{
						try
						{
							is.close ();
							if (mProfiler != null)
							{
								mProfiler.eventEndParsing ();
								mProfiler.endProfiling ();
							}
						}
						catch (IOException e) { }
					}
					if (abort)
						res = null;
				} // end: finally
			}
			else
			{
				res.localErrorMessage = "Invalid user";
			}
			return res;
		}

		@Override
		protected void onPostExecute (ShareResult result)
		{
			// A cancelled task does nothing here; onCancelled has already hidden the progress
			// dialog.
			if (!isCancelled ())
			{
				showProgress (false);
				// Analytics are skipped when a retry has started a new task or when the result is
				// null.
				if (!checkShareResult (result, mShareData))
				{
					if (result != null)
					{
						// once shared send out proper notification for each
						// of the shares
						for (String n : mShareData.networks)
						{
							// A network is logged only if it was neither unauthorized nor failed,
							// and PelvaZo only when it was the sole network. For example,
							// [pelvazo, facebook] with Facebook failed logs nothing.
							if (!result.unauthorizedNetworks.contains (n)  &&
								(result.failedNetworks == null  ||
								 !result.failedNetworks.containsKey (n))  &&
								!(PELVAZO.equals (n)  &&  mShareData.networks.size () > 1))
							{
								// The event name depends on whether a lyric was shared; any
								// network other than PelvaZo and Facebook is logged with the
								// Twitter name.
								String ga = TextUtils.isEmpty (mShareData.lyrics) ?
									(n.equals (PELVAZO) ? "share_pelvazo" :
									 n.equals (SocialProvider.FACEBOOK.getName ()) ? "share_facebook" : "share_twitter") :
									(n.equals (PELVAZO) ? "share_lyrics_pelvazo" :
									 n.equals (SocialProvider.FACEBOOK.getName ()) ? "share_lyrics_facebook" : "share_lyrics_twitter");
								logSimpleEvent (ga);
								// count the share in the analytics metrics
								PelvaZoAnalytics a = getAnalytics ();
								a.logMetric (5, 1L);
								a.logMetric (PelvaZoAnalytics.GA_METRIC_SHARE, 1L);

								if (!TextUtils.isEmpty (mShareData.text))
									a.logMetric (PelvaZoAnalytics.GA_METRIC_COMMENT, 1L);
								if (!TextUtils.isEmpty (mShareData.image))
									a.logMetric (PelvaZoAnalytics.GA_METRIC_PHOTO_SHARE, 1L);
								if (!TextUtils.isEmpty (result.twobbleId))
									a.logMetric (1, 1L);
							}
						}
					}
				}
			}
		}

		@Override
		protected void onCancelled ()
		{
			super.onCancelled ();

			// Hides the dialog when the task is cancelled, whether from onPause or from the
			// dialog's own cancel.
			showProgress (false);
		}

		@Override
		protected String getBaseUrl ()
		{
			// All shares post to the socialize endpoint; the query and form fields are added in
			// doInBackground.
			return UrlServiceApi.API_URL_GIGYA_SOCIALIZE;
		}
	}

	private static class DialogLimitExceeded
			extends DialogConfirmation
	{
		private static final String KEY_BASE = DialogLimitExceeded.class.getName ();
		private static final String KEY_NETWORK = KEY_BASE + ".network";

		public DialogLimitExceeded ()
		{
		}

		/**
		 * Takes a string resource id for the network's display name; getMessageText formats it
		 * into the limit message.
		 */
		public void setArguments (int string)
		{
			Bundle args = new Bundle ();
			args.putInt (KEY_NETWORK, string);

			super.setArguments (args,
					DialogConfirmation.ICON_ALERT,
					R.string.gigya_error_maximum_posts_reached_title,
					0, // no custom
					R.string.close,
					0, // no custom cancel
					true,
					true);
		}

		@Override
		protected String getMessageText ()
		{
			int str = getArguments ().getInt (KEY_NETWORK);
			return getString (R.string.gigya_error_maximum_posts_reached_message,
					getString (str));
		}
	} // end: inner class DialogLimitExceeded extends DialogConfirmation

	private static class ExternalMusicConnection
			implements ServiceConnection
	{
		/**
		 * Cleared after the first delivery or by clearFragment, so the fragment receives at most
		 * one song and is not kept alive by the binding.
		 */
		private PostFragment mFragment;

		public ExternalMusicConnection (PostFragment fragment)
		{
			mFragment = fragment;
		}

		public void clearFragment ()
		{
			mFragment = null;
		}

		@Override
		public void onServiceConnected (ComponentName name, IBinder service)
		{
			if (mFragment != null)
			{
				Song s = null;
				try
				{
					// Any failure getting the song is logged, and null is passed on;
					// onExternalSongArrived then picks a random library song.
					ExternalMusicService ems = ((ExternalMusicService.ExternalMusicBinder)service).getService ();
					s = ems.getSong ();
				}
				catch (Exception e)
				{
					Log.e ("PostFragment::ExternalMusicConnection::onServiceConnected: failed", e);
				}
				mFragment.onExternalSongArrived (s);
				mFragment = null;
			}
		}

		@Override
		public void onServiceDisconnected (ComponentName name)
		{
		}
	} // end: inner class ExternalMusicConnection implements ServiceConnection
}
