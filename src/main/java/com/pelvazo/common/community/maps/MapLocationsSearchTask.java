/*
 * Searches map locations by a text phrase in the background. The query URL is built from the
 * phrase and device id, and the connection is opened with fixed timeouts. The XML reply is parsed
 * with android.sax element listeners into MapLocation objects. A search that fails is retried up
 * to mMaxRetriesCount times until one returns a non-null array. Unless the task is cancelled,
 * onPostExecute then hands the array, or null, to the listener.
 */
package com.pelvazo.common.community.maps;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.MapLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * AsyncTask that performs search of map locations
 */
public class MapLocationsSearchTask extends AbsAsyncTask<MapLocationsSearchTaskParams.CommonParams, Integer, MapLocation[]>
{
    /**
     * Results is null when every attempt failed.
     */
    public interface SearchResultListener {
        /**
         * Notification about search result.
         * @param task Related task.
         * @param results Found map locations if any or null.
         */
        void onMapLocationsSearchResult(MapLocationsSearchTask task, MapLocation[] results);
    }

    private static final String API_URL_PHRASE = "http://maps-api.example/services/getLocationsXML?";
    
    private SearchResultListener mListener = null;
    
    @Override
    public MapLocation[] doInBackground(MapLocationsSearchTaskParams.CommonParams... params) {
        
        MapLocation[] rvs = null;

        mListener = params[0].mListener;        
        
        // Each attempt opens a new connection and uses a new parser. For example, a count of 3
        // allows up to three attempts, and a count of 0 makes none and returns null.
        for (int i = 0; i < params[0].mMaxRetriesCount; i++) {
            rvs = doSearch(params[0]);
            // An empty array is not null, so a search that finds nothing counts as success and
            // stops the retries.
            if (rvs != null) {
                break;
            }
        }
        
        if (rvs == null) {
            Log.e("PelvaZo", "MapLocationsSearchTask: Failed to search map locations - return null");
        }

        return rvs;
    }
    
    private MapLocation[] doSearch(MapLocationsSearchTaskParams.CommonParams searchParams) {
        MapLocation[] rvs = null;
        InputStream xml = null;
        
        try {
            // A new parser per attempt means entries parsed before a failure do not carry into the
            // next attempt.
            SearchTaskParser parser = new SearchTaskParser();
            xml = fetchXmlStream(prepareUrl(searchParams));
            parser.parse(xml);
            rvs = parser.getResults();
        } catch (Exception ex) {
            Log.d("PelvaZo", "MapLocationsSearchTask: Failed to search map locations: " + ex);
            rvs = null;
        } finally {
            // The stream is closed on success and on failure, and errors from closing are ignored.
            if (xml != null) {
                try {
                    xml.close();
                } catch (IOException ignored) {
                }
            }
        }
        
        return rvs;
    }
    
    @Override
    protected void onPostExecute(MapLocation[] result) {

        super.onPostExecute(result);
        
        // A cancelled task gives no notification at all, not even a null result.
        if (!isCancelled()) {
            if (result != null) {
                Log.d("PelvaZo", "MapLocationsSearchTask: Found map locations: " + result.length);            
            } else {
                Log.d("PelvaZo", "MapLocationsSearchTask: Failed to search map locations");
            }

            if (mListener != null) {
                mListener.onMapLocationsSearchResult(this, result);
            }
        }
    }
    
    private InputStream fetchXmlStream(String xmlUrl) throws CommunicationException {
        try {
            URL url = new URL(xmlUrl);
            final URLConnection conn = url.openConnection();
            // The connection gets 15 seconds to connect and 20 seconds to read. Any failure,
            // including a malformed URL, is wrapped in a CommunicationException.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(20 * 1000);
            return conn.getInputStream();
        } catch (Exception e) {
            throw new CommunicationException("Error connecting to server", e);
        }
    }

    /**
     * Prepare url for specific phrase suggestions.
     */
    private String prepareUrl(MapLocationsSearchTaskParams.CommonParams searchParams) throws UnsupportedEncodingException {
        
        String rvs = API_URL_PHRASE;
        
        // Only PhraseParams is accepted. Any other subclass throws AssertionError, which
        // doSearch's catch of Exception does not catch, so it leaves doInBackground without a
        // retry.
        if (searchParams instanceof MapLocationsSearchTaskParams.PhraseParams) {
            MapLocationsSearchTaskParams.PhraseParams params = (MapLocationsSearchTaskParams.PhraseParams) searchParams;
        
            // A null phrase or device id is sent as an empty value, and the phrase is trimmed
            // first.
            rvs = StringUtils.appendQueryString(rvs, "location", (params.mPhrase != null) ? params.mPhrase.trim() : "");
            rvs = StringUtils.appendQueryString(rvs, "device", (params.mDeviceId != null) ? params.mDeviceId : "");
        } else {
            throw new AssertionError();
        }

        return rvs;
    }
    
    /**
     * Reader of SAX api recognizing elements in xml stream.
     */
    private static class SearchTaskParser {
        
        private static final String NAMESPACE = "";

        /**
         * Filled by the end listener of each location element, in document order.
         */
        private List<MapLocation> mResults = new ArrayList<MapLocation>();
        
        // temporary field during parsing
        private String mName = "";
        /**
         * These hold the last text seen for each child element and are not reset between entries.
         * The location end listener reads whatever they hold at that moment.
         */
        private String mLatitude = "";
        private String mLongitude = "";

        /**
         * Ctor.
         */
        public SearchTaskParser() {
        }
        
        /**
         * Retrieve array of found map loctations.
         */
        public final MapLocation[] getResults() {
            final MapLocation[] res = new MapLocation[mResults.size()];
            return mResults.toArray(res);
        }
        
        /**
         * Parse xml stream.
         * @param xml Stream of xml text.
         */
        public final void parse(InputStream xml) {
            // use the xmlpull SAX driver
            System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
            
            // The expected shape is a results root containing location entries, each with name,
            // latitude and longitude children.
            RootElement root = new RootElement(NAMESPACE, "results");
            
            Element entry = root.getChild(NAMESPACE, "location");
            
            prepareTags(root, entry);
            
            try {
                XMLReader reader = XMLReaderFactory.createXMLReader();
                reader.setContentHandler(root.getContentHandler());
                // Any parse error is rethrown unchecked, and doSearch catches it and treats the
                // attempt as failed.
                reader.parse(new InputSource(xml));
            } catch (Exception e) {
                // report parsing failures to the caller
                throw new RuntimeException("Sax Parsing Exception", e);
            }
        }
        
        private void prepareTags(RootElement root, Element entry) {
            
            final Element nameEntry = entry.getChild("name");
            final Element latitudeEntry = entry.getChild("latitude");
            final Element longitudeEntry = entry.getChild("longitude");
            
            nameEntry.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mName = body;
                }
            });
            latitudeEntry.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mLatitude = body;
                }
            });
            longitudeEntry.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mLongitude = body;
                }
            });
            
            entry.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // Built when each location element ends. Non-numeric latitude or longitude
                    // text makes parseDouble throw, and that fails the whole parse, not just this
                    // entry.
                    mResults.add(new MapLocation(mName, Double.parseDouble(mLatitude), Double.parseDouble(mLongitude)));
                }
            });
        }
    }
}
