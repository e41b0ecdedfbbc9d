package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Utility methods for dealing with files. */
public class FileUtil {

    /**
     * Create a path on the local file system
     * 
     * @param path
     */
    public static void createPath(String path) throws IOException {
    	
    	// Does nothing when the path already exists, even if it is a regular file rather than a
    	// directory.
    	File fullPath = new File(path);
    	
        if (!fullPath.exists()) {
            // If unable to make path, throw IOException, so that upper layers can
            // escalate/handle as needed
            if (!fullPath.mkdirs())
                throw new IOException("Unable to create directory " + path);

        }
    }

    /**
     * Returns null when the file is missing, cannot be read or is shorter than its reported
     * length; files over the int range are not supported by the cast.
     */
    public static byte[] slurp(File f) {
        byte[] data = null;

        if (!f.exists()) {
            data = null;
        } else {
            FileInputStream is = null;
            try {

                data = new byte[(int) f.length()];

                is = new FileInputStream(f);
                int len = data.length;
                int offset = 0;
                int read;
                // read may return fewer bytes than asked, so the loop continues until the buffer
                // is full or end of stream is reached.
                while ((offset < data.length) && ((read = is.read(data, offset, len - offset)) >= 0)) {
                    offset += read;
                }

                // A premature end of stream counts as failure, so no partially filled array is
                // returned.
                if (offset < len) {
                    throw new IOException("Could not completely read file " + f.getName());
                }
            } catch (Exception e) {
                Log.e("PelvaZo", "Could not slurp", e);
                data = null;
            } finally {
                if (is != null) {
                    try {
                        // A failure to close is ignored because the data has already been read.
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }
        }

        return data;
    }

    public static boolean pathExists(String path) {
        File file = new File(path);

        return file.exists();
    }

    /**
     * Copy files (recursively)
     */
    public static void copyFiles(String src, String dst) throws IOException {

    	File srcDir = new File(src);
    	File dstDir = new File(dst);
    	
    	// A missing source is silently ignored rather than reported.
    	if (srcDir.exists())
    	{
    		copyFiles (srcDir, dstDir);
    	}
    }
    
    
    /**
     * Handles both cases: a file source is copied to the exact dstDir path, and a directory source
     * is mirrored recursively.
     */
    public static void copyFiles(File srcDir, File dstDir) throws IOException {
   
    	/*
    	 * If it is a file then simply copy it to the destination directory
    	 */
    	if (!srcDir.isDirectory()) 
    	{
    		Log.d("PelvaZo", "COPY FILES: Copying file " +
    				srcDir.getAbsolutePath() + " to " +
   					dstDir.getAbsolutePath());
    		
    		FileInputStream src = null;
    		FileOutputStream dst = null;
    		byte[] buf = new byte[4096];
    		
    		try {
    			// open source file for reading
    			src = new FileInputStream(srcDir);
    			// create new file in local file system and open for writing
    			dst = new FileOutputStream(dstDir);
    			
    			// read source file and write it to the local one
    			int len = -1;
    			// Stops at -1; a zero-length read writes nothing and loops again.
    			while ((len = src.read(buf)) >= 0)
    			{
    				dst.write(buf, 0, len);
    			}
    		} 
    		catch (Exception e) {
    			IOException ioEx =  new IOException("Unable to copy file: " + 
    					srcDir.getAbsolutePath() + 
    					"to" + dstDir.getAbsolutePath());
    			Log.e("PelvaZo", ioEx.getMessage());
    			ioEx.initCause(e);
    			// Reuses the original stack trace so logs point at the underlying failure and not
    			// at this wrapper.
    			ioEx.setStackTrace(e.getStackTrace());
    			throw ioEx;
    		}
    		finally {
    			// If src.close throws here, dst is left open.
    			if (src != null)
    				src.close();
    			if (dst != null)
    				dst.close();
    		}
    	}
    	/*
    	 * Else it is a directory, create it on dst and copy all the files it contains
    	 */
    	else 
    	{
    		
    		// if directory does not exist then create it
    		if (!dstDir.exists())
    		{
    			if (!dstDir.mkdirs()) 
				{
					throw new IOException("COPY FILES: Unable to create directory: " + dstDir.getAbsolutePath());
				}
				Log.d("PelvaZo", "COPY FILES: new dir = "+ dstDir.getAbsolutePath());	
			}
    		
    		// copy all files contained in the directory recursively
    		String[] files = srcDir.list();
    		// list returns null on an I/O error or a non-directory, not for an empty directory,
    		// which gives a zero-length array.
    		if (files == null)
    		{
    			Log.d("PelvaZo", "COPY FILES: Directory " + srcDir.getAbsolutePath() + " is empty.");	
    			return;
    		}
    		
    		Log.d("PelvaZo", "COPY FILES: Directory " + srcDir.getAbsolutePath() + " has " + files.length + " files.");
    		for (int i = 0; i < files.length; i++) 
    		{
    			// Skips an entry only if it resolves to the source directory itself.
    			if (!new File(srcDir, files[i]).getAbsolutePath().equals(srcDir.getAbsolutePath()))
    			{
	    			copyFiles(srcDir.getAbsoluteFile() + File.separator + files[i],
	    					dstDir.getAbsolutePath() + File.separator + files[i]);
    			}
    		}
    	}
    }
    
    
    
    public static void deleteDirectory (String dir) 
    {
    	deleteDirectory(new File(dir));
    }
    
    /**
     * Deletes depth first because File.delete fails on a non-empty directory; failures are only
     * logged and the walk continues.
     */
    public static void deleteDirectory (File dir)
    {
		String[] files = dir.list();
		if (files != null)
		{
			Log.d("PelvaZo", "Directory " + dir.getAbsolutePath() + " has " + files.length + " files.");
			for (int i = 0; i < files.length; i++) 
			{
				File fl = new File(dir.getAbsoluteFile() + File.separator + files[i]);
				if (fl.isDirectory())
				{
					deleteDirectory(fl);
				}
				else
				{
					boolean deleted = fl.delete();
					if (!deleted) 
					{
						Log.e("PelvaZo", "Unable to delete file: " + fl.getAbsolutePath());
					}
				}
			}
		}
		
		// Also runs on a plain file, since list returns null there and the file itself is then
		// deleted.
		boolean deleted = dir.delete();
		if (!deleted) 
		{
			Log.e("PelvaZo", "Unable to delete directory: " + dir.getAbsolutePath());
		}
    }
    
    /**
     * Calculate the total size of a file/directory 
     * @param pathToCheck The file or directory to check
     */
    public static long getFileSize (String pathToCheck)
    {
    	return (getFileSize(new File(pathToCheck)));
    }
    
    /**
     * Sums lengths recursively; a missing path yields 0 because length returns 0 for it.
     */
    public static long getFileSize (File f)
    {
    	long fileSize = 0;
    	
    	/*
    	 * Call recursively for all files in the directory 
    	 */
    	if (f.isDirectory())
    	{
    		String[] files = f.list();
    		if (files == null)
    		{
    			Log.d("PelvaZo", "DIR SIZE: Directory " + f.getAbsolutePath() + " is empty.");	
    		}
    		else
    		{
	    		Log.d("PelvaZo", "DIR SIZE: Directory " + f.getAbsolutePath() + " has " + files.length + " files.");
	    		
	    		for (int i = 0; i < files.length; i++) 
	    		{
	    			fileSize += getFileSize(f.getAbsoluteFile() + File.separator + files[i]);
	    		}
    		}
    	}
    	else
    	{
    		fileSize = f.length();
    		Log.d("PelvaZo", "DIR SIZE: File " + f.getAbsolutePath() + " is " + fileSize);
    	}
    	
    	return fileSize;
    }
}
