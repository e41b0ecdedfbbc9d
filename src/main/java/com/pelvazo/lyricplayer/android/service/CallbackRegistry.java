/*
 * Extends the platform RemoteCallbackList so that each successful register or unregister, and each
 * death of a registered callback, calls onListChanged. A duplicate registration or the removal of
 * an absent listener does not call it.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.IInterface;
import android.os.RemoteCallbackList;

class CallbackRegistry<E extends IInterface> extends RemoteCallbackList<E>
{
    public CallbackRegistry() { }

    /**
     * Empty hook run after every change in membership; a subclass overrides it to react to those
     * changes.
     */
    public void onListChanged() {}

    @Override
    public boolean register(E inListener, Object cookie)
    {
        boolean added = super.register(inListener, cookie);
        if (added)
            this.onListChanged();
        return added; // Whether it was added or not
    }

    @Override
    public boolean unregister(E inListener)
    {
        boolean removed = super.unregister(inListener);
        if (removed)
            this.onListChanged();
        return removed;  // Whether it was removed or not
    }

    @Override
    public void onCallbackDied(E listener, Object object)
    {
        super.onCallbackDied(listener, object);
        this.onListChanged();
    }
}
