/*
 * Gives search screens a shared base fragment that inflates the search layout, wires the search
 * button and launches a search only when the typed phrase is not blank. Subclasses add their own
 * setup in initUI and run the query in launchSearch. A blank phrase shows an OK dialog instead.
 */
package com.pelvazo.lyricplayer.android.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.library.R;

public abstract class AbsSearchActivity extends AbsFragment {

	protected EditText mSearchPhraseEditText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_layout, container, false);
	} 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The field is only set here, so validateForm relies on onActivityCreated having run
		// before any button click.
		mSearchPhraseEditText = (EditText) findViewById(R.id.search_phrase_edit);
		
        ViewUtil.setOnClickListener(findViewById(R.id.button_search), new View.OnClickListener() {
            public void onClick(View v) {
        		checkInputAndlaunchSearch();
            }
        });

        // Other init by children
		initUI();
	} 
	
	protected abstract void initUI();
	
    private void checkInputAndlaunchSearch() {
		if(validateForm()) {
			// launchSearch is reached only through this check, so subclasses never see a blank
			// phrase from the button.
			launchSearch();
		}
    }
    
    protected abstract void launchSearch();
	
	private boolean validateForm() {
		boolean inputValid = false;
		
        // The trim makes whitespace-only input such as "   " count as empty, which shows the
        // dialog rather than searching.
        String searchText = mSearchPhraseEditText.getText().toString().trim();
        if(!StringUtils.hasChars(searchText)) {
        	DialogConfirmation dialog = new DialogConfirmation();
        	dialog.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, R.string.spec_phrase, false);
    		getScreenNavigator().show(dialog);
        } else {
        	inputValid = true;
        }
		
		return inputValid;
	}

	
}
