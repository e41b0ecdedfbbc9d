/*
 * What the lyrics service answers to submitted lyrics (LyricsSubmitParser): the lyrics' new
 * version and their group id, as in a LyricUpdateResult.
 */
package com.pelvazo.common.twapi.model;

public class CountPair extends LyricUpdateResult {
}
