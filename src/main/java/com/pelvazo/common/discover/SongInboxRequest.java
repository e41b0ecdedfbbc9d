/*
 * Asks the API for a profile's songbox and parses the reply into a SongInboxContent. The URL
 * carries the profile uuid, and executeRequest runs it through a SongInboxParser. When the caller
 * hands in an existing container, a result factory returns that object instead of a new one.
 * Parsed collisions and songs are then appended to what it already holds. getCacheTTL reports five
 * minutes.
 */
package com.pelvazo.common.discover;

import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

import org.xml.sax.SAXException;

public class SongInboxRequest extends ApiRequest<SongInboxContent> {
	
	
	/**
	 * Songbox is the collision stories and other related discover content
	 * 
	 * @param forUser
	 * @param userUuid
	 * @param userToken
	 */
	public SongInboxRequest(PelvaZoUser forUser, String userUuid, String userToken) {
		super(forUser, userUuid, userToken);
	}
	
	/**
	 * gets songbox content for the specified profile uuid
	 * 
	 * @param profileUuid is the uuid of the profile to fetch
	 * @param result is the container that can be reused
	 * @return new song inbox content will be added to result and returned
	 * @throws SAXException 
	 */
	public SongInboxContent query(String profileUuid, final SongInboxContent result) throws Exception, SAXException {
		
		SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_SONGBOX);
		url.append("profileUuid", profileUuid);

		SongInboxContent.SongInboxParser parser = new SongInboxContent.SongInboxParser();
		// With a null result no factory is set, so the parser's own createResultInstance supplies
		// a fresh SongInboxContent.
		if (result != null) {
			parser.setResultFactory(new ApiXmlResponseParser.ResultFactory<SongInboxContent>(){
				@Override
				public SongInboxContent makeNewInstance() {
					// The factory returns the same caller-owned object every time, which is how
					// results accumulate in one container.
					return result;
				}
			});
		}
		
		return executeRequest(url, parser);
	}
	
	@Override
	protected long getCacheTTL() {
		// 5 minutes
		return 5 * 60 * 1000;
	}
	
}
