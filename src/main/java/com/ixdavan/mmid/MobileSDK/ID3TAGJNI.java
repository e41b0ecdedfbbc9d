package com.ixdavan.mmid.MobileSDK;

import android.util.Log;

/**
 * Reads tag fields from a file through a native library.
 */
class ID3TAGJNI
{
	static
	{
		// The native library name carries the library version as a suffix

		final String qualifier = (GNVersion.GNLibraryVersion.length() != 0) ? ("." + GNVersion.GNLibraryVersion) : GNVersion.GNLibraryVersion;

		final String lib = "gnmc_id3tag" + qualifier;

		// A load failure is only logged: the methods below hand on to the Java stand-in
		// LibGnmcTag, which needs no library.
		try
		{
			System.loadLibrary(lib);
		}
		catch (java.lang.UnsatisfiedLinkError e)
		{
			Log.e("JNI", "WARNING: Could not load libgnmc_id3tag.so");
		}
	}

	/**
	 * Returns whatever the native call returns for the given file path.
	 */
	public String GetGNID(String file)
	{
		return nativeGetGNID(file);
	}

	public String GetArtist(String file)
	{
		return nativeGetArtist(file);
	}

	public String GetAlbum(String file)
	{
		return nativeGetAlbum(file);
	}

	public String GetTitle(String file)
	{
		return nativeGetTitle(file);
	}

	public String GetGenre(String file)
	{
		return nativeGetGenre(file);
	}

	public String nativeGetGNID(String filename) { return LibGnmcTag.gnid(filename); }
	public String nativeGetArtist(String filename) { return LibGnmcTag.artist(filename); }
	public String nativeGetAlbum(String filename) { return LibGnmcTag.album(filename); }
	public String nativeGetTitle(String filename) { return LibGnmcTag.title(filename); }
	public String nativeGetGenre(String filename) { return LibGnmcTag.genre(filename); }
}
