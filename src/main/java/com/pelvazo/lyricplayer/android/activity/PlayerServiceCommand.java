package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

/**
 * A command run against the player service. It runs immediately if the
 * service is connected, otherwise it is deferred until the connection is
 * ready.
 */
public interface PlayerServiceCommand {
    /**
     * Runs the command with the connected service interface.
     *
     * @param mpInterface
     *            The connected service interface.
     */
    public void runPlayerServiceCommand(IPelvaZoMPD mpInterface);
}
