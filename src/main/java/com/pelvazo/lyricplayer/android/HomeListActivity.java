/*
 * Shows the home menu as a plain list under a top bar and hands navigation to the hosting
 * ActivityController. Item labels are read from string resources in MENU_ITEMS order, and a click
 * turns its position into a tab name. Both clicks and the back key act through the parent
 * activity, so this screen only works when launched inside that controller.
 */
package com.pelvazo.lyricplayer.android;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.lyricplayer.android.views.TopBar;

public class HomeListActivity extends ListActivity {
    
    /**
     * String resource ids for the menu rows; their order sets the positions seen in
     * onListItemClick.
     */
    private final static int MENU_ITEMS[] = {R.string.home_library, R.string.friends_list, R.string.shoutwall };
            
    private  TopBar mTopBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                                
        setContentView(R.layout.list_with_bar);
        
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        
        // display correct title
        mTopBar.setTitle(getString(R.string.app_name));
        
        
        // Resolves each resource id to text so the ArrayAdapter can show plain strings in the
        // text1 view of list_item.
        String stringList[] = new String[MENU_ITEMS.length];
        for (int i=0; i<MENU_ITEMS.length; i++) {
        	stringList[i] = getString(MENU_ITEMS[i]);
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.text1, stringList);
        setListAdapter(adapter);        
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void goBack() {
        // Assumes this activity is hosted inside a tab host; any other parent fails the cast.
        ActivityController mainAct = (ActivityController) this.getParent();
        
        mainAct.goBack();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to the controller, so the default finish of this
        // activity does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Any position without a case keeps the home tab name.
        String nextTab = "home";
        Bundle b = null;
        
        switch(position) {
        case 0:
        	nextTab = "lib_main";
        	break;
        case 3:
        	nextTab = "radio_home";
        	break;
        case 4:
        	nextTab = "pls_main";
        	break;
        case 1:
        	nextTab = "com_friends";
        	break;
        case 5:
        	nextTab = "com_main";
        	break;
        case 2:
        	nextTab = "com_profile";
        	// Only the profile tab receives extras, a fixed user id under prof_user_uuid; every
        	// other tab gets a null bundle.
        	b = new Bundle();
        	b.putString("prof_user_uuid", "bf9ed73622c5c8d077ffaaaa1e23f259");
        	break;
        default:
        	break;
        }
                
        // Same cast as goBack: the parent switches to the chosen tab, passing the bundle and
        // false.
        ActivityController mainAct = (ActivityController) this.getParent();
        mainAct.setCurActivity(nextTab, b, false);
    }
    
    
    
}
