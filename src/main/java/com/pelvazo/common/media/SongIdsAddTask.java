/*
 * Adds song ids to the controller's current playlist, which must already be a SongIdPlaylist or
 * the cast throws. It then calls access$5600 with a flag derived from replace. When bit 0x100 of
 * flags is set, it plays from the position that addSongIds returned.
 */
package com.pelvazo.common.media;

final class SongIdsAddTask implements Runnable {

    final MPDController controller;
    private final Integer[] ids;
    private final int flags;
    private final boolean replace;

    SongIdsAddTask(MPDController controller, Integer[] ids, int flags, boolean replace) {
        this.controller = controller;
        this.ids = ids;
        this.flags = flags;
        this.replace = replace;
    }

    @Override
    public final void run() {
        SongIdPlaylist pl = (SongIdPlaylist) this.controller.playlist;
        int position = pl.addSongIds(ids, flags);

        // For example, flags 0x101 sets autoplay, so access$5600 receives false even when replace
        // is true.
        boolean autoplay = (flags & 0x100) != 0;
        MPDController.access$5600(this.controller, this.replace && !autoplay);

        if (autoplay) {
            this.controller.playSongPosition(position, 0, false);
        }
    }
}
