/*
 * Array cache that also remembers a refresh interval reported by its callbacks and a dirty flag
 * set from outside.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.Log;

import java.io.Serializable;

public abstract class RefreshableArrayCache<V extends Serializable> extends BaseCacheArrayItem<V> {

    /**
     * Stays -1 until setRefreshInterval gets a value; queryStorage returns it as is.
     */
    private int refreshInterval = -1;

    private boolean dirty;

    public RefreshableArrayCache(CacheComponents svc) {
        super(svc);
    }

    public final int queryStorage() {
        return refreshInterval;
    }

    protected final void setRefreshInterval(int interval) {
        // Only a changed value is logged and stored.
        if (refreshInterval != interval) {
            Log.debug(this.getClass().getSimpleName() + "::setRefreshInterval: new=" + interval + " was=" + refreshInterval);
            refreshInterval = interval;
        }
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

}
