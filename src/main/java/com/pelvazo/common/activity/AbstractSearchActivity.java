package com.pelvazo.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Straightforward search activity implementation.
 */
public abstract class AbstractSearchActivity extends Activity {

    /** The string extra that constitutes the result of the search. */
    public static final String KEY_RESULT = "result";
    /** The string label extra that will be used as {@link android.widget.EditText#setHint(CharSequence)}. */
    public static final String KEY_LABEL = "label";
    /** The string title extra that will be used as {@link android.widget.TextView#setText(CharSequence)}. */
    public static final String KEY_TITLE = "help";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain android.R.id.title, android.R.id.edit and android.R.id.button1;
        // a missing view causes a NullPointerException here or when the listener is set.
        setContentView(getContentLayout());
        TextView title = (TextView)findViewById(android.R.id.title);
        EditText edit = (EditText)findViewById(android.R.id.edit);
        Bundle b = getIntent().getExtras();
        // Without extras, the title and hint keep whatever the layout sets.
        if(b != null) {
            title.setText(b.getString(KEY_TITLE));
            edit.setHint(b.getString(KEY_LABEL));
        }
        ((Button)findViewById(android.R.id.button1)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The text is read again when the button is clicked, so the result is what the
                // user typed; an empty field returns an empty string, not null.
                String text = ((EditText)findViewById(android.R.id.edit)).getText().toString();
                result.putExtra(KEY_RESULT, text);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        
    }

    /**
     * Returns the layout ID.
     * @return The layout ID.
     */
    protected abstract int getContentLayout();
}
