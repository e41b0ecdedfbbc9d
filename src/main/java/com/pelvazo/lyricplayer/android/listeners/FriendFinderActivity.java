/*
 * Shows one social network's contacts for the signed-in user and lets them follow or unfollow
 * contacts who are site users, invite those who are not, and open a site user's profile.
 * onActivityCreated reads the fragment arguments and either asks for a social login or calls
 * loadFriends, whose task sorts the result into mFriends and hands it to invalidateList to build
 * the adapter. Invite clicks either open a Facebook invite screen or go to OperationData, which
 * runs one follow, unfollow or invite request at a time and then picks the next pending friend
 * from mFriends. onPause cancels the requests in flight and, if no list was loaded yet, flags a
 * reload that onResume performs.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.ApiErrorCode;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.SocialContactsTask;
import com.pelvazo.common.twapi.model.SocialContactsResult;
import com.pelvazo.common.twapi.request.SocialContactsRequest;
import com.pelvazo.common.twapi.request.SocialInviteRequest;
import com.pelvazo.common.twapi.task.SocialInviteTask;
import com.pelvazo.lyricplayer.android.activity.FacebookInviteActivity;
import com.pelvazo.lyricplayer.android.adapters.FriendFinderAdapter;
import com.pelvazo.lyricplayer.android.common.GigyaTool;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.LoginSocialDialog;
import com.pelvazo.lyricplayer.android.fragments.AbsNetworkErrorListFragment;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FriendFinderActivity extends AbsNetworkErrorListFragment implements IFragmentBackButtonListener, FragmentResultHandler {
	
	/**
	 * Saved in onSaveInstanceState so that the login prompt or first load runs once, not again
	 * after the fragment is recreated.
	 */
	private static final String STATE_INITIAL_ACTIONS_EXECUTED = "initialActionsExecuted";
	private boolean mInitialActionsExecuted;
	
	/**
	 * Request code for the login dialog; onFragmentResult only handles this code.
	 */
	private static final int REQUEST_SOCIAL_LOGIN = 1;

	/**
	 * Created on the first scheduled operation and dropped in stopFriendOperations, so each pause
	 * starts a fresh queue.
	 */
	private OperationData mOperationData;
	
	protected String mProvider;
	
	protected static final String NETWORK = "network";
    
    protected static final String CATEGORY = "category";
    protected static final String LABEL = "label";
    private String mCategory;
    private String mLabel;  
	
	protected SocialContactsTask mFriendsFetcher;		
	
	protected final Handler mHandler = new Handler();	
	
	/**
	 * Set in onPause when a fetch was cancelled before any list arrived; onResume clears it and
	 * fetches again.
	 */
	private boolean mReloadFriendsOnResume;
	
	/**
	 * Stays null until the first successful fetch; OperationData walks this same list to find
	 * pending friends.
	 */
	protected List<Friend> mFriends = null;		
	
	public void setArguments(String socialNetwork, String category, String label) {
		Bundle b = new Bundle();
		b.putString(NETWORK, socialNetwork);
		
		// Category and label are stored together or not at all, so onActivityCreated reads either
		// both values or two nulls.
		if(StringUtils.hasChars(category) && StringUtils.hasChars(label)) {
            b.putString(CATEGORY, category);
            b.putString(LABEL, label);
        }
		
		setArguments(b);
	}
    
    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friend_finder, container, false);        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Arguments must have been set before this runs, since the bundle is dereferenced with no
        // null check.
        Bundle args = getArguments();   
        mCategory = args.getString(CATEGORY);
        mLabel = args.getString(LABEL);
        mProvider = args.getString(NETWORK);
        
        if(savedInstanceState != null) {
            mInitialActionsExecuted = savedInstanceState.getBoolean(STATE_INITIAL_ACTIONS_EXECUTED); 
        }
        
        // The flag is set before the branch, so a recreated fragment neither shows the dialog
        // twice nor reloads on its own.
        if(!mInitialActionsExecuted) {
            mInitialActionsExecuted = true;
            // With no valid session the login dialog opens for a result; onFragmentResult then
            // loads the list or leaves the screen.
            boolean hasSocialKey = GigyaTool.isSessionValid(getFragmentActivity().getGigyaApi());
            if(!hasSocialKey) {
                LoginSocialDialog dialog = new LoginSocialDialog();
                dialog.setLoginArguments(mProvider, null);
                getScreenNavigator().showForResult(dialog, this, REQUEST_SOCIAL_LOGIN);   
            } else {            
                loadFriends();                  
            } 
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_INITIAL_ACTIONS_EXECUTED, mInitialActionsExecuted);
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.FRIEND_RESULTS;
    }

	protected void loadFriends() {
		// Cancelling the previous fetch means its onPostExecute sees isCancelled and drops its
		// stale result.
		if(mFriendsFetcher != null && !mFriendsFetcher.isCancelled()) {
			mFriendsFetcher.cancel();
			mFriendsFetcher = null;
		}
		
		setProgressVisible(true);
						
		SocialContactsRequest req = new SocialContactsRequest(getFragmentActivity().getPelvaZoProtocol());
		req.getProviders().add(SocialProvider.getProviderWithName(mProvider));					
				
		mFriendsFetcher = new SocialContactsTask(getFragmentActivity().getPelvaZoProtocol()) {
			@Override
			public void onPostExecute(ApiResult<SocialContactsResult> result) {
				if(!this.isCancelled()) {					
					// A null result or null data is treated as a network failure and handed to the
					// error view.
					if(result == null || result.getResultData() == null) {
						onNetworkRequestFailed();
					} else if(!result.success) {		
						Set<SocialProvider> providers = result.getResultData().getProviders(); 
						boolean authorized = false;		
						
						for(SocialProvider provider: providers) {
							if(mProvider.equals(provider.getName())) {
								authorized = true;
							}
						}
						
						if(authorized) {
						    onNetworkRequestFailed();
						} else {
						    LoginSocialDialog dialog = new LoginSocialDialog();
                            dialog.setLoginArguments(mProvider, null);
                            getScreenNavigator().showForResult(dialog, FriendFinderActivity.this, REQUEST_SOCIAL_LOGIN); 
						}						
					} else {
						mFriends = result.getResultData().getFriends();
												
						// Collections.sort is stable, so the second sort groups by site status
						// while keeping the alphabetical order inside each group; for example
						// Zoe(site), Amy, Bob(site) becomes Amy, Bob, Zoe, and then Bob stays
						// ahead of Zoe within the site group.
						Collections.sort(mFriends, new Friend.AlphabeticComparator());
						Collections.sort(mFriends, new Friend.IsSiteUIDComparator());				
						invalidateList(true);
					}		
				}
			}
		};
		
		mFriendsFetcher.execute(req);		
	}
	
	/**
	 * Rebuilds the adapter from mFriends each time; divideList is passed through to the adapter
	 * unchanged.
	 */
	protected void invalidateList(boolean divideList) {
		setProgressVisible(false);	
		
		setListAdapter(null);
		
		FriendFinderAdapter adapter = new FriendFinderAdapter(getContext(), getFragmentActivity().getDataCache().getRemoteImageLoader(), mFriends, getNetworkName(), divideList); 
		adapter.setOnInviteClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The invite button's tag is expected to hold the Friend for its row; the cast
				// fails if it holds anything else.
				Friend clicked = (Friend)v.getTag();
				if(SocialProvider.FACEBOOK.getName().equals(mProvider) && !clicked.isSiteUser()) {
					// Facebook invites for non-site users go through a separate activity
					String id = clicked.getIdentityFor(SocialProvider.FACEBOOK).getId();
					Bundle b = new Bundle();
					b.putString("friend_id", id);					
					Intent intent = new Intent(getApplicationContext(), FacebookInviteActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					// Site users and non-Facebook invites are queued; the returned flag is ignored
					// because the status change already redraws the row.
					scheduleFriendOperation(clicked);					
				}
			}			
		});
		
		setListAdapter(adapter);		
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Only site users have a profile to open; rows for other contacts do nothing beyond the
        // superclass handling.
        Friend friend = (Friend) getListView().getAdapter().getItem(position);
        if (friend != null && friend.isSiteUser()) {
            UserId userId = new UserId(friend.getGigyaUID(), null);
            UserProfileActivity activity = new UserProfileActivity();
            activity.setArguments(userId);
            getScreenNavigator().show(activity);            
        }     
    }	
	
	@Override
	public void onPause() {
	    // Queued operations are cancelled before the fetch so their statuses revert while the list
	    // still exists.
	    stopFriendOperations();
	    
	    if(mFriendsFetcher != null) {
	        // A reload is flagged only if no list was shown yet; an existing list is kept as it is
	        // across the pause.
	        if(mFriends == null) {
	            mReloadFriendsOnResume = true;
	        }
	        mFriendsFetcher.cancel();
            mFriendsFetcher = null;
	    }
	    
	    super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    if(mReloadFriendsOnResume) {
	        mReloadFriendsOnResume = false;
	        loadFriends();
	    }
	}
	
	private String getNetworkName() {
	    int resId;
	    // Only Facebook and Twitter have a display name here; any other provider gives an empty
	    // string to the adapter.
	    if(mProvider.equals(SocialProvider.FACEBOOK.getName())) {
            resId = R.string.facebook;
        } else if(mProvider.equals(SocialProvider.TWITTER.getName())) {
            resId = R.string.twitter;
        } else {
            return "";
        }
	    
	    return getString(resId);
	}

	@Override
	public boolean handleBackButton() {
	    //here, we let Android handle the back button
	    return false;
	}
	
	protected void showMessage(String errorMessage) {
	    // Null, empty and whitespace-only messages produce no toast.
	    if(!TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(errorMessage.trim())) {
	        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
        if(requestCode == REQUEST_SOCIAL_LOGIN) {
            Log.v("AbsFriendFinderActivity::onFragmentResult: code=" + resultCode);
            // Any result other than RESULT_OK, including a dismissed dialog, leaves the screen
            // instead of showing an empty list.
            if(resultCode == Activity.RESULT_OK) {
                loadFriends();
            } else {
                goBack();
            }
        }
	}
		
	private void stopFriendOperations() {
        if(mOperationData != null) {
            // The list is redrawn for the reverted statuses only when the fragment is not being
            // removed.
            mOperationData.cancel(!isRemoving());
            mOperationData = null;
        }
    }	
    
    /**
     * Returns true only when the friend's status was moved to a pending state; a null friend or
     * one already pending returns false.
     */
    private boolean scheduleFriendOperation(Friend friend) {
        boolean scheduled = false;
        
        if(friend != null) {
            if(mOperationData == null) {
                mOperationData = new OperationData();
            }
            
            scheduled = mOperationData.schedule(friend);
        }
        
        return scheduled;
    }
    
    @Override
    public void onRetryAfterNetworkError() {
        loadFriends();      
    }

    @Override
    public void onDestroyView() {
        // The field is not cleared here, unlike in onPause, so a later loadFriends still sees it
        // and calls cancel on it again.
        if(mFriendsFetcher != null) {
            mFriendsFetcher.cancel();
        }
        
        super.onDestroyView();
    }

    /**
     * Runs friend operations one after another: the pending work is kept in each Friend's
     * invitation status, mFriend is the friend whose request is in flight, and at most one of the
     * two task fields is set at a time.
     */
    private class OperationData {
        private SocialInviteTask mTaskInvite;
        private ListenersTool.AbsFollowUnfollowTask mTaskFollow;
        private Friend mFriend;        
        
        /**
         * After stopping any task, completed(false, ...) resets every pending status in mFriends
         * to NOT_INVITED, including queued friends that never started.
         */
        public void cancel(boolean canUpdateUi) {
            if(mTaskFollow != null) {
                mTaskFollow.cancel(true);
                mTaskFollow = null;
            }
            
            if(mTaskInvite != null) {
                mTaskInvite.cancel();
                mTaskInvite = null;
            }
            
            completed(false, canUpdateUi);
        }
        
        /**
         * Site users move from NOT_INVITED to FOLLOW_TO_UNFOLLOW if already followed (isMuse) or
         * UNFOLLOW_TO_FOLLOW if not; other contacts move from NOT_INVITED or ERROR to INVITING. A
         * friend in any other status is not queued again.
         */
        public boolean schedule(Friend friend) {
            boolean scheduled = false;
            if(friend != null) {
                Friend.InvitationStatus status = friend.getInvitationStatus();
                if(friend.isSiteUser()) {
                    if(status == Friend.InvitationStatus.NOT_INVITED) {
                        if(friend.isMuse()) {
                            status = Friend.InvitationStatus.FOLLOW_TO_UNFOLLOW;
                        } else {
                            status = Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW;
                        }
                        
                        scheduled = true;
                    }
                } else {
                    if(status == Friend.InvitationStatus.NOT_INVITED || status == Friend.InvitationStatus.ERROR) {
                        status = Friend.InvitationStatus.INVITING;
                        scheduled = true;
                    }
                }
                
                if(scheduled) {
                    friend.setInvitationStatus(status);
                    updateUi();
                    
                    // When a request is already in flight, the new status alone queues this
                    // friend; startNextFriend picks it up later.
                    if(mFriend == null) {
                        start(friend);
                    }
                }
            }
            
            return scheduled;
        }
        
        private void start(Friend friend) {
            mFriend = friend;
            Friend.InvitationStatus status = mFriend.getInvitationStatus();
            switch(status) {
            case FOLLOW_TO_UNFOLLOW:
            case UNFOLLOW_TO_FOLLOW:            
                // Only follows are logged as an event here; unfollows share the task but send no
                // event.
                if(status == Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW) {
                    logSimpleEvent("follow_" + mProvider);
                }
                
                mTaskFollow = new ListenersTool.AbsFollowUnfollowTask(
                        getApplicationContext(), 
                        getFragmentActivity().getPelvaZoProtocol(), 
                        
                        status == Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW ? ListenersTool.AbsFollowUnfollowTask.ACTION_FOLLOW : ListenersTool.AbsFollowUnfollowTask.ACTION_UNFOLLOW, 
                        getFragmentActivity().getUser_2().getUuid(), mFriend.getGigyaUID()) {
                    
                    @Override
                    protected void onPostExecute(ApiStdResult result) {
                        if(!isCancelled()) {
                            boolean canContinue = false;
                            
                            if(result.success) {
                                // The muse flag follows the action that succeeded, so the next
                                // click on this friend chooses the opposite action.
                                mFriend.setIsMuse(ACTION_FOLLOW == action ? true : false);
                                canContinue = true;
                            } else {
                                Log.v("AbsFriendFinderActivity::start::mTaskFollow::onResults: failed [" + result.message + "]");
                                
                                // The muse limit gets its own message; other errors show the
                                // server message as it is.
                                if(result.errorCode == ApiErrorCode.MUSE_LIMIT_REACHED.getCode()) {
                                    Toast.makeText(getContext(), R.string.max_muses, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(), result.message, Toast.LENGTH_LONG).show();
                                }                                
                            }
                            
                            // A failed follow or unfollow stops the chain and reverts every
                            // pending friend, not only this one.
                            completed(canContinue, true);
                        }
                    }
                };
                
                mTaskFollow.execute();                
                                
                break;
            case INVITING:
                logSimpleEvent("invite_" + mProvider);
                
                mTaskInvite = new SocialInviteTask(getFragmentActivity().getPelvaZoProtocol()) {
                    @Override
                    protected void onPostExecute(ApiStdResult result) {
                        if(!isCancelled()) {
                            boolean canContinue = false;
                            
                            // A thrown exception leaves canContinue false, which reverts all
                            // pending friends and stops the chain; a server-side failure marks
                            // only this friend as ERROR and moves on, and ERROR can be queued
                            // again by a later click.
                            if(this.getException() != null) {
                                Log.e("AbsFriendFinderActivity::start::mTaskInvite::onPostExecute: failed", this.getException());
                            } else if(!result.success) {
                                Log.v("AbsFriendFinderActivity::start::mTaskInvite::onPostExecute: failed code=" + result.errorCode + "[" + result.message + "]");
                                mFriend.setInvitationStatus(Friend.InvitationStatus.ERROR);
                                canContinue = true;
                            } else {
                                PelvaZoAnalytics analytics = getFragmentActivity().getAnalyticsWrapper();
                                analytics.logKissEvent("Invite sent", null);
                                analytics.logMetric(PelvaZoAnalytics.GA_METRIC_INVITE, 2L);                                
                                
                                // The conversion is posted only when both values came in through
                                // setArguments.
                                if(StringUtils.hasChars(mCategory) && StringUtils.hasChars(mLabel)) {
                                    getFragmentActivity().getExperimentManager().postConversion(mCategory, mLabel);
                                }
                                
                                mFriend.setInvitationStatus(Friend.InvitationStatus.INVITED);
                                canContinue = true;
                                
                                getFragmentActivity().logObveFenAction(ObveFenAction.COMMUNITY_FRIENDS_INVITE);
                            }
                                                        
                            completed(canContinue, true);
                        }
                    }                   
                };
                
                mTaskInvite.execute(new SocialInviteRequest(getFragmentActivity().getPelvaZoProtocol(), SocialProvider.getProviderWithName(mProvider), mFriend));
                break;                
            }
        }
        
        /**
         * On failure, pending statuses are reset across the whole list; for example, with A
         * inviting and B queued as INVITING, a failure on A returns both to NOT_INVITED and
         * nothing further runs. On success the in-flight fields are cleared before startNextFriend
         * so that start can set them again.
         */
        private void completed(boolean canContinue, boolean canUpdateUi) {
            if(!canContinue) {
                for(Friend cur: mFriends) {
                    Friend.InvitationStatus status = cur.getInvitationStatus();
                    if(cur.isSiteUser()) {
                        if(status == Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW || status == Friend.InvitationStatus.FOLLOW_TO_UNFOLLOW) {
                            status = Friend.InvitationStatus.NOT_INVITED;
                        }
                    } else {
                        if(status == Friend.InvitationStatus.INVITING) {
                            status = Friend.InvitationStatus.NOT_INVITED;
                        }
                    }
                    
                    cur.setInvitationStatus(status);
                }
            }
            
            mFriend = null;
            mTaskFollow = null;
            mTaskInvite = null;
            
            if(canUpdateUi) {
                updateUi();    
            }                        
            
            if(canContinue) {
                startNextFriend();
            }            
        }
        
        /**
         * Takes the first pending friend in mFriends order, so queued friends run in list order,
         * not in the order they were clicked.
         */
        private void startNextFriend() {
            Friend found = null;
            for(Friend cur: mFriends) {
                Friend.InvitationStatus status = cur.getInvitationStatus();
                if(cur.isSiteUser()) {
                    if(status == Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW || status == Friend.InvitationStatus.FOLLOW_TO_UNFOLLOW) {
                        found = cur;
                        break;
                    }
                } else {
                    if(status == Friend.InvitationStatus.INVITING) {
                        found = cur;
                        break;
                    }
                } 
            }
            
            if(found != null) {
                start(found);
            }
        }
        
        /**
         * Redraws the visible rows so they show the new statuses without building a new adapter.
         */
        private void updateUi() {
            getListView().invalidateViews();
        }
    }
}
