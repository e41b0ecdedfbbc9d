/*
 * Shows images prepared by a RenderEngine in a ParquetView inside a fixed-size ScrollView. The
 * view asks for data about a URI through its Provider. Each request cancels and detaches any
 * running TaskParquetInfo before starting a new one, so only the latest request can report back.
 * The task calls prepareImageForShow on a background thread. If it was not cancelled and is still
 * attached, it passes the URI, size and bitmap to onGettingParquetInfoCompleted, which clears the
 * task and forwards them to the view. onDestroyView cancels and detaches any task still running.
 */
package com.pelvazo.lyricplayer.android.lyricart.unittest;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;
import com.pelvazo.lyricplayer.android.lyricart.ui.ParquetView;
import com.pelvazo.lyricplayer.library.R;

public class LyricArtTest2Dialog extends AbsDialogFragment
{

	private RenderEngine mRenderEngine;
	private TaskParquetInfo mTaskParquet;

	private int mListImageSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One engine, created without art, is shared by every task this fragment starts.
		mRenderEngine = new RenderEngine(getApplicationContext(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The max image size is half the smaller screen side but never below 32, e.g. 1080x1920
		// gives 540, while a 50-pixel side would give 25, raised to 32.
		mListImageSize = Math.min(dm.widthPixels, dm.heightPixels);
		mListImageSize = Math.max(32, mListImageSize/2);

		ScrollView sv = new ScrollView(getContext());

		ParquetView pv = new ParquetView(getContext());
		pv.setId(R.id.image);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		sv.addView(pv, lp);

		// These layout params are in pixels, fixing the scroll view at 250 by 350 regardless of
		// density.
		lp = new ViewGroup.LayoutParams(
				250,
				350);

		sv.setLayoutParams(lp);

		setupView(pv);

		return sv;
	}

	@Override
	public void onDestroyView()
	{
		if (mTaskParquet != null) {
			mTaskParquet.cancel();
			// Detaching drops the task's reference to this fragment, so a result delivered later
			// cannot call back into a destroyed view.
			mTaskParquet.disconnectFromOwner();
			mTaskParquet = null;
		}
		super.onDestroyView();
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
	{
		return null;
	}

	private void setupView(ParquetView inView)
	{
		Log.d("LyricArtTest2Dialog::setupView:");
		inView.setProvider(new ParquetView.Provider() {
			@Override
			public void requestInfo(String inUri, boolean isSizeOnly) {
				// kill whatever we had before
				if (mTaskParquet != null) {
					mTaskParquet.cancel();
					mTaskParquet.disconnectFromOwner();
					mTaskParquet = null;
				}

				mTaskParquet = new TaskParquetInfo(LyricArtTest2Dialog.this, mRenderEngine, inUri, isSizeOnly, mListImageSize);
				mTaskParquet.execute();
			}

			@Override
			public void cancelRequest() {
				if (mTaskParquet != null) {
					mTaskParquet.cancel();
					mTaskParquet.disconnectFromOwner();
					mTaskParquet = null;
				}
			}
		});

		Log.d("LyricArtTest2Dialog::setupView: succeeded");
	}

	private void onGettingParquetInfoCompleted(String inUri, Point inSize, Bitmap inImage)
	{
		Log.d("LyricArtTest2Dialog::onGettingParquetInfoCompleted: uri[" + inUri + " sz=" + inSize + " has.img=" + (inImage != null));
		// The task has finished, so its handle is cleared before the result goes to the view.
		mTaskParquet = null;

		ParquetView pv = (ParquetView) findViewById(R.id.image);
		pv.onInfoArrived(inUri, inSize, inImage);
	}

	/**
	 * Static nested task that reaches the dialog only through mOwner, which disconnectFromOwner
	 * can cut.
	 */
	private static class TaskParquetInfo extends AbsAsyncTask<Void, Void, TaskResult<Pair<Point, Bitmap>>>
	{
		private LyricArtTest2Dialog mOwner;
		private RenderEngine mRenderEngine;
		private String mUri;
		private boolean mSizeOnly;
		private int mMaxSize;

		public TaskParquetInfo(LyricArtTest2Dialog inOwner, RenderEngine inRenderEngine, String inUri, boolean inSizeOnly, int inMaxSize)
		{
			super();
			mOwner = inOwner;
			mRenderEngine = inRenderEngine;
			mUri = inUri;
			mSizeOnly = inSizeOnly;
			mMaxSize = inMaxSize;
		}

		@Override
		protected TaskResult<Pair<Point, Bitmap>> doInBackground(Void... inParams) {
			try {
				Point size = null;
				Bitmap b;

				// In size-only mode an empty Point is handed to the engine and returned in the
				// pair; otherwise the size in the result is null.
				if (mSizeOnly) {
					size = new Point();
					b = mRenderEngine.prepareImageForShow(mUri, mMaxSize, size, null);
				}
				else
					b = mRenderEngine.prepareImageForShow(mUri, mMaxSize, null, null);

				return new TaskResult<Pair<Point, Bitmap>>(new Pair<Point, Bitmap>(size, b));
			}
			catch(Exception ex) {
				Log.e("LyricArtTest2Dialog::TaskParquetInfo::doInBackground: failed", ex);
				// Any exception becomes an error-carrying result instead of escaping the
				// background thread.
				return new TaskResult<Pair<Point, Bitmap>>(ex);
			}
		}

		@Override
		protected void onPostExecute(TaskResult<Pair<Point, Bitmap>> inResult)
		{
			// A cancelled task delivers nothing; without data, null size and bitmap are still
			// forwarded so the view hears back for that URI.
			if (!isCancelled()) {
				Point size = null;
				Bitmap b = null;
				if (inResult.mData != null) {
					size = inResult.mData.getKey();
					b = inResult.mData.getValue();
				}

				// The owner is null after disconnectFromOwner, and then the result is dropped.
				if (null != mOwner)
					mOwner.onGettingParquetInfoCompleted(mUri, size, b);
			}
		}

		public void disconnectFromOwner()
		{
			mOwner = null;
		}

	}


}
