/*
 * Builds a ShoutwallGroup directly in a bare Robolectric activity, with shoutLimit passed through
 * a built AttributeSet. It checks the rows added to the group's shout_layout child and the
 * visibility of its empty_shout notice after setMessages and addNewShout.
 */
package com.pelvazo.lyricplayer.android.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.community.ShoutwallMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shout wall of a profile page: a row a shout, up to its shoutLimit, newest shout on top. */
@RunWith(RobolectricTestRunner.class)
public class ShoutwallGroupTest {

    private static ShoutwallMessage shout(String handle, String text) {
        ShoutwallMessage msg = new ShoutwallMessage();
        // Relies on a new ShoutwallMessage already holding a from_user object; the date string
        // shows up after the handle in each row's first text.
        msg.from_user.handle = handle;
        msg.message_date = "today";
        msg.message_text = text;
        return msg;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void shoutsAreShownUpToTheLimitAndANewShoutGoesOnTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShoutwallGroup wall = new ShoutwallGroup(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.shoutLimit, "2").build());
        activity.setContentView(wall);
        LinearLayout shouts = (LinearLayout) wall.findViewById(R.id.shout_layout);

        wall.setMessages(new ShoutwallMessage[0]);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_shout).getVisibility());

        // Rows keep array order with the first element on top, and the second shout's empty handle
        // is expected to show as Anonymous.
        wall.setMessages(new ShoutwallMessage[] { shout("ada", "hi"), shout("", "psst"), shout("bo", "late") });
        assertEquals(View.GONE, wall.findViewById(R.id.empty_shout).getVisibility());
        assertEquals(2, shouts.getChildCount());
        assertEquals("ada today", text(shouts.getChildAt(0), R.id.text1));
        assertEquals("hi", text(shouts.getChildAt(0), R.id.text2));
        assertEquals("Anonymous today", text(shouts.getChildAt(1), R.id.text1));

        wall.addNewShout(shout("cy", "fresh"));
        // addNewShout goes past the limit of 2 that setMessages kept to, giving 3 rows with the
        // new shout at index 0.
        assertEquals(3, shouts.getChildCount());
        assertEquals("fresh", text(shouts.getChildAt(0), R.id.text2));
    }

    @Test
    public void aShoutAddedToAnEmptyWallHidesTheEmptyNotice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No shoutLimit attribute is given here, since the test reads only the first row.
        ShoutwallGroup wall = new ShoutwallGroup(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(wall);

        wall.setMessages(new ShoutwallMessage[0]);
        wall.addNewShout(shout("ada", "first"));
        assertEquals(View.GONE, wall.findViewById(R.id.empty_shout).getVisibility());
        assertEquals("first", text(((LinearLayout) wall.findViewById(R.id.shout_layout)).getChildAt(0), R.id.text2));
    }
}
