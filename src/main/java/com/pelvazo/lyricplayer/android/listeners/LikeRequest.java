/*
 * Mutable queue entry pairing a history id with the wanted like state; LikeHelper overwrites like
 * while the entry waits.
 */
package com.pelvazo.lyricplayer.android.listeners;

final class LikeRequest {
    public String id;
    public boolean like;
    
    public LikeRequest(String id, boolean like) {
        this.id = id;
        this.like = like;
    }
    
    /** a string representation */
    @Override
    public final String toString() {
        // For id abc and like true this yields id[abc] l=true, as seen in the debug logs.
        return (new StringBuilder())
            .append("id[")
            .append(id)
            .append("] l=")
            .append(this.like)
            .toString();
    }
}
