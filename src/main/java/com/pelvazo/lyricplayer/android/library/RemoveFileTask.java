/*
 * Background task that deletes one file by path and reports to the dialog whether the file is
 * gone. a() passes the path and a flag to onTaskRemoveFileResult. The flag is true only when the
 * result holds Boolean true, and a result without a Boolean counts as false.
 */
package com.pelvazo.lyricplayer.android.library;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;

import java.io.File;

final class RemoveFileTask extends DialogRemoveTask
{
    private String path;

    @Override
    protected final void a(Object obj) {
    	TaskResult result = (TaskResult) obj;
        if (!c() && dialog!=null)
        {
            dialog.onTaskRemoveFileResult(path, result.result!=null && ((Boolean)result.result).booleanValue());
        }
    }

    @Override
    protected final Object b() {
    	return removeFile();
    }


	public RemoveFileTask(DialogRemoveSongsFromStorage dialog, String path)
	{
		super(dialog);
		this.path = path;
	}

    private TaskResult<Boolean> removeFile()
    {
        boolean success;
        // an empty path or a missing file counts as removed
        success = true;
        try {
            if (!TextUtils.isEmpty(path)) {
            	File f = new File(path);
            	// A path that exists but is not a regular file, such as a directory, is left in
            	// place and reported as failed.
            	if (f.exists()) {
            		if (!f.isFile()) {
            			Log.debug("DialogRemoveSongsFromStorage::TaskRemoveFile::doInBackground: not a file[" + path + "]");
            			success = false;
            		} else if (!f.delete()) {
            			Log.debug("DialogRemoveSongsFromStorage::TaskRemoveFile::doInBackground: delete failed[" + path + "]");
            			success = false;
            		}
            	}
            }
        }
        catch (Exception e)
        {
            // An exception becomes an error result in place of a success flag.
            TaskResult<Boolean> errorResult = new TaskResult<Boolean>(e);
            Log.verboseWithThrowable("DialogRemoveSongsFromStorage::TaskRemoveFile::doInBackground: failed", e);
            return errorResult;
        }
        return new TaskResult<Boolean>(Boolean.valueOf(success));
    }
}
