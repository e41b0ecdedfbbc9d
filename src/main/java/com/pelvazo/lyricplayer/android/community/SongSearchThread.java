/*
 * Runs one song search off the calling thread and hands the outcome back through a Handler.
 * findSongs stores the request and receiver and starts the thread. run then builds the paged
 * search URL, downloads the XML response, parses it with android.sax into SongSearchResults, and
 * posts either onResults or onError to the receiver. Parsing also updates the request's
 * hasMoreResults from the response's totalResults attribute, which both the validity check and the
 * receiver then read. Because findSongs calls start, each instance serves a single request.
 */
package com.pelvazo.lyricplayer.android.community;

import android.content.Context;
import android.os.Handler;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.community.AbsSongSearchResultsActivity.SongSearchResult;
import com.pelvazo.lyricplayer.android.community.AbsSongSearchResultsActivity.SongSearchResults;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SongSearchThread extends Thread {

    /**
     * Created in the constructor, so callbacks run on the looper of the thread that builds this
     * object.
     */
    private Handler mHandler = new Handler();
    private SearchRequest mRequest = null;
    private SongSearchThread.SongResultsReceiver mReceiver = null;
    private PelvaZoProtocol mProtocol;
    
    public SongSearchThread(String pTitle, PelvaZoProtocol protocol)
    {
    	super(pTitle);
    	mProtocol = protocol;
    }

    public void findSongs(SearchRequest pRequest, SongSearchThread.SongResultsReceiver pReceiver, Context context)
    {
    	mRequest = pRequest;
    	mReceiver = pReceiver;
    	
    	// Calling findSongs a second time on the same instance throws IllegalThreadStateException
    	// from start.
    	start();
    }

	@Override
	public void run() {
		
		String lUrl;
		try {
            // Each failing stage reports once through sendError and ends the run.
            lUrl = makeURL(mRequest);
		} catch (UnsupportedEncodingException lExcept) {
			sendError(mRequest, "Can not prepare the URL", lExcept);
    		return;
		}
        Log.v("PelvaZo", "Song lyric search: " + lUrl);
		
		String lXML;
		
		try {
			lXML  = HttpUtils.slurpUrlAndClose(lUrl, mProtocol.getUserAgent(), true);
		} catch (CommunicationException lExcept) {
    		sendError(mRequest, String.format("Can not receive data from [%1$s]",lUrl), lExcept);
    		return;
		}
		
		SongSearchResults lResults;
		
		try {
			lResults = parseData(mRequest, lXML);
			// an empty page is only valid for a first page with nothing more to fetch
			if (!(mRequest.isFirst() && !mRequest.hasMoreResults())) {
				// The check runs after parsing, so hasMoreResults already reflects totalResults.
				// Example: page 0 with totalResults 0 is accepted empty and shows no results, but
				// page 0 with totalResults 50 and no result elements, or any empty later page,
				// raises an error.
				if (lResults.size() < 1)
					throw new Exception("Invalid results count was received!");
			}
		} catch (Exception lExcept) {
    		// The RuntimeException that parse wraps around a SAX failure is caught here as well.
    		sendError(mRequest, String.format("Can not parse data from [%1$s]",lUrl), lExcept);
    		return;
		}

		sendResults(lResults);
	}
	
	private void sendResults(final SongSearchResults pResults) {
		// interrupted() tests and clears the flag of the current thread, which is this search
		// thread inside run; an interrupt from cancelSearch that lands before this check
		// suppresses the callback.
		if (interrupted())
    		return;
    	if (mReceiver != null)
    		mHandler.post(new Runnable() {
				@Override
				public void run() {
					mReceiver.onResults(pResults);
				}
			});
	}

	private void sendError(final SearchRequest pRequest, final String pMessage, final Exception pExcept) {
		if (interrupted())
    		return;
    	if (mReceiver == null)
    		Log.v("PelvaZo", "Song lyric search: send error fails [null receiver]");
    	else
    		mHandler.post(new Runnable() {
    			@Override
		    		public void run() {
		    			mReceiver.onError(pRequest, pMessage, pExcept);
		    		}
    			});
	}

	/**
	 * start is the offset of the page's first item: page 2 with 20 items per page gives start=40
	 * and limit=20.
	 */
	private String makeURL(SearchRequest pRequest) throws UnsupportedEncodingException {
		SecureUrlBuilder query = mProtocol.getUrlBuilder(UrlServiceApi.API_URL_SEARCH);
		query.append("search", pRequest.getSearchRequest());
        query.append("start", String.valueOf(pRequest.getPageNo() * pRequest.getPageItemsCount()))
                .append("limit", String.valueOf(pRequest.getPageItemsCount()));
        return query.getSecureUrl();
	}

	private SongSearchResults parseData(SearchRequest pRequest, String pXML) 
			throws ParserConfigurationException, SAXException, IOException {
		// Results are bound to mRequest, the same object run passes as pRequest, so the root
		// listener updates that request's hasMoreResults.
		SongSearchResultsParser lParser = new SearchResultsParser(new SongSearchResults(mRequest));
		lParser.parse(pXML);
		return lParser.getResults();
	}

	/**
	 * Fills one SongSearchResult per result element from its title, album, artist, goodmatch,
	 * weight and playcount children; ids come from each element's id attribute.
	 */
	private class SearchResultsParser extends SongSearchResultsParser {

		/**
		 * Entry values are reset at the start of each result, so a result missing an element leaves
		 * that field at its initial value.
		 */
		protected String mAlbum   = "";
		protected String mArtist  = "";
		protected String mTitle   = "";
		protected String mTitleId   = "";
		protected String mAlbumId   = "";
		protected String mArtistId   = "";
		/**
		 * These three reset to null rather than "", so a result lacking the element carries null.
		 */
		protected String mGoodMatch;
		protected String mWeight;
		protected String mPlaycount;

		public SearchResultsParser(SongSearchResults pResults) {
			super(pResults);
		}


		@Override
		public void prepareTags() {
			final Element title = mEntry.getChild("title");
			final Element album = mEntry.getChild("album");
			final Element artist = mEntry.getChild("artist");
			final Element goodmatch = mEntry.getChild("goodmatch");
			final Element weight = mEntry.getChild("weight");
			final Element playcount = mEntry.getChild("playcount");

			mEntry.setStartElementListener(new StartElementListener(){
				@Override
				public void start(Attributes pAttributes) {
					mAlbum = ""; mArtist = ""; mTitle = "";
					mTitleId = ""; mAlbumId = ""; mArtistId = "";
					mGoodMatch = null; mWeight = null; mPlaycount = null;
				}
			});

            mRoot.setStartElementListener(new StartElementListener(){
                @Override
                public void start(Attributes pAttributes) {
                    SearchRequest lRequest = mResults.Request;
                    String lStr1 = pAttributes.getValue("totalResults");
                    try {
                        // Compares the total against the items covered up to this page; 1L makes
                        // the product long so large page numbers cannot overflow int. Example with
                        // 20 per page and totalResults 45: page 0 gives 45 > 20, so there are
                        // more; page 2 gives 45 > 60, so there are none. A missing or non-numeric
                        // total means no more pages.
                        lRequest.setHasMoreResult(Integer.parseInt(lStr1) > ((lRequest.getPageNo() + 1L) * lRequest.getPageItemsCount()));
                    } catch (NumberFormatException e) {
                        lRequest.setHasMoreResult(false);
                    }
                }
            });

			title.setStartElementListener(new StartElementListener(){
				@Override
				public void start(Attributes pAttributes) {
					// getValue returns null when the id attribute is absent, so the id becomes
					// null, not "".
					mTitleId = pAttributes.getValue("id");
				}
			});
			title.setEndTextElementListener(new EndTextElementListener(){
			    @Override
			    public void end(String body) {
                    mTitle = body;
			    }
			});
			
			album.setStartElementListener(new StartElementListener(){
				@Override
				public void start(Attributes pAttributes) {
					mAlbumId = pAttributes.getValue("id");
				}
			});

			album.setEndTextElementListener(new EndTextElementListener(){
			    @Override
			    public void end(String body) {
                    mAlbum = body;
			    }
			});

			artist.setStartElementListener(new StartElementListener(){
				@Override
				public void start(Attributes pAttributes) {
					mArtistId = pAttributes.getValue("id");
				}
			});
			artist.setEndTextElementListener(new EndTextElementListener(){
			    @Override
			    public void end(String body) {
                    mArtist = body;
			    }
			});
			weight.setEndTextElementListener(new EndTextElementListener(){
			    @Override
			    public void end(String body) {
                    mWeight = body;
			    }
			});
			playcount.setEndTextElementListener(new EndTextElementListener(){
			    @Override
			    public void end(String body) {
                    mPlaycount = body;
			    }
			});
			goodmatch.setEndTextElementListener(new EndTextElementListener(){
			    @Override
			    public void end(String body) {
                    mGoodMatch = body;
			    }
			});
			
			mEntry.setEndElementListener(new EndElementListener(){
				@Override
				public void end() {
					// Built at the end of each result element from the values gathered since its
					// start; blank rows are removed later in onResults.
					SongSearchResult lOne = new SongSearchResult();
					lOne.Album = mAlbum;
					lOne.Title = mTitle;
					lOne.Artist = mArtist;
					lOne.TitleId = mTitleId;
					lOne.AlbumId = mAlbumId;
					lOne.ArtistId = mArtistId;
					lOne.Weight = mWeight;
					lOne.Playcount = mPlaycount;
					lOne.Goodmatch = mGoodMatch;
					mResults.add(lOne);
				}
			});
		}
	}



	private abstract class SongSearchResultsParser
	{
		private static final String NAMESPACE = "";
	    protected RootElement mRoot;
	    protected Element mEntry;
	    AbsSongSearchResultsActivity.SongSearchResults mResults;
	    
	    public SongSearchResultsParser(AbsSongSearchResultsActivity.SongSearchResults pResults)
	    {
	        mResults = pResults;
	    }

	    public AbsSongSearchResultsActivity.SongSearchResults getResults() {
	        return mResults;
	    }
	    
	    public final void parse(String pXML)
	    {
	    	// Sets a process-wide system property naming the xmlpull SAX2 driver, so
	    	// XMLReaderFactory.createXMLReader picks that driver.
	    	System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
	        mRoot = new RootElement(NAMESPACE, "response");
	        // Only result elements directly under the response root are matched.
	        mEntry = mRoot.getChild(NAMESPACE, "result");
	        prepareTags(); 
	        try {
	        	XMLReader reader = XMLReaderFactory.createXMLReader();
	            reader.setContentHandler(mRoot.getContentHandler());
	            reader.parse(new InputSource(new StringReader(pXML)));
	        } catch(Exception e) {
	            // A parse failure is passed to the caller, which reports it as an error.
	            throw new RuntimeException("Sax Parsing Exception", e);
	        }
	    }
	    protected abstract void prepareTags();
	}
	
	/**
	 * Implemented by the search results fragment; both methods are invoked from the Handler's
	 * posted runnables.
	 */
	public interface SongResultsReceiver
	{
		void onError(SearchRequest pRequest, String pMessage, Exception pExcept);
		void onResults(AbsSongSearchResultsActivity.SongSearchResults pResults);
	}
}
