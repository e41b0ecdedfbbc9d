/*
 * Process kinds matched by name suffix. MAIN's empty suffix never matches, so it is the fallback.
 */
package com.pelvazo.lyricplayer.android;

public enum LyricPlayerLib$ProcessType {

		// Main process
        MAIN(""), PLAYER(":player"), RECEIVER(":receiver"), REMOTE(":remote");

        public final String suffix;

        private LyricPlayerLib$ProcessType(final String suffix) {
            this.suffix = suffix;
        }
}
