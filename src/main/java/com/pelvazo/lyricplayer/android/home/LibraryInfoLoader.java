/*
 * Counts the device's tracks, albums and artists in the background and hands the result to the
 * dashboard fragment. b() does the counting and returns a TaskResult; a(Object) receives it and
 * calls onLibraryInfoLoaded. The queries use the application context taken from getAppContext.
 * releaseFragment drops the fragment, so a late result goes nowhere.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.media.MediaStoreUtils;

final class LibraryInfoLoader
        extends android.support.v4.content.a {
    private DashboardFragment fragment;
    private Context context;

    @Override
    protected final void a(Object obj) {
        TaskResult taskresult = (TaskResult) obj;
        // Returns without notifying when c() is true or the fragment has been released.
        if (c() || fragment == null)
            return;
        DashboardInfo dashboardinfo = null;
        // A null result object reaches the fragment as null info.
        if (taskresult != null)
            dashboardinfo = (DashboardInfo) taskresult.result;
        fragment.onLibraryInfoLoaded(dashboardinfo);
    }

    @Override
    protected final Object b() {
        return loadLibraryInfo();
    }

    public LibraryInfoLoader(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
        context = dashboardfragment.getAppContext();
    }

    private TaskResult<DashboardInfo> loadLibraryInfo() {
        TaskResult taskresult;
        try {
            DashboardInfo dashboardinfo = new DashboardInfo();
            dashboardinfo.songCount = MediaStoreUtils.getTrackCount(context);
            dashboardinfo.albumCount = MediaQueries.getAlbumCount(context);
            dashboardinfo.artistCount = MediaQueries.getArtistCount(context);
            taskresult = new TaskResult(dashboardinfo);
            return taskresult;
        } catch (Exception exception) {
            Log.verboseWithThrowable("DashboardFragment::TaskLoadLibraryInfo::doInBackground: failed", exception);
            taskresult = new TaskResult(exception);
        }
        return taskresult;
    }

    public final void releaseFragment() {
        fragment = null;
    }
}
