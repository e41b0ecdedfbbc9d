/*
 * Gives the gallery3d crop screen an ActionBarSherlock action bar. The setup and forwarding mirror
 * the camera-package variant, but here they sit over com.android.gallery3d.app.CropImage and use
 * R.layout.crop_image_gallery3d. createUI installs the layout and creates the helper. The
 * lifecycle, key and menu overrides then pair each superclass call with the matching helper call.
 * The menu items route Up, cancel and save back into the inherited crop flow.
 */
package com.pelvazo.lyricplayer.android.photo_crop;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.MenuItem;
import com.android.gallery3d.app.CropImage;
import com.pelvazo.lyricplayer.android.actionbar.ActionBarHelper;
import com.pelvazo.lyricplayer.library.R;

public class CropImageGallery3D extends CropImage 
	implements ActionBarSherlock.OnCreateOptionsMenuListener, ActionBarSherlock.OnPrepareOptionsMenuListener, ActionBarSherlock.OnOptionsItemSelectedListener {

	/**
	 * Assigned only in createUI; all overrides below assume it is non-null.
	 */
	private ActionBarHelper mActionBarHelper;
	
	/* (non-Javadoc)
	 * @see com.android.gallery3d.app.CropImage#createUI(android.os.Bundle)
	 */
	@Override
	protected void createUI(Bundle savedInstanceState) {
        // The layout is set before the helper is constructed with this activity.
        this.setContentView(R.layout.crop_image_gallery3d);
        
        mActionBarHelper = new ActionBarHelper(this);
        mActionBarHelper.setupActionBar();
	}

	// everything below allows for the actionbarsherlock library to work :|
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The menu is invalidated after super.onResume on each resume.
    	mActionBarHelper.invalidateMenu();
    }
    
    
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
    	super.onTitleChanged(title, color);
    	mActionBarHelper.setTitle(title);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	// Helper first, then super; the teardown callbacks below use the same order, the
    	// save/restore/resume ones the reverse.
    	mActionBarHelper.restoreState(savedInstanceState);
    	super.onPostCreate(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	mActionBarHelper.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStop() {
    	mActionBarHelper.onStop();
    	super.onStop();
    }
    
    @Override
    protected void onPause() {
    	mActionBarHelper.onPause();
    	super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	mActionBarHelper.onDestroyActionBar();    
    	super.onDestroy();
    }
    
    @Override
    public void invalidateOptionsMenu() {
    	// Replaces the platform behaviour entirely, with no super call.
    	mActionBarHelper.invalidateMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	mActionBarHelper.applyConfiguration(newConfig); 
    }

    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	mActionBarHelper.onResume(); 
    }
    
    @Override
    public final boolean onMenuOpened(int featureId, android.view.Menu menu) {
    	// Falls back to super only when the helper reports it did not handle the menu; the open,
    	// close and key overrides below work the same way.
    	if (mActionBarHelper.onMenuOpened(featureId, menu)) {
    		return true;
    	} else {
    		return super.onMenuOpened(featureId, menu);
    	}
    }    
    
    @Override
    public void onPanelClosed(int featureId, android.view.Menu menu) { 
    	mActionBarHelper.onPanelClosed(featureId, menu);
    	super.onPanelClosed(featureId, menu);
    }
    
    @Override
    public void openOptionsMenu() {
    	if (!mActionBarHelper.openOptionsMenu())
    		super.openOptionsMenu();
    }
    
    @Override
    public void closeOptionsMenu() {
    	if (!mActionBarHelper.closeOptionsMenu()) {
    		super.closeOptionsMenu();
    	}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if (mActionBarHelper.dispatchKeyEvent(event))
    		return true;
    	else
    		return super.dispatchKeyEvent(event);
    }    
    
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);
    	mActionBarHelper.onRestoreInstanceState(state);
    }
    
    /*
     * Since onCreateOptionsMenu() is final, we need to be a bit convoluted:
     * mActionBarHelper.onCreateOptionsMenu() calls this one after inflating as needed
     */
    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
    	return mActionBarHelper.createOptionsMenu(menu);
    }

    /**
     * Callback called once at initialization.
     */
    @Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {    	

		// Fills the Sherlock menu from R.menu.crop and then lets the helper finish its own setup
		// on it.
		mActionBarHelper.getMenuInflater().inflate(R.menu.crop,  menu);
		
		mActionBarHelper.bindMenu(menu);
		
		return true;
	}
    
    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
    	return mActionBarHelper.prepareOptionsMenu(menu);
    }

    // A platform item selection is handed to the helper, which calls the Sherlock-typed
    // onOptionsItemSelected below.
    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
    	return mActionBarHelper.dispatchOptionsItemSelected(item);
    }
  
    /**
     * This callback is called every time before the options menu is showed.
     */
    @Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Always true, with no per-showing changes.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Only the framework home id is used as a case label; R.id.cancel and R.id.save are tested
        // with if in the default branch.
        switch (item.getItemId()) {
        case android.R.id.home:
        	this.finish();
        	break;
        default:
        	if (R.id.cancel == item.getItemId()) {
        		// Cancel sets RESULT_CANCELED explicitly before finishing, while home finishes
        		// without setting a result.
        		setResult(RESULT_CANCELED);
        		finish();
        	} else if (R.id.save == item.getItemId()) {
        		// Delegates to the inherited save handler from the gallery3d CropImage.
        		onSaveClicked();
        	}
        	break;
        }            
        
        // Returns true even for unrecognised ids, so every selection counts as handled.
        return true;
	}	
}
