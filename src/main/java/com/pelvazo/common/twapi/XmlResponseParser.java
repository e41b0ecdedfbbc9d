package com.pelvazo.common.twapi;

import android.annotation.SuppressLint;
import android.sax.Element;
import android.sax.RootElement;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

@SuppressLint("SimpleDateFormat")
public abstract class XmlResponseParser<T> {

    // number of characters of a dumped response written per log line
    private static final int DUMP_RESPOSNE_CHAR_PER_LINE = 2000;
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // YYYY-MM-DD HH:MM:SS

    // XML root element
    private String rootName = "response";

    // Result object that the parser will fill in
    T result;

    // Listens for completed parsing
    private ResultListener<T> listener;

    /** Register this parser with the given xml root element. */
    public void bindElement(Element root) {
        root.setEndElementListener(new EndElementAdapter<T>(this));
        root.setStartElementListener(new ApiStartElementListener(this));
    }

    /**
     * Callback for notifying listeners that a result is available.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Sets the listener that will be notified once the response is received.
     */
    public final void setListener(ResultListener<T> resultListener) {
        this.listener = resultListener;
    }

    /**
     * Parse an incoming response
     * 
     * @throws CommunicationException
     * @throws SAXException
     */
    public final T parse(InputStream is, boolean dumpHttpStream) throws CommunicationException, SAXException {
        RootElement root = new RootElement("", rootName);
        bindElement(root);
        onRootElement(root);

        ApiResultParser.parseStream(root, is, dumpHttpStream);
        return result;
    }

    public static void parseStream(RootElement root, InputStream is, boolean dumpHttpStream)
        throws CommunicationException, SAXException {
        InputStream isCopy = is;
        try {
            if (dumpHttpStream) {
                String res = StringUtils.readStream(is);
                int step = DUMP_RESPOSNE_CHAR_PER_LINE;
                int lastPos = 0;
                int len = res.length();
                while (len > lastPos) {
                    int newPos = Math.min(lastPos + step, len);
                    Log.warn(String.format(lastPos == 0 ? "dump response: [%s]" : "%s", res.substring(lastPos,
                            newPos)));
                    lastPos = newPos;
                }
                isCopy = new ByteArrayInputStream(res.getBytes("utf-8"));
            }

            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(root.getContentHandler());
            xr.parse(new InputSource(isCopy));
        } catch (SAXException sax) {
            try {
                Log.verboseTaggedWithThrowable("TWResponseParser",
                        "can not parse data: " + StringUtils.readStream(isCopy), sax);
            } catch (Exception e) {
                Log.verboseTaggedWithThrowable("TWResponseParser", "can not parse data at all ", sax);
                Log.verboseTaggedWithThrowable("TWResponseParser", "can not parse data at all ", e);
            }

            throw sax;
        } catch (IOException e) {
            Log.verboseTaggedWithThrowable("TWResponseParser", "Can not read data to parse it.", e);
            throw new CommunicationException("Can not read data.", e);
        }
    }

    protected void onRootElement(RootElement root) {
        // no base implementation needed
    }

    /**
     * Gets the result of the parsing operation.
     */
    public final T getResult() {
        return result;
    }

    protected void onAttributes(Attributes attrs) {
        // default implementation does nothing
    }

    /**
     * Used to overwrite the root element name during parsing. The default is "response".
     */
    public final void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public static int getIntAttr(Attributes attrs, String attrName) {
        int res = 0;
        String value = attrs.getValue(attrName);
        if (!TextUtils.isEmpty(value)) {
            try {
                res = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                Log.verbose("Unable to parse title " + attrName + " from [" + value + "]");
            }
        }

        return res;
    }

    protected abstract T createResult();

    public final T ensureResult() {
        if (result == null) {
            result = createResult();
        }
        return result;
    }
    
    /**
     * Get int value of certain attribute in xml
     * @param attributes
     * @param key
     * @return attribute value or -1 if doesn't exist or can't be parsed as int
     */
    protected static int getIntAttrOrDefault(Attributes attributes, String key) {
        int attrInt = -1;
        
        if (attributes != null && (!TextUtils.isEmpty(key))) {
            String valueStr = attributes.getValue(key);
            if (!TextUtils.isEmpty(valueStr)) {
                try {
                    attrInt = Integer.parseInt(valueStr);
                } catch (Exception ex) {
                    Log.verboseWithThrowable("ApiXmlParser::getAttrValueInt: parseInt failed[" + valueStr + "]", ex);
                }
            }
        }
        
        return attrInt;
    }

}
