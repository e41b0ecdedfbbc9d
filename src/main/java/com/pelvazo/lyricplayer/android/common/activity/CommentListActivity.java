/*
 * Shows a list of comments inside a parent that implements ActivityController and lets the user
 * add their own comment. On a fresh start, restoreState reads the list, scroll position, keyboard
 * request and calling tag from the parent's extras for the "all_comments" tag. If there are no
 * extras, it uses the parent's most recent saved state and builds the adapter over that list.
 * Sending a comment appends an entry for the current user to that same list and refreshes the
 * adapter locally. onChildSaveInstanceState writes the list and scroll position back for the
 * parent to keep.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.CommentListAdapter;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsListActivity;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.views.TouchEnableEditText;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows existing comments plus allows users to input new ones. This activity cannot
 * be launched standalone.
 *
 */
public class CommentListActivity extends AbsListActivity implements ChildActivity{
	/**System constants */
	public static final String KEY_LIST_STATE = "list_state";
	public static final String KEY_LIST_ITEMS = "list_items";
	public static final String KEY_AUTO_SHOW_KEYBOARD = "auto_show_keyboard";
	public static final String KEY_CALLING_TAG = "calling_tag";
	
	/** Data args */
	public static final String KEY_COMMENTER_HANDLE = "commenter_handle";
	public static final String KEY_COMMENTER_AVATAR = "commenter_avatar";
	public static final String KEY_COMMENTER_UUID = "commenter_uuid";
	public static final String KEY_SONG = "song";
	public static final String KEY_COMMENT_TIME = "comment_times";
	public static final String KEY_SONG_TIMESTAMP = "song_timestamp";
	public static final String KEY_COMMENT_TEXT = "comment_text";
	
	/**
	 * The same ArrayList the adapter was built on, so adding to it and calling
	 * notifyDataSetChanged is how a new comment appears. setUpListView sets it from the restored
	 * data.
	 */
	private ArrayList<StandardListItemInfo> mBackingData;
	
	private boolean mCancelled = false;
	private boolean mWillShowKeyboard = false;
	private String mCallingTag;
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.comment_list);
        // Only runs on a fresh start; when the system recreates the activity with a saved Bundle,
        // restoreState is not called here. The parent must be an ActivityController or the cast
        // fails.
        if (state == null){
        	Bundle extras = ((ActivityController)getParent()).getExtras(getActivityTag());
        	if (extras != null){
        		restoreState(extras);
        	}else{
        		restoreState(((ActivityController)getParent()).getMostRecentState(getActivityTag()));
        	}
        }
        
        // The soft-input mode is set on the parent's window because this activity is embedded in
        // it. ADJUST_RESIZE shrinks the layout so the comment field stays above the keyboard.
        Window w = getParent().getWindow();
        if(w != null){
	        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setUpCommentUI();
    }
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	// This runs in onPostResume, after the views exist. SHOW_IMPLICIT is only a request, and
    	// the input method manager may decline it.
    	if(mWillShowKeyboard){//make sure comment text area is displayed if requested
        	InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	View editText = findViewById(R.id.comment_edit);
        	if(editText != null){
        		mgr.showSoftInput(findViewById(R.id.comment_edit), InputMethodManager.SHOW_IMPLICIT);
        	}
    	}
    }
    
    /**
     * Wires the send and clear buttons and the comment text field.
     */
    protected void setUpCommentUI(){
    	//wire send buttons
        final Button sendButton = (Button) findViewById(R.id.send);
        // The send button passes the current text as it stands; handleSendClick ignores it when
        // empty.
        sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//handler send click
				EditText txt = (EditText) findViewById(R.id.comment_edit);
				handleSendClick(txt.getText().toString());
			}
        });
        //wire clear buttons
        final Button button = (Button) findViewById(R.id.clear);
        button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//clear the text and hide the keyboard
				EditText txt = (EditText) findViewById(R.id.comment_edit);
				txt.setText("");
			    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    mgr.hideSoftInputFromWindow(txt.getWindowToken(),0);
			}
        });
        
        final TouchEnableEditText text =
        	(TouchEnableEditText) findViewById(R.id.comment_edit);
        
        // The send button follows the text length: it is disabled when the field becomes empty and
        // enabled otherwise.
        text.setOnTextChangedListener(new TouchEnableEditText.OnTextChangedListener(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() == 0){
					sendButton.setEnabled(false);
				}else{
					sendButton.setEnabled(true);
				}
			}
        });
    }
    
    /**
     * This should cause us to navigate to the profile page for the user
     * for which the name has been clicked.
     * @param info the backing data that is bound by this activity to be displayed.
     */
    protected void handleHandleClick(StandardListItemInfo info){
    	ListenerProfileInfo profileInfo = new ListenerProfileInfo();
    	// The handle and uuid are read from the base info under the same keys
    	// createCommentInfoForCurrentUser writes, so the user's own new comments open their
    	// profile too.
    	profileInfo.setUserName((String) info.getBaseInfo().get(KEY_COMMENTER_HANDLE));
    	profileInfo.setUuid((String) info.getBaseInfo().get(KEY_COMMENTER_UUID));
    	UserProfileActivity.showFor((ActivityController)getParent(), profileInfo);
    }
    
    /**
     * Adds a new comment by the current user to the list.
     * @param coment the text of the comment to be put
     */
    protected void handleSendClick(String coment){
    	// TextUtils.isEmpty rejects both null and ""; text made only of spaces still passes and is
    	// added.
    	if(!TextUtils.isEmpty(coment)){    //to prevent adding an empty string
	    	InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	//create a new entry with user info
	    	if(mBackingData == null){
	    		setUpListView(new ArrayList<StandardListItemInfo>(), new Bundle());
	    	}
	    	mBackingData.add(createCommentInfoForCurrentUser(coment));
	    	((BaseAdapter)getListAdapter()).notifyDataSetChanged();
	    	EditText comment = (EditText) findViewById(R.id.comment_edit);
	    	if(comment != null){
	    		mgr.hideSoftInputFromWindow(comment.getWindowToken(),0);
	    		comment.setText("");
	    	}
    	}
    }
    
    protected StandardListItemInfo createCommentInfoForCurrentUser(String comment){
    	//create a new entry with user info
    	StandardListItemInfo toAdd = new StandardListItemInfo();
    	User user = User.getInstance(this);
    	toAdd.getBaseInfo().put(KEY_COMMENTER_HANDLE,user.getScreenName());
    	toAdd.getBaseInfo().put(KEY_COMMENTER_UUID,user.getUuid());
    	
    	toAdd.getBaseInfo().put(KEY_COMMENT_TEXT,comment);
    	// Stored as whole seconds in a string: for example, 12,345,678 ms becomes "12345".
    	toAdd.getBaseInfo().put(KEY_COMMENT_TIME,Long.toString(System.currentTimeMillis()/1000));
    	
    	// The base info holds the data used for saving and profile links, while the text items map
    	// row view ids to the text shown: title gets the screen name and text1 gets the comment.
    	toAdd.getTextItems().put(android.R.id.title, user.getScreenName());
    	toAdd.getTextItems().put(android.R.id.text1, comment);
    	return toAdd;
    }
    
    
	protected List<StandardListItemInfo> getBackingData(){
		return mBackingData;
	}
	
	@Override
    protected void onPause()
	{
		super.onPause();
		// After the first pause, isCanceled reports true to subclasses.
		mCancelled = true;
	}
	
	protected boolean isCanceled() {
		return mCancelled;
	}

	@Override
	protected String getCodeName() {
		return "116";
	}

	protected String getActivityTag() {
		return "all_comments";
	}
	protected String getCallingTag(){
		return mCallingTag;
	}
	protected void restoreState(Bundle b) {
		if (b != null){
			// A missing list is replaced by an empty one, so the adapter always gets a list and
			// later sends have a list to append to.
			ArrayList<StandardListItemInfo> data = b.getParcelableArrayList(KEY_LIST_ITEMS);
			if (data == null){
				data = new ArrayList<StandardListItemInfo>();
			}
			setUpListView(data, b);
			Parcelable state = b.getParcelable(KEY_LIST_STATE);
			if (state != null){
				getListView().onRestoreInstanceState(state);
			}
			// Defaults to false when the key is absent, so the keyboard is only shown on request.
			mWillShowKeyboard = b.getBoolean(KEY_AUTO_SHOW_KEYBOARD,false);
			mCallingTag = b.getString(KEY_CALLING_TAG);
		}
	}
    protected void setUpListView(List<StandardListItemInfo> data, Bundle activityArgs){
    	setListAdapter(createListAdapter(data));
    	if (data != null){
    		// This unchecked cast needs the list to be an ArrayList. restoreState always passes
    		// one, and any other caller must do the same.
    		mBackingData = (ArrayList<StandardListItemInfo>)data;
    	}
    }
	protected ListAdapter createListAdapter(List<StandardListItemInfo> data) {
		CommentListAdapter adp = new CommentListAdapter(this, data);
    	// Clicks on a user name read the row's StandardListItemInfo back from the clicked view's
    	// tag, so this relies on the adapter setting that tag.
    	adp.setUserNameClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StandardListItemInfo info = (StandardListItemInfo)v.getTag();
				handleHandleClick(info);
			}
    		
    	});
    	return adp;
	}
	
	@Override
	public void onChildSaveInstanceState(Bundle b) {
		// Nothing is saved while there is no list; restoreState then builds an empty one.
		if (mBackingData != null){
			b.putParcelableArrayList(KEY_LIST_ITEMS, mBackingData);
			b.putParcelable(KEY_LIST_STATE, this.getListView().onSaveInstanceState());
		}
	}

	@Override
	public Object onChildRetainObject() {
		return null;
	}
}
