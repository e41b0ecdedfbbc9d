/*
 * Handler that calls refresh on its AbsRemoteImageView3 whenever it receives a message whose what
 * is 1; it passes every other message code to the base Handler unchanged.
 */
package com.pelvazo.common.view;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that refreshes the view when an update message arrives.
 */
final class RemoteImageHandler extends Handler
{
    final AbsRemoteImageView3 view;

    RemoteImageHandler(final AbsRemoteImageView3 view)
    {
        this.view = view;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        boolean handled = true;
        switch (msg.what)
        {
            case 1:
                view.refresh();
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) super.handleMessage(msg);
    }
}
