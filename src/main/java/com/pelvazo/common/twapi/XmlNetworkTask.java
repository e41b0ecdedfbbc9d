/*
 * Connects the base network task to an XML parser: parse hands the response stream to inflateData,
 * which asks the subclass for an ApiResultParser and runs it with the request type taken from
 * getTwContext(). Parser failures are turned into the checked types the base task expects:
 * CommunicationException becomes IOException and SAXException becomes ParseException.
 */
package com.pelvazo.common.twapi;

import android.os.Build;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.ParseException;
import com.pelvazo.common.network.NetworkDataCallback;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Wraps a network task to handle XML.
 * The response is parsed by the parser returned from {@link #getRequestTypeMap()}.
 *
 * @param <T> type of the object the parser returns.
 */
public abstract class XmlNetworkTask<T> extends AbstractNetworkTaskTW<T> {

    public XmlNetworkTask(NetworkDataCallback<T> callback, UserSession2 session) {
        this(callback, session, false);
    }

    /**
     * The raw NetworkDataCallback accepts any callback type; the two-argument constructor passes
     * caching off.
     */
    public XmlNetworkTask(NetworkDataCallback callback, UserSession2 session, boolean use_caching) {
        super(callback, session, use_caching);
    }

    protected final Object parse(InputStream is) throws IOException, ParseException {
        return inflateData(is);
    }

    /**
     * Returns the parser used to process the XML response.
     * @return parser
     */
    protected abstract ApiResultParser<T> getRequestTypeMap();

    /**
     * Parses the response stream.
     * @throws IOException 
     */
    protected ApiResult<T> inflateData(final InputStream stream) throws IOException, ParseException {
        ApiResultParser<T> rm = getRequestTypeMap();
        try{
            return rm.parse(stream, getTwContext().isSessionActive());
        }catch (CommunicationException el){
            // IOException(String, Throwable) exists only from API level 9, so older devices get
            // the cause folded into the message text instead.
            throw Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? 
                new IOException("AbstractNetworkTaskTWXML::inflateData:", el)
                : new IOException("AbstractNetworkTaskTWXML::inflateData:\n caused by:" + el.toString());
        }catch (SAXException e) {
            throw new ParseException(e);
        }
    }    
}
