/*
 * While the shared status reports playing, it calls the listener's onKeepAlive under the
 * controller lock, then reposts itself on the controller's handler every 45000 ms.
 */
package com.pelvazo.common.media;

final class KeepAliveTask implements Runnable {

    final MPDController controller;

    KeepAliveTask(MPDController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        if (MPDController.status.getState().playing) {
            synchronized (this.controller.lock) {
                if (this.controller.listener != null) {
                    this.controller.listener.onKeepAlive();
                }
            }
        }
        // The repost happens whether or not anything is playing, so the 45 s cycle never ends on
        // its own.
        this.controller.handler.postDelayed(this, 45000);
    }
}
