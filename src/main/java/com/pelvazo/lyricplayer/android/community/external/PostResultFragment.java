/*
 * Shows the screen after a post is published: a header naming the networks it went to, then rows
 * to share the post's link through a filtered app chooser, copy the link, send an attached image
 * to Instagram or Pinterest, or finish. When an image path is given, TaskGenerateWatermark stamps
 * a logo onto that file in the background. An image share tapped early waits in mShareType until
 * onWatermarkCompleted sets mWatermarked, and showImageShareIfReady fires once both are set. Saved
 * state carries only the watermark flag, so the task is not restarted after recreation. The image
 * file is deleted when the user leaves through Done or Back.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.AnyViewAdapter;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PostResultFragment extends AbsFragment implements IFragmentBackButtonListener {

	/*========================================
	 * Members and Constants
	 *========================================*/
	public static final String KEY_NETWORKS = "key_networks";
	/**
	 * Argument keys read in onActivityCreated and written by setArguments; KEY_IMAGE_PATH may hold
	 * either a plain path or a file URI.
	 */
	public static final String KEY_SUBJECT = "key_subject";
	public static final String KEY_BODY = "key_body";
	public static final String KEY_TWOBBLE_ID = "key_twobble_id";
	public static final String KEY_IMAGE_PATH = "key_image_path";

	/**
	 * Row ids given to the adapter items; the click listener and mViewsInflator switch on these
	 * same values, so each must stay distinct.
	 */
	private static final int ID_SHARE_INSTAGRAM = 0;
	private static final int ID_SHARE_PINTEREST = 1;
	private static final int ID_SHARE = 2;
	private static final int ID_COPY = 3;
	private static final int ID_DONE = 4;

	/**
	 * Used both to test whether the app is installed before adding its row and as the target
	 * package of the image share.
	 */
	private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
	private static final String PACKAGE_NAME_PINTEREST = "com.pinterest";

	// List of applications which are more prefered
	private static final String[] PREFERRED_APP_IDS = {
		"com.facebook.katana",
		PACKAGE_NAME_INSTAGRAM,
		PACKAGE_NAME_PINTEREST,
		"com.google.android.apps.plus",
		"com.tumblr",
	};

	// List of applications which should be hidden from system's App Chooser
	private static final String[] HIDDEN_APP_IDS = {
		"com.twitter.android",
		"com.android.bluetooth",
	};


	/**
	 * Which image share the user picked; it is kept until the watermark step reports back.
	 */
	private enum ShareType {
		INSTAGRAM,
		PINTEREST,
		CHOOSER,
	}

	/**
	 * Stored as true if the watermark finished or was still running at save time, because a
	 * recreated fragment starts no new task and would otherwise wait forever.
	 */
	private static final String STATE_WATERMARKED = "state_watermarked";

	/**
	 * True once the watermark task has reported back, whether or not it stamped the logo, or as
	 * restored from saved state.
	 */
	private boolean mWatermarked;
	/**
	 * Non-null only while a watermark run is pending; cleared by onWatermarkCompleted or
	 * stopTasks.
	 */
	private TaskGenerateWatermark mWatermarkTask;
	private ShareType mShareType;
	private String mImagePath;

	// Data
	private List<String> mNetworks;
	private String mSubject;
	private String mBody;
	private String mTwobbleId;
	private String mUrl;

	/*========================================
	 * Methods
	 *========================================*/
	// Constructor
	public PostResultFragment() {
		// Do nothing as of now...
	}

	// Lifecycle
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.post_result, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.congratulations);

		Bundle args = getArguments();
		mNetworks = args.getStringArrayList(KEY_NETWORKS);
		mSubject = args.getString(KEY_SUBJECT);
		mBody = args.getString(KEY_BODY);
		mTwobbleId = args.getString(KEY_TWOBBLE_ID);
		// The share link is built from the post id; both the Share and Copy rows use it.
		mUrl = "http://www.pelvazo.com/shares/" + mTwobbleId;
		//--<Lyric Art>
		mImagePath = args.getString(KEY_IMAGE_PATH);
		Log.d("PostResultFragment::onActivityCreated: imagePath = " + mImagePath);
		if ( mImagePath != null ) {
			if ( mImagePath.startsWith("file") )
				mImagePath = Uri.parse(mImagePath).getPath();
			// Only a fresh start launches the watermark task; after recreation the saved flag is
			// used instead.
			if ( savedInstanceState == null ) {
				mWatermarkTask = new TaskGenerateWatermark(this, mImagePath);
				mWatermarkTask.execute();
			} else {
				mWatermarked = savedInstanceState.getBoolean(STATE_WATERMARKED);
			}
		}
		//--</Lyric Art>

		initializeUI();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_WATERMARKED, mWatermarked || mWatermarkTask != null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the watermark task along with the view; its onPostExecute checks isCancelled
		// before calling back.
		stopTasks();
	}

	// Methods
	private static String capitalize(String str){
		// Replaces only the first lowercase f and the first lowercase t, so "facebook" becomes
		// "Facebook" and "twitter" becomes "Twitter"; nothing else is changed.
		return str.replaceFirst("f", "F").replaceFirst("t", "T");
	}

	private void initializeUI(){
		// Header stuff
		View headerView = getLayoutInflater(null).inflate(R.layout.post_results_header_list_item, null);
		TextView sentToView = (TextView) headerView.findViewById(R.id.networks_msg);
		String sentTo = null;
		if ( mNetworks != null )
			mNetworks.remove("pelvazo");	// Just in case :-)
		if ( mNetworks != null && !mNetworks.isEmpty() ){
			// One network is named alone; two or more name only the first two, e.g. [twitter,
			// facebook, tumblr] names Twitter and Facebook.
			if ( mNetworks.size() == 1 )
				sentTo = getString(R.string.sent_to_networks_1, capitalize(mNetworks.get(0)));
			else
				sentTo = getString(R.string.sent_to_networks_2, capitalize(mNetworks.get(0)), capitalize(mNetworks.get(1)));
		} else {
			sentTo = getString(R.string.sent_to_pelvazo);
		}
		if ( !TextUtils.isEmpty(sentTo) ){
			sentToView.setText(sentTo);
			sentToView.setVisibility(View.VISIBLE);
		} else {
			sentToView.setVisibility(View.GONE);
		}

		ListView listView = (ListView)findViewById(R.id.list_view);
		// The header is added before setAdapter, which older ListView versions require, and as not
		// selectable so tapping it does nothing.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(getAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is matched against the ID_* values; Done has no case here because its
				// own button handles the tap.
				switch ( (int)id ) {
				case ID_SHARE_INSTAGRAM: //--<Lyric Art>
					mShareType = ShareType.INSTAGRAM;
					// Records the choice and shares at once if the watermark is done; otherwise
					// onWatermarkCompleted completes it.
					showImageShareIfReady();
					break;
				case ID_SHARE_PINTEREST: //--<Lyric Art>
					mShareType = ShareType.PINTEREST;
					showImageShareIfReady();
					break;

				case ID_SHARE:
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");

					// Query (sharing) activities with intent
					List<ResolveInfo> resInfos = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
					// Delete unwanted activites
					boolean removed;
					String curId;
					// Walks backward so removing index j does not shift entries not yet visited.
					for ( int j = resInfos.size() - 1 ; j >= 0 ; j-- ) {
						curId = resInfos.get(j).activityInfo.packageName;
						// The flag stops the first-party test from removing a second entry at the
						// same index after a hidden app was already removed there.
						removed = false;
						for ( String hideId : HIDDEN_APP_IDS ) {
							if ( hideId.equals(curId) ) {
								resInfos.remove(j);
								removed = true;
								break;
							}
						}

						// Also remove first-party apps
						if ( !removed && curId.startsWith("com.pelvazo") )
							resInfos.remove(j);
					}

					List<Intent> targetedShareIntents = new ArrayList<Intent>();
					// Holds the subject and text extras; each per-app intent below is cloned from
					// it and pinned to one package.
					Intent baseIntent = new Intent(intent);

					baseIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
					baseIntent.putExtra(Intent.EXTRA_TEXT, mBody + " " + mUrl);

					Intent theIntent;
					int intentIndex;
					int resInfosCount;
					// Preferred apps are matched in array order and moved to the front of the
					// targeted list. Preferred apps that are not installed are skipped.
					for ( String prefId : PREFERRED_APP_IDS ){
						// Size is re-read on each pass because a match removes its entry.
						resInfosCount = resInfos.size();
						// Linear scan for the first entry of this package; intentIndex ends equal
						// to resInfosCount when none is found.
						for ( intentIndex = 0 ; intentIndex < resInfosCount && !prefId.equals(resInfos.get(intentIndex).activityInfo.packageName); intentIndex++ ){}
						if ( intentIndex < resInfosCount ){
							theIntent = new Intent(baseIntent);
							theIntent.setPackage(prefId);
							targetedShareIntents.add(theIntent);
							resInfos.remove(intentIndex);
						}
					}

					// Remaining apps follow the preferred ones in the package manager's order.
					for ( ResolveInfo r : resInfos ) {
						theIntent = new Intent(baseIntent);
						theIntent.setPackage(r.activityInfo.packageName);
						targetedShareIntents.add(theIntent);
					}

					// Show the actual (custom) intent
					if ( targetedShareIntents.isEmpty() )
						Toast.makeText(getApplicationContext(), R.string.no_applications_for_action, Toast.LENGTH_LONG).show();
					else {
						getAnalytics().logEvent(getAnalyticsScreenName(), "Share Link", "", 0L);
						// The last targeted intent becomes the chooser's main target and the rest
						// are shown first as initial intents, e.g. [facebook, tumblr, mail] gives
						// mail as target with facebook and tumblr listed ahead.
						intent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), getString(R.string.share_via));
						intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
						startActivity(intent);
					}
					break;

				case ID_COPY:
					// Only available on API 11 or higher
					try {
						getAnalytics().logEvent(getAnalyticsScreenName(), "Copy Link", "", 0L);
						// ClipData and the newer ClipboardManager are looked up by name so the
						// code still loads where they are absent; any failure, including their
						// absence, falls to the catch.
						Class<?> clipboardCls = Class.forName("android.content.ClipboardManager");
						Class<?> clipDataCls = Class.forName("android.content.ClipData");

						Method funcSetPrimaryClip = clipboardCls.getMethod("setPrimaryClip", clipDataCls);
						Method funcNewPlainText = clipDataCls.getMethod("newPlainText", CharSequence.class, CharSequence.class);

						// newPlainText is static, so the receiver argument is ignored; the clip's
						// label is the subject and its text the link.
						Object data = funcNewPlainText.invoke(clipDataCls, mSubject, mUrl);
						funcSetPrimaryClip.invoke(getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE), data);

					} catch(Exception e){
						// API 10 and lower (deprecated method of old API)
						ClipboardManager cmg = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						// The fallback copies only the link, with no label.
						cmg.setText(mUrl);
					}
					// Shown after either clipboard path.
					Toast.makeText(getApplicationContext(), R.string.link_copied, Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.POST_RESULTS;
	}

	//--<Lyric Art>
	private static class TaskGenerateWatermark extends AbsAsyncTask<Void, Void, TaskResult<Void>> {
		private static final int MAX_IMAGE_SIZE = 6;		// 6mb max!
		private PostResultFragment mOwner;
		private String mPath;
		private Resources mResources;
		/**
		 * Upper bound in bytes for the decoded photo.
		 */
		private int mImageSizeMax;

		public TaskGenerateWatermark(PostResultFragment owner, String path){
			mOwner = owner;
			mPath = path;
			mResources = owner.getResources();
			ActivityManager am = (ActivityManager)owner.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			int heap = am.getMemoryClass();	// in megabytes
			// Caps the decoded photo at one eighth of the app heap, at most 6 MB: a 32 MB heap
			// gives 4 MB, a 64 MB heap gives 8 MB, cut to 6 MB.
			mImageSizeMax = Math.min(1024*1024*heap/8, MAX_IMAGE_SIZE*1024*1024);
		}

		/**
		 * Decodes the photo within mImageSizeMax, draws the logo in its bottom-right corner and
		 * writes the result back over the same file as PNG. Skipped cases return null; an
		 * exception returns a TaskResult holding it.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected TaskResult<Void> doInBackground(Void... params) {
			Log.v("PostResultFragment::TaskGenerateWatermark::doInBackground: started watermarking...");
			OutputStream os = null;
			Bitmap watermarkBMP = null;
			Bitmap originalBMP = null;
			Bitmap mergedBMP = null;
			try {
				if ( mPath == null ){
					Log.d("PostResultFragment::TaskGenerateWatermark::doInBackground: null path");
					return null;
				}
				BitmapFactory.Options opt = getBitmapOptions();
				opt.inJustDecodeBounds = true;
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				BitmapFactory.decodeFile(mPath, opt);
				// Downsample by a power of two so the decoded image fits the size limit
				double imageSize = 4.0f*opt.outWidth*opt.outHeight;
				if (imageSize > mImageSizeMax ) {	// No need to calculate if under max
					// Dividing by two turns the area ratio into a per-side power, since
					// inSampleSize shrinks both sides: 3000x2000 is 24,000,000 bytes, against 4 MB
					// the ratio is about 5.7, log2 about 2.5, half 1.26, ceiling 2, so
					// inSampleSize 4 gives 750x500, about 1.5 MB.
					int power = (int) Math.ceil(Math.log(imageSize/mImageSizeMax)/Math.log(2)/2);
					opt.inSampleSize = 1 << power;
					// A sample size above the shorter side would leave that side under one pixel.
					if( opt.inSampleSize > Math.min(opt.outWidth, opt.outHeight) ){
						Log.w("PostResultFragment::TaskGenerateWatermark::doInBackground: too narrow image (" + opt.outWidth + "," + opt.outHeight + ") path[" + mPath + "]");
						return null;	// Skip watermarking
					}
				}
				opt.inJustDecodeBounds = false;
				// The logo is decoded with the same options, so it shrinks by the same
				// inSampleSize as the photo; inMutable is not yet set for it.
				watermarkBMP = BitmapFactory.decodeResource(mResources, R.drawable.tw_logo_wm, opt);
				// Before API 11 decoded bitmaps cannot be made mutable, so a blank copy is created
				// to draw on; from API 11 the photo itself is decoded mutable and drawn on
				// directly.
				if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ){
					originalBMP = BitmapFactory.decodeFile(mPath, opt);
					mergedBMP = Bitmap.createBitmap(originalBMP.getWidth(), originalBMP.getHeight(), originalBMP.getConfig());
				} else {
					opt.inMutable = true;
					originalBMP = BitmapFactory.decodeFile(mPath, opt);
					mergedBMP = originalBMP;
				}
				// decodeFile returns null when the file cannot be decoded.
				if ( originalBMP == null ){
					Log.w("PostResultFragment::TaskGenerateWatermark::doInBackground: original bitmap could not be decoded!");
					return null;	// Skip watermarking
				}
				// The logo must fit inside the photo, or the offsets below would go negative.
				if ( watermarkBMP.getWidth() > originalBMP.getWidth() || watermarkBMP.getHeight() > originalBMP.getHeight() ){
					Log.w("PostResultFragment::TaskGenerateWatermark::doInBackground: width or height is too small for overlay");
					return null;	// Skip watermarking
				}
				Canvas canvas = new Canvas(mergedBMP);
				int PADDING = 7;	// In pixel
				// Places the logo 7 pixels from the right and bottom edges: a 750x500 photo with a
				// 100x40 logo gives left 643 and top 453.
				float left = originalBMP.getWidth() - watermarkBMP.getWidth() - PADDING;
				float top = originalBMP.getHeight() - watermarkBMP.getHeight() - PADDING;
				// Only the separate pre-API 11 copy needs the photo drawn into it first.
				if ( originalBMP != mergedBMP )
					canvas.drawBitmap(originalBMP, new Matrix(), null);
				canvas.drawBitmap(watermarkBMP, left, top, null);
				// Overwrites the source file, which showImageShareIfReady later shares from the
				// same path.
				os = new FileOutputStream(mPath);
				if (!mergedBMP.compress(Bitmap.CompressFormat.PNG, 0, os)) {	// Quality is ignored for PNG
					Log.e("PostResultFragment::TaskGenerateWatermark::doInBackground: compress failed[" + mPath + "]");
				}
			} catch (Exception e) {
				Log.e("PostResultFragment::TaskGenerateWatermark::doInBackground: failed", e);
				return new TaskResult<Void>(e);
			} finally {
				if ( os != null ){
					try {
						os.close();
					} catch (IOException e) {
						// IGNORE
					}
				}
				if ( watermarkBMP != null )
					watermarkBMP.recycle();
				if ( originalBMP != null )
					originalBMP.recycle();
				// When the photo was decoded mutable, mergedBMP is the same object as originalBMP
				// and is recycled only once.
				if ( mergedBMP != originalBMP && mergedBMP != null )
					mergedBMP.recycle();
			}
			return null;
		}

		@Override
		protected void onPostExecute(TaskResult<Void> result){
			Log.v("PostResultFragment::TaskGenerateWatermark::onPostExecute: finished watermarking");
			if ( !isCancelled() )
				mOwner.onWatermarkCompleted();
			// Drops the references so the finished task holds neither the fragment nor its
			// resources.
			mOwner = null;
			mResources = null;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
        private BitmapFactory.Options getBitmapOptions() {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inDither = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
                opt.inPreferQualityOverSpeed = true;
            // Starts without downsampling; doInBackground raises it for large images.
            opt.inSampleSize = 1;
            return opt;
        }
	} //--</Lyric Art>

	/**
	 * Packs the values under the KEY_* names that onActivityCreated reads back.
	 */
	public void setArguments(ArrayList<String> networks, String subject, String body, String twobbleId, String imagePath, boolean replace){
		Bundle args = new Bundle();
		args.putString(KEY_TWOBBLE_ID, twobbleId);
		args.putString(KEY_IMAGE_PATH, imagePath);
		args.putString(KEY_SUBJECT, subject);
		args.putString(KEY_BODY, body);
		args.putStringArrayList(KEY_NETWORKS, networks);
		setArguments(args);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Hides the now-playing and post actions on this screen.
		MenuItem menuItem = menu.findItem( R.id.menu_now_playing );
		menuItem.setVisible( false );

		menu.findItem(R.id.menu_post).setVisible(false);
	}

	private AnyViewAdapter getAdapter(){
		// mViewsInflator is a field initialized at construction, so it is already set when
		// getAdapter runs.
		AnyViewAdapter adapter = new AnyViewAdapter(mViewsInflator);

		//--<Instagram/Pinterest sharing>
		if ( mImagePath != null ){
			if ( AndroidUtils.isPackageInstalled(getContext(), PACKAGE_NAME_INSTAGRAM) )
				adapter.addItem( new AnyViewAdapter.ListItem(ID_SHARE_INSTAGRAM) );
			if ( AndroidUtils.isPackageInstalled(getContext(), PACKAGE_NAME_PINTEREST) )
				adapter.addItem( new AnyViewAdapter.ListItem(ID_SHARE_PINTEREST) );
		}
		//--</Instagram/Pinterest sharing>

		adapter.addItem( new AnyViewAdapter.ListItem(ID_SHARE) );
		adapter.addItem( new AnyViewAdapter.ListItem(ID_COPY) );
		adapter.addItem( new AnyViewAdapter.ListItem(ID_DONE) );
		return adapter;
	}

	private AnyViewAdapter.AnyViewInflator mViewsInflator = new AnyViewAdapter.AnyViewInflator(){
		@Override
		public View inflateView(int index, View convertView, int resId) {
			View view = null;
			TextView txt = null;
			ImageView img = null;

			// txt and img are set only here, so any case that uses them must be one of these four
			// ids.
			if ( ID_SHARE_INSTAGRAM == resId || ID_SHARE_PINTEREST == resId || ID_SHARE == resId || ID_COPY == resId ){
				view = getLayoutInflater(null).inflate(R.layout.standard_list_item_text_dark, null);
				txt = (TextView)view.findViewById(R.id.title);
				txt.setVisibility(View.VISIBLE);

				img = (ImageView)view.findViewById(R.id.right_icon);
				img.setVisibility(View.VISIBLE);
			}
			switch ( resId ){
			case ID_SHARE_INSTAGRAM:
				txt.setText(R.string.share_lyric_art_on_instagram);	// Lyric Art
				img.setImageDrawable(AndroidUtils.getPackageIcon(getContext(), PACKAGE_NAME_INSTAGRAM));
				break;
			case ID_SHARE_PINTEREST:
				txt.setText(R.string.share_lyric_art_on_pinterest);	// Lyric Art
				img.setImageDrawable(AndroidUtils.getPackageIcon(getContext(), PACKAGE_NAME_PINTEREST));
				break;
			case ID_SHARE:
				// Share
				txt.setText(getString(R.string.share_link));
				img.setImageResource(R.drawable.ic_menu_share_holo_dark);
				break;
			case ID_COPY:
				// Copy
				txt.setText(getString(R.string.copy_link));
				// The Copy row also shows the link itself, up to two lines.
				TextView text1 = (TextView)view.findViewById(R.id.text1);
				text1.setText(mUrl);
				text1.setVisibility(View.VISIBLE);
				text1.setMaxLines(2);
				img.setImageResource(R.drawable.ic_menu_copy_holo_dark);
				break;
			case ID_DONE:
				// Done
				view = getLayoutInflater(null).inflate(R.layout.post_result_done_list_item, null);
				View doneButton = view.findViewById(R.id.done);
				ViewUtil.setOnClickListener(doneButton, new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						cleanupImage();	// Clean up image since it's no longer needed
						goBack();
					}
				});
				break;
			default:
				break;
			}
			return view;
		}
	};

	private void stopTasks(){
		// Does nothing when no task is pending, e.g. after onWatermarkCompleted cleared the field.
		if ( mWatermarkTask != null ){
			mWatermarkTask.cancel();
			mWatermarkTask = null;
		}
	}

	//--<Lyric Art>
	private void cleanupImage(){
		// Deletes the working image; the result of delete is not checked, so a file that is
		// already gone is ignored.
		if ( mImagePath != null ){
			File file = new File(mImagePath);
			file.delete();
		}
	}

	/**
	 * Callback from the task's onPostExecute; clearing the task leaves saved state to rely on
	 * mWatermarked alone.
	 */
	private void onWatermarkCompleted(){
		mWatermarkTask = null;
		mWatermarked = true;
		showImageShareIfReady();
	}

	private void showImageShareIfReady(){
		// Whichever of the watermark result and the share choice arrives second triggers the
		// share: tapping Instagram before the task ends only records INSTAGRAM, and
		// onWatermarkCompleted then starts it.
		Log.v("PostResultFragment::showImageShareIfReady: watermarked = " + mWatermarked + ", share type = " + mShareType + ", path = " + mImagePath);
		if ( mWatermarked && mShareType != null ){	// Wait for the watermark job to finish
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("image/jpeg");
			// The path is held without a scheme, so the file URI is rebuilt here.
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mImagePath));
			switch(mShareType){
			case INSTAGRAM:
				i.setPackage(PACKAGE_NAME_INSTAGRAM);
				getAnalytics().logSocial(PACKAGE_NAME_INSTAGRAM, "External Photo Share", mTwobbleId);
				break;
			case PINTEREST:
				i.setPackage(PACKAGE_NAME_PINTEREST);
				getAnalytics().logSocial(PACKAGE_NAME_PINTEREST, "External Photo Share", mTwobbleId);
				break;
			case CHOOSER:
				i = Intent.createChooser(i,  getString(R.string.share_via));
				break;
			}
			startActivity(i);
		}
	} //--</Lyric Art>

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.congratulations);
	}

	@Override
	public boolean handleBackButton() {
		// Back deletes the working image just as the Done row does, so leaving by either route
		// removes it.
		cleanupImage();
		return false;
	}
}
