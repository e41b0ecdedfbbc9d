/*
 * Lists where a player command came from; parseCommandIntent stores the name carried in the origin
 * extra.
 */
package com.pelvazo.lyricplayer.android.service;

public enum PelvaZoMPD$CommandOrigin {
        /** None from the client */
        NONE, 
        /** Our binder */
        BINDER, 
        /** The headset button receiver */
        HEADSET, 
        /** The widget */
        WIDGET, 
        /** The notification */
        NOTIFICATION
    }
