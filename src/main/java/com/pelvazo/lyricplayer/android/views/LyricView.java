/*
 * Shows song lyrics in one multi-line text view, with a loading spinner, an error text and a
 * corner sync indicator stacked in a centred RelativeLayout. Status changes from the base class
 * decide which of the text, spinner or error is visible, and setVisibile hides the other two.
 * moveLyrics fills the text with the line at the given index, coloured when timing is available,
 * followed by the next lines up to mNumLines. Text, error, progress, line count and indicator
 * visibility are written to a parcel on save and put back on restore.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;

public class LyricView extends AbsLyricView {
	// views
	private final TextView mTxt1;

	private final TextView mError;

	private final ProgressBar mProgress;

	private final ImageView mSyncInd;

	// fields
	private int mNumLines = 3;

	public LyricView(Context context) {
		this(context, null);
	}

	public LyricView(Context context, AttributeSet attr) {
		super(context, attr);

		// Fills the parent; shared by the root layout and the lyric text view.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		// Used only for the error text: it wraps its width, fills the height and is centred.
		RelativeLayout.LayoutParams lp_center = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		lp_center.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout main = new RelativeLayout(getContext());
		main.setGravity(Gravity.CENTER);
		main.setLayoutParams(lp);
		
		mTxt1 = new TextView(getContext());
		mTxt1.setTextAppearance(getContext(), R.style.lyricViewText);
		mTxt1.setGravity(Gravity.CENTER_HORIZONTAL);
		mTxt1.setLines(3);
		mTxt1.setPadding(0,0,0,0);
		// Adds 3 pixels to each line's height, then multiplies it by 1.2.
		mTxt1.setLineSpacing(3, 1.2f);
		main.addView(mTxt1, lp);
		
		int nlines = 3;
		// attr is null when the one-argument constructor is used, so the default of 3 lines stays.
		if(attr != null){
			TypedArray typedArray = context.obtainStyledAttributes(attr,
				com.pelvazo.lyricplayer.library.R.styleable.LyricView);
			nlines = typedArray.getInt(R.styleable.LyricView_numLines, nlines);
			typedArray.recycle();
		}
		
		// Must run after mTxt1 is built, because setNumLines writes the count into it; this
		// replaces the fixed 3 lines set above.
		this.setNumLines(nlines);
		
		RelativeLayout.LayoutParams lp_spinner = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_spinner.addRule(RelativeLayout.CENTER_IN_PARENT);

		mProgress = new ProgressBar(getContext());
		mProgress.setLayoutParams(lp_spinner);
		mProgress.setVisibility(View.GONE);
		main.addView(mProgress);

		mError = new TextView(getContext());
		mError.setTextAppearance(getContext(), R.style.lyricViewText);
		mError.setGravity(Gravity.CENTER);
		mError.setVisibility(View.GONE);
		mError.setLayoutParams(lp_center);
		main.addView(mError);
		
		mSyncInd = new ImageView(getContext());
		mSyncInd.setImageResource(R.drawable.no_sync_indicator);
		RelativeLayout.LayoutParams ind_lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ind_lp.setMargins(0, 5, 5, 0);
		ind_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ind_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Hidden until a status with lyrics but no timing turns it on.
		mSyncInd.setVisibility(View.INVISIBLE);
		main.addView(mSyncInd, ind_lp);

		// finally, add the main view to the AbsLyricView
		addView(main);
	}

	/**
	 * No range check: the value sets the text view's height in lines and how many lyric lines
	 * moveLyrics gathers, and it is saved with the state.
	 */
	public void setNumLines(int numLines) {
		mNumLines = numLines;
		mTxt1.setLines(numLines);
	}
	
	@Override
	public void setSupportsTiming(boolean supportsTiming) {
		super.setSupportsTiming(supportsTiming);
	}

	@Override
	protected void moveLyrics(int pos, int index) {
		if (getLyrics().getLyricLineCount() < 1)
			return;

		// with timing, the current line is highlighted and takes the first of
		// the mNumLines slots; the following lines fill the rest
		int normalLine = 0;
		String boldTxt = null;
		StringBuilder normalTxt = new StringBuilder();
		if (hasTiming() && getLyrics().getLyricLine(index) != null) {
			boldTxt = getLyrics().getLyricLine(index).getLyricString();
			normalLine += 1;
		}

		for (int i = normalLine; i < mNumLines; i++) {
			LyricLine ll = getLyrics().getLyricLine(index + i);
			// Lines past the end come back null and are skipped, so fewer lines show near the end
			// of the song.
			if (ll != null) {
				normalTxt.append(ll).append("\n");
			}
		}
		setText(boldTxt, normalTxt.toString());
	}

	private void setShowSyncIndicator(boolean show) {
		mSyncInd.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onLyricsStatusChanged(SongLyrics lyrics) {
		super.onLyricsStatusChanged(lyrics);
		int status = lyrics.getStatus();

		switch (status) {
		// lyrics available
		case SongLyrics.STATUS_OK:
		case SongLyrics.STATUS_LYRICS_OK_NO_TIMING:
			setVisibile(mTxt1);
			setShowSyncIndicator(!hasTiming());
			// Draws the lyrics at once from the line that matches the current playback position.
			moveLyrics(0, getLyrics().getLyricIndex(getPos()));
			break;

		// LOADING:
		case SongLyrics.STATUS_SEARCHING:
			setVisibile(mProgress);
			setShowSyncIndicator(false);
			break;

		// ERROR:
		case SongLyrics.STATUS_CAN_NOT_CONNECT:
			showError(R.string.lyric_no_internet_connection);
			setShowSyncIndicator(false);
			break;
		// Covers every status not listed above.
		default:
			showError(getNoLyricsFoundError());
			setShowSyncIndicator(false);
			break;
		}
	}

	/**
	 * Clears the lyric text so it does not reappear when another panel is shown later.
	 */
	private void showError(String err) {
		setVisibile(mError);
		clearLyrics();
		mError.setText(err);
	}

	private void showError(int err) {
		setVisibile(mError);
		clearLyrics();
		mError.setText(getContext().getString(err));
	}

	/**
	 * The lyric text becomes INVISIBLE and keeps its layout size, while the spinner and error
	 * become GONE.
	 */
	private void setVisibile(View visible) {
		visible.setVisibility(View.VISIBLE);
		if (!visible.equals(mProgress))
			mProgress.setVisibility(View.GONE);
		if (!visible.equals(mError))
			mError.setVisibility(View.GONE);
		if (!visible.equals(mTxt1))
			mTxt1.setVisibility(View.INVISIBLE);
	}

	/**
	 * Example: bold "Hi" and normal "there\n" give "Hi\nthere\n", with only characters 0 to 2
	 * coloured. A null or empty bold part shows the normal text alone.
	 */
	private void setText(String boldTxt, String normalTxt) {
		if (StringUtilsExtended.hasChars(boldTxt)) {
			Spannable boldText = Spannable.Factory.getInstance().newSpannable(
					boldTxt + "\n" + normalTxt);
			boldText.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.active_lyric_line)), 0, boldTxt.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxt1.setText(boldText);

		} else
			mTxt1.setText(normalTxt);
	}

	@Override
	protected void clearLyrics() {
		mTxt1.setText("");
	}

	// save state
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// A state not written by this view goes to the base class as it is.
		if (!(state instanceof LyricViewState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		LyricViewState lvState = (LyricViewState) state;
		// The base class gets its own nested state, not the wrapper.
		super.onRestoreInstanceState(lvState.superState);

		// Sets both the field and the text view's line count.
		setNumLines(lvState.numLines);
		mTxt1.setText(lvState.text1);
		mError.setText(lvState.error);
		mProgress.setProgress(lvState.progress);
		mSyncInd.setVisibility(lvState.syncIndShown ? View.VISIBLE:View.INVISIBLE);
		
		// Only the error panel is made visible here; the saved error is empty when it was hidden,
		// so the visible panel is left unchanged in that case.
		if (StringUtilsExtended.hasChars(lvState.error))
			setVisibile(mError);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		LyricViewState lvState = new LyricViewState();

		lvState.superState = super.onSaveInstanceState();
		lvState.text1 = mTxt1.getText().toString();
		// An empty string records that the error was hidden, which onRestoreInstanceState checks.
		lvState.error = (View.GONE == mError.getVisibility()) ? "" : mError
				.getText().toString();
		lvState.progress = mProgress.getProgress();
		lvState.numLines = mNumLines;
		lvState.syncIndShown = mSyncInd.getVisibility()==View.VISIBLE;
		
		return lvState;
	}

	@Override
	protected boolean restoreState(com.pelvazo.common.view.AbsLyricView.AbsLyricViewState state) {
		return true;
	}

	@Override
	protected boolean isAutoHideSupported() {
		return true;
	}

	/**
	 * The constructor must read fields in the same order writeToParcel writes them: text, error,
	 * progress, line count, base state, then the indicator flag.
	 */
	protected static class LyricViewState implements Parcelable {
		Parcelable superState;
		String text1;
		String error;
		int progress;
		int numLines;
		boolean syncIndShown;
		
        public LyricViewState(Parcel in) {
        	text1 = in.readString();
        	error = in.readString();
        	progress = in.readInt();
        	numLines = in.readInt();
			// The class loader lets the nested base-state Parcelable be rebuilt.
			superState = in.readParcelable(getClass().getClassLoader());
			// The boolean is stored as 1 or 0.
			syncIndShown = in.readInt()==1;
        }

		public LyricViewState() {
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(text1);
			dest.writeString(error);
			dest.writeInt(progress);
			dest.writeInt(numLines);
			dest.writeParcelable(superState, flags);
			dest.writeInt(syncIndShown?1:0);
		}

		/**
		 * Android needs this static CREATOR to rebuild the state from a parcel.
		 */
		public static final Parcelable.Creator<LyricViewState> CREATOR = new Parcelable.Creator<LyricViewState>() {
			public LyricViewState createFromParcel(Parcel in) {
				return new LyricViewState(in);
			}

			public LyricViewState[] newArray(int size) {
				return new LyricViewState[size];
			}
		};
	}
}
