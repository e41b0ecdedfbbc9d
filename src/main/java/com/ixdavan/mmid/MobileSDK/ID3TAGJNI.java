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

		// A load failure is only logged, so the first native call then throws
		// UnsatisfiedLinkError.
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

	public native String nativeGetGNID(String filename);
	public native String nativeGetArtist(String filename);
	public native String nativeGetAlbum(String filename);
	public native String nativeGetTitle(String filename);
	public native String nativeGetGenre(String filename);
}
