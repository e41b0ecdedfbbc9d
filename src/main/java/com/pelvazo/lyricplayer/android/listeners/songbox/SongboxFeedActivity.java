/*
 * Shows the Songbox feed as a list of plays, either for many users or, in single-user mode, for
 * one. Data comes from a cache task, a network task, a saved-state bundle or extras passed in by a
 * footer tap, and every path goes through onListDataReceived, which builds a fresh adapter with
 * createListAdapter. In multi-user mode, addHeadersAndFooters and makeSection split the list into
 * runs by user name. A run shows at most three plays, and longer runs are stored in mInfo under a
 * section id. Tapping a footer looks up that id and reopens this screen with the stored run and
 * the single-user flag set.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.db.SongboxCache;
import com.pelvazo.lyricplayer.android.common.db.SongboxFeedCache;
import com.pelvazo.lyricplayer.android.tips.ResourceTip;
import com.pelvazo.lyricplayer.android.tips.TipsList;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the Songbox->Feed screen
 *
 */
public class SongboxFeedActivity extends SongboxActivityAbs {

    /**
     * Returned by getCodeName and used as the key of this screen's tips list.
     */
    public static final String SCREEN_CODE = "7";

    /**
     * Extras keys shared by onCreate, the footer handlers and the save/restore bundle, except
     * KEY_SECTION_ID, which is stored in a footer item's base info instead.
     */
    public static final String KEY_LIST_ARG = "list_argument";
    public static final String KEY_SINGLE_USER = "single_user";
    public static final String KEY_SECTION_ID = "section_id";

    public static final String KEY_USER_NAME = "handle";

    /**
     * Decides in createListAdapter between one header on top and per-user grouping, so it must be
     * set before data is delivered.
     */
    private boolean mIsSingleUser;
    /**
     * Maps a footer's section id to the full run of plays it collapsed; makeSection fills it and
     * the footer handlers read it.
     */
    private HashMap<String, List<SongboxListItemInfo>> mInfo = new HashMap<String, List<SongboxListItemInfo>>();

    /**
     * Number of plays shown per user run before the rest collapse into a footer.
     */
    private static final int MAX_GROUP_ITEMS = 3;
    private static final int MAX_SINGLE_ITEMS = 3;
    /**
     * Incremented for every footer so that two runs by the same user get distinct section ids,
     * e.g. "bob0" and "bob1".
     */
    private int mSequenceNumber;

    private View.OnClickListener mOnFooterClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // The adapter tags footer views with their item, and the section id in its base info
            // selects the collapsed run.
            SongboxListItemInfo info = (SongboxListItemInfo) v.getTag();
            String handle = info.getUserName();
            List<SongboxListItemInfo> toShow = mInfo.get(info.getBaseInfo().get(KEY_SECTION_ID));

            if(toShow != null && !toShow.isEmpty()) {
                // Bundle.putParcelableArrayList takes an ArrayList, so the stored run is copied
                // into one.
                ArrayList<SongboxListItemInfo> listArg = new ArrayList<SongboxListItemInfo>(toShow);
                Bundle extras = new Bundle();
                extras.putParcelableArrayList(KEY_LIST_ARG, listArg);
                extras.putBoolean(KEY_SINGLE_USER, true);
                extras.putString(KEY_USER_NAME, handle);
                ((ActivityController)getParent()).setCurActivity(
                        "songbox_feed", extras, false);
            }
        }
    };

    @Override
    protected SongboxCache getCacheObject() {
        // Returns a new feed cache object on every call.
        return new SongboxFeedCache();
    };

    @Override
    protected void onLikeUpdateCompleted(boolean newLikeState,
            CompoundButton source) {
        // The like button carries its item as its tag, and the history_id from its base info picks
        // which cached play gets the new like state.
        String historyId = (String)(((IBaseInfo)source.getTag()).getBaseInfo().get("history_id"));
        updateCachedItemLike(this, historyId, newLikeState);
    }

    private View.OnClickListener mLikeCountButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            SongboxListItemInfo info = (SongboxListItemInfo)v.getTag();
            goToLikeListActivity(info);
        }
    };

    /** Format a string user handle into a link. */
    private String formatUserName(SongboxListItemInfo info) {
        // Builds a bold anchor whose href holds the html-encoded uuid and handle after '#', joined
        // by '&', and whose text is the encoded handle; makeSection puts it into the played-by
        // line.
        StringBuilder sb = new StringBuilder();
        sb.append("<b><a href=\"vnd.pelvazo.viewprofile://#");
        sb.append(htmlEncode(info.getUserUuid())).append('&').append(htmlEncode(info.getUserName()));
        sb.append("\">");
        sb.append(htmlEncode(info.getUserName()));
        sb.append("</a></b>");
        return sb.toString();
    }

    private static String htmlEncode(String s) {
        // Passes null through so that a missing uuid or name never reaches TextUtils.htmlEncode.
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    @Override
    protected void onListDataReceived(List<? extends SongboxListItemInfo> data) {
        //when scrolling at top and data received, we must not swap everything
        //instead insert at top and update display
        if(data != null && !data.isEmpty() && getListAdapter() instanceof SongboxFeedListAdapter) {
            // Remembers the scroll offset so the view can be moved back after the adapter is
            // replaced.
            int curPos = getListView().getScrollY();
            // New items go in front of the held backing data, e.g. 2 fresh plays and 10 held ones
            // give a 12-item list with the fresh ones on top.
            List<SongboxListItemInfo> newData = new ArrayList<SongboxListItemInfo>(data);
            newData.addAll(getBackingData());

            // The adapter is rebuilt over the merged list rather than appended to, so grouping is
            // recomputed for all items.
            setListAdapter(createListAdapter(newData));
            if(getListView() instanceof PullToRefreshListView) {
                ((PullToRefreshListView)getListView()).onRefreshComplete();
            }
            getListView().scrollBy(0, curPos);

            // Backing data is replaced only after the adapter is built, since newData already
            // holds a copy of the old items.
            getBackingData().clear();
            getBackingData().addAll(newData);
        } else {
            // With no data, or no feed adapter yet, the base class handles delivery.
            super.onListDataReceived(data);
        }
    }

    @Override
    protected ListAdapter createListAdapter(
            List<? extends SongboxListItemInfo> data) {
        SongboxFeedListAdapter adp = null;
        // Single-user mode reads the first item for the header, so data must be non-empty here.
        if(mIsSingleUser) {
            List<SongboxListItemInfo> newData = new ArrayList<SongboxListItemInfo>(data.size() + 1);
            SongboxListItemInfo si = data.get(0);
            // The header takes its name, uuid and avatar from the first play, and all plays follow
            // below it ungrouped.
            newData.add(createHeaderInfo(si.getUserName(), si.getUserUuid(), si.getAvatarUrl()));
            newData.addAll(data);
            adp = new SongboxFeedListAdapter(this, newData);
        } else {
            // Multi-user mode regroups by consecutive user name, always filling from the bottom.
            ArrayList<SongboxListItemInfo> newData = addHeadersAndFooters(data, true);
            adp = new SongboxFeedListAdapter(this, newData);
        }

        // Every new adapter gets the listeners again, because each data delivery replaces the
        // adapter.
        adp.setFooterClickListener(mOnFooterClickListener);
        adp.setLikeButtonListener(getLikeButtonListener());
        adp.setLikeCountButtonListener(mLikeCountButtonListener);
        adp.setCommentButtonListener(getCommentButtonListener());
        adp.setMenuButtonListener(getNewMenuClickListener());
        adp.setPlayButtonListener(mOnPlayListener);
        return adp;
    }

    private SongboxListItemInfo createHeaderInfo(String userName, String userUuid, String avatarUrl) {
        // A synthetic row flagged as a header, which the adapter draws with the avatar layout.
        SongboxListItemInfo ret = new SongboxListItemInfo();
        ret.setIsHeader(true);
        ret.setAvatarUrl(avatarUrl);
        ret.setUserName(userName);
        ret.setUserUuid(userUuid);
        ret.setTime(-1L);
        return ret;
    }

    /** Group multiple plays by same user into groups of 3 with expand option. */
    private void makeSection(ArrayList<SongboxListItemInfo> ret, List<? extends SongboxListItemInfo> data,
            int currentIndex, int lastSectionStartIndex, boolean fillFromBottom, String lastHandle,
            String lastUuid, String lastAvatarUrl) {

        List<SongboxListItemInfo> newInfo = new CopyOnWriteArrayList<SongboxListItemInfo>();

        // A run longer than three becomes its first three plays plus a footer. For example, start
        // 0 and current 5 give five plays: three are shown and the footer reports more = 2.
        if(currentIndex - lastSectionStartIndex > MAX_GROUP_ITEMS) {
            SongboxListItemInfo footerInfo = new SongboxListItemInfo();
            footerInfo.setSong(null);
            footerInfo.setTime(-1500L);

            int more = currentIndex - lastSectionStartIndex - MAX_GROUP_ITEMS;

            footerInfo.getTextItems().put(android.R.id.title,
                    getResources().getQuantityString(R.plurals.N_more_user_plays_by, more, more, lastHandle));
            footerInfo.setIsFooter(true);
            footerInfo.setUserName(lastHandle);
            // Joins the handle with the running sequence number, so the id is unique within this
            // activity even for repeated runs by one user.
            String sectionId = lastHandle + (mSequenceNumber++);
            footerInfo.getBaseInfo().put(KEY_SECTION_ID, sectionId);

            // The full run, hidden plays included, is kept for the single-user screen that the
            // footer opens.
            newInfo.addAll(data.subList(lastSectionStartIndex, currentIndex));
            // Every play in the run, shown or hidden, gets the played-by text with the profile
            // link.
            for(int i = lastSectionStartIndex; i < currentIndex; i++) {
                data.get(i).getTextItems().put(android.R.id.text2, getString(
                        R.string.played_by,
                        formatUserName(data.get(i))));
            }

            // With fillFromBottom, the shown plays and their footer are appended after earlier
            // sections, keeping feed order.
            if(fillFromBottom) {
                ret.addAll(data.subList(lastSectionStartIndex, lastSectionStartIndex + MAX_GROUP_ITEMS));
                ret.add(footerInfo);
            } else {
                ret.addAll(0, data.subList(lastSectionStartIndex, lastSectionStartIndex + MAX_GROUP_ITEMS));
                ret.add(footerInfo);
            }

            mInfo.put(sectionId, newInfo);
        } else if (currentIndex - lastSectionStartIndex <= MAX_GROUP_ITEMS) {
            for(int i = lastSectionStartIndex; i < currentIndex; i++) {
                data.get(i).getTextItems().put(android.R.id.text2, getString(
                        R.string.played_by,
                        formatUserName(data.get(i))));
                data.get(i).setIsSingleListItem(true);

                if(fillFromBottom) {
                    ret.add(data.get(i));
                } else {
                    ret.add(0, data.get(i));
                }
            }
        }
    }

    private ArrayList<SongboxListItemInfo> addHeadersAndFooters(
            List<? extends SongboxListItemInfo> data, boolean fillFromBottom) {
        // Seeds the run from the first item, so data must be non-empty and its first user name
        // non-null for the equals call below.
        String lastHandle = data.get(0).getUserName();
        String lastAvatarUrl = data.get(0).getAvatarUrl();
        String lastUuid = data.get(0).getUserUuid();
        int currentIndex = 0;
        int lastSectionStartIndex = 0;
        ArrayList<SongboxListItemInfo> ret = new ArrayList<SongboxListItemInfo>(data.size());

        for(SongboxListItemInfo i : data) {

            // Clears any single flag left from an earlier grouping; makeSection sets it again for
            // short runs.
            i.setIsSingleListItem(false);
            // A change of user name closes the run from lastSectionStartIndex up to, but not
            // including, the current item; e.g. with names a,a,b a run of two is flushed at index
            // 2.
            if(!lastHandle.equals(i.getUserName())) {
                makeSection(ret, data, currentIndex, lastSectionStartIndex,
                        fillFromBottom, lastHandle, lastUuid, lastAvatarUrl);
                lastSectionStartIndex = currentIndex;
            }

            // The last* values follow the current item so the next flush sees this run's user.
            lastHandle = data.get(currentIndex).getUserName();
            lastAvatarUrl = data.get(currentIndex).getAvatarUrl();
            lastUuid = data.get(currentIndex).getUserUuid();
            currentIndex++;
        }

        //finish off last group if any left
        if(currentIndex > lastSectionStartIndex) {
            makeSection(ret, data, currentIndex, lastSectionStartIndex,
                    fillFromBottom, lastHandle, lastUuid, lastAvatarUrl);
        }
        return ret;
    }

    @Override
    protected void restoreState(Bundle savedState) {
        if(savedState != null) {
            // The flag is restored before the items are delivered so createListAdapter builds them
            // in the right mode.
            mIsSingleUser = savedState.getBoolean(KEY_SINGLE_USER, false);

            ArrayList<SongboxListItemInfo> items = savedState.getParcelableArrayList("list_items");
            if(items != null && !items.isEmpty()) {
                // Goes through onListDataReceived, which prepends to any data already held.
                onListDataReceived(items);

                Parcelable listState = savedState.getParcelable("list_state");
                if(listState != null) {
                    // Scroll state is applied only after the adapter has been rebuilt from the
                    // saved items.
                    getListView().onRestoreInstanceState(listState);
                }
            } else {
                // With no saved items, a progress view is shown and a network fetch is started.
                setListViewMode(ListViewMode.PROGRESS);
                retrieveData();
            }
        }
    }

    @Override
    public void onChildSaveInstanceState(Bundle outState) {
        // Nothing is written for an empty list, so restoreState then takes its fetch branch.
        if(getBackingData() != null && !getBackingData().isEmpty()) {
            ArrayList<SongboxListItemInfo> items = new ArrayList<SongboxListItemInfo>();
            items.addAll(getBackingData());
            outState.putParcelableArrayList("list_items", items);
            outState.putParcelable("list_state", getListView().onSaveInstanceState());
            outState.putBoolean(KEY_SINGLE_USER, mIsSingleUser);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Object tagObj = v.getTag();
        if(tagObj instanceof SongboxListItemInfo) {
            SongboxListItemInfo info = (SongboxListItemInfo) tagObj;

            // Footers are handled like mOnFooterClickListener, opening this screen in single-user
            // mode with the run stored under their section id; other rows go to the base class.
            if(info.isFooter()) {

                String handle = info.getUserName();
                List<SongboxListItemInfo> toShow = mInfo.get(info.getBaseInfo().get(KEY_SECTION_ID));

                if(toShow != null && !toShow.isEmpty()) {
                    ArrayList<SongboxListItemInfo> listArg = new ArrayList<SongboxListItemInfo>(toShow);
                    Bundle extras = new Bundle();
                    extras.putParcelableArrayList(KEY_LIST_ARG, listArg);
                    extras.putBoolean(KEY_SINGLE_USER, true);
                    extras.putString(KEY_USER_NAME, handle);
                    ((ActivityController)getParent()).setCurActivity(
                            "songbox_feed", extras, false);
                }

            } else {
                //delegate to super class
                super.onListItemClick(l, v, position, id);
            }
        } else {
            //delegate to super class
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.empty_listeners_text);
    }
    @Override
    protected UserTask<?, ?, ?> retrieveData() {
        SongboxFeedTask task = new SongboxFeedTask(this, true, false, false) {

            @Override
            protected void onResults(List<SongboxListItemInfo> result) {
                // Results that arrive after the activity is canceled are dropped.
                if(!SongboxFeedActivity.this.isCanceled()) {
                    onListDataReceived(result);
                }
            }

            @Override
            protected void onError(Throwable t, String... params) {
                Log.e("Songobx Feed - Error from while fetching. ", t);
                // Fetch failures are logged and shown through the shared communication-error
                // display.
                showCommunicationError(false);
            }

        };
        // The fetch runs asynchronously, and the started task is returned to the caller.
        task.execute();
        return task;
    }

    /**
     * Each subclass should implement this and return an unique identifier for
     * the screen.
     */
    @Override
    protected String getCodeName() {
        return SCREEN_CODE;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are looked up under this screen's tag, the same tag the footer handlers pass to
        // setCurActivity.
        Bundle extras = ((ActivityController)getParent()).getExtras("songbox_feed");
        if(extras != null) { //is there a list to show to start with?
            ArrayList<SongboxListItemInfo> givenData = (ArrayList<SongboxListItemInfo>)extras.get(KEY_LIST_ARG);
            if(givenData != null && !givenData.isEmpty()) {

                // The mode is set before the list is delivered so the adapter adds the single-user
                // header; a missing flag counts as single-user.
                mIsSingleUser = extras.getBoolean(KEY_SINGLE_USER, true);
                onListDataReceived(givenData);

                // A bundle is created if needed so the flag can be stored before the state is
                // passed to super.onCreate.
                if(savedInstanceState == null) {
                    savedInstanceState = new Bundle();
                }
                //set flag to skip loading data
                savedInstanceState.putBoolean("dont_load", true);
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public UserTask<?, ?, ?> retrieveDataFromCache() {
        SongboxFeedTask task = new SongboxFeedTask(this, false, false, true) {

            @Override
            protected void onResults(List<SongboxListItemInfo> result) {
                // An empty cache falls back to a network fetch through retrieveData.
                if(result == null || result.isEmpty()) {
                    retrieveData();
                } else {
                    if(!SongboxFeedActivity.this.isCanceled()) {
                        // Cached items are shown at once, and then a manual refresh is triggered.
                        onListDataReceived(result);
                        manuallyRefresh();
                    }
                }
            }

            @Override
            protected void onError(Throwable t, String... params) {
                Log.e("Songobx Feed - Error from while fetching. ", t);
                showCommunicationError(false);
            }

        };

        // Turns off fetching from the internet for this task.
        task.setGetFromInet(false);
        task.execute();
        return task;
    }

    /**
     * Implementing classes should return the activity string tag used by the
     * TabActivity to launch them.
     */
    @Override
    protected String getActivityTag() {
        return "songbox_feed";
    }

    @Override
    protected TipsList prepareTipsList() {
        // Tips are prepared only for verified users; all others get null.
        if (!User.getInstance(this).isVerified())
            return null;

        TipsList list = super.prepareTipsList();
        // Builds on the base class list when there is one, otherwise starts a list keyed by this
        // screen's code.
        if (list == null)
            list = new TipsList(getCodeName());

        try {
            // TIP: Songbox Feed
            ResourceTip tip = new ResourceTip("9", R.string.tip_9_header,
                    R.string.tip_9_message, R.drawable.tips_your_songbox_feed);
            list.addTip(tip);

            if (list.needsUpgrade(this))
                list.upgrade(this, new String[] { "9", null, null });
        } catch (Exception e) {
            Log.e("Coul not properly prepare tips for screen [" + getCodeName()
                    + "]", e);
            // Any failure while adding tips drops the whole list rather than returning a partial
            // one.
            list = null;
        }

        return list;
    }
}
