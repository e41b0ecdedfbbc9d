/*
 * Hosts a tabbed UI in which major sections each own up to four minor tabs, and each tab shows a
 * child activity's view inside one of two alternating content holders. Every public switch call,
 * and every setCurActivity call from the host, is queued in a TransitionsManager. The transitions
 * listener and startTransitionIfPossible run one queued action at a time through the Unmanaged
 * methods, and startActivityTransition marks it finished so the next can start. mCurSwitchMode,
 * mCurrentSection, mCurrentTab and the mNext* fields are shared state across that chain and are
 * reset once a transition commits. Menus, ads, search, back handling and a feedback email are
 * layered on top.
 */
package com.pelvazo.lyricplayer.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.model.SwitchActivityConfig;
import com.pelvazo.common.model.TabContentViewHolder;
import com.pelvazo.common.tabs.HostActivity;
import com.pelvazo.common.tabs.TabChildActivityHandleBackButton;
import com.pelvazo.common.tabs.TabChildBeforeMenuCreationHandler;
import com.pelvazo.common.tabs.TabChildCustomMenuButton;
import com.pelvazo.common.tabs.TabHistoryAction;
import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.adapters.MultiHeaderAdapter;
import com.pelvazo.lyricplayer.android.adapters.SimpleTextAdapter;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.AppVersion;
import com.pelvazo.lyricplayer.android.common.MobclixAgent;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.views.TabHeaderView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class SmpTabbedActivity extends HostActivity {

	
	public static final String KEY_KEEP_HISTORY = "keep_history";
	
	/**
	 * Public extra keys; within this class only KEY_SET_TAB is written, by startTabActivity.
	 */
	public static final String KEY_SET_TAB = "set_tab";
	public static final String KEY_SET_ACTIVITY = "set_activity";
	public static final String KEY_SET_TAB_BUNDLE = "set_tab_bundle";
	public static final String KEY_SET_SEARCH = "search";
	
	public static final String KEY_SET_MAJOR_NAME = "major_name";
	public static final String KEY_SET_MAJOR_ID = "major_id";
	public static final String KEY_SET_NOW_PLAYING = "now_playing";
	
	public static final String KEY_RESTORED_BUNDLE = "restored_bundle";
	
	/**
	 * Switch modes: SWITCHING_MAJOR makes startActivityTransition flip to the other content
	 * holder, SWITCHING_MINOR swaps views inside the current holder, and SWITCHING_NONE is the
	 * idle state restored after every transition.
	 */
	private static final int SWITCHING_NONE = 0;
	private static final int SWITCHING_MAJOR = 1;
	private static final int SWITCHING_MINOR = 2;
	
	/**
	 * When set, onResume skips ad setup and session start.
	 */
	private boolean mForceFinish;
	
	// Layout params for the content view: with tabs, without tabs but with header, without both
	private RelativeLayout.LayoutParams mContentLayoutParams;
	private RelativeLayout.LayoutParams mContentNoTabsWithHeaderLayoutParams;
	private RelativeLayout.LayoutParams mContentNoTabsNoHeaderLayoutParams;

	/**
	 * Two holders, inflated lazily from view stubs and alternated on each major switch so the old
	 * section can animate out while the new one animates in.
	 */
	private TabContentViewHolder[] mContentHolder = new TabContentViewHolder[2];

	/**
	 * Index of the holder currently shown; -1 until the first transition, which is what triggers
	 * creation of the layout params.
	 */
	private int mWhichActive = -1;
	
	private TabConfiguration.MajorSection[] mSections;
	private TabConfiguration.MajorSection mCurrentSection;

	private int mCurSwitchMode = SWITCHING_NONE;
	
	/**
	 * Code name of the section shown before the running major switch, used for ad setup.
	 */
	private String mOldSectionName;
	
	/**
	 * Incoming sections for the running transition; startActivityTransition reads them for the
	 * header and tab strip and then clears them.
	 */
	private TabConfiguration.MajorSection mNextSection;
	private TabConfiguration.MinorSection mCurrentTab;
	private TabConfiguration.MinorSection mNextMinorSection;
    
	private Animation mAnimPushLeftIn;
	private Animation mAnimPushRightIn;
	private Animation mAnimPushLeftOut;
	private Animation mAnimPushRightOut;

	/**
	 * View of the current child activity; it is removed from its holder before the next view is
	 * added.
	 */
	private View mCurActivity;

	private TabHeaderView mTabHeader;

    public interface ActivityMenuItemClickListener {
        public void onMenuItemSelected(long id);
    }
	
	/**
	 * Items and listener set by the current child through setActivityMenuItems; both are cleared
	 * together.
	 */
	private ArrayList<?> mActivityMenuItems = null;
	private ActivityMenuItemClickListener mActivityMenuItemListener = null;
	
	/**
	 * Set and cleared by the out-animation listener; while true, all key, touch and trackball
	 * input is swallowed.
	 */
	private boolean mAnimationInProgress = false;
	
	/**
	 * Anchor view for the popup main menu, chosen by autoSetMenuView after each transition.
	 */
	private View mViewForMainMenu = null;
	private boolean mAdEnabled;
	
	// section transitions management
	
	private TransitionsManager mTransitionsManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
        
        // Created before anything else so switch calls made during setup already have a queue to
        // join.
        mTransitionsManager = new TransitionsManager(mTransitionsListener);
        
        // Each row's first entry is appended to the package prefix to form a class name, so it
        // must start with a dot; for example the prefix plus ".Foo" gives a class named Foo in
        // that package.
        registerActivities(TabConfiguration.ACTIVITIES, "com.pelvazo.lyricplayer.android");
        
        mSections = TabConfiguration.getSections(this);
        
        mAnimPushLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        mAnimPushLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        mAnimPushRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        mAnimPushRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        
        // Cached ad flag; startActivityTransition drops holder side and bottom padding when it is
        // false, and onResume refreshes it.
        mAdEnabled = MobclixAgent.isAdEnabled(this);
	}
	
	/**
	 * Both events try to start work: an action added while idle runs at once, and queued actions
	 * run one after another as each finishes.
	 */
	private TransitionsManager.TransitionListener mTransitionsListener = new TransitionsManager.TransitionListener() {
        
        public void onTransitionFinished() {
        	startTransitionIfPossible();
        }
        
        public void onTransitionAdded() {
        	startTransitionIfPossible();
        }
        
    };
    
    /**
     * The transition is marked in progress before dispatching, so an action enqueued from inside
     * the Unmanaged call only logs and waits here instead of starting a second transition.
     */
    private void startTransitionIfPossible() {
    	if (!mTransitionsManager.isTransitionInProgress()) {
    		if (!mTransitionsManager.isQueueEmpty()) {
    			
    			mTransitionsManager.markTransitionInProgress();
    			
    			TransitionsManager.TransitionAction action = mTransitionsManager.getLastTransitionAction();
    			if (action instanceof TransitionsManager.TransitionActionMajor) {
    				
    				boolean closePrevious = ((TransitionsManager.TransitionActionMajor)action).isCloseSamePrevious();
    				
    				Log.v("NAV MANAGED start major transition");
    				switchMajorSectionUnmanaged(((TransitionsManager.TransitionActionMajor)action).getSection(), closePrevious);
    				
    			} else if (action instanceof TransitionsManager.TransitionActionMinor) {
    				
    				Log.v("NAV MANAGED start minor transition");
    				switchMinorSectionUnmanaged(((TransitionsManager.TransitionActionMinor)action).getConfig());
    				
    			} else if (action instanceof TransitionsManager.TransitionActionActivity) {
    				
    				Log.v("NAV MANAGED start activity transition");
    				setCurActivityUnmanaged(((TransitionsManager.TransitionActionActivity)action).getConfig());
    				
    			}    			
    		} else {
    			Log.v("NAV MANAGED not started. queue is empty");
    		}
    	} else {
    		Log.v("NAV MANAGED not started. queue is in progress");
    	}
    }
	
	/**
	 * Registers one host activity per row, using row element 1 as the tag and row element 0 as the
	 * class-name suffix.
	 */
	protected void registerActivities(String[][] activities, String namespace) {
		for (String[] act : activities) {
			Intent i = new Intent();
			ComponentName name = new ComponentName(this, namespace + act[0]);
			i.setComponent(name);
			
			registerActivity(act[1], i);
		}
	}
	
    /**
     * Must run after the content view containing R.id.major_tabs has been set, or mTabHeader is
     * null.
     */
    protected void initLayout() {
    	mTabHeader = (TabHeaderView)findViewById(R.id.major_tabs);
    	mTabHeader.setOnIconsClickListener(mOnTabHeaderClicked);
    	
    	MobclixAgent.setupAdViewMyMusic(this, true);
    }
    
    protected void onTabHeaderClicked(View v) {
    	onTabHeaderClicked(v.getId());
    }
    	
    /**
     * Home goes to the main activity; any other id is mapped to a section code name, and if no
     * section carries that name nothing happens.
     */
    public void onTabHeaderClicked(int buttonId) {
        switch (buttonId) {
        case R.id.btn_home:
        	onHomeHeaderButtonClicked();
        	break;
        default:
        	String codeName = getSectionForHeaderIcon(buttonId);
        	for(TabConfiguration.MajorSection section : mSections) {
        		if (codeName.equals(section.getCodeName())) {
        			switchMajorSection(section, true);
        			break;
        		}
        	}
        	break;
        }
    }
    
    /**
     * Only the now-playing and my-music buttons map to sections; any other id throws
     * AssertionError.
     */
    public static String getSectionForHeaderIcon(int buttonId) {
    	String codeName = null;
    	switch (buttonId) {
        case R.id.btn_now_playing:
            codeName = "now_playing";
            break;
        case R.id.btn_my_music:
            codeName = "my_music";
            break;
        default:
        	throw new AssertionError();
        }
    	return codeName;
    }
    
    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing main activity and finishes activities above it;
     * this activity is finished too.
     */
    protected void onHomeHeaderButtonClicked() {
    	Intent intent = new Intent(this, MainActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	finish();
    }

	private View.OnClickListener mOnTabHeaderClicked = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			SmpTabbedActivity.this.onTabHeaderClicked(v);
		}
	};
    
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		// Disable trackball events while animation is on
		if (mAnimationInProgress) return true;
	    return super.dispatchTrackballEvent(ev);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Disable keyboard (hw buttons) events while animation is on
		if (mAnimationInProgress) return true;
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Disable touch (screen) events while animation is on
		if (mAnimationInProgress) return true;
	    return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Starts the main activity with the tab code name under KEY_SET_TAB.
	 */
	public static void startTabActivity(Context ctx, String tab) {
		Intent intent = new Intent(ctx, AbsMainActivity.getMainActivityClass());
		Bundle bundle = new Bundle();
		bundle.putString(SmpTabbedActivity.KEY_SET_TAB, tab);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	/**
	 * switch major section by name
	 * @param name - code name
	 */
	public void switchMajorSection(String name) {
		Log.d("NAV startMajorSection by name: " + name);
		// An unknown name is ignored silently, and only the first matching section is switched to.
		for(TabConfiguration.MajorSection section : mSections) {
			if (name.equals(section.getCodeName())) {
				switchMajorSection(section);
				break;
			}
		}
	}
	
	/**
	 * Only enqueues; the real work happens later in switchMajorSectionUnmanaged when the queue
	 * reaches it.
	 */
	public void switchMajorSection(TabConfiguration.MajorSection section, 
			boolean closeSamePreviousSection) {
		Log.d("NAV startMajorSection by section with closePrevious: " + closeSamePreviousSection);
		mTransitionsManager.addMajorTransition(section, closeSamePreviousSection);
	}
	
	public void switchMajorSection(TabConfiguration.MajorSection section) {
		Log.d("NAV startMajorSection by section");
		mTransitionsManager.addMajorTransition(section);
	}
	
	/**
	 * Reopens the minor tab remembered by getLastChildIndex with history cleared. The mode is set
	 * to SWITCHING_MAJOR first so switchMinorSectionUnmanaged keeps it, and
	 * startActivityTransition flips holders.
	 */
	public void switchMajorSectionUnmanaged(TabConfiguration.MajorSection section, 
			boolean closeSamePreviousSection) {
		mCurSwitchMode = SWITCHING_MAJOR;
		sectionChanged(mCurrentSection, section, true);
		mOldSectionName = (mCurrentSection != null) ? mCurrentSection.getCodeName() : null;
		mNextSection = section;
		mCurrentSection = section;
		SwitchMinorConfig cfg = new SwitchMinorConfig();
		TabConfiguration.MinorSection minorSection = section.children.get(section.getLastChildIndex());
		cfg.setSection(minorSection);
		cfg.setActivityTag(minorSection.tag);
		cfg.setBundle(minorSection.getBundle());
		cfg.setGoingBackAnimation(false);
		cfg.setClearHistory(true);
		cfg.setCloseSamePrevious(closeSamePreviousSection);
		switchMinorSectionUnmanaged(cfg);
	}
	
	public void switchMinorSection(TabConfiguration.MinorSection section) {
		switchMinorSection(section, section.getBundle(), false);
	}
	
	/**
	 * Builds a config that clears history; the goingBack flag is recomputed from tab order later
	 * when both tabs belong to the current section.
	 */
	public void switchMinorSection(TabConfiguration.MinorSection section, Bundle b, boolean goingBack) {
		SwitchMinorConfig cfg = new SwitchMinorConfig();
		cfg.setSection(section);
		cfg.setActivityTag(section.tag);
		cfg.setBundle(b);
		cfg.setGoingBackAnimation(goingBack);
		cfg.setClearHistory(true);
		switchMinorSection(cfg);
	}
	
	public void switchMinorSection(String tag) {
		switchMinorSection(tag, null, false);
	}
	
	/**
	 * Resolves the section by tag later in switchMinorSectionUnmanaged, which may turn this into a
	 * major switch.
	 */
	public void switchMinorSection(String tag, Bundle b, boolean goingBack) {
		SwitchMinorConfig cfg = new SwitchMinorConfig();
		cfg.setTabTag(tag);
		cfg.setBundle(b);
		cfg.setGoingBackAnimation(goingBack);
		cfg.setClearHistory(true);
		switchMinorSection(cfg);
	}
	
	/**
	 * At least one of section and tab tag must be set; otherwise IllegalStateException is thrown
	 * before any state changes.
	 */
	private void switchMinorSectionUnmanaged(SwitchMinorConfig cfg) {
		if (cfg.getSection() == null && cfg.getTabTag() == null) {
			throw new IllegalStateException("Section and tab tag in the conf cannot be null both");
		}
		
		String oldSectionName = (mCurSwitchMode == SWITCHING_MAJOR) ? mOldSectionName
				: ((mCurrentSection != null) ? mCurrentSection.getCodeName() : null);
		if (cfg.getSection() == null) {
			Log.v("NAV switchMinorSection, searching tab tag: " + cfg.getTabTag());
			// The scan does not stop at a match, so if a tag occurs under several majors the last
			// one scanned decides the section and mode.
			for(TabConfiguration.MajorSection major:mSections) {
				for(TabConfiguration.MinorSection minor:major.children) {
					if (minor.tag.equals(cfg.getTabTag())) {
						// Staying inside the current major is a minor switch unless that major
						// insists on always switching; otherwise the major is adopted now and the
						// holder flips.
						if (major == mCurrentSection && !major.alwaysSwitchMajor) {
							mCurSwitchMode = SWITCHING_MINOR;
						} else {
							mCurSwitchMode = SWITCHING_MAJOR;
							mNextSection = major;
							mCurrentSection = major;
						}
						
						cfg.setSection(minor);
					}
				}
			}
		}
		
		if (cfg.getSection() == null)
			throw new IllegalStateException("Section is null and have not been found by tabTag: " + cfg.getTabTag());
		
		Log.d("NAV switchMinorSection(MinorSection), minorSection: " + cfg.getSection().tabId + " tag: " + cfg.getSection().tag + " text: " + cfg.getSection().text);
		Log.v("NAV activity to set = " + cfg.getActivityTag());
		
		Log.v("NAV current swith mode = " + mCurSwitchMode);
		
		// A direct call with no mode set counts as a minor switch, so analytics and history
		// clearing below still apply.
		if (mCurSwitchMode == SWITCHING_NONE) mCurSwitchMode = SWITCHING_MINOR;
		
		if ((mCurSwitchMode == SWITCHING_MAJOR) || (mCurSwitchMode == SWITCHING_MINOR)) {
			sectionChanged(mCurrentTab, cfg.getSection(), false);
		}
		
		// Direction comes from tab order when both tabs sit in the current section: moving from
		// index 2 to index 0 gives next < cur, so the push-right animations are used.
		if (mCurrentSection != null) {
			if (mCurrentSection.children.contains(mCurrentTab)
					&& mCurrentSection.children.contains(cfg.getSection())) {
				int cur = mCurrentSection.children.indexOf(mCurrentTab);
				int next = mCurrentSection.children.indexOf(cfg.getSection());
				cfg.setGoingBackAnimation(next < cur);
			}
		}
		
		mNextMinorSection = cfg.getSection();
		mCurrentTab = cfg.getSection();
		
		// A hidden tab being opened replaces the section's last visible tab in the strip, keeping
		// the visible count the same.
		if (!mCurrentTab.visible) {
			mCurrentSection.getLastVisible().visible = false;
			mCurrentTab.visible = true;
		}
		
		// Records the tab's index so a later major switch back to this section reopens the same
		// tab.
		if (mCurrentSection != null) {
			if (mCurrentSection.children.contains(cfg.getSection())) {
				mCurrentSection.setLastChildIndex(getApplicationContext(), mCurrentSection.children.indexOf(cfg.getSection()));
			}
		}
		// Without an explicit activity tag the tab's own tag names the activity to show.
		if (cfg.getActivityTag() == null) {
			cfg.setActivityTag(cfg.getSection().tag);
		}
		
		// History is kept when opening a now-playing-style tag, even on a clearing switch.
		if (cfg.isClearHistory() && (mCurSwitchMode != SWITCHING_NONE) && !isNowPlayingTag(cfg.getActivityTag())) {
			clearHistory();
		}

		// startActivityTransition resets mCurSwitchMode to SWITCHING_NONE, so the mode is saved
		// first (the old section name was taken on entry) to decide on ad setup afterwards.
		int oldSwitchMode = mCurSwitchMode;
		
		setCurActivityUnmanaged(cfg);
		if(oldSwitchMode == SWITCHING_MAJOR) {
			setupAdView(oldSectionName);
		}
	}
	
	/**
	 * All minor switches go through the queue; none run immediately.
	 */
	public void switchMinorSection(SwitchMinorConfig cfg) {
		mTransitionsManager.addMinorTransition(cfg);
	}

	/**
	 * Routes the host's activity changes through the same queue so they never overlap a tab
	 * switch.
	 */
	@Override
	protected void setCurActivity(SwitchActivityConfig cfg) {
		mTransitionsManager.addActivityTransition(cfg);
	}
	
	/**
	 * Ads are clickable on the first setup, or when either the old or the new section is
	 * now_playing.
	 */
	private void setupAdView(String secOld) {
		if (mCurrentSection != null) {
			boolean adClickable = ((secOld == null) || ("now_playing".equals(secOld)) || ("now_playing".equals(mCurrentSection.getCodeName())));
			setupAdView(adClickable);
		}
	}
	
	// this method should be override in child activities
	protected void setupAdView(boolean adClickable) {
	    if(null != mCurrentSection)
	    {
	        if("my_music".equals(mCurrentSection.getCodeName()))
	            MobclixAgent.setupAdViewMyMusic(this, adClickable);
	        else if("now_playing".equals(mCurrentSection.getCodeName()))
	            MobclixAgent.setupAdViewNowPlaying(this, adClickable);
	        else
	            MobclixAgent.setupAdViewOther(this, adClickable);
	    }
	}
	
	@Override
	protected void switchMinorSectionFromHistory(TabHistoryAction action, boolean showAnimation, boolean setUnactive) {
		SwitchMinorConfig cfg = new SwitchMinorConfig();
		cfg.setTabTag(action.getTabTag());
		cfg.setActivityTag(action.getActivityTag());
		cfg.setGoingBack(true);
		cfg.setClearHistory(false);
		cfg.setShowAnimation(showAnimation);
		cfg.setRestoringState(setUnactive);
		switchMinorSection(cfg);
	}
	
	@Override
	protected void startActivityTransition(String oldTag, View newView, SwitchActivityConfig newCfg, final ActivityTransitionFinished callback) {
		Log.d("NAV startActivityTransition from " + oldTag + " to " + newCfg.getActivityTag());

		// First call: inflate holder 0 and build the three content layout params (top margins of
		// 46, 5 and 0 before scaling), and suppress animation since nothing is on screen yet.
		if (mWhichActive < 0) {
			mContentHolder[0] = initViewHolder(R.id.tabbed_content1);
			mContentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mContentLayoutParams.topMargin = AndroidUtils.getScaledPixels(this, 46);
			mContentLayoutParams.leftMargin = 0;
			mContentLayoutParams.rightMargin = 0;
			mContentLayoutParams.bottomMargin = 0;
			
			mContentNoTabsWithHeaderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mContentNoTabsWithHeaderLayoutParams.topMargin = AndroidUtils.getScaledPixels(this, 5);
			mContentNoTabsWithHeaderLayoutParams.leftMargin = 0;
			mContentNoTabsWithHeaderLayoutParams.rightMargin = 0;
			mContentNoTabsWithHeaderLayoutParams.bottomMargin = 0;

			mContentNoTabsNoHeaderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mContentNoTabsNoHeaderLayoutParams.topMargin = 0;
			mContentNoTabsNoHeaderLayoutParams.leftMargin = 0;
			mContentNoTabsNoHeaderLayoutParams.rightMargin = 0;
			mContentNoTabsNoHeaderLayoutParams.bottomMargin = 0;

			// Don't show animations on first call
			newCfg.setShowAnimation(false);
		}

		View oldView = null;
		// On restore just setup views
		if (newCfg.isRestoringState() && mWhichActive < 0) {
			// On a restore the first holder counts as already shown, so a following major switch
			// will flip to holder 1.
			mWhichActive = 0;
			oldView = mContentHolder[0].main;
		}

		int nextActive = mWhichActive;
		
		// A major switch uses the other holder: (0+1)%2 gives 1, (1+1)%2 gives 0, and on the very
		// first call (-1+1)%2 gives 0.
		if (mCurSwitchMode == SWITCHING_MAJOR) {
			nextActive = (mWhichActive + 1) % 2;
			if (mContentHolder[nextActive] == null) {
				int id = nextActive == 0 ? R.id.tabbed_content1 : R.id.tabbed_content2;
				mContentHolder[nextActive] = initViewHolder(id);

			}
		}
			
		TabContentViewHolder holder = null;
		// The holder stays null only when nextActive is still -1, that is a minor switch before
		// any holder exists.
		if (nextActive >= 0 && mContentHolder[nextActive] != null) {
			holder = mContentHolder[nextActive];
		}

		ViewGroup rmParent = null;
		View rmView = null;
		View newV;
		
		if (mCurSwitchMode == SWITCHING_MAJOR) {
			
			// The old holder is what animates out, and the old child view is removed from it only
			// after the animation, through the finals below.
			if (oldTag != null) {
				oldView = mContentHolder[mWhichActive].main;
				rmParent = (ViewGroup) oldView;
				rmView = mCurActivity;
			}
			newV = holder.main;
			
			// The header switches mode per section: now_playing gets its own mode, and other
			// sections get the other mode plus their title.
			if ("now_playing".equals(mNextSection.getCodeName())) {
				mTabHeader.applyMode(2);
			} else {
				mTabHeader.applyMode(1);
				mTabHeader.getSectionText().setText(mNextSection.text);
			}
		} else {

			// In a minor switch only the child views animate, both inside the same holder.
			oldView = mCurActivity;
			newV = newView;
		}

		if (holder != null) {
			int orientation = getResources().getConfiguration().orientation;
			// Tab strip padding is 26 in landscape and 40 otherwise, before scaling by
			// AndroidUtils.getScaledPixels.
			holder.setTabsContentTopPadding(AndroidUtils.getScaledPixels(this, (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 26 : 40));
		}
		
			setupViewHolder(holder, mNextSection, mNextMinorSection);
		
			// Captured as finals because the animation listener runs after these locals have gone
			// out of scope.
			final ViewGroup postAnimRmParent = rmParent;
			final View postAnimRmView = rmView;
			
			if (newCfg.isShowAnimation()) {
				// Going back pushes to the right, forward pushes to the left, for both the
				// incoming and outgoing views.
				Animation in = newCfg.isGoingBackAnimation() ? mAnimPushRightIn : mAnimPushLeftIn;
				Animation out = newCfg.isGoingBackAnimation() ? mAnimPushRightOut : mAnimPushLeftOut;
				
				// Completion is tied to the outgoing animation, so cleanup, child callbacks and
				// markTransitionFinished wait for it to end.
				out.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
						mAnimationInProgress = true;
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						mAnimationInProgress = false;
						if (postAnimRmParent != null && postAnimRmView != null) {
							postAnimRmParent.removeView(postAnimRmView);
						}
						callback.onActivityTransitionFinished();
						Activity act = getCurrentActivity();
						if (act instanceof ActivityTransitionFinished) {
							((ActivityTransitionFinished)act).onActivityTransitionFinished();
						}
						
						mTransitionsManager.markTransitionFinished();
					}
				});

				// With no old view only the incoming animation runs; the listener on the outgoing
				// animation then never fires.
				if (oldView != null) {
					oldView.startAnimation(out);
				}
				newV.startAnimation(in);

			} else {

				// Without animation the same cleanup and callbacks run immediately.
				if (postAnimRmParent != null && postAnimRmView != null) {
					postAnimRmParent.removeView(postAnimRmView);
				}
				callback.onActivityTransitionFinished();
				Activity act = getCurrentActivity();
				if (act instanceof ActivityTransitionFinished) {
					((ActivityTransitionFinished)act).onActivityTransitionFinished();
				}
			}

		// The previous holder is hidden once the switch is set up; in a minor switch oldView is
		// the child view, which is removed below instead.
		if (mCurSwitchMode == SWITCHING_MAJOR && oldView != null) {
			oldView.setVisibility(View.INVISIBLE);
		}

		// Removes the previous child view from the target holder; in a minor switch that is where
		// it lives.
		if (mCurActivity != null && holder != null) {
			holder.main.removeView(mCurActivity);
		}

		if (mCurSwitchMode == SWITCHING_MAJOR) {
			newV.setVisibility(View.VISIBLE);
		}

		// With ads off the holder keeps only its top padding.
		if (!mAdEnabled) {
			holder.main.setPadding(0, holder.main.getPaddingTop(), 0, 0);
		}

		// With tabs shown the content sits below the tab strip, and the strip is brought to front
		// so it draws over the content.
		if (holder.isTabsAreaVisible()) {
			holder.main.addView(newView, mContentLayoutParams);
			holder.main.bringChildToFront(holder.main.findViewById(R.id.tabs_layout));
		} else {
			// Now-playing-style, game and share tags take the full height; other tagless-strip
			// views keep a small header margin.
			if (isNoHeaderTag(newCfg.getActivityTag())) {
				holder.main.addView(newView, mContentNoTabsNoHeaderLayoutParams);
			} else {
				holder.main.addView(newView, mContentNoTabsWithHeaderLayoutParams);
			}
		}
		
		// Commits the switch: later transitions read these fields, and the mode goes back to
		// SWITCHING_NONE.
		mCurActivity = newView;
		mCurSwitchMode = SWITCHING_NONE;
		if (mNextSection != null)
			mCurrentSection = mNextSection;
		mNextSection = null;
		mNextMinorSection = null;
		mWhichActive = nextActive;

		// Forward moves record the tab tag on the latest history action; moves from history skip
		// this to avoid duplicates.
		if (!newCfg.isGoingBack()) {
			addTabTagToLastHistoryAction(mCurrentTab.tag);
		}

		// Must follow the state commit because it asks the now-current child for a custom menu
		// button.
		autoSetMenuView(holder);
		
		// if there is no animation track the transition is finished
		if (!newCfg.isShowAnimation()) {
			mTransitionsManager.markTransitionFinished();
		}

		
	}
	
	/**
	 * Tags that get no top margin: every now-playing-style tag plus two others.
	 */
	private boolean isNoHeaderTag(String tag) {
		return isNowPlayingTag(tag) || "dummy_games".equals(tag) || "share_song".equals(tag);
	}
	
	/**
	 * Fills the four tab views with the visible children in order. With children A (visible), B
	 * (hidden), C (visible) and tab C (idx 2), view 0 shows A unselected and view 1 shows C
	 * selected. The selected tab drops its shadow radius to 0.
	 */
	private void setActiveTab(TabContentViewHolder holder, TabConfiguration.MajorSection sect, TabConfiguration.MinorSection tab) {
		int idx = sect.children.indexOf(tab);
		Log.v("setActiveTab: " + idx);
		if (idx >= 0) {
			TextView[] minors = new TextView[] {holder.minorTab1, holder.minorTab2, holder.minorTab3, holder.minorTab4};
			int visibleCount = 0;
			for(int i =0; i<sect.children.size() && visibleCount < minors.length; i++) {
				if(sect.children.get(i).visible) {
					boolean active = i==idx;
					minors[visibleCount].setVisibility(View.VISIBLE);
					minors[visibleCount].setSelected(active);
					minors[visibleCount].bringToFront();
					minors[visibleCount].setShadowLayer(active?0f:1f, -1.0f, -1.0f, 0xFF000000);
					visibleCount++;
				}
			}
			// Hides views from the visible count up to four.
			for(int i = visibleCount;i<minors.length;i++) {
				minors[i].setVisibility(View.GONE);
			}
			
			holder.minorTabMarginLeft.setVisibility(View.GONE);
			holder.minorTabMarginRight.setVisibility(View.GONE);
			// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE; two visible tabs in
			// landscape get the side spacers shown.
			if( (2==visibleCount) && (2 == getResources().getConfiguration().orientation)) {
				Log.v("!> use hack with tab enumeration shift for 2 tabs and landscape mode.");
				holder.minorTabMarginLeft.setVisibility(View.VISIBLE);
				holder.minorTabMarginRight.setVisibility(View.VISIBLE);
			}
			holder.updateSelectedTab();
		}
	}
	
	/**
	 * During a major switch the incoming section defines the strip; otherwise the current section
	 * does.
	 */
	private void setupViewHolder(TabContentViewHolder holder, TabConfiguration.MajorSection mainSection, TabConfiguration.MinorSection sect) {
		
		if (mainSection != null)
			Log.d("NAV setupViewHolder, majorSection: " + mainSection.getCodeName() + " " + mainSection.text);
		else
			Log.d("NAV setupViewHolder, majorSection: null");
		
		if (sect != null)
			Log.d("NAV setupViewHolder, minorSection: " + sect.tabId + " tag: " + sect.tag + " text: " + sect.text);
		else
			Log.d("NAV setupViewHolder, minorSection: null");

		Log.d("NAV setupViewHolder, mCurSwitchMode: " + mCurSwitchMode);

		TabConfiguration.MajorSection section = (mCurSwitchMode == SWITCHING_MAJOR) ? mainSection : mCurrentSection;
		
		holder.setTabsHidden(section.isTabsAreaHidden());
		
		Log.d("NAV setupViewHolder, set tabs area hidden: " + section.isTabsAreaHidden());
		
		TextView[] minors = new TextView[] {holder.minorTab1, holder.minorTab2, holder.minorTab3, holder.minorTab4};
		int visibleCount = 0;
		// Labels follow visible children only, at most four, matching the order setActiveTab uses.
		for(int i =0; i<section.children.size() && visibleCount < minors.length; i++) {
			if(section.children.get(i).visible) {
				minors[visibleCount].setText(section.children.get(i).text);
				Log.d("Setting up ["+visibleCount +"]: left:" + minors[visibleCount].getLeft());
				visibleCount++;
			}
		}
		// Set active item if can
		setActiveTab(holder, section, sect);
	}
	
	/**
	 * Tags treated as now-playing screens: they keep history on clearing switches and get no top
	 * margin.
	 */
	private boolean isNowPlayingTag(String tag) {
		return "now_playing".equals(tag)
		|| "radio_sc_player".equals(tag)
		|| "video_player".equals(tag)
		|| "con_song_id_player".equals(tag)
		|| "lyric_full_screen".equals(tag);
	}

	/**
	 * Each stub can inflate only once, so each holder is built once. Each tab view is tagged with
	 * its visible position, which the click listener turns back into a tab through getVisible.
	 */
	private TabContentViewHolder initViewHolder(int parentId) {
		Log.v("Init view holder");
		ViewStub stub = (ViewStub) findViewById(parentId);
		RelativeLayout main = (RelativeLayout) stub.inflate();
		TabContentViewHolder holder = new TabContentViewHolder(main);
		
		holder.minorTab1.setOnClickListener(mMinorTabClickListener);
		holder.minorTab1.setTag(0);
		
		holder.minorTab2.setOnClickListener(mMinorTabClickListener);
		holder.minorTab2.setTag(1);
		
		holder.minorTab3.setOnClickListener(mMinorTabClickListener);
		holder.minorTab3.setTag(2);
		
		holder.minorTab4.setOnClickListener(mMinorTabClickListener);
		holder.minorTab4.setTag(3);
		
		onInitViewHolder(holder);
		return holder;
	}
	
	// this method should be override in child activities
	protected void onInitViewHolder(TabContentViewHolder holder) {
		
	}
	
	/**
	 * Maps a tapped tab view's position tag to the current section's visible tab and queues a
	 * minor switch to it.
	 */
	private View.OnClickListener mMinorTabClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Integer ival = (Integer)v.getTag(); 
			if (ival != null) {
				TabConfiguration.MinorSection tab = mCurrentSection.getVisible(ival);
				if (tab != null) {
					switchMinorSection(tab);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("SmpTabbedActivity: onKeyDown back button catched");
			
			Activity act = getCurrentActivity();
			if (act != null && act instanceof TabChildActivityHandleBackButton) {
				TabChildActivityHandleBackButton child = (TabChildActivityHandleBackButton)act;
				if (child.handleBackButton()) {
					return true;
				}
			}
			goBack();
			return true;
			
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key opens the search tab instead of the system search.
			Log.v("SmpTabbedActivity: onKeyDown search button catched");
			initSearch(null);
			return true;
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Routed to the same search tab as the key press; returning true marks the request handled.
	 */
	@Override
	public boolean onSearchRequested() {
		Log.v("SmpTabbedActivity: onSearchRequested");
		initSearch(null);
		return true;
	}
	
	@Override
	public boolean appSearch()
	{
	    return onSearchRequested();
	}
	
	/**
	 * Search is the tab with tag search_my_music, which may switch major section.
	 */
	protected void initSearch(Bundle b) {
		switchMinorSection("search_my_music", b, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!isForceFinish()) {
			mAdEnabled = MobclixAgent.isAdEnabled(this);
			setupAdView(false);
			UserSession.commence(this);		
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UserSession.tearDown(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearActivityMenuItems();
	}
	
	public void setForceFinish(boolean value) {
		mForceFinish = value;
	}
	
	public boolean isForceFinish() {
		return mForceFinish;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if(id > 10000) {
			onGlobalMenuItemSelected(id);
		} else if(id > 1000) {
			onTabMenuItemSelected(id);
		} else if (mActivityMenuItemListener != null) {
			mActivityMenuItemListener.onMenuItemSelected(item.getItemId());
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
        // Take care of changeable menu options created by active section
		MultiHeaderAdapter mainAdapter = createMenuAdapter();
        for (int i = 0; i < mainAdapter.getCount(); i++) {
			Object data = mainAdapter.getItem(i);
			if (data instanceof SimpleTextAdapter.ListItem) {
				// Adapter ids are longs, cast to int for menu ids.
				menu.add(0, (int)mainAdapter.getItemId(i), 0, ((SimpleTextAdapter.ListItem)data).getText());
			} else if (data instanceof IconifiedListAdapter.ListItem) {
		    	IconifiedListAdapter.ListItem item = (IconifiedListAdapter.ListItem)data;
		    	// Disabled iconified items are left out of the options menu.
		    	if (item.enabled) {
		    		MenuItem menuItem = menu.add(0, (int)mainAdapter.getItemId(i), 0, item.label);
		    		menuItem.setIcon(item.image);
		    	}
			}
		}
		
		return menu.size() > 0; 
	}
	
	/**
	 * Does nothing until autoSetMenuView has chosen an anchor.
	 */
	public void showMainMenuDialog() {
		if (mViewForMainMenu != null) {
			showMainMenuDialog(mViewForMainMenu);
		}
	}
	
	/**
	 * Order of sections: the child's pre-menu hook runs first, then tabs hidden from the strip,
	 * then the child's own items, then global items filtered by a bit mask.
	 */
	private MultiHeaderAdapter createMenuAdapter() {
		
		Activity act = getCurrentActivity();
		if (act != null && act instanceof TabChildBeforeMenuCreationHandler) {
			((TabChildBeforeMenuCreationHandler)act).onBeforeMenuCreation();
		}
		
        MultiHeaderAdapter mainAdapter = new MultiHeaderAdapter(null);
        MultiHeaderAdapter.DividersConfig dc = new MultiHeaderAdapter.DividersConfig(true, false, false);
        dc.setShowBoldIntersectionDivider(true);

        mainAdapter.setDividerConfig(dc);
        
        // get invisible items from section and create adapter from them.
        if (mCurrentSection != null) {
        	SimpleTextAdapter tabAdapter = 
        		PopupMenuDialog.getSimpleTextAdapter(this, 
        			null, 
        			mCurrentSection.getInvisibleTabMenuItems());
        	if(null != tabAdapter && !tabAdapter.isEmpty())
        		mainAdapter.addSection(tabAdapter);
        }
        
        // create menu from the items set by the current activity
        if (mActivityMenuItems != null) {
			SimpleTextAdapter activityItemsAdapter = 
				PopupMenuDialog.getSimpleTextAdapter(this, 
					null, 
					mActivityMenuItems);
			if(null != activityItemsAdapter)
				mainAdapter.addSection(activityItemsAdapter);
        }
		
		int maskForGlobalItems;
		// The base mask depends on whether a sleep timer is scheduled; certain sections add more
		// bits.
		if (new PreferenceTools(this).isSleepTimerScheduled()) {
		    maskForGlobalItems = 4;
		} else {
		    maskForGlobalItems = 8;
		}
		if (mCurrentTab != null) {
			TabConfiguration.Section section = getMajorSectionByMinor(mCurrentTab);
			if ("settings".equals(section.getCodeName())) {
				maskForGlobalItems |= 0x10 | 4 | 8;
			}
			if ("artist_tag_editor".equals(section.getCodeName())
			        || "album_tag_editor".equals(section.getCodeName())
			        || "song_tag_editor".equals(section.getCodeName())) {
				maskForGlobalItems |= 4 | 8;
			}
		}
		mainAdapter.addSection(TabConfiguration.GlobalMenu.getGlobalMenuAdapter(this, maskForGlobalItems));
		return mainAdapter;
	}
	
	/**
	 * Popup clicks use the same id ranges as onOptionsItemSelected.
	 */
	private void showMainMenuDialog(View v) {
	    MultiHeaderAdapter mainAdapter = createMenuAdapter();
		Dialog d = new PopupMenuDialog(this, v, mainAdapter, new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {
			@Override
			public void onPopUpMenuItemSelected(long id)
			{
				if (id > 10000L) {
					onGlobalMenuItemSelected(id);
				} else if (id > 1000L) {
					onTabMenuItemSelected(id);
				} else if(mActivityMenuItemListener != null) {
					mActivityMenuItemListener.onMenuItemSelected(id);
				}
			}
		});
		
		d.show();
	}
	
	/**
	 * This method is to be called by minor sections to set the menu items and
	 * listener dynamically.
	 */
	public void setActivityMenuItems(
	        ArrayList<?> items, ActivityMenuItemClickListener listener) {
		//if other menu is on, close it at first
		clearActivityMenuItems();
		//if items == null or zero size, delete auxiliary button
		if(items == null || items.size() == 0)
			return;
		// Kept only when non-empty; otherwise the earlier clear leaves no items or listener.
		mActivityMenuItems = items;
		mActivityMenuItemListener = listener;
		 
    }
	
	/**
	 * A child's own menu button wins; otherwise the holder's default button anchors the popup.
	 */
	private void autoSetMenuView(TabContentViewHolder holder) {
		Activity act = getCurrentActivity();
		if (act != null && act instanceof TabChildCustomMenuButton) {
			TabChildCustomMenuButton child = (TabChildCustomMenuButton)act;
			View v = child.getCustomMenuButton();
			if (v != null) {
				setMenuView(v);
				return;
			}
		}
		setMenuView(holder.menuButton);
	}
	
	public void setMenuView(View v) {
		mViewForMainMenu = v;
	}
	
	@Override
	protected void clearActivityMenuItems()
    {
        // Both are cleared together so a listener is never kept without its items.
        mActivityMenuItems = null;
        mActivityMenuItemListener = null;
        
    }
	
    
    /**
     * Handles only menu items related to the whole activity, not to specific tabs.
     */
	protected void onGlobalMenuItemSelected(long id)
	{
		// 10001 opens search and 10002 opens the feedback email; other global ids are ignored
		// here.
		switch ((int)id) {
			case 10001:
				initSearch(null);
				break;
			case 10002:
				openFeedbackScreen();
				break;
            default:
                break;
		}		
	}
	
	/**
	 * Returns the first major containing a tab with the same tag, or null when none does.
	 */
	private TabConfiguration.MajorSection getMajorSectionByMinor(TabConfiguration.MinorSection minorSection) {
		TabConfiguration.MajorSection found = null;
		outer:for(TabConfiguration.MajorSection s:mSections) {
			for(TabConfiguration.MinorSection s1:s.children) {
				if (s1.tag.equals(minorSection.tag)) {
					found = s;
					break outer;
				}
			}
		}
		return found;
	}

	abstract protected void onTabMenuItemSelected(long id);
	
	protected void openFeedbackScreen()
	{
		MainTabbedActivity.sendFeedback(this);
	}

	/**
	 * Null until the first minor switch.
	 */
	public String getCurrentTag() {
		return mCurrentTab != null ? mCurrentTab.tag : null;
	}
	
	private void sectionChanged(TabConfiguration.Section oldSection, TabConfiguration.Section newSection, boolean isMajor) {
		// Reports only when both sides and their code names are known; major changes and tab
		// changes go to different analytics calls.
		if (oldSection != null && newSection != null) {
			String oldSectionCodeName = oldSection.getCodeName();
			if (oldSectionCodeName != null) {
				String newSectionCodeName = newSection.getCodeName();
				if (newSectionCodeName != null) {
					Log.d("PelvaZo","Section is changed: "+oldSectionCodeName+" -> "+newSectionCodeName);
					if (isMajor) {
						TwAnalytics.getInstance().sectionChanging(this,oldSectionCodeName,newSectionCodeName);
					} else {
						TwAnalytics.getInstance().tabsChanging(this,oldSectionCodeName,newSectionCodeName);
					}
				}
			}
		}
	}
	
	public TabHeaderView getTabHeader()
	{
	    return mTabHeader;
	}
	
	private void reinitTabsHeader()
	{
	    // Replaces the header with a fresh TabHeaderView at the same index and with the same id,
	    // mode, texts and click listener.
	    ViewGroup oldParent = (ViewGroup)mTabHeader.getParent();
	    int oldIndex = oldParent.indexOfChild(mTabHeader);
	    int mode = mTabHeader.getMode();
	    String[] texts = mTabHeader.getTexts();
	    mTabHeader.setOnClickListener(null);
	    oldParent.removeView(mTabHeader);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    mTabHeader = new TabHeaderView(SmpTabbedActivity.this);
	    mTabHeader.setId(R.id.major_tabs);
	    mTabHeader.setFocusable(false);
	    mTabHeader.setLayoutParams(params);
	    mTabHeader.setOnIconsClickListener(mOnTabHeaderClicked);
	    mTabHeader.applyMode(mode);
	    mTabHeader.setTexts(texts);
	    oldParent.addView(mTabHeader, oldIndex);
	}
	
	@Override
	protected void initializeUI()
	{
	    // After the base UI rebuild the header is recreated, and the active holder gets its
	    // padding and tab strip reapplied for the current orientation.
	    super.initializeUI();
	    reinitTabsHeader();
	    if(mWhichActive >= 0)
	    {
    	    mContentHolder[mWhichActive].setTabsContentTopPadding(
    	            AndroidUtils.getScaledPixels(this, 
    	                    (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 26 : 40));
    	    setupViewHolder(mContentHolder[mWhichActive], mCurrentSection, mCurrentTab);
	    }
	}
}
