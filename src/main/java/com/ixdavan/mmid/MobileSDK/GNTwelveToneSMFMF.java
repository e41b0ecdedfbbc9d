/*
 * Holds image data for a URL and gives a toString that lists its data, size, MIME type, URL,
 * superclass text, class and hash code.
 */
package com.ixdavan.mmid.MobileSDK;

import java.util.Arrays;

public class GNTwelveToneSMFMF extends GNImage
{

    public GNTwelveToneSMFMF(String url) {
        super(url);
    }
    
    public String toString() {
        // This fallback text is returned unchanged if any getter below throws, because the
        // exception is swallowed.
        String s = "GNTwelveToneSmfmf [getData()=null, getSize()=null, getMimeType()=null, getUrl()=null, toString()=null, getClass()=null, hashCode()=null]";
        try {
            final String arrayToString = Arrays.toString(this.getData());
            final String mimeType = this.getMimeType();
            final String url = this.getUrl();
            final String superText = super.toString();
            final String classText = String.valueOf(this.getClass());
            final int hashCode = this.hashCode();
            s = "GNTwelveToneSmfmf [getData()=" + arrayToString + ", getSize()=" + this.getSize() + ", getMimeType()=" + mimeType + ", getUrl()=" + url + ", toString()=" + superText + ", getClass()=" + classText + ", hashCode()=" + hashCode + "]";
         } 
        catch (Exception ex) { }
        return s;
    }
}
