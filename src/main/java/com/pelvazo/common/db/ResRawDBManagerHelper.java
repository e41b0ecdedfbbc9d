package com.pelvazo.common.db;

import android.content.Context;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Generic helper class that provides DB update data from resources via named files.
 * Given a file name like foo.tncacpic, this class will find it within the 'raw'
 * subfolder of 'res'. Note that the extension will be stripped.
 */
public class ResRawDBManagerHelper implements DatabaseManager.Helper
{
    private static final String LOG_TAG = "ResRawDBManager";
    private static final String RESOURCE_TYPE = "raw";
    private Context mContext;

    public ResRawDBManagerHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Indicate whether the file can be opened via this resource helper
     * @param filename the filename to open
     * @return true if this resource can open this file
     */
    @Override
    public boolean hasFile(String filename)
    {
        // getIdentifier returns 0 when no resource with that name exists, so 0 means the file is
        // absent.
        return (getResourceId(filename) != 0);
    }

    /**
     * Return a stream that points to the given filename. The caller should close this stream when it is no longer needed.
     * Obviously, it is important not to leave streams open or otherwise lock the underlying resource.
     * @param filename the filename to open
     * @return a stream containing the contents of this file
     */
    @Override
    public InputStream getFileStream(String filename) throws IOException
    {
        int resource_id = getResourceId(filename);
        // Returns null instead of throwing when the resource is missing; callers must check for
        // null as well as catch IOException.
        return ((resource_id == 0 ? null : mContext.getResources().openRawResource(resource_id)));
    }

    /** Log an exception to whatever method is provided for logging **/
    @Override
    public void e(String msg, Exception e) { Log.e(LOG_TAG, msg, e); }

    /** Log an error to whatever method is provided for logging **/
    @Override
    public void e(String s) { Log.e(LOG_TAG, s); }

    /** Log an informational message to whatever method is provided for logging **/
    @Override
    public void i(String s) { Log.i(LOG_TAG, s); }


    /**
     * Calculate the resource id associated with the given file. This is derived by stripping off the file extension and using that as the name in the resource.
     *
     * e.g. foo.tncaccpic has a resource id called foo located in the 'raw' resource subdirectory
     * @param filename show in summary
     * @return the associated resource id which may be 0 in the case of failure
     */
    private int getResourceId(String filename)
    {
        // strip off everything from the first dot
        int i = filename.indexOf('.');
        // Cuts at the first dot, so "a.b.c" looks up "a". Resource names cannot hold dots, so the
        // extension has to be removed.
        String base_name = (i == -1 ? filename : filename.substring(0, i));
        return (mContext.getResources().getIdentifier(base_name, RESOURCE_TYPE, mContext.getPackageName()));
    }
}
