package com.pelvazo.common.tabs;

import android.os.Bundle;

/**
 * Callbacks a tab's child activity implements so the host can keep its state; the host calls them
 * only when the child is an instance of this interface.
 */
public interface TabChildActivity {
    /**
    * Called when the tab's state is about to be saved.
    * Save whatever state you deem necessary into the provided extras bundle.
    */
    public void onTabSaveInstanceState(Bundle extras);
    
    /**
    * Called when the host retains its non-configuration instance.
    * Return from this method any data object you want to be kept over the
    * configuration change.
    */
    public Object onTabSaveObject();
}
