/*
 * Base for a tag editor page. It keeps the song info as loaded, a separate edited copy that the
 * page's fields change, and a pending cover image, and it drives the save, discard and apply
 * steps. onSaveClick checks validateParams, then opens DialogApply with the edited info, a mask of
 * items to write and any new art; the outcome comes back to onFragmentResult, which leaves the
 * editor. Back and Cancel first compare the infos and the art, and when something changed they ask
 * through a confirmation dialog whose answer also lands in onFragmentResult. Subclasses supply
 * createMediaInfo and may override validateParams.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.fragments.IAdditionalBottomFragmentProvider;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.library.R;

public abstract class TagEditorFragment extends ViewPagerFragment implements IAdditionalBottomFragmentProvider, FragmentResultHandler, IFragmentBackButtonListener {

	/**
	 * Saved-state keys carry the class name as a prefix so that they stay apart from other entries
	 * in the same Bundle.
	 */
	private static final String KEY_BASE = TagEditorFragment.class.getName();
	private static final String KEY_INFO = KEY_BASE + ".info";
	private static final String KEY_INFO_EDITED = KEY_BASE + ".info_edited";
	private static final String KEY_CUSTOM_ART = KEY_BASE + ".custom_art";
	protected static final String KEY_DIALOG_PAGE = KEY_BASE + ".dialog.page";
	
	/**
	 * REQUEST_SHOW_PAGE and REQUEST_APPLY are protected so that subclasses can open dialogs whose
	 * results are handled here.
	 */
	private static final int REQUEST_CONFIRM_SAVE = 1;
	protected static final int REQUEST_SHOW_PAGE = 2;
	protected static final int REQUEST_APPLY = 3;
	
	/**
	 * Sentinel meaning "art not changed", compared only by reference. It is shared by every
	 * instance and is never put into saved state.
	 */
	static final Bitmap CUSTOM_ART_NO_CHANGE = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	
	/**
	 * Mask of the items to write, fixed per subclass at construction. onSaveClick works on a local
	 * copy of it.
	 */
	private final int mToWrite;
	private MediaInfo mInfo;
	private MediaInfo mInfoEdited;
	private Bitmap mCustomArt;

	protected TagEditorFragment(final int toWrite) {
		mToWrite = toWrite;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfo = null;
		mInfoEdited = null;
		if (savedInstanceState != null) {
            mInfo = savedInstanceState.getParcelable(KEY_INFO);
            mInfoEdited = savedInstanceState.getParcelable(KEY_INFO_EDITED);
		}
		// Restored state counts only when the original info came back. If it did not, any restored
		// edit is dropped, the original is rebuilt by createMediaInfo, and the edited info is then
		// built from it with new MediaInfo(mInfo).
		if (mInfo == null) {
			mInfoEdited = null;
			mInfo = createMediaInfo();
		}
		if (mInfoEdited == null)
			mInfoEdited = new MediaInfo(mInfo);
		// Art stays the sentinel unless saved state holds the art key, which onSaveInstanceState
		// writes only after the art was changed.
		mCustomArt = CUSTOM_ART_NO_CHANGE;
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CUSTOM_ART))
				mCustomArt = savedInstanceState.getParcelable(KEY_CUSTOM_ART);
		}
	}
	
	protected abstract MediaInfo createMediaInfo();
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers createMediaInfo returning null: the page leaves at once.
		if (mInfo == null) {
			Log.d("TagEditorFragment::onActivityCreated: no info. will go back.");
			goBack();
		}
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
    	outState.putParcelable(KEY_INFO, mInfo);
    	outState.putParcelable(KEY_INFO_EDITED, mInfoEdited);
    	if (mCustomArt != CUSTOM_ART_NO_CHANGE)
    		outState.putParcelable(KEY_CUSTOM_ART, mCustomArt);
	}

	@Override
	public Fragment createAdditionalBottomFragment() {
		return new TagEditorControlFragment();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// On every editor page the post item is hidden and the now-playing item is forced visible
		// and always shown as an action.
		menu.findItem(R.id.menu_post).setVisible(false);
		final MenuItem item = menu.findItem(R.id.menu_now_playing);
		item.setVisible(true);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public void onFragmentResult(final int requestCode, final int resultCode, final Bundle resultData) {
		Log.d("TagEditorFragment::onFragmentResult: req=" + requestCode + " code=" + resultCode);
		// OK saves. RESULT_FIRST_USER discards the edits and leaves. Any other code, such as a
		// cancel, keeps the editor open.
		if (requestCode == REQUEST_CONFIRM_SAVE) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d("TagEditorFragment::onFragmentResult: confirm.save - confirmed. will do");
				onSaveClick();
			} else if (resultCode == Activity.RESULT_FIRST_USER) {
				Log.d("TagEditorFragment::onFragmentResult: confirm.save - no save. will go back");
				goBack();
			} else {
				Log.d("TagEditorFragment::onFragmentResult: confirm.save - canceled");
			}
		} else if (requestCode == REQUEST_SHOW_PAGE) {
			if (resultCode != Activity.RESULT_OK) {
				Log.d("TagEditorFragment::onFragmentResult: show.page - declined");
			} else {
				if (resultData == null) {
					Log.d("TagEditorFragment::onFragmentResult: show.page - no result data");
				} else {
					// The page name comes back under KEY_DIALOG_PAGE, the key validateYear stores
					// it under. Null data or an empty name changes nothing.
					final String name = resultData.getString(KEY_DIALOG_PAGE);
					if (TextUtils.isEmpty(name)) {
						Log.d("TagEditorFragment::onFragmentResult: show.page - page name lost");
					} else {
						Log.d("TagEditorFragment::onFragmentResult: show.page - will do [" + name + "]");
						showPage(name);
					}
				}
			}
		} else if (requestCode == REQUEST_APPLY) {
			// Both OK and RESULT_FIRST_USER close the editor, and the second also shows an error
			// toast. Any other code keeps the editor open.
			if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
				if (resultCode == Activity.RESULT_OK)
					Log.d("TagEditorFragment::onFragmentResult: apply - succeeded");
				else {
					Log.d("TagEditorFragment::onFragmentResult: apply - were issues");
					Toast.makeText(getContext(), getString(R.string.error_saving_tag), Toast.LENGTH_SHORT).show();
				}
				goBack();
			} else {
				Log.d("TagEditorFragment::onFragmentResult: apply - canceled");
			}
		}
	}

	@Override
	public boolean handleBackButton() {
		// Returns true, consuming the back press, only when a save prompt was shown. False lets
		// the normal back handling go on.
		return suggestSaveIfNeeded();
	}

	private boolean suggestSaveIfNeeded() {
		boolean result = false;
		if (hasDataChanged()) {
			final DialogConfirmation dialog = new DialogConfirmation();
			dialog.setArguments(null, 0, R.string.save_before_exit, 0,
					R.string.save, DialogConfirmation.TEXT_BTN_CANCEL, true, true);
			getScreenNavigator().showForResult(dialog, this, REQUEST_CONFIRM_SAVE);
			result = true;
		}
		return result;
	}

	private boolean hasDataChanged() {
		boolean result = false;
		// Info changes are detected with MediaInfo.equals and art changes by reference to the
		// sentinel, so setting any art, even null, counts as a change.
		if (!mInfo.equals(mInfoEdited) || mCustomArt != CUSTOM_ART_NO_CHANGE)
			result = true;
		return result;
	}

	/**
	 * Proceed to tag update
	 */
	final void onSaveClick() {
		// A false result from validateParams ends the save here, and nothing is sent to
		// DialogApply.
		if (validateParams()) {
			final MediaInfo song = getInfoEdited();
			Bitmap customArt = getCustomArt();
			// DialogApply receives null when the art was not changed.
			if (customArt == CUSTOM_ART_NO_CHANGE)
				customArt = null;
			int toWrite = mToWrite;
			// An empty genre clears the GENRE item from the local mask only, so it is left out of
			// the items passed for writing while mToWrite stays unchanged.
			if (TextUtils.isEmpty(song.getGenre()))
				toWrite = MediaInfo.EditableItem.GENRE.set(toWrite, false);
			final DialogApply dialog = new DialogApply();
			dialog.setArguments(song, toWrite, customArt);
			getScreenNavigator().showForResult(dialog, this, REQUEST_APPLY);
			getFragmentActivity().logObveFenAction(ObveFenAction.MUSIC_SONG_TAGEDITOR);
		}
	}
	
	/** 
	 * Validate input data. Figure correct page to display). 
	 */
	protected boolean validateParams() {
		return true;
	}
	
	final void onCancelClick() {
		// Leaves at once when nothing changed. Otherwise the answer to the save prompt decides,
		// through onFragmentResult.
		final boolean autoBack = !suggestSaveIfNeeded();
		if (autoBack)
			goBack();
	}

	final MediaInfo getInfoEdited() {
		return mInfoEdited;
	}
	final Bitmap getCustomArt() {
		return mCustomArt;
	}
	final void setCustomArt(Bitmap art) {
		mCustomArt = art;
	}

	/**
	 * Validate YEAR specified in InfoEdited.
	 * 
	 * @param pageToShow Name of the page to switch to if validation fails
	 * @return TRUE if valid
	 */
	protected final boolean validateYear(final String pageToShow) {
		boolean result = false;
		int year = getInfoEdited().getYear();
		final String sYear;
		// Year 0 means no year and passes. Any other value must print as four characters: 1999
		// passes, while 999 or 20001 fails and shows an OK dialog whose data names the page for
		// the REQUEST_SHOW_PAGE branch to switch to.
		if (year == 0) {
			result = true;
		} else {
			sYear = String.valueOf(year);
			final int length = sYear.length();
			if (length == 4)
				result = true;
			else {
				final Bundle data = new Bundle();
				data.putString(TagEditorFragment.KEY_DIALOG_PAGE, pageToShow);
				final DialogConfirmation dialog = new DialogConfirmation();
				dialog.setArgumentsForOk(data, R.string.error_saving_tag, R.string.error_invalid_year, false);
				getScreenNavigator().showForResult(dialog, this, TagEditorFragment.REQUEST_SHOW_PAGE);
			}
		}
		return result;
	}
}
