/*
 * Shows a screen with a header, a text field and a search button, and carries a mode string and a
 * parameter string between the tab parent's extras and its saved state. State is read in onCreate
 * with a fallback to the last saved state, and read again in onResume from the extras only, before
 * the form is filled. The button copies the typed text into mParam before calling launchSearch,
 * and the static showFor starts the screen by passing both strings as extras.
 */
package com.pelvazo.lyricplayer.android.listeners.top50;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;

/**
 * The activity has a screen with a header, a text field to type a lookup
 * parameter and a button to search.
 */
public class Top50LookupActivity extends Activity implements ChildActivity {
    private static final String ACTIVITY_TAG = "listeners_top50_lookup";

    private static final String KEY_MODE = "mode";
    private static final String KEY_PARAM = "param";

    /**
     * Both stay null until a bundle containing them is restored.
     */
    private String mMode;
    private String mParam;

    // ui widgets
    private TextView mHeader;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_layout);

        mHeader = (TextView) findViewById(R.id.search_hint_text_view);
        mInput = (EditText) findViewById(R.id.search_phrase_edit);

        findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mParam = mInput.getText().toString();
                launchSearch();
            }
        });

        // restore the last state, but mostly to get the data/extras received
        restoreState(false);
    }

    private void launchSearch() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // we have to restore the state in this case in order to keep updating
        // the data/extras bundle to the latest one
        restoreState(true);

        fillForm();
    }

    private void fillForm() {
        final String header;

        header = "";

        mHeader.setText(header);
        // The field shows the last restored or typed parameter, so a resume puts back the current
        // value.
        mInput.setText(mParam);

    }

    @Override
    public void onChildSaveInstanceState(Bundle outState) {

        // Saved unconditionally, so null values are stored when nothing has been restored yet.
        outState.putString(KEY_MODE, mMode);
        outState.putString(KEY_PARAM, mParam);
    }

    @Override
    public Object onChildRetainObject() {
        return null;
    }

    /**
     * Restores the state from the "extras", falling back to the last state
     * when there are no extras and we are not resuming.
     * 
     * @param prefFirst
     *            true when called from onResume, in which case only the
     *            "extras" are used.
     */
    private void restoreState(boolean prefFirst) {
        Bundle mostRecentState = ((ActivityController) getParent()).getExtras(ACTIVITY_TAG);
        // Only the first call from onCreate may fall back to the saved state; onResume sees the
        // extras alone, so without extras the current fields are kept.
        if (mostRecentState == null && !prefFirst) {
            mostRecentState = ((ActivityController) getParent()).getMostRecentState(ACTIVITY_TAG);
        }

        if (mostRecentState != null) {
            if (mostRecentState.containsKey(KEY_MODE)) {
                mMode = mostRecentState.getString(KEY_MODE);
            }

            if (mostRecentState.containsKey(KEY_PARAM)) {
                mParam = mostRecentState.getString(KEY_PARAM);
            } else {
                // A bundle without a parameter resets it to "US"; when no bundle is found at all,
                // the fields keep their values.
                mParam = "US";
            }
        }

    }

    public static void showFor(SmpTabbedActivity parent, String mode, String param) {
        Bundle b = new Bundle();
        b.putString(KEY_MODE, mode);
        b.putString(KEY_PARAM, param);

        // The bundle becomes the extras that restoreState reads first.
        parent.switchMinorSection(ACTIVITY_TAG, b, false);
    }

}
