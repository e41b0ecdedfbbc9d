/*
 * Counts the device's songs, albums and artists into a fresh DashboardInfo inside b(), wrapping
 * either that result or any Throwable in a TaskResult. a() then hands the TaskResult's result
 * field to DashboardHelper.onLoadLibraryInfoFinished. a() does nothing when c() is true or after
 * detach has dropped the helper.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.media.MediaStoreUtils;

/** async task loader for library info */
final class LibraryInfoLoader2 extends android.support.v4.content.a {
    private DashboardHelper helper;
    private Context context;
    
    public LibraryInfoLoader2(DashboardHelper helper_) {
        helper = helper_;
        // The context is taken from helper.activity at construction, so the helper must already
        // have its activity.
        context = helper.activity.getApplicationContext();
    }
    
    @Override
    protected final Object b() {
        return loadLibraryInfo();
    }
    
    /**
     * Run before we update the UI with the loaded object.
     *  don't do this, if the loader has been cancelled
     */
    @Override
    protected final void a(Object data) {
        if (c())
            return;
        
        @SuppressWarnings("unchecked")
        TaskResult<DashboardInfo> tmp = (TaskResult<DashboardInfo>)data;
        
        if (helper != null) {
            // A null TaskResult is forwarded as a null info rather than skipped.
            helper.onLoadLibraryInfoFinished((tmp != null) ? tmp.result : null);
        }
    }
    
    private TaskResult<DashboardInfo> loadLibraryInfo() {
        DashboardInfo result = null;
        try {
            result = new DashboardInfo();
            
            result.songCount = MediaStoreUtils.getTrackCount(context);
            result.albumCount = MediaQueries.getAlbumCount(context);
            result.artistCount = MediaQueries.getArtistCount(context);
            
        } catch (Throwable t) {
            Log.vt("DashboardHelper::TaskLoadLibraryInfo::doInBackground: failed", t);
            return new TaskResult<DashboardInfo>(t);
        }
        
        return new TaskResult<DashboardInfo>(result);
    }

    /**
     * untie from helper - when helper gets detached, we no longer wish to
     * be touching it.
     */
    public final void detach() {
        helper = null;
    }
}
