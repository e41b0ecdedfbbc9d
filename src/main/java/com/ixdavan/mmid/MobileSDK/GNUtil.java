/*
 * Static helpers that read, overwrite or append a whole file as UTF-8 text. An IOException is
 * printed and never thrown, so callers learn of failure only from the return value or from the
 * text returned.
 */
package com.ixdavan.mmid.MobileSDK;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GNUtil
{
    //*******************************************************************
    // UTF8 file IO helper apis.
    //*******************************************************************
    public static String readUTF8(String filepath)
    {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        StringBuilder sb = new StringBuilder(4096);

        try
        {
            fis = new FileInputStream(filepath);
            isr = new InputStreamReader(fis,"UTF8");

            char[] buffer = new char[4096];
            int i;
            while ((i = isr.read(buffer,0,buffer.length)) != -1)
            {
                sb.append(buffer,0,i);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing the reader also closes the stream beneath it; the stream is closed directly
            // only when it opened but the reader could not be made.
            if (isr != null)
            {
            	try
            	{
            		isr.close();
            	}
            	catch(IOException e)
            	{
            		e.printStackTrace();
            	}
            }
            else if (fis != null)
            {
            	try
            	{
            		fis.close();
            	}
            	catch(IOException e)
            	{
            		e.printStackTrace();
            	}
            }
        }
       		
        return sb.toString();
    }
    
    /**
     * Creates or truncates the file. It returns true once write returns, and an IOException raised
     * while closing is printed but does not change that result.
     */
    public static boolean writeUTF8(String filepath, String data)
    {
        FileOutputStream fos = null;
        OutputStreamWriter osr = null;
        
        boolean ret = false;
        
        try
        {
            fos = new FileOutputStream(filepath);
            osr = new OutputStreamWriter(fos,"UTF8");
            osr.write(data);
            ret = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing the writer flushes it and closes the stream; the stream is closed alone only
            // if the writer was never made.
            if (osr != null)
            {
            	try
            	{
            		osr.close();
            	}
            	catch(IOException e)
            	{
            		e.printStackTrace();
            	}
            }
            else if (fos != null)
            {
            	try
            	{
            		fos.close();
            	}
            	catch(IOException e)
            	{
            		e.printStackTrace();
            	}
            	
            }
        }
        
        return ret;
    }

    /**
     * Opens the file in append mode, creating it if it is absent. The result starts as true and is
     * cleared only by an IOException while opening or writing.
     */
    public static boolean appendUTF8(String filepath, String data)
    {
        FileOutputStream fos = null;
        OutputStreamWriter osr = null;
        boolean ret = true;

        try
        {
            fos = new FileOutputStream(filepath,true); // true = append mode
            osr = new OutputStreamWriter(fos,"UTF8");
            osr.write(data);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret = false;
        }
        finally
        {
            if (osr != null)
            {
            	try
            	{
            		osr.close();
            	}
            	catch(IOException e)
            	{
            		e.printStackTrace();
            	}
            }
            else if (fos != null)
            {
            	try
            	{
            		fos.close();
            	}
            	catch(IOException e)
            	{
            		e.printStackTrace();
            	}
            	
            }
        }

        return ret;
    }
    
}
