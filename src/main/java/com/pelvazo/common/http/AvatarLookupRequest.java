/*
 * Fetches the thumbnail URL of a user's avatar: lookupAvatarUrl builds a signed URL for the avatar
 * endpoint with the uuid, passes it to executeRequest with ThumbnailLookupParser, and reads the
 * URL from the result. The parser creates a ThumbnailLookupData as its result, which both its text
 * listener and lookupAvatarUrl cast back to; the URL stays null if the response has no thumb
 * element.
 */
package com.pelvazo.common.http;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.discover.APIException;
import com.pelvazo.common.discover.ApiRequest;
import com.pelvazo.common.discover.ApiXmlResponseParser;
import com.pelvazo.common.discover.SimpleApiResult;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.PelvaZoUser;

import org.xml.sax.Attributes;

/**
 * Class for looking up a user's avatar.
 */
public class AvatarLookupRequest extends ApiRequest<SimpleApiResult>
{
	public static final int ERR_NO_THUMBNAIL = 1050;

	public AvatarLookupRequest(PelvaZoUser loggedInUser, String apiKey, String apiAuth) {
		super(loggedInUser, apiKey, apiAuth);
	}
		
	/**
	 * Returns the URL of an existing PelvaZo user avatar picture.
	 * 
	 * @param uuid The user to look up
	 * @return String URL
	 * @throws CommunicationException
	 * @throws Exception
	 */
	public String lookupAvatarUrl(String uuid) throws CommunicationException, Exception, APIException
	{		
		SecureUrlBuilder b = createUrlBuilder(UrlServiceApi.API_URL_USER_AVATAR);
		// UrlBuilder.append skips a null or empty uuid, so the request then carries no uuid
		// parameter.
		b.append("uuid", uuid);
		
		ThumbnailLookupData result = (ThumbnailLookupData) executeRequest(b, new ThumbnailLookupParser());
		return result.getThumbnailURL();
	}
    
    private static class ThumbnailLookupParser extends ApiXmlResponseParser<SimpleApiResult>
    {
        @Override
        protected SimpleApiResult createResultInstance(Attributes attributes)
        {
            return new ThumbnailLookupData();
        }
        
        @Override
        public RootElement getRootElement()
        {
        	// Parse <thumb> element
            RootElement result = super.getRootElement();
            // Registers a listener on the root's thumb child in the parser's namespace; the
            // element's text body becomes the result's thumbnail URL.
            result.getChild(
                    getNamespace(), "thumb").setEndTextElementListener(new EndTextElementListener()
                    {
                        public void end(String body)
                        {
                            ThumbnailLookupData l = (ThumbnailLookupData) getResult();
                                l.setThumbnailURL(body);        
                        }
                    }
                );
                return result;
        }

    }
    
    private static class ThumbnailLookupData extends SimpleApiResult
    {
    	private String mUrl;    	
		public String getThumbnailURL() { return mUrl; }
		public void setThumbnailURL(String url) { mUrl = url; }
		
    }
}
