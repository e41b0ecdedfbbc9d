/*
 * Lets the user edit a profile from a list whose rows 0 to 4 pick the avatar, personal message,
 * screen name, location or sign-out. Location and message text come back from a text dialog
 * through onFragmentResult and go to the server through AddEditUserTask or
 * UpdateUserPersonalMessageTask. An avatar takes three steps: a chooser picks an image, a crop
 * activity writes it to a fixed cache file, and UploadAvatarTask uploads that file. All paths
 * share mProfile, one progress dialog and the task fields, and stopAllTasks cancels the tasks on
 * pause or when the dialog is cancelled. A successful text edit updates mProfile, publishes it as
 * the fragment result through onProfileChanged and leaves the screen.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.CacheUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.oauth.AbsOAuthConsumer;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.AddEditUserResult;
import com.pelvazo.common.twapi.task.AddEditUserTask;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.common.APICallErrorEnum;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.DialogGetText;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.photo_crop.CropImageCamera;
import com.pelvazo.lyricplayer.android.photo_crop.CropImageGallery3D;
import com.pelvazo.lyricplayer.android.preferences.ChangeScreenNameActivity;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class EditProfileFragment extends AbsListFragment implements FragmentResultHandler{

	/**
	 * Bundle key for the profile in the fragment arguments, in saved state and in the result
	 * bundle built by onProfileChanged.
	 */
	public final static String KEY_PROFILE = "profile";
    
    /**
     * Row positions in the list. They must follow the order of the strings in
     * R.array.edit_profile_options, since onListItemClick switches on the clicked position alone.
     */
    private final static int POS_PHOTO  = 0;
    private final static int POS_PERSONAL_MSG = 1;
    private final static int POS_SCREEN_NAME = 2;
    private final static int POS_LOCATION = 3;
    private final static int POS_LOGOUT = 4;
    
    /**
     * Request codes for text dialogs shown through the screen navigator. Their results arrive in
     * onFragmentResult, so they may share values with the activity request codes below.
     */
    private final static int REQUEST_LOCATION_TEXT = 1;
    private final static int REQUEST_MSG_TEXT = 2;
    
    /**
     * Request codes for startActivityForResult, handled in onActivityResult. The picker result
     * leads to the crop step, and the crop result starts the upload.
     */
    private final static int ACTIVITY_CODE_AVATAR_SELECT = 1;
    private static final int CROP_REQUEST = 3;
    
    /**
     * Name of the cache file the crop activity writes to and UploadAvatarTask reads from; both
     * build the path from CacheUtils.CACHE_ROOT plus this name.
     */
    private final static String CROP_FILENAME = "share-crop.jpg";
    /**
     * Activity.RESULT_FIRST_USER is 1, so these result codes are 2 and 3, apart from RESULT_OK and
     * RESULT_CANCELED.
     */
    public final static int RESULT_CODE_PROFILE_CHANGED = Activity.RESULT_FIRST_USER + 1;
    public final static int RESULT_CODE_SIGN_OUT = Activity.RESULT_FIRST_USER + 2;
    
    
    /**
     * Profile being edited. Successful edits are written into it, and the handlers and inner tasks
     * below read it from the fragment.
     */
    private ListenerProfileInfo mProfile;
	/**
	 * Each task field is non-null only while its task runs, since completion clears it, so
	 * stopAllTasks cancels only live work.
	 */
	private UploadAvatarTask mUploadAvatarTask = null;
	private ProgressDialog mProgressDialog = null;
	private UpdateUserPersonalMessageTask mUpdatePersonalMessageTask = null;
	private AddEditUserTask mEditTask = null;
	/**
	 * Created lazily by onProfileChanged and then reused, so each later edit overwrites the same
	 * profile entry.
	 */
	private Bundle mResultBundle = null;
    
	/**
	 * Restored state takes precedence over the arguments, so after recreation the edited profile
	 * is used, not the one first passed in. With neither present, the fragment throws instead of
	 * starting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		if (savedInstanceState != null)
		{
			mProfile = savedInstanceState.getParcelable(KEY_PROFILE);
		}
		
		if (mProfile == null)
		{
			if (args != null)
			{
				mProfile = args.getParcelable(KEY_PROFILE);				
			}
			if (mProfile == null)
			{
				throw new IllegalArgumentException("Surely you don't intend to edit a null profile");
			}
		}
		
		
	}
	
	/**
	 * Pausing cancels every running task and closes the progress dialog. The two AsyncTask
	 * subclasses check isCancelled before they touch the UI.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopAllTasks();
		hideProgressDialog();
	}

	/**
	 * Saves the profile, with any edits so far, so onCreate restores it ahead of the arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_PROFILE, mProfile);
	}
	
	/**
	 * The screen-name row opens its own screen. Sign-out logs the user out, records an analytics
	 * event, sets RESULT_CODE_SIGN_OUT and leaves. Positions not listed do nothing.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		switch (position)
		{
		case POS_PERSONAL_MSG:
			showPersonalMessageEditDialog();
			break;
		case POS_LOCATION:
			showEditLocationDialog();
			break;
		case POS_SCREEN_NAME:
			getScreenNavigator().show(new ChangeScreenNameActivity());
			break;
		case POS_LOGOUT:
			getFragmentActivity().logoutUser();
			logSimpleEvent("logout");
			setResult(RESULT_CODE_SIGN_OUT);
			goBack();				
			break;
		case POS_PHOTO:				
			// Asks, through a chooser, any app that can return an image. The result comes back in
			// onActivityResult as ACTIVITY_CODE_AVATAR_SELECT.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_avatar)),
					ACTIVITY_CODE_AVATAR_SELECT);							
			break;			
		}			
	}


	/**
	 * Rows are the plain strings of the array resource, each shown in the text view of
	 * edit_profile_item.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		String[] items = getResources().getStringArray(R.array.edit_profile_options);
		
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.edit_profile_item, R.id.text, items);
        setListAdapter(adapter);
		
	}

	@Override
	public View onCreateViewRotated(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, boolean isSingleFragment) {
		return inflater.inflate(R.layout.list_activity_light_bg, container, true);
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.profile_settings);
	}

	/**
	 * Prefills the dialog with the current custom location. The entered text returns in
	 * onFragmentResult under REQUEST_LOCATION_TEXT.
	 */
	private void showEditLocationDialog()
	{
		DialogGetText d = new DialogGetText();
		d.setArguments(R.string.edit_location, //titleResId
				null, //titleText
				256,
				0, //imeOptions,
				mProfile.getLocation().getCustomLocation(), //currentText
				false, //allowCancel
				R.string.save); //customOkTextId
		
		getScreenNavigator().showForResult(d, EditProfileFragment.this, REQUEST_LOCATION_TEXT);	
	}

	/**
	 * Same dialog as for location, prefilled with the current personal message and answered under
	 * REQUEST_MSG_TEXT.
	 */
	private void showPersonalMessageEditDialog()
	{
		DialogGetText d = new DialogGetText();
		d.setArguments(R.string.add_personal_message, //titleResId
				null, //titleText
				256,
				0, //imeOptions,
				mProfile.getPersonalMessage(), //currentText
				false, //allowCancel
				R.string.save); //customOkTextId
		
		getScreenNavigator().showForResult(d, EditProfileFragment.this, REQUEST_MSG_TEXT);
	}

	
	/**
	 * Called from onPause and when the user cancels the progress dialog. The AsyncTasks are
	 * cancelled with interruption allowed, and each field is cleared so a finished or cancelled
	 * task is not cancelled twice.
	 */
	private void stopAllTasks()
	{
		if (mUpdatePersonalMessageTask != null)
		{
			mUpdatePersonalMessageTask.cancel(true);
			mUpdatePersonalMessageTask = null;
		}		
		
        if (mUploadAvatarTask != null)
        {
        	mUploadAvatarTask.cancel(true);
        	mUploadAvatarTask = null;
        }

        if (mEditTask != null)
        {
        	mEditTask.cancel();
        	mEditTask = null;
        }
        
        
	}	
	
    /**
     * Starts the crop step for a picked image. A null intent, as after an empty pick, is only
     * logged. The picked URI is read only for ACTIVITY_CODE_AVATAR_SELECT; for any other code it
     * stays null.
     */
    private void processCaptureResult(int requestCode, Intent data) {
           
    	
        if (data==null)
            Log.w("No image returned from caputre");  // probably cancelation, ignore
        else
        {
            Uri sendUri = null;
                
            switch (requestCode) {
                case ACTIVITY_CODE_AVATAR_SELECT:
                    sendUri = data.getData();
                    break;
            }
            Intent intent;
            if(AndroidUtils.getAPINumber() < 10){
                //Cropping activity for API levels below 10
            	intent = new Intent(getContext(),CropImageCamera.class);
            }
            else{
                //Cropping activity for API level 10 and above
                intent = new Intent(getContext(),CropImageGallery3D.class);                
            }            
            
            try {
                // The output file and its directory are created first when missing. If that
                // throws, the IOException is logged and the crop activity is never started, so no
                // upload follows.
                File mTempFile =  new File(CacheUtils.CACHE_ROOT + CROP_FILENAME);
                File mTempDirectory = new File(CacheUtils.CACHE_ROOT);
                if (!mTempFile.exists())
                {
                    mTempDirectory.mkdirs();
                    mTempFile.createNewFile();
                }
                intent.setDataAndType(sendUri, "image/*");
                // Aspect 1 by 1 asks for a square crop, saved as JPEG to the file URI of the same
                // cache path that UploadAvatarTask reads.
                intent.putExtra("aspectX",1);
                intent.putExtra("aspectY",1);
                intent.putExtra("noFaceDetection",true);
                intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("output", Uri.parse("file://"+CacheUtils.CACHE_ROOT+CROP_FILENAME));
                    
                intent.setAction("com.android.camera.action.CROP");
                     
                // The crop result returns to onActivityResult as CROP_REQUEST.
                startActivityForResult(intent,CROP_REQUEST);
            } catch (IOException e) {
                Log.e("Could not create output file for reading ",e);
            }
            

        }
    }
		
	/**
	 * Handles results of the text dialogs. Any result code other than RESULT_OK is logged and
	 * ignored. Null or empty text is passed on as an empty string.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		
		Log.d("EditProfileFragment::onFragmentResult: req=" + requestCode + " code=" + resultCode);
		
		if (requestCode == REQUEST_LOCATION_TEXT)
		{
			if (resultCode != Activity.RESULT_OK)
			{
				Log.d("EditProfileFragment::onFragmentResult: location - declined");
			}
			else
			{
				String resultLocation = DialogGetText.getResultText(data);
				if (TextUtils.isEmpty(resultLocation))
				{
					resultLocation = "";
				}
				Log.d("EditProfileFragment::onFragmentResult: location - will set location[" + resultLocation + "]");
				
				// The handler keeps its own copy of the location and writes it into mProfile only
				// after the edit succeeds.
				final String finalLocation = resultLocation;
				mEditTask = new AddEditUserTask(new NetworkDataHandler<AddEditUserResult>()
						{
							// Set only by onError. onDataReady ignores the returned data, so
							// success here means onStopLoad ran with no error reported first.
							private boolean mFailed;
							private String mLocation = finalLocation;

							@Override
							public void onError(NetworkDataError error,
									int requestId) {
								mFailed = true;
							}

							@Override
							public void onDataReady(AddEditUserResult data, String cacheUrl) {
								//nothing
							}

							// Handles both outcomes, with mFailed telling them apart. On failure
							// an OK dialog is shown and mProfile is untouched. On success the
							// location is stored, the result is published and the screen closes.
							@Override
							public void onStopLoad() {
								mEditTask = null;
								hideProgressDialog();
								if (mFailed)
								{
									DialogConfirmation editErrorDialog = new DialogConfirmation();
									editErrorDialog.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, R.string.error_editing_location, true);
									getScreenNavigator().show(editErrorDialog);
								}
								else
								{
									mProfile.getLocation().setCustomLocation(mLocation);
									onProfileChanged();
									goBack();
								}
							}

							@Override
							public void onDataNotModified() {
								
							}}, getFragmentActivity().getPelvaZoProtocol());
				// The dialog is shown before the request starts, so the hideProgressDialog call in
				// onStopLoad has a dialog to close.
				showProgressDialog(R.string.please_wait);
				mEditTask.executeLocationEdit(resultLocation);
			}
		}
		else if (requestCode == REQUEST_MSG_TEXT)
		{
			if (resultCode != Activity.RESULT_OK)
			{
				Log.d("EditProfileFragment::onFragmentResult: msg - declined");
			}
			else
			{
				String resultMsg = DialogGetText.getResultText(data);
				if (TextUtils.isEmpty(resultMsg))
				{
					resultMsg = "";
				}
				Log.d("EditProfileFragment::onFragmentResult: msg - will set msg[" + resultMsg + "]");
								
				// An empty second parameter marks a first attempt. The retry in onPostExecute
				// passes a non-empty value.
				mUpdatePersonalMessageTask = new UpdateUserPersonalMessageTask(getFragmentActivity().getPelvaZoProtocol());
				mUpdatePersonalMessageTask.execute(resultMsg, "");
			}
		}
		
	}
	
    /**
     * Builds fragment arguments that hold a new ListenerProfileInfo constructed from p, not p
     * itself.
     */
    public static Bundle makeArguments(ListenerProfileInfo p)
    {
    	Bundle bundle = new Bundle();
		bundle.putParcelable(EditProfileFragment.KEY_PROFILE, new ListenerProfileInfo(p));
		return bundle;
    }
    
	/**
	 * Uploads the cropped avatar file. On success it drops the cached avatar images in all three
	 * sizes and leaves the screen.
	 */
	private class UploadAvatarTask extends AbsUploadAvatarTask
	{   
        public UploadAvatarTask(PelvaZoProtocol protocol) {
    		super(protocol);
    	}
        
		private void clearCache()
		{
			PelvaZoProtocol protocol = getFragmentActivity().getPelvaZoProtocol();
			clearAvatar(protocol, AvatarSize.SMALL);
			clearAvatar(protocol, AvatarSize.MEDIUM);
			clearAvatar(protocol, AvatarSize.LARGE);
		}
		
		/**
		 * Removes the memory-cache bitmap for the profile's avatar URL, building a Request only to
		 * get its cache id. Then it deletes the image loader's stored copy for the avatar URL of
		 * protocol.getUserUuid().
		 */
		private void clearAvatar(PelvaZoProtocol protocol, AvatarSize size)
		{
			String thumbUrl = protocol.getAvatarUrl(mProfile.getUuid(), size);
			getFragmentActivity().getDataCache().getBitmapMemoryCache().remove(
					BitmapCache.BitmapType.AVATAR_OTHER, 
					new GenericImageLoader.Request(thumbUrl, BitmapCache.BitmapType.AVATAR_OTHER, 0L, null).getCacheId());

			getFragmentActivity().getDataCache().getRemoteImageLoader().deleteImageCache(
					protocol.getAvatarUrl(protocol.getUserUuid(), size));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.uploading_avatar);
		}
		
        /**
         * The Intent parameter is not read. The file is always the fixed crop path with
         * orientation 0, and runUpload does the upload.
         */
        @Override
    	protected APICallErrorEnum doInBackground(Intent... params) {
        	MediaStoreUtils.BitmapInfo info = new MediaStoreUtils.BitmapInfo();
        	String photo = CacheUtils.CACHE_ROOT + CROP_FILENAME;
        	info.strPath = photo; 
            info.iOrientation = 0;
            Log.d("Avatar URI string is " + info);
	    	APICallErrorEnum errorCode = runUpload(info);
	    	return errorCode;
    	}

        /**
         * A cancelled task returns at once and leaves the UI alone. Otherwise ERROR_IMAGE_TOO_BIG
         * gets its own message and every other error gets the generic upload message, both in an
         * OK dialog.
         */
        @Override
        protected void onPostExecute(APICallErrorEnum errorCode) {
        	if (isCancelled())
        		return;
   		 				
        	mUploadAvatarTask = null;
        	
        	hideProgressDialog();
        	
        	if (APICallErrorEnum.NO_ERROR == errorCode)
        	{
        		clearCache();
        		goBack();
        	}
        	else
        	{ 
        		int reasonStringId = R.string.error_uploading_avatar;
        		
				switch (errorCode)
				{
					case ERROR_IMAGE_TOO_BIG:
						reasonStringId = R.string.error_image_too_big;
						break;
				}
				
				DialogConfirmation d = new DialogConfirmation();
				d.setArgumentsForOk(null,
						DialogConfirmation.TEXT_TITLE_APP,
						reasonStringId,
						true);
				
				getScreenNavigator().show(d);
        		
                Log.e("Error while uploading avatar");            	
            }
        } 
	}
	
	/**
	 * Sets mProfile as the fragment result with RESULT_CODE_PROFILE_CHANGED and pushes it into the
	 * user profile cache, so the caller receives the edited profile.
	 */
	private void onProfileChanged()
	{
		if (mResultBundle == null)
		{
			mResultBundle = new Bundle();
		}
		
		mResultBundle.putParcelable(KEY_PROFILE, mProfile);
	
		setResult(RESULT_CODE_PROFILE_CHANGED, mResultBundle);
		
		getFragmentActivity().getDataCache().getUserProfileCache().updateUser(mProfile);
	}
	
    /**
     * A cancelled pick or crop goes straight to super. A crop result other than RESULT_OK starts
     * nothing, and unknown request codes also go to super.
     */
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
         
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return; 
        } 

        switch (requestCode) {
                
        case ACTIVITY_CODE_AVATAR_SELECT:
            processCaptureResult(requestCode, data);
            break;
              
        case CROP_REQUEST:
            if(Activity.RESULT_OK==resultCode)
            {	
            	mUploadAvatarTask = new UploadAvatarTask(getFragmentActivity().getPelvaZoProtocol());
        		// The crop result intent is passed in, but the task reads the cached file instead.
        		mUploadAvatarTask.execute(data);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    } 

    /**
     * Only one progress dialog is held at a time, since any previous one is dismissed first. The
     * back key cancels it, which stops every task; a touch outside it does not.
     */
    private void showProgressDialog(int messageId)
    {
    	hideProgressDialog();
    	
    	mProgressDialog = new ProgressDialog(getContext());
    	mProgressDialog.setIndeterminate(true);
    	mProgressDialog.setCancelable(true);
    	mProgressDialog.setCanceledOnTouchOutside(false);
    	mProgressDialog.setMessage(getString(messageId));    	    
    	mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopAllTasks();				
			}
    	});
    	    	
    	mProgressDialog.show();
    }

    private void hideProgressDialog()
    {
    	if (mProgressDialog != null)
    	{
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
    }
        
	/**
	 * Sends the personal message to the edit-profile endpoint as a GET and parses the XML reply.
	 * Its parameters are the message and a retry marker, and a non-empty marker refetches
	 * credentials first.
	 */
	private class UpdateUserPersonalMessageTask extends ApiTask<String, Void, Boolean> {
		
		/**
		 * mSuccess and mErrorCode are filled by the SAX listeners in parseSuccess, and
		 * onPostExecute reads mErrorCode to decide on a retry.
		 */
		private boolean mSuccess = false;
		private String mErrorCode;
		private String mMessage;
		private boolean mIsRetry;
		/**
		 * Read once, when the task is created. It supplies the UUID for the credential fetch and
		 * decides whether requests are signed.
		 */
		private User mUser = EditProfileFragment.this.getUser();
		
		public UpdateUserPersonalMessageTask(PelvaZoProtocol protocol) {
			super(protocol);
		}
				
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			 			
			showProgressDialog(R.string.updating_personal_message);		
		}

		@Override
		protected String getBaseUrl() {
			return UrlServiceApi.API_URL_EDIT_USER_PROFILE;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			mMessage = params[0];
			// Example: the first call passes "" and gets false; the retry passes "retry" and gets
			// true.
			mIsRetry = !TextUtils.isEmpty(params[1]);
			if (mIsRetry)
			{
				PelvaZoXAuthConsumer xAuthConsumer = getProtocol().getConsumer();
				if (xAuthConsumer != null)
				{
					xAuthConsumer.synchronouslyFetchXAuthCredentials(mUser.getUuid(), null, null, null);
				}
			}
			
			Log.v("UserProfileActivity: getting user's info");

			SecureUrlBuilder url = getUrlBuilder();

			url.append("type", "user");

			// Example: "hi *you*" becomes "hi+*you*" under URLEncoder, which turns spaces into
			// plus signs and leaves asterisks as they are. The replace then gives "hi+%2Ayou%2A".
			if(StringUtils.hasChars(mMessage)){
				String encodedString;
				try {
					encodedString = URLEncoder.encode(mMessage, "UTF-8");
					encodedString = encodedString.replace("*", "%2A");
					url.append("text", encodedString);
				} catch (UnsupportedEncodingException e) {
					Log.e("UserProfileActivity: UpdateUserPersonalMessageTask: UnsupportedEncodingException",e);
				}				
			}else{
				//clean
				url.append("text", "NULL");
				mMessage = "";
			}

			// Only a verified user's request is signed by the consumer. Others go out as a plain
			// GET with the protocol's user agent.
			AbsOAuthConsumer consumer = null;
			if (mUser.isVerified())
			{
				consumer = getProtocol().getConsumer();
			}

			String strUrl = url.getSecureUrl();

			Log.v("UserProfileActivity: Loading url: "+strUrl);

			InputStream res;
			boolean success;
			// Any exception gives false, including a non-200 status from fetchInfo.
			try {
				if(consumer!=null){					
					res = fetchInfo(consumer.getGet(strUrl));
					success = parseSuccess(res);
				}else{
					res = fetchInfo(HttpUtils.getGet(strUrl,getProtocol().getUserAgent()));
					success = parseSuccess(res);
				}

			} catch (Exception e) {
				success = false;
				Log.e("Fetching error",e);
			}

			return success;
		}

		/**
		 * A status other than 200 becomes an IOException. The returned stream belongs to the
		 * caller, and parseSuccess closes it.
		 */
		private InputStream fetchInfo(HttpGet request) throws IOException,Exception {

   				HttpClient client = new DefaultHttpClient();			
   				HttpResponse response;			
   				response = client.execute(request);
   				int serverRespondCode = response.getStatusLine().getStatusCode();
   				if(serverRespondCode != HttpStatus.SC_OK){
   					throw new IOException("Server respond code:"+serverRespondCode);
   				}
   				InputStream in = response.getEntity().getContent();
   				return in;
		}

		/**
		 * Reads the success attribute of the root response element. An absent attribute gives
		 * false, since Boolean.parseBoolean returns true only for "true" in any letter case. The
		 * code attribute of an error child is kept in mErrorCode. A parse exception also gives
		 * false.
		 */
		private boolean parseSuccess(InputStream src) {
			
			
			// Sets the SAX driver class that XMLReaderFactory.createXMLReader looks up below.
			System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
		
			RootElement root = new RootElement("", "response");

			root.setStartElementListener(new StartElementListener() {
				public void start(Attributes attrs) {
					String successString;
					try {							
						successString= attrs.getValue("success");
						mSuccess = Boolean.parseBoolean(successString);
						Log.v("Update personal message parsed success: "+mSuccess);
					}
					catch (NumberFormatException e) {
						mSuccess = false;						
					}

				}
			});		

			root.getChild("error").setStartElementListener(new StartElementListener() {
				public void start(Attributes attrs) {
					Log.v("Update personal message error code: "+attrs.getValue("code"));
					mErrorCode = attrs.getValue("code");
				}
			});

			root.getChild("error").setEndTextElementListener(new EndTextElementListener() {
				public void end(String text) {
					Log.v("Update personal message error message: "+text);
				}
			});
			try {
				// Create a new XMLReader
				XMLReader xr = XMLReaderFactory.createXMLReader();
				// Apply our handler to the xml reader
				xr.setContentHandler(root.getContentHandler());
				// Parse the xml
				xr.parse(new InputSource(src));
			} catch (Exception e) {
				Log.e("Parsing server response exception",e);
				mSuccess = false;
			}

			//close stream
			finally {
				
				if (src != null) {
					try { 
						
						src.close(); 						
					} 
					catch (Exception e){
					}					
				}
			}
			
			return mSuccess;
		}
		
		/**
		 * A cancelled task returns without touching the UI or its field. On success the new
		 * message goes into mProfile, the result is published and the screen closes.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled())
				return;
			
			mUpdatePersonalMessageTask = null;
			
			if (result)
			{
				mProfile.setPersonalMessage(mMessage);
				onProfileChanged();				
				goBack();
			}                        
			else
			{ 
				//check for error 1008 or 1028
				if("1008".equals(mErrorCode) || "1028".equals(mErrorCode)){
					//refetch xauth credentials and retry once
	        		PelvaZoXAuthConsumer consumer = getProtocol().getConsumer();
	        		// mIsRetry limits this to one retry, so a retry that fails the same way ends
	        		// here. On this path no toast is shown. The retry is kept in
	        		// mUpdatePersonalMessageTask, so stopAllTasks can cancel it, and it fetches
	        		// the credentials in doInBackground. Its onPreExecute opens a new progress
	        		// dialog, which stays until the retry finishes.
	        		if (consumer != null && !mIsRetry)
	        		{
	        			mUpdatePersonalMessageTask = new UpdateUserPersonalMessageTask(getProtocol());
	        			mUpdatePersonalMessageTask.execute(mMessage, "retry");
	        			return;
	        		}
				}				
				else{	        		
					// Errors without one of the two codes checked above get a toast. Every path
					// that does not start a retry reaches the hideProgressDialog call below.
					Log.e("Error while updating personal message");    
					Toast.makeText(EditProfileFragment.this.getContext(), R.string.communications_error, Toast.LENGTH_LONG).show();
				}
				
			}
			hideProgressDialog();
			
		}
	}
        
}
