/*
 * Fetches song map markers (Blip) from an HTTP service, either one request per chunk id or one
 * request for a map viewport turned into a circle. Each request URL carries a circle centre and
 * radius, plus artist and title when artist is set. The XML response goes through MusicBlipParser.
 * doGet runs every GET on a new DefaultHttpClient kept in mClient, so cancel() on another thread
 * can shut that client down. After cancel(), doGet returns null, so each later getBlips call
 * returns an empty array.
 */
package com.pelvazo.common.community.maps;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.GeoMath;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.lyricplayer.android.common.model.Circle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MusicBlipFetcher
{
    /**
     * When artist is non-null, getFetchUrl URL-encodes both artist and title into every request.
     */
    public String  artist;
    public String  title;
    
    private static final String COMM_FAIL_MSG = "Communication error, server response code: ";
    static String SERVICE_URL = "http://lyrics.lyricservice.example/lyricservice/services/getLocal?";

    MusicBlipParser parser = new MusicBlipParser();

    /**
     * mClient holds the client of the request in flight so cancel() can reach it. The shown code
     * never clears mCancelled once it is set, so a cancelled fetcher stays inert.
     */
    volatile HttpClient mClient    = null;
    volatile boolean    mCancelled = false;

    /**
     * Chunks are fetched one after another and results keep chunkIds order. A failure on any chunk
     * throws and drops the blips gathered so far.
     */
    public Blip[] getBlips(long[] chunkIds) throws CommunicationException, FetchInProgressException
    {
        ArrayList<Blip> ret = new ArrayList<Blip>();

        String xml;
        for (long chunk : chunkIds)
        {
            String url = getFetchUrl(chunk);
            xml = fetchXml(new HttpGet(url));

            //see if blips came back (presence of any <long> tag is used as indication)
            if (xml != null && xml.contains("long"))
            {
                // This is only logged; the response is still parsed.
                if (xml.contains("Cannot modify header"))
                    Log.e("PelvaZo", "MusicBlipFether - server error detected");

                // The server answers for a circle around the chunk, which can reach into
                // neighbouring chunks, so only blips whose computed chunk equals this one are
                // kept.
                addBlips(ret, parser.parse(xml), chunk);
            }
        }
        return ret.toArray(new Blip[0]);
    }

    /**
     * Spans are in microdegrees, like GeoPoint. For example, latSpan 20000 and lngSpan 30000 put
     * lowerLeft 10000 and 15000 below the centre, and the radius is the half-diagonal from there.
     * A radius of 2000 (in GeoMath.getDistance units) drops under the 3000 threshold to 1300.
     */
    public Blip[] getBlips(GeoPoint center, int latSpan, int lngSpan) throws CommunicationException, FetchInProgressException
    {

        // The empty array is returned when cancelled, when the body is null, or when it lacks
        // "long".
        Blip[] ret = {};

        // the server searches by radius instead of rectangle; small radii are scaled down
        GeoPoint lowerLeft = new GeoPoint(center.getLatitudeE6() - (latSpan / 2),
                                          center.getLongitudeE6() - (lngSpan / 2));
        float radius_factor = 0.65f;
        double radius = GeoMath.getDistance(lowerLeft, center);
        if (radius < 3000)
            radius *= radius_factor;

        Circle searchArea = new Circle(center, radius);

        String xml;
        String url = getFetchUrl(searchArea);
        xml = fetchXml(new HttpGet(url));

        //see if blips came back (presence of any <long> tag is used as indication)
        if (xml != null && xml.contains("long"))
        {
            ret = parser.parse(xml);
        }

        return ret;
    }

    private static void addBlips(ArrayList<Blip> target, Blip[] patch, long chunk)
    {
        for (Blip b : patch)
            if (GeoMath.computeChunk(b.point) == chunk)
                target.add(b);
    }
    
    /**
     * Keyed by "artist:title", so a later blip with the same pair replaces an earlier one, also
     * across chunks. The private list overload keeps duplicates.
     */
    public static void addBlips(HashMap<String, Blip> target, Blip[] patch, long chunk)
    {
        for (Blip b : patch)
            if (GeoMath.computeChunk(b.point) == chunk)
                target.put(b.artist + ":" + b.title, b);
    }

    /**
     * Wraps the three checked failures in one CommunicationException. A CommunicationException
     * from a non-200 response passes through unchanged.
     */
    private String fetchXml(HttpGet getMethod) throws CommunicationException
    {
        try
        {
            final String xml = doGet(getMethod);
            return xml;
        } catch (IOException e)
        {
            throw new CommunicationException("Error fetching blips", e);
        } catch (HttpException e)
        {
            throw new CommunicationException("Error fetching blips", e);
        } catch (InterruptedException e)
        {
            throw new CommunicationException("Error fetching blips", e);
        }
    }

    private String doGet(HttpGet method) throws IOException, HttpException, InterruptedException,
            CommunicationException
    {
        String xml = null;
        if (!mCancelled)
        {
            // A client left over from an earlier request, such as one that ended with an error, is
            // shut down before it is replaced.
            if (mClient != null)
            {
                try
                {
                    mClient.getConnectionManager().shutdown();
                } catch (Exception e)
                {
                }
                mClient = null;
            }
            final HttpClient client = new DefaultHttpClient();
            mClient = client;
            // This call blocks, and cancel() may shut down this client's connection manager from
            // another thread while it waits.
            HttpResponse resp = client.execute(method);

            final int responseCode = resp.getStatusLine().getStatusCode();
            // Only 200 is accepted. On other codes the client stays in mClient until the next
            // doGet or cancel() shuts it down.
            if (responseCode == HttpStatus.SC_OK)
            {
                xml = EntityUtils.toString(resp.getEntity());
                client.getConnectionManager().shutdown();
                mClient = null;
            }
            else
            {
                throw new CommunicationException(COMM_FAIL_MSG + responseCode);
            }
        }
        return xml;
    }

    public void cancel()
    {
        mCancelled = true;
        // The local copy keeps the null check and the shutdown on the same object while doGet may
        // reset mClient concurrently.
        final HttpClient client = mClient;
        if (client != null)
        {
            try
            {
                client.getConnectionManager().shutdown();
            } catch (Exception e)
            {
            }
            mClient = null;
        }
    }

    private String getFetchUrl(long chunkId)
    {
        return getFetchUrl(GeoMath.chunkToCircle(chunkId));
    }

    private String getFetchUrl(Circle c)
    {
        // E6 coordinates divided by 1e6 give decimal degrees, e.g. 47606200 becomes 47.6062.
        // SERVICE_URL ends in '?', so parameters append directly.
        String url = ServiceHost.redirect(SERVICE_URL) + "lat=" + (c.point.getLatitudeE6() / 1000000d) + "&long="
                + c.point.getLongitudeE6() / 1000000d + "&radius=" + c.radius;
        if (artist!=null)
            url = appendArtistTitle(url);
        if (artist==null) 
            Log.d("PelvaZo", "MusicBlipFether artist is null");
        Log.d("PelvaZo", "MusicBlipFether using url "+url);
        return url;
    }

    /**
     * UTF-8 support is required on every Java platform. If the exception still occurs, the URL is
     * returned without artist and title.
     */
    private String appendArtistTitle(String url)
    {
        try
        {
            StringBuilder sb = new StringBuilder(url);
            sb.append("&artist=");
            sb.append(URLEncoder.encode(artist,"UTF-8")); //$NON-NLS-1$
            sb.append("&title=");
            sb.append(URLEncoder.encode(title,"UTF-8")); //$NON-NLS-1$
            url = sb.toString();
        }catch(UnsupportedEncodingException e)
        {
            Log.e("Pelvazo", "Failed to add artist and title to url", e);
        }
        return url;
    }
   
}
