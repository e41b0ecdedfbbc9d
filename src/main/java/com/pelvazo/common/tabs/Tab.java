/*
 * One tab of the legacy tab host: the view that shows it, the tags (screens) it holds, the intent
 * that starts the screen for a tag, and whether opening a tag clears the tab's history.
 */
package com.pelvazo.common.tabs;

import android.content.Intent;
import android.view.View;

public interface Tab {
    String[] getTags();

    View getIndicator();

    Intent getIntent(String tag);

    boolean isTagValid(String tag);

    boolean willClearHistory(String tag);
}
