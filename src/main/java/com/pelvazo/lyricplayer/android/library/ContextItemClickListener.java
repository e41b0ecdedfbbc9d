/*
 * Passes item clicks in a ContextListActivity's list to handleItemClick with the clicked position
 * and row id; the parent and view are not used.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;
import android.widget.AdapterView;

final class ContextItemClickListener implements AdapterView.OnItemClickListener {
        final ContextListActivity activity;
        
        ContextItemClickListener(ContextListActivity activity) {
                this.activity = activity;
        }
        
        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view,
                        final int position, final long id) {
                this.activity.handleItemClick(position, id);
        }
}
