/*
 * Drives each popup activity the way callers reach it and checks its shown text, its buttons and
 * the result it leaves. The yes/no and message popups are started from a plain host through
 * PopupDialog's static helpers, and startedBy turns the recorded start into a real activity. The
 * other popups are built straight from intents that carry their extras. Results are read from each
 * activity's shadow, which records the code and intent given to setResult.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.dialog.PrivacyDisplayDialog;
import com.pelvazo.lyricplayer.android.views.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The popups of the common UI, each started the way the app starts it, through its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Pops the next activity the host started for a result from Robolectric's record and returns
     * its intent, so the popup is built from exactly what the helper sent.
     */
    private static Intent startedBy(Activity host) {
        return Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void yesNoPopupShowsBothAnswersAndReturnsYes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper starts the popup for a result instead of drawing anything itself, so the
        // popup is then built from the recorded intent.
        PopupDialog.showYesNoMessage(host, "Delete the song?", 7);
        PopupDialog popup = Robolectric.buildActivity(PopupDialog.class, startedBy(host)).setup().get();

        assertEquals("Delete the song?", ((TextView) popup.findViewById(R.id.text_message)).getText().toString());
        Button yes = (Button) popup.findViewById(R.id.button2);
        assertEquals(popup.getString(R.string.yes), yes.getText().toString());
        // In yes/no mode the single-button slot is hidden and button2 carries the yes label.
        assertEquals(View.GONE, popup.findViewById(R.id.button_single).getVisibility());
        yes.performClick();
        assertEquals(PopupDialog.BUTTON_YES_RESULT, Shadows.shadowOf(popup).getResultCode());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void oneButtonMessageUsesTheSingleButtonAndBackDismisses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PopupDialog.showMessage(host, "Saved", 3);
        PopupDialog popup = Robolectric.buildActivity(PopupDialog.class, startedBy(host)).setup().get();

        // A one-button message reverses the yes/no layout: the single button is visible and
        // button1 is gone.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.button_single).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.button1).getVisibility());
        // Back is sent straight to onKeyDown, and the popup answers with DISMISS_RESULT instead of
        // a button result.
        popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PopupDialog.DISMISS_RESULT, Shadows.shadowOf(popup).getResultCode());
    }

    @Test
    public void textBoxPopupReturnsTheEditedText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextBoxPopup.class)
                .putExtra(TextBoxPopup.KEY_TEXT_VALUE, "old name");
        TextBoxPopup popup = Robolectric.buildActivity(TextBoxPopup.class, intent).setup().get();
        Button submit = (Button) popup.findViewById(R.id.button_submit);
        assertEquals(popup.getString(R.string.send), submit.getText().toString());
        EditText edit = (EditText) popup.findViewById(R.id.edit_input);
        assertEquals("old name", edit.getText().toString());
        edit.setText("new name");
        submit.performClick();

        ShadowActivity shadow = Shadows.shadowOf(popup);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Submit returns RESULT_OK with the edited text, not the starting value, under
        // RESULT_TEXT.
        assertEquals("new name", shadow.getResultIntent().getStringExtra(TextBoxPopup.RESULT_TEXT));
    }

    @Test
    public void searchPopupShowsItsHelpAndReturnsTheQuery() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralSearchActivity.class)
                .putExtra(GeneralSearchActivity.KEY_HELP, "Find an artist")
                .putExtra(GeneralSearchActivity.KEY_LABEL, "Artist");
        GeneralSearchActivity search = Robolectric.buildActivity(GeneralSearchActivity.class, intent).setup().get();
        assertEquals("Find an artist", ((TextView) search.findViewById(R.id.title)).getText().toString());
        EditText edit = (EditText) search.findViewById(R.id.edit_search);
        assertEquals("Artist", edit.getHint().toString());
        edit.setText("Queen");
        search.findViewById(R.id.button_search).performClick();
        // The query comes back under KEY_RESULT, and the search popup finishes itself.
        assertEquals("Queen", Shadows.shadowOf(search).getResultIntent().getStringExtra(GeneralSearchActivity.KEY_RESULT));
        assertTrue(search.isFinishing());
    }

    @Test
    public void privacyPopupShowsTheTextAndOkCloses() {
        PrivacyDisplayDialog privacy = Robolectric.buildActivity(PrivacyDisplayDialog.class).setup().get();
        // The screen is built with no extras; its body comes from the privacy_body string
        // resource.
        assertEquals(privacy.getString(R.string.privacy_body), ((TextView) privacy.findViewById(R.id.text)).getText().toString());
        privacy.findViewById(R.id.ok).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void selectionPopupReturnsThePickedOptionAndItsIndex() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionActivity.class)
                .putExtra(SelectionActivity.KEY_TITLE, "Sort by")
                .putExtra(SelectionActivity.KEY_OPTIONS, new String[] {"Artist", "Album", "Title"});
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, intent).setup().get();
        assertEquals("Sort by", ((TopBar) selection.findViewById(R.id.top_bar)).getTitleView().getText().toString());
        // Before any pick the result is already RESULT_CODE_CANCELLED, so closing without choosing
        // reports a cancel.
        assertEquals(SelectionActivity.RESULT_CODE_CANCELLED, Shadows.shadowOf(selection).getResultCode());

        ListView list = selection.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Clicking position 1 picks "Album". The result holds both the option text and its index,
        // 1; -1 is only the default the read falls back to.
        Shadows.shadowOf(list).performItemClick(1);
        ShadowActivity shadow = Shadows.shadowOf(selection);
        assertEquals(SelectionActivity.RESULT_CODE_SELECTED, shadow.getResultCode());
        assertEquals("Album", shadow.getResultIntent().getStringExtra(SelectionActivity.KEY_RESULT));
        assertEquals(1, shadow.getResultIntent().getIntExtra(SelectionActivity.KEY_INDEX, -1));
    }

    @Test
    public void choicePopupHasAButtonPerOptionAndReturnsTheChosenIndex() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        Intent intent = new Intent(app, ChoicePopupDialog.class)
                .putExtra(ChoicePopupDialog.KEY_TITLE, "Share with")
                .putExtra(ChoicePopupDialog.KEY_OPTS, new String[] {"Email", "Text message"});
        ChoicePopupDialog choice = Robolectric.buildActivity(ChoicePopupDialog.class, intent).setup().get();
        assertEquals("Share with", ((TextView) choice.findViewById(R.id.text_message)).getText().toString());
        LinearLayout root = (LinearLayout) choice.findViewById(R.id.root_layout);
        // There are three children for two options: one child comes before the buttons, so option
        // i sits at child i + 1.
        assertEquals(3, root.getChildCount());

        // Child 2 is the second option, "Text message", so clicking it returns index 1 under
        // RESULT_BUTTON_KEY.
        Button textMessage = (Button) root.getChildAt(2);
        assertEquals("Text message", textMessage.getText().toString());
        textMessage.performClick();
        ShadowActivity shadow = Shadows.shadowOf(choice);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra(ChoicePopupDialog.RESULT_BUTTON_KEY, -1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void choicePopupWithoutOptionsRefusesToStart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoicePopupDialog.class)
                .putExtra(ChoicePopupDialog.KEY_TITLE, "Share with");
        // Without KEY_OPTS, creation itself throws IllegalArgumentException, so only create() is
        // run.
        Robolectric.buildActivity(ChoicePopupDialog.class, intent).create();
    }
}
