/*
 * Hosts the camera-package crop screen with an ActionBarSherlock action bar. createUI sets this
 * screen's layout and builds the ActionBarHelper. Every lifecycle, menu and key callback after
 * that is forwarded to the helper alongside the superclass call. The final platform menu callbacks
 * hand off to the helper, which calls back into the Sherlock-typed overloads; chosen items come
 * back through onOptionsItemSelected, which finishes, cancels or saves. The helper is the only
 * shared state, so createUI must run before any forwarded callback.
 */
package com.pelvazo.lyricplayer.android.photo_crop;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.MenuItem;
import com.android.camera.CropImage;
import com.pelvazo.lyricplayer.android.actionbar.ActionBarHelper;
import com.pelvazo.lyricplayer.library.R;

public class CropImageCamera extends CropImage implements ActionBarSherlock.OnCreateOptionsMenuListener,
	ActionBarSherlock.OnPrepareOptionsMenuListener, ActionBarSherlock.OnOptionsItemSelectedListener {

	/**
	 * Null until createUI assigns it; every forwarding override below dereferences it without a
	 * null check.
	 */
	private ActionBarHelper mActionBarHelper;
	
	/* (non-Javadoc)
	 * @see com.android.camera.CropImage#createUI(android.os.Bundle)
	 */
	@Override
	protected void createUI(Bundle savedInstanceState) {
        this.setContentView(R.layout.crop_image_camera);
        
        mActionBarHelper = new ActionBarHelper(this);
        mActionBarHelper.setupActionBar();
	}

	/* (non-Javadoc)
	 * @see com.android.camera.CropImage#getCropImageViewId()
	 */
	@Override
	protected int getCropImageViewId() {		
		// Id of the image view that must exist inside R.layout.crop_image_camera, the layout set
		// in createUI.
		return R.id.image;
	}
	
	// everything below allows for the actionbarsherlock library to work :|
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs after the superclass has resumed, so the Sherlock menu callbacks are asked to run
    	// again on every return to the screen.
    	mActionBarHelper.invalidateMenu();
    }
    
    
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
    	super.onTitleChanged(title, color);
    	mActionBarHelper.setTitle(title);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	// The helper is called before super here and in the teardown callbacks, but after super in
    	// onResume, onSaveInstanceState and onRestoreInstanceState; keep each order when editing.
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
    	// No super call, so the platform invalidation is replaced by the helper's.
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
    	// A true result means the helper handled the event and the platform path is skipped;
    	// otherwise super decides. openOptionsMenu, closeOptionsMenu and dispatchKeyEvent follow
    	// the same pattern.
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

		// Inflates R.menu.crop into the Sherlock menu before the helper's post-creation step;
		// returning true lets the menu be shown.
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
		// Nothing changes per showing; returning true keeps the menu displayable.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Case labels must be compile-time constants; android.R.id.home is matched by case, while
        // the app's own ids are compared with if in the default branch.
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Up finishes without setting a result, unlike cancel below.
        	this.finish();
        	break;
        default:
        	if (R.id.cancel == item.getItemId()) {
        		setResult(RESULT_CANCELED);
        		finish();
        	} else if (R.id.save == item.getItemId()) {
        		// Saving is left to the inherited CropImage handler.
        		onSaveClicked();
        	}
        	break;
        }            
        
        // Every item, recognised or not, is reported as consumed, so it never reaches other
        // handlers.
        return true;
	}
}
