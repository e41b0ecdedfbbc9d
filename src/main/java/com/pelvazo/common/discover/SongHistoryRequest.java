/*
 * Fetches one user's recent song history from the web API and turns the XML reply into a list of
 * ListenerSong objects. getHistory builds the request URL and passes it to executeRequest with a
 * ListSongParser. That parser's root element hooks a nested ListenerSong parser onto each "song"
 * child. Every song that parser finishes is appended to the list the outer parser created.
 * getCacheTTL reports five minutes for these replies.
 */
package com.pelvazo.common.discover;

import android.sax.RootElement;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SongHistoryRequest extends ApiRequest<List<ListenerSong>> {
	
	public static final int DEFAULT_HISTORY_LENGTH = 50;
	
	public SongHistoryRequest(PelvaZoUser forUser, String userUuid, String userToken) {
		super(forUser, userUuid, userToken);
	}
	
	/**
	 * friendUuid picks whose history is read, and limit is sent to the server unchanged, with no
	 * clamping here; DEFAULT_HISTORY_LENGTH is 50.
	 */
	public List<ListenerSong> getHistory(String friendUuid, int limit)
		throws Exception, CommunicationException {
		
		SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_GET_SONGS);
		url.append("userUuid", friendUuid);
		url.append("limit", limit);
		return executeRequest(url, new ListSongParser());
	}
	

	private class ListSongParser extends ApiXmlResponseParser<List<ListenerSong>> {

		@Override
		protected List<ListenerSong> createResultInstance(Attributes a) {
			return new ArrayList<ListenerSong>();
		}
		
		@Override
		public RootElement getRootElement() {
			RootElement root = super.getRootElement();
			
			// A single nested parser is attached once to the "song" element and then reused for
			// every song in the reply.
			ListenerSong.ListenerSongParser parser = new ListenerSong.ListenerSongParser();

			// The alias is set before appendElementsTo attaches the parser's listeners to the
			// element.
			parser.setTimestampAlias("date_time");
			
			parser.appendElementsTo(root.getChild(getNamespace(), "song"));
			
			parser.setResultListener(new ResultListener<ListenerSong>() {

				@Override
				public void onInstanceParsed(ListenerSong instance) {
					// getResult here belongs to the outer parser: the list made in
					// createResultInstance. Songs are therefore added in the order they appear in
					// the XML.
					getResult().add(instance);
				}
				
			});
			
			return root;
		}
	}

	@Override
	protected long getCacheTTL() {
		// 5 minutes
		return 5 * 60 * 1000;
	}
	
}
