/*
 * Album fetch post-handler that lets the parent parse the response, then stamps the song position
 * given at construction onto the first search response.
 */
package com.ixdavan.mmid.MobileSDK;

import org.w3c.dom.Node;

class GNFetchFromIDPostHandlerForStream extends GNAlbumFetchFromIDPostHandler {

	private int songPosition ;
	
	GNFetchFromIDPostHandlerForStream(GNConfig config, GNSearchResultReady handler, GNSearchResult searchResult,
			FPXCallback queryCallBack, String mobisInfo, int songPosition) {
		super(config, handler, searchResult, queryCallBack, mobisInfo);
		this.songPosition = songPosition ;
	}
	
	@Override
	protected void parseResponses(Node node){
		super.parseResponses(node);
        // A null or empty response array is left untouched; later responses are never stamped.
        GNSearchResponse[] searchresponse = result.getResponses() ;
        if((searchresponse != null)&&(searchresponse.length > 0))
            searchresponse[0].setSongPosition(this.songPosition);
	}
}
