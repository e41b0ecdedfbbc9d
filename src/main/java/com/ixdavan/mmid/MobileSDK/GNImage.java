package com.ixdavan.mmid.MobileSDK;

/**
 * GNImage represents an image available for the matched content object.  GNImage
 * holds the image data and the image size.
 */
public class GNImage
{   
    private String size;
    private byte[] data;
    private String mimeType;
    private String url;
    
    /**
     * An image is built either from its data, size and MIME type, or from a URL alone; the URL
     * form leaves size and MIME type null.
     */
    public GNImage(  byte[] imageData, String imageSize, String mimeType )
    {
        GNAssert.Assert( imageSize != null, "size" );
        this.size = imageSize;

        GNAssert.Assert( imageData != null, "data" );
        this.data = imageData;
        
        GNAssert.Assert( mimeType != null, "mimeType" );
        this.mimeType = mimeType;
    }
    
    public GNImage( String imageUrl )
    {    
        GNAssert.Assert( imageUrl != null, "URL" );
        this.url =imageUrl;
    }

    /**
     * <code>getData</code> gets the image data. 
     * Image data may include BMP, GIF, JPEG, or PNG format depending on the metadata source.
     * @return a byte array                 
     */
    public byte[] getData() 
    {
        // URL-based images fetch their data on the first call and keep it, so later calls do not
        // hit the network again.
        if ( data == null && url != null )
            data = getImageData();
        
        return data;
    }
    
    /**
     * getSize returns the GNImageSize size constant
     * @return this image size value 
     */
    public String getSize() 
    {
        return size;
    }
    
    /**
     * getMimeType is the image MIME type returned by the servers for data responses.
     * @return this image MIME type
     */
    public String getMimeType()
    {
        return mimeType;
    }
    
    /**
     * getUrl returns the URL the image data is loaded from.
     * @return this image URL
     */
    public String getUrl()
    {
        return url;
    }

    @Override
    public String toString() 
    {
        // The byte count reads 0 while the data has not yet been loaded.
        return "GNImage => size:" + size + " mimeType:" + mimeType + " data: " + ( data == null ? 0 : data.length ) + " bytes";
    }
    
    /* gets the image data from URL */
    private byte[] getImageData() {
        
        byte[] imgdata = null;

        // An empty URL yields null, and so does an image that has neither data nor a URL.
        if ( (url != null) && (url.length() != 0) )
        {
            SyncWebService webservice = new SyncWebService();
            this.data  = webservice.getDataFromHttpGetURL( url ); 
            imgdata = this.data;
        }
        return imgdata;
    }
    
}
