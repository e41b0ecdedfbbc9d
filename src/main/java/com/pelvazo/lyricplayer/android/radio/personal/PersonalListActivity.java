/*
 * Browses a home server's directory tree as a list. Each loadPath fetches results on a background
 * thread and posts them to mHandler, which installs a new adapter on the main thread. mCrumbs
 * keeps previously shown paths so that Back reloads the parent, and at the root Back is handed to
 * the parent AbsMainActivity. Choosing an ".mp3" entry plays the current listing from that
 * position; any other entry is opened as a path.
 */
package com.pelvazo.lyricplayer.android.radio.personal;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.PersonalRadioAdapter;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.activity.PopupDialog;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.HandshakeFailedException;
import com.pelvazo.common.exception.MissingCredentialsException;
import com.pelvazo.lyricplayer.android.views.FastScrollView;
import com.pelvazo.lyricplayer.android.views.TopBar;

import java.util.EmptyStackException;
import java.util.Stack;

public class PersonalListActivity extends ListActivity {

	private static final int WHAT_ERROR = 2;
	private static final int WHAT_INVALIDATE_LIST = 1;

	private FastScrollView mFastScroll;

	private Stack<String> mCrumbs = new Stack<String>();
	private HomeServerSession mSes;
	private HomeServerResults mResults;
	/**
	 * Incremented for each load, and only a reply tagged with the current value is shown. For
	 * example, if load 3 is pending and Back starts load 4, a late reply for 3 is dropped.
	 */
	private int mLoadId;
	private LayoutAnimationController mLayoutAnim;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_INVALIDATE_LIST) {
				if (msg.arg1 != mLoadId) {
					return;
				}
				mResults = (HomeServerResults) msg.obj;
				setListAdapter(new PersonalRadioAdapter(
						PersonalListActivity.this, mResults));
			} else if (msg.what == WHAT_ERROR) {
				// arg1 holds a string resource id. Error messages are not checked against mLoadId,
				// so a failure from an older load is still shown.
				PopupDialog.showMessage(PersonalListActivity.this,
						getString(msg.arg1), 2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_scrollable_with_bar_loading);

		mFastScroll = (FastScrollView) findViewById(R.id.fast_scroll);

		TopBar top = (TopBar) findViewById(R.id.top_bar);
		top.setTitle(getString(R.string.home_personal_radio));

		mLayoutAnim = AnimationUtils.loadLayoutAnimation(this,
				R.anim.layout_top_bottom);

		mSes = new HomeServerSession(this);
		loadPath("/");
	}

	private void loadPath(final String path) {
		loadPath(path, false);
	}

	private void loadPath(final String path, boolean goingBack) {
		// The path being left is pushed only when going forward, since going back has just popped
		// its target.
		if (mResults != null && !goingBack) {
			mCrumbs.push(mResults.getPath());
		}
		// Stays null until the reply arrives, so a load started in the meantime pushes no crumb.
		mResults = null;
		final int loadId = ++mLoadId;
		setListAdapter(null);
		// The animation is reapplied so that the next listing animates in.
		getListView().setLayoutAnimation(mLayoutAnim);
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// init runs before every fetch, on the worker thread, keeping network work off
					// the main thread.
					mSes.init();
					HomeServerResults results = mSes.getResults(path);
					// The load id travels in arg1 so the handler can discard stale replies.
					mHandler.obtainMessage(WHAT_INVALIDATE_LIST, loadId, 0,
							results).sendToTarget();
				} catch (CommunicationException e) {
					Message msg = new Message();
					msg.what = WHAT_ERROR;
					msg.arg1 = R.string.radio_com_errror;
					mHandler.sendMessage(msg);
				} catch (HandshakeFailedException e) {
					Message msg = new Message();
					msg.what = WHAT_ERROR;
					msg.arg1 = R.string.radio_login_errror;
					mHandler.sendMessage(msg);
				} catch (MissingCredentialsException e) {
					Message msg = new Message();
					msg.what = WHAT_ERROR;
					msg.arg1 = R.string.radio_account_errror;
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}

	private void goBack() {
		((AbsMainActivity) getParent()).goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// At the root the stack is empty, pop throws, and control goes to the parent.
				String path = mCrumbs.pop();
				loadPath(path, true);
			} catch (EmptyStackException e) {
				goBack();
			}
			// Back is consumed in both cases, so the activity itself is never finished by it.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ResultEntry res = mResults.get(position);
		if (res.path.endsWith(".mp3")) {
			// go to play screen
			Song[] songs = new Song[mResults.getCount()];
			for (int i = 0; i < mResults.getCount(); i++) {
				songs[i] = new Song(mResults.get(i));
				songs[i].path = mSes.buildPath(songs[i].path);
			}
			((AbsMainActivity) getParent()).startPlayingMusic(songs, position);
		} else {
			loadPath(res.path);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		// Every adapter change, including clearing to null, refreshes the fast-scroll view.
		mFastScroll.invalidateAdapter();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 sends navigation back to the parent activity.
		if (requestCode == 2) {
			goBack();
		}
	}
}
