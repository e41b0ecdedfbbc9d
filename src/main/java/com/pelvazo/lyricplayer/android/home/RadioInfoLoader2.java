/*
 * Reads the stored ShoutCast favorite stations inside b() and records how many there are, 0 when
 * the list is null, wrapping the DashboardInfo or any Throwable in a TaskResult. a() passes the
 * result field to DashboardHelper.onLoadRadioInfoFinished, and does nothing when c() is true or
 * after detach.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastLauncher;

import java.util.ArrayList;

/** async task loader for radio info */
final class RadioInfoLoader2 extends android.support.v4.content.a {
    private DashboardHelper helper;
    private Context context;
    
    public RadioInfoLoader2(DashboardHelper helper_) {
        helper = helper_;
        // The context is taken from helper.activity at construction, so the helper must already
        // have its activity.
        context = helper.activity.getApplicationContext();
    }
    
    @Override
    protected final Object b() {
        return loadRadioInfo();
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
            helper.onLoadRadioInfoFinished((tmp != null) ? tmp.result : null);
        }
    }
    
    private TaskResult<DashboardInfo> loadRadioInfo() {
        DashboardInfo result = null;
        try {
            result = new DashboardInfo();
        
            ArrayList<ShoutCastStation> favs = ShoutCastLauncher.getFavoriteStations(context);
            result.radioFavoriteCount = (favs != null) ? favs.size() : 0;
            
        } catch (Throwable t) {
            Log.vt("DashboardHelper::TaskLoadRadioInfo::doInBackground: failed", t);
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
