/*
 * Runs a lyrics search as a background task. doInBackground builds a query URL from the parameter
 * object, opens an HTTP connection and feeds the XML reply to a SAX parser chosen by the parameter
 * subclass. It retries up to mMaxRetriesCount times until one attempt yields non-null results.
 * Each parser subclass registers android.sax listeners that copy child text into its own fields
 * and, at the end of each result element, append a LyricsSearchResult to one shared
 * LyricsSearchResults. Unless the task was cancelled, onPostExecute logs the outcome and passes
 * the results, or null after every attempt failed, to the listener taken from the parameters.
 */
package com.pelvazo.common.community.lyrics;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.exception.CommunicationException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Performing lyric search using the lyrics server side
 *
 */
public class LyricsSearchTask extends AbsAsyncTask<LyricsSearchTaskParams.CommonParams, Integer, LyricsSearchResults>{

    /**
     * Base URL for artist/title searches; prepareUrl appends its query pairs after the trailing
     * question mark. Both URL fields are static and not final, so reassigning one changes the
     * endpoint for every task created afterwards.
     */
    static String API_URL_TITLE_ARTIST = "http://lyrics.service.example/services/muze_music_search?";
    static String API_URL_PHRASE = "http://lyrics.service.example/services/lyric_search.php?";
    
    /**
     * Page size for the no-argument constructor. It is sent as the limit query value and is used
     * by the phrase parser to work out whether more pages exist.
     */
    private static final int DEFAULT_ITEMS_PER_PAGE = 20;

    /**
     * Receives the final outcome of a task; results is null when every attempt failed.
     */
    public interface SearchResultListener {
        public void onLyricsSearchResult(LyricsSearchTask task, LyricsSearchResults results);
    }
    
    /**
     * Assigned from the first parameter inside doInBackground and read in onPostExecute, so no
     * listener is known until the task has started running.
     */
    private SearchResultListener mListener = null;
    
    private int mItemsPerPage = DEFAULT_ITEMS_PER_PAGE;
    
    public LyricsSearchTask() {
        super();
    }
    
    /**
     * itemsPerPage is not checked; zero or a negative value goes straight into the limit query and
     * into the has-more arithmetic.
     */
    public LyricsSearchTask(int itemsPerPage) {
        super();
        mItemsPerPage = itemsPerPage;
    }
    
    /**
     * Only params[0] is used; further parameters are ignored, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public LyricsSearchResults doInBackground(final LyricsSearchTaskParams.CommonParams... params) {
        mListener = params[0].mListener;
        // doSearch returns null on any failure, so with the default count of 3 the request is sent
        // at most three times. A count of zero or less sends nothing and returns null.
        for (int i = 0 ; i < params[0].mMaxRetriesCount ; i++) {
            final LyricsSearchResults res = doSearch(params[0]);
            if (res != null) {
                return res;
            }
        }
        Log.e("LyricsApp", "LyricsSearchTask: Failed to search lyrics - return null");
        return null;
    }
    
    /**
     * Makes one attempt. Every Exception is caught and logged, including connection failures
     * wrapped by fetchXml, encoding errors from prepareUrl and parse failures, and null tells the
     * caller to retry. A successful parse yields a non-null object, so an empty reply gives an
     * empty result set rather than another attempt.
     */
    private LyricsSearchResults doSearch(final LyricsSearchTaskParams.CommonParams searchParams) {
        try {
            final String searchUrl = prepareUrl(searchParams);
            final InputStream xml = fetchXml(searchUrl);
            try {
            LyricsSearchResultsParser parser = null;
            // The parser must match the parameter subclass that prepareUrl used to choose the
            // endpoint, because each parser expects a different reply layout.
            if (searchParams instanceof LyricsSearchTaskParams.ArtistTitleParams) {
                final LyricsSearchTaskParams.ArtistTitleParams atParams = (LyricsSearchTaskParams.ArtistTitleParams)searchParams;
                parser = new ArtistTitleSearchResultsParser(atParams.mPageNumber, mItemsPerPage); 
            } else if (searchParams instanceof LyricsSearchTaskParams.PhraseParams) {
                final LyricsSearchTaskParams.PhraseParams phParams = (LyricsSearchTaskParams.PhraseParams)searchParams;
                parser = new PhraseSearchResultsParser(phParams.mPageNumber, mItemsPerPage);
            } else {
                throw new AssertionError();
            }
            
            // parse() rethrows its SAX and read failures as a RuntimeException, so a malformed or
            // cut-off document is a failed attempt and is retried.
            parser.parse(xml);
            LyricsSearchResults results = parser.getResults();
            if (results == null) {
                results = new LyricsSearchResults();
            }
            
            return results;
            } finally {
                // The stream is closed whether parsing succeeded or failed. Close errors are
                // swallowed so that they cannot turn a finished result into a retry.
                try {
                    xml.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ex) {
            Log.d("LyricsApp", "LyricsSearchTask: Failed to search lyrics: " + ex);
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(LyricsSearchResults result) {
        super.onPostExecute(result);
        // A cancelled task skips both the log line and the listener callback, so a caller that
        // cancels gets no notification from here.
        if (!isCancelled()) {
            if (result != null) {
                Log.d("LyricsApp", "LyricsSearchTask: Found lyrics: " + result.mResults.size());
            } else {
                Log.d("LyricsApp", "LyricsSearchTask: Failed to search lyrics");
            }
            if (mListener != null) {
                mListener.onLyricsSearchResult(this, result);
            }
        }
    }

    /**
     * Each attempt is bounded by a 15 s connect timeout and a 20 s read timeout. Any failure while
     * opening the stream becomes a CommunicationException, which doSearch treats as a failed
     * attempt. The caller owns the returned stream and must close it.
     */
    private InputStream fetchXml(String xmlUrl) throws CommunicationException {
        try {
            URL url = new URL(xmlUrl);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(20 * 1000);
            return conn.getInputStream();
        } catch (Exception ex) {
            throw new CommunicationException("Error connecting to server", ex);
        }
    }
    
    /**
     * Query values are trimmed, and null becomes an empty string, so a missing artist, title or
     * phrase still sends its key. For example, page 2 with 20 items per page sends start=2 and
     * limit=20: start carries mPageNumber unchanged.
     */
    private String prepareUrl(final LyricsSearchTaskParams.CommonParams searchParams) throws UnsupportedEncodingException {
        String apiUrl = null;
        if (searchParams instanceof LyricsSearchTaskParams.ArtistTitleParams) {
            final LyricsSearchTaskParams.ArtistTitleParams atParams = (LyricsSearchTaskParams.ArtistTitleParams)searchParams;
            apiUrl = API_URL_TITLE_ARTIST;
            apiUrl = StringUtils.appendQueryString(apiUrl, "type", "songs");
            apiUrl = StringUtils.appendQueryString(apiUrl, "artist", atParams.mArtist != null ? atParams.mArtist.trim() : "");
            apiUrl = StringUtils.appendQueryString(apiUrl, "title", atParams.mTitle != null ? atParams.mTitle.trim() : "");
        } else if (searchParams instanceof LyricsSearchTaskParams.PhraseParams) {
            final LyricsSearchTaskParams.PhraseParams phParams = (LyricsSearchTaskParams.PhraseParams)searchParams;
            apiUrl = API_URL_PHRASE;
            apiUrl = StringUtils.appendQueryString(apiUrl, "q", phParams.mPhrase != null ? phParams.mPhrase.trim() : "");
        } else {
            // An unknown CommonParams subclass fails here with AssertionError. It is an Error, not
            // an Exception, so it escapes the catch in doSearch and is never retried.
            throw new AssertionError();
        }
        apiUrl = StringUtils.appendQueryString(apiUrl, "start", String.valueOf(searchParams.mPageNumber));
        apiUrl = StringUtils.appendQueryString(apiUrl, "limit", String.valueOf(mItemsPerPage));
        apiUrl = StringUtils.appendQueryString(apiUrl, "device", searchParams.mDeviceId != null ? searchParams.mDeviceId : "");
        return apiUrl;
    }
    
    /**
     * Base for the reply parsers. parse calls prepareTags so that a subclass can attach listeners
     * before reading, and those listeners fill mResults through addResult and setHasMoreFlag. One
     * instance collects into a single results object, so each parser serves one document.
     */
    private static abstract class LyricsSearchResultsParser {
        private static final String NAMESPACE = "";
        
        private LyricsSearchResults mResults = new LyricsSearchResults();
        protected abstract void prepareTags(final RootElement root, final Element entry);
        
        private int mPageNumber = 0;
        private int mItemsPerPage = 0;
        
        public LyricsSearchResultsParser(int pageNumber, int itemsPerPage) {
            super();
            mPageNumber = pageNumber;
            mItemsPerPage = itemsPerPage;
        }
        
        public final LyricsSearchResults getResults() {
            return mResults;
        }
        
        protected final void addResult(final LyricsSearchResult res) {
            mResults.mResults.add(res);
        }
        
        protected final void setHasMoreFlag(final boolean flag) {
            mResults.mHasMore = flag;
        }
        
        protected final int getPageNumber() {
            return mPageNumber;
        }
        
        protected final int getItemsPerPage() {
            return mItemsPerPage;
        }
        
        /**
         * Sets the process-wide SAX driver property on every call, which also affects any other
         * XMLReaderFactory use in the app. Only a root named results and result children beneath
         * it are bound, both in the empty namespace.
         */
        public final void parse(InputStream in) {
            // Set the property to use the special xmlpull implementation
            // that Android provides
            System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
            
            // Create the root of the XML parsing tree
            RootElement root = new RootElement(NAMESPACE, "results");
            Element entry = root.getChild(NAMESPACE, "result");
            // The listeners must be attached before root.getContentHandler() is used for parsing,
            // or the matching elements fire nothing.
            prepareTags(root, entry);
            // Create the reader that actually parses the data and binds it to our root element
            try {
              XMLReader reader = XMLReaderFactory.createXMLReader();
              reader.setContentHandler(root.getContentHandler());
              reader.parse(new InputSource(in));
            } catch (Exception e) {
              throw new RuntimeException("Sax Parsing Exception", e);
            }
        }
    }
    
    /**
     * Holds the title, album and artist text in fields and copies them into a new result at each
     * result end tag. The fields are never reset, so an entry that lacks one of these children
     * carries over the previous entry's value.
     */
    private class ArtistTitleSearchResultsParser extends LyricsSearchResultsParser {
        
        private String mTextTitle = "";
        private String mTextAlbum = "";
        private String mTextArtist = "";

        public ArtistTitleSearchResultsParser(int pageNumber, int itemsPerPage) {
            super(pageNumber, itemsPerPage);
        }

        @Override
        public void prepareTags(RootElement root, Element entry) {
            // more_results is bound as a direct child of results. Boolean.valueOf gives true only
            // for the text true in any letter case, so any other body, including an empty one,
            // clears mHasMore.
            final Element more = root.getChild("more_results");
            final Element title = entry.getChild("title");
            final Element album = entry.getChild("album");
            final Element artist = entry.getChild("artist");
            
            more.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    setHasMoreFlag(Boolean.valueOf(body));
                }
            });
            
            title.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mTextTitle = body;
                }
            });
            
            album.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mTextAlbum = body;
                }
            });
            
            artist.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mTextArtist = body;
                }
            });
            
            entry.setEndElementListener(new EndElementListener(){
                @Override
                public void end() {
                    LyricsSearchResult res = new LyricsSearchResult();
                    res.mAlbum = mTextAlbum;
                    res.mTitle = mTextTitle;
                    res.mArtist = mTextArtist;
                    addResult(res);
                }
            });
        }
    }
    
    /**
     * Works like the artist/title parser but holds six more per-entry fields, which are also never
     * reset between entries. Whether more pages exist is derived from a totalResults attribute on
     * the root rather than from a child element.
     */
    private class PhraseSearchResultsParser extends LyricsSearchResultsParser {
        
        private String mTextTitle = "";
        private String mTextAlbum = "";
        private String mTextArtist = "";
        private String mSongId = "";
        private String mFulLine = "";
        private String mLyricGroupId = "";
        private String mLyricLineId = "";
        private String mWeight = "";
        private String mOccurencesCnt = "";

        public PhraseSearchResultsParser(int pageNumber, int itemsPerPage) {
            super(pageNumber, itemsPerPage);
        }

        @Override
        public void prepareTags(RootElement root, Element entry) {
            final Element title = entry.getChild("title");
            final Element album = entry.getChild("album");
            final Element artist = entry.getChild("artist");
            final Element songId = entry.getChild("song_id");
            final Element fullLine = entry.getChild("full_line");
            final Element lyricGroupId = entry.getChild("lyricGroupId");
            final Element lyricLineId = entry.getChild("lyricLineId");
            final Element weight = entry.getChild("weight");
            final Element occurences = entry.getChild("occurrence_count");
            
            root.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attr) {
                    try {
                        // For example, page 0 with 20 per page and totalResults=45 gives 20 < 45,
                        // so more pages exist; page 2 gives 60 < 45, so none remain. This
                        // arithmetic treats mPageNumber as zero-based.
                        final int currentResults = (getPageNumber() + 1) * getItemsPerPage();
                        // A missing or non-numeric attribute throws here, and the catch leaves
                        // mHasMore untouched.
                        final int totalResults = Integer.parseInt(attr.getValue("totalResults"));  
                        setHasMoreFlag(currentResults < totalResults);
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            });
            
            title.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mTextTitle = body;
                }
            });
            
            album.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mTextAlbum = body;
                }
            });
            
            artist.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mTextArtist = body;
                }
            });
            
            songId.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mSongId = body;
                }
            });
            
            fullLine.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mFulLine = body;
                }
            });
            
            lyricGroupId.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mLyricGroupId = body;
                }
            });
            
            lyricLineId.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mLyricLineId = body;
                }
            });
            
            weight.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mWeight = body;
                }
            });
            
            occurences.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mOccurencesCnt = body;
                }
            });
            
            // Runs at each result end tag, after that entry's child end-text listeners, so it sees
            // the values just read.
            entry.setEndElementListener(new EndElementListener(){
                @Override
                public void end() {
                    LyricsSearchResult res = new LyricsSearchResult();
                    res.mAlbum = mTextAlbum;
                    res.mTitle = mTextTitle;
                    res.mArtist = mTextArtist;
                    res.mSongId = mSongId;
                    res.mFullLine = mFulLine;
                    res.mLyricGroupId = mLyricGroupId;
                    res.mLyricLineId = mLyricLineId;
                    res.mWeight = mWeight;
                    res.mOccurence = mOccurencesCnt;
                    addResult(res);
                }
            });
        }
    }
}
