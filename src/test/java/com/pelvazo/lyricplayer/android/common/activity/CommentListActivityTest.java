/*
 * Runs the comments activity as a child of a minimal tab host and checks its list and its send
 * button. Each test builds the host, registers the screen's intent under the "all_comments" tag,
 * and starts the screen from the host's tag intent with the host as its parent. Only the first
 * test also makes a bundle of comments the host's current history action. The shared text helper
 * renders one adapter row, so the assertions see what the list would draw.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.model.SwitchActivityConfig;
import com.pelvazo.common.tabs.HostActivity;
import com.pelvazo.common.tabs.TabHistoryAction;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The comments screen, switched to inside a tab host under its tag as the legacy host does. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    /** A tab host as the legacy one (SmpTabbedActivity, not built) is. */
    public static class TabHost extends HostActivity {
        /**
         * Each override is empty or returns false, so the host does no switching, transitions or
         * menu work of its own, and the test drives the child screen directly.
         */
        @Override
        protected void setCurActivity(SwitchActivityConfig config) {
        }

        @Override
        protected void startActivityTransition(String tag, View newView, SwitchActivityConfig config,
                ActivityTransitionFinished finished) {
        }

        @Override
        protected void switchMinorSectionFromHistory(TabHistoryAction lastAction, boolean b, boolean c) {
        }

        @Override
        protected void clearActivityMenuItems() {
        }

        @Override
        public boolean appSearch() {
            return false;
        }
    }

    @Test
    public void showsTheCommentsItIsGivenAndAddsTheUsersOwn() {
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        // A device without a SIM card names no operator: "" (Robolectric's default is null).
        Shadows.shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        // Registering the tag is what lets getTagIntent return this intent when the child is built
        // below.
        host.registerActivity("all_comments", new Intent(host, CommentListActivity.class));
        StandardListItemInfo comment = new StandardListItemInfo();
        comment.getTextItems().put(android.R.id.title, "ada");
        comment.getTextItems().put(android.R.id.text1, "What a chorus");
        ArrayList<StandardListItemInfo> comments = new ArrayList<StandardListItemInfo>();
        comments.add(comment);
        Bundle args = new Bundle();
        // The list goes in under the screen's own key and is read back as its starting comments;
        // the second test passes no bundle and starts empty.
        args.putParcelableArrayList(CommentListActivity.KEY_LIST_ITEMS, comments);
        // What the host's switch does (its LocalActivityManager does not run under Robolectric):
        // the tag's entry with its start bundle becomes current, and the screen starts as its child.
        ReflectionHelpers.setField(host, "mCurActivityAction", new TabHistoryAction("all_comments", args));
        ActivityController<CommentListActivity> child = Robolectric.buildActivity(CommentListActivity.class,
                host.getTagIntent("all_comments"));
        // The parent is set before setup(), so it is already in place while the screen is created
        // and resumed.
        Shadows.shadowOf(child.get()).setParent(host);
        CommentListActivity screen = child.setup().get();
        ListView list = screen.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("What a chorus", text(list, 0, R.id.text1));
        View send = screen.findViewById(R.id.send);
        // While the comment box is still empty, the send button starts disabled.
        assertEquals(false, send.isEnabled());
        ((EditText) screen.findViewById(R.id.comment_edit)).setText("Me too");
        send.performClick();
        // Sending appends the new comment after the given one, so one row becomes two. The new row
        // at position 1 carries the typed text and, as its title, the current user's screen name.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Me too", text(list, 1, R.id.text1));
        assertEquals(User.getInstance(screen).getScreenName(), text(list, 1, R.id.title));
    }

    @Test
    public void aCommentSentOnAScreenGivenNoCommentsIsShown() {
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        Shadows.shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        host.registerActivity("all_comments", new Intent(host, CommentListActivity.class));
        ActivityController<CommentListActivity> child = Robolectric.buildActivity(CommentListActivity.class,
                host.getTagIntent("all_comments"));
        Shadows.shadowOf(child.get()).setParent(host);
        CommentListActivity screen = child.setup().get();
        ((EditText) screen.findViewById(R.id.comment_edit)).setText("First!");
        screen.findViewById(R.id.send).performClick();
        ListView list = screen.getListView();
        // With no start bundle the list begins empty, so a single send yields exactly one row, at
        // position 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("First!", text(list, 0, R.id.text1));
    }

    /**
     * Builds a fresh row view for the position, with no view to reuse, and returns the text of its
     * child with the given id.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
