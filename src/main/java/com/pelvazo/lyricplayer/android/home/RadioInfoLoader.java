/*
 * Counts, in the background, the stations returned by ShoutCastLauncher.getFavoriteStations for
 * the dashboard. b() builds a TaskResult holding a DashboardInfo with radioFavoriteCount set.
 * a(Object) passes it to onRadioInfoLoaded unless c() is true or the fragment was released, and
 * releaseFragment clears that reference.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastLauncher;

import java.util.ArrayList;

final class RadioInfoLoader
        extends android.support.v4.content.a {
    private DashboardFragment fragment;
    private Context context;

    @Override
    protected final void a(Object obj) {
        TaskResult taskresult = (TaskResult) obj;
        // Nothing is delivered after releaseFragment or while c() is true.
        if (c() || fragment == null)
            return;
        DashboardInfo dashboardinfo = null;
        if (taskresult != null)
            dashboardinfo = (DashboardInfo) taskresult.result;
        fragment.onRadioInfoLoaded(dashboardinfo);
    }

    @Override
    protected final Object b() {
        return loadRadioInfo();
    }

    public RadioInfoLoader(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
        context = dashboardfragment.getAppContext();
    }

    private TaskResult<DashboardInfo> loadRadioInfo() {
        TaskResult taskresult;
        try {
            DashboardInfo dashboardinfo = new DashboardInfo();
            ArrayList<ShoutCastStation> arraylist = ShoutCastLauncher.getFavoriteStations(context);
            int i;
            // A null station list counts as zero.
            if (arraylist != null)
                i = arraylist.size();
            else
                i = 0;
            dashboardinfo.radioFavoriteCount = i;
            taskresult = new TaskResult(dashboardinfo);
            return taskresult;
        } catch (Exception exception) {
            // Failures are logged and returned as a TaskResult built from the exception, so b()
            // never throws.
            Log.verboseWithThrowable("DashboardFragment::TaskLoadRadioInfo::doInBackground: failed", exception);
            taskresult = new TaskResult(exception);
        }
        return taskresult;
    }

    public final void releaseFragment() {
        fragment = null;
    }
}
