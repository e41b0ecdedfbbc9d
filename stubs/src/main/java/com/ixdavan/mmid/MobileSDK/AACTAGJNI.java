// Stand-in for the song-ID SDK's AAC tag reader, the JNI class of a native library (neither is in
// the first commit, and no registry serves them): it hands on to LibGnmcTag.
package com.ixdavan.mmid.MobileSDK;

class AACTAGJNI {
	String GetGNID(String file) { return LibGnmcTag.gnid(file); }
	String GetArtist(String file) { return LibGnmcTag.artist(file); }
	String GetAlbum(String file) { return LibGnmcTag.album(file); }
	String GetTitle(String file) { return LibGnmcTag.title(file); }
	String GetGenre(String file) { return LibGnmcTag.genre(file); }
}
