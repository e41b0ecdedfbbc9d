/*
 * Shows the current user's friends in a scrollable list and opens a friend's profile on tap. After
 * the user is verified, initList fetches the friends on a background thread into mFriends and
 * posts a message to mHandler. On the UI thread, mHandler either binds a FriendsListAdapter or
 * shows a short error popup. Scroll callbacks start avatar loading for the rows on screen, and
 * Back and item taps are routed through the parent AbsMainActivity.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.FriendsListAdapter;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.PopupDialog;
import com.pelvazo.lyricplayer.android.common.activity.UserRequiredActivity;
import com.pelvazo.common.community.Friend;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.lyricplayer.android.views.TopBar;

public class FriendsListActivity extends UserRequiredActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	/**
	 * Turns true the first time onScroll sees visible rows, so the initial avatar load runs once;
	 * later loads come from the scroll becoming idle.
	 */
	private boolean mListLoaded = false;
	private ListView mList;
	private static final int MESSAGE_COM_ERROR = 1;
    private static final int MESSAGE_SHOW_RESULTS = 2;
	/**
	 * Written by the fetch thread and read by mHandler and onItemClick; stays null until a fetch
	 * succeeds.
	 */
	private Friend[] mFriends;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_scrollable_with_bar_loading);
        
        TopBar topBar  = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitle(getString(R.string.friends_list));
        
        mList = (ListView) findViewById(android.R.id.list);
        
        View empty = findViewById(android.R.id.empty);
        // The layout may lack an empty view, so one is attached only when it exists.
        if (empty != null) {
        	mList.setEmptyView(empty);
        }
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(this);
        
        
    }	
    
    private void goBack() {
        ((AbsMainActivity)getParent()).goBack();
    }    
    
    /**
     * Back is always consumed and sent to the parent's navigation instead of finishing this
     * activity; other keys fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
    
    private void showCommunicationsError() {
        PopupDialog.showMessage(this, getString(R.string.communications_error), Toast.LENGTH_SHORT);
    }    
    
    private void initList() {
    
        // The fetch runs off the UI thread, and its outcome comes back only through mHandler,
        // because views may be touched only on the thread that created them.
        Thread t = new Thread() {
        	
        	public void run() {
        		super.run();
        		
        		FriendListParser parser = new FriendListParser();
        		
        		try {
        			mFriends = parser.getFriends(mUser.getUuid());
        			mHandler.sendEmptyMessage(MESSAGE_SHOW_RESULTS);
        		} catch (CommunicationException e) {
        			Log.e("PelvaZo","Could not fetch friends",e);
        			mHandler.sendEmptyMessage(MESSAGE_COM_ERROR);
        		}
        	}
        };
        t.start();
    }
    
    /**
     * The Handler is created during construction on the UI thread, so handleMessage runs there;
     * any message other than MESSAGE_COM_ERROR is treated as results.
     */
    private Handler mHandler = new Handler() {
    	
    	@Override
    	public void handleMessage (Message msg) {
    		super.handleMessage(msg);
    		
    		if (msg.what == MESSAGE_COM_ERROR) {
    			showCommunicationsError();
    		} else {
    			FriendsListAdapter adapter = new FriendsListAdapter(FriendsListActivity.this, mFriends);
    			mList.setAdapter(adapter);
    		}
    		
    	}
    };

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// No idle scroll state arrives before the user first scrolls, so the first onScroll with
		// visible rows starts the avatars of the initial screen.
		if (!mListLoaded) {
			if (visibleItemCount > 0) {
				mListLoaded = true;
				loadVisibileAvatars();
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Avatars start only when scrolling stops, which limits work to the rows that settled on
		// screen.
		if (scrollState == SCROLL_STATE_IDLE) {
			loadVisibileAvatars();
		}
	}
	
	private void loadVisibileAvatars() {
		
		// Only the attached child views, meaning the rows on screen, are visited; rows whose tag
		// holds no holder or avatar are skipped.
		int count = mList.getChildCount();
		for (int i = 0; i < count; i++) {
			
			View child = mList.getChildAt(i);
			FriendsListAdapter.ViewHolder holder = (FriendsListAdapter.ViewHolder) child.getTag();
			
			if (holder != null && holder.avatar != null) {
				holder.avatar.start();
			}
		}
	}
    
    protected void onResume() {
        super.onResume();
    }
	
	public void onUserVerification(User u, boolean verified) {
		
		// A failed verification leaves the screen instead of fetching.
		if (verified) {
			initList();
		} else {
			goBack();
		}
	}
	
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		
		Bundle b = new Bundle();
		// The position indexes mFriends directly, so the adapter's rows must stay in the same
		// order as mFriends.
		b.putParcelable("parcelable_friend", mFriends[position]);
		((AbsMainActivity)getParent()).setCurActivity("com_profile", b, false);
	}

}
