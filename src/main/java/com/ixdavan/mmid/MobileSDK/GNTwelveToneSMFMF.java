package com.ixdavan.mmid.MobileSDK;

import java.util.Arrays;

public class GNTwelveToneSMFMF extends GNImage
{

    public GNTwelveToneSMFMF(String url) {
        super(url);
    }
    
    /**
     * Lists data, size, MIME type, URL, the superclass text, class and hash code.
     */
    public String toString() {
        String s = "GNTwelveToneSmfmf [getData()=null, getSize()=null, getMimeType()=null, getUrl()=null, toString()=null, getClass()=null, hashCode()=null]";
        try {
            final String s2 = "GNTwelveToneSmfmf [getData()=";
            final String arrayToString = Arrays.toString(this.getData());
            final String s3 = ", getSize()=";
            final String s4 = ", getMimeType()=";
            final String mimeType = this.getMimeType();
            final String s5 = ", getUrl()=";
            final String url = this.getUrl();
            final String s6 = ", toString()=";
            final String string = super.toString();
            final String s7 = ", getClass()=";
            final String value = String.valueOf(this.getClass());
            final String s8 = ", hashCode()=";
            final int hashCode = this.hashCode();
            final String s9 = "]";
            // If any getter throws, the placeholder string with null values is returned instead.
            s = s2 + arrayToString + s3 + this.getSize() + s4 + mimeType + s5 + url + s6 + string + s7 + value + s8 + hashCode + s9;
         } 
        catch (Exception ex) { }
        return s;
    }
}
