/*
 * Runs a seven-page introductory walkthrough. initLayout inflates every page once into the content
 * container, hidden, and showContent changes which page is visible, sliding the old page out and
 * the new one in. The Next button and the Back key move forward and backward through
 * mCurrentContentPos, and stepping past either end closes the activity. The title, the page's
 * optional HTML text and the Next button label are all refreshed on each switch.
 */
package com.pelvazo.lyricplayer.android;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.lyricplayer.android.common.SkinUtils;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;

import java.util.ArrayList;

public class InformationActivity extends AbsActivity {

	/**
	 * Loaded once in initLayout. The next pair is used when moving to a later page and the prev
	 * pair when moving back; showContent picks the pair on each switch.
	 */
	private Animation mNextInAnimation = null;
	private Animation mNextOutAnimation = null;
	private Animation mPrevInAnimation = null;
	private Animation mPrevOutAnimation = null;
	/**
	 * One entry per page, indexed by mCurrentContentPos; the capacity matches the seven pages
	 * added in initLayout.
	 */
	private ArrayList<ContentData> mContentData = new ArrayList<ContentData>(7);
	/**
	 * Starts at 0, so the first showContent(0) call hides and re-shows page 0 itself, using the
	 * forward animations because 0 >= 0.
	 */
	private int mCurrentContentPos = 0;
	private LinearLayout mContentContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SkinUtils.setupSkin(this);

		setContentView(R.layout.information_activity);		
		MemoryLeaksManager.getInstance().monitorObject(this);  //To Make sure this object does not leak.

		initLayout();
	}

	private void initLayout() {
		// Get started closes the walkthrough from any page.
		Button button = (Button) findViewById(R.id.btn_get_started);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button = (Button) findViewById(R.id.btn_next);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextContent();
			}
		});

		// create animations
		mNextInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		mNextOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		mPrevInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		mPrevOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Serves only as the inflation root, so each page's XML layout params are resolved; pages
		// are attached to mContentContainer instead.
		LinearLayout parent = new LinearLayout(this);
		parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.VERTICAL);

		// Must be found before any ContentData is built, since each constructor adds its layout to
		// this container.
		mContentContainer = (LinearLayout) findViewById(R.id.content);

		mContentData.add(new ContentData(mContentContainer, inflater, parent, R.layout.information_01, R.string.welcome_to_pelvazo));
		mContentData.add(new ContentData(mContentContainer, inflater, parent, R.layout.information_02, R.string.info_frame_2_title));
		mContentData.add(new ContentData(mContentContainer, inflater, parent, R.layout.information_03, R.string.info_frame_3_title));
		mContentData.add(new ContentData(mContentContainer, inflater, parent, R.layout.information_04, R.string.info_frame_4_title));
		mContentData.add(new ContentData(mContentContainer, inflater, parent, R.layout.information_05, R.string.info_frame_5_title));
		mContentData.add(new ContentData(mContentContainer, inflater, parent, R.layout.information_06, R.string.info_frame_6_title));
		// Only the last page carries HTML body text; the others keep mHtmlTextResId at 0, which
		// showContent treats as no text.
		mContentData.add(new ContentData(mContentContainer, inflater, parent, R.layout.information_07, R.string.info_frame_7_title, R.string.info_frame_7_text));

		showContent(0);
	}

	private void showNextContent() {
		// On the last page Next acts as Done and closes the activity.
		if (mCurrentContentPos == mContentData.size() - 1) {
			this.finish();
		} else {
			showContent(mCurrentContentPos < mContentData.size() - 1 ? mCurrentContentPos + 1 : 0);
		}
	}

	private void showPreviousContent() {
		// Back on the first page leaves the walkthrough.
		if (mCurrentContentPos == 0) {
			this.finish();
		} else {
			showContent(mCurrentContentPos - 1);
		}
	}

	private void showContent(int position) {
		// Forward when the target index is not lower, e.g. 2 to 3; moving from the last index (6)
		// to 0 also counts as forward.
		boolean next = (position == 0 && mCurrentContentPos == mContentData.size() - 1) || position >= mCurrentContentPos;				
		Animation animationIn = (next ? mNextInAnimation : mPrevInAnimation);
		Animation animationOut = (next ? mNextOutAnimation : mPrevOutAnimation);

		// The old page starts its out animation before it is hidden, and the new page is made
		// visible before its in animation starts.
		mContentData.get(mCurrentContentPos).mLayout.startAnimation(animationOut);
		mContentData.get(mCurrentContentPos).mLayout.setVisibility(View.GONE);
		mContentData.get(position).mLayout.setVisibility(View.VISIBLE);
		mContentData.get(position).mLayout.startAnimation(animationIn);
		mCurrentContentPos = position;
		((TextView) findViewById(R.id.title)).setText(mContentData.get(mCurrentContentPos).mTitle);
		// Looked up inside the page layout rather than the activity; a page without an R.id.text
		// view yields null and gets no HTML text.
		TextView textViewContent = (TextView) mContentData.get(mCurrentContentPos).mLayout.findViewById(R.id.text);
		if ((textViewContent != null) && (mContentData.get(mCurrentContentPos).mHtmlTextResId != 0)) {
			String text = this.getString(mContentData.get(mCurrentContentPos).mHtmlTextResId);			
			textViewContent.setText(Html.fromHtml(text));
			textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Keeps the button label in step with showNextContent, which closes the activity on the
		// last page.
		if (mCurrentContentPos == mContentData.size() - 1) {
			((Button) findViewById(R.id.btn_next)).setText(R.string.done);
		} else {
			((Button) findViewById(R.id.btn_next)).setText(R.string.next);			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Only Back is intercepted; every other key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:		

			showPreviousContent();
			handled = true;  //Consume key.

			break;
		}

		if (!handled) 
			return super.onKeyDown(keyCode, event);
		else
			return handled;
	}		

	
	@Override
	public boolean onSearchRequested() {
		// Returns false without calling the superclass, so no search is started from this screen.
		return false;
	}

	private static class ContentData {
		/**
		 * Not final because the six-argument constructor sets it after delegating.
		 */
		public int mHtmlTextResId;
		public final LinearLayout mLayout;
		public final String mTitle;

		public ContentData(ViewGroup container, LayoutInflater inflater,	ViewGroup root, int layoutResId, int titleResId) {
			mHtmlTextResId = 0;
			// Inflated without attaching to root, then added to the shared container and hidden,
			// so only showContent reveals it.
			mLayout = (LinearLayout) inflater.inflate(layoutResId, root, false);
			mTitle = inflater.getContext().getString(titleResId);
			container.addView(mLayout);
			mLayout.setVisibility(View.GONE);
		}

		public ContentData(ViewGroup container, LayoutInflater inflater, ViewGroup root, int layoutResId, int titleResId, int htmlResId) {
			this(container, inflater, root, layoutResId, titleResId);
			mHtmlTextResId = htmlResId;			
		}
	}

	@Override
	protected String getCodeName() {
		return "F2";
	}
}
