package com.pelvazo.lyricplayer.android.common;

// exception thrown when we're looking up lyrics and there is a different set on the server
public class NewLyricsOnServerException extends Exception {
	
}
