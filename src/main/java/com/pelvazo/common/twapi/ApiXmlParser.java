package com.pelvazo.common.twapi;

import android.annotation.SuppressLint;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A parser which can be used to parse XML responses from the TW api. Parses the
 * XML data into T objects, i.e., class instances.
 * <p>
 * The object can be used as follows:
 * <ul>
 * <li>Instantiate the object
 * <li>Optionally, set the result listener by invoking setResultListener() with
 * an instnce of the listener class
 * <li>Set the root element name if it differs from the standard one ("response")
 * <li>Finally, call parse() with the XML input stream
 * </ul>
 * <p>
 * The parser is designed to be reusable.
 * 
 * @param <T>
 *            Result type
 */
@SuppressLint("SimpleDateFormat")
public abstract class ApiXmlParser<T> {
	private static final String LOG_TAG = "TWResponseParser";
	private final static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * A shared SimpleDateFormat; it is not thread-safe under concurrent parses.
	 */
	private final static DateFormat dtFormat = new SimpleDateFormat(DATETIME_FORMAT);

	private String mRootElementName = "response";

	protected final static String TRUE_TEXT = "true";

	/** Result item listener. */
	public interface ResultListener<T> {
		void onInstanceParsed(T instance);
	}

	/** Contains the latest parsed item in its fields */
	private T mResult;

	private ResultListener<T> mResultListener;

	/**
	 * @return Result item being currently parsed.
	 */
	public T getResult() {
		return mResult;
	}

	public static void doParse(RootElement root, InputStream xml,
			boolean isProfiling) throws CommunicationException, SAXException {
		try {

			// With profiling on, the stream is read fully and replaced by a copy, so it can be
			// logged and still parsed.
			xml = isProfiling ? dumpStream(xml) : xml;

			// Selects the xmlpull SAX driver process-wide before the reader is created.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			XMLReader reader = XMLReaderFactory.createXMLReader();

			reader.setContentHandler(root.getContentHandler());

			InputSource inputSource = new InputSource(xml);

			reader.parse(inputSource);

		} catch (SAXException e) {
			try {
				// Reads whatever is left of the stream for the log; when profiling, that is the
				// buffered copy.
				Log.e(LOG_TAG, "can not parse data: " + StringUtils.slurp(xml), e);
			} catch (Exception e2) {
				Log.e(LOG_TAG, "can not parse data at all ", e);
				Log.e(LOG_TAG, "can not parse data at all ", e2);
			}
			throw (e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Can not read data to parse it.", e);
			throw new CommunicationException("Can not read data.", e);
		}

	}

	/**
	 * Print contents of the stream to the log at INFO level
	 * 
	 * @param xml Stream to dump
	 * @return Duplicated stream
	 * @throws IOException
	 */
	public static InputStream dumpStream(InputStream xml) throws IOException {
		String text = StringUtils.slurp(xml);

		final int MAX_LEN = 2000;

		// The text is logged in chunks of 2000 chars; e.g. 4500 chars gives chunks of 2000, 2000
		// and 500, and only the first has the prefix.
		for (int i = 0, n = text.length(); i < n; i += MAX_LEN) {
			Log.i(String.format(i == 0 ? "dump response: [%s]" : "%s", text
					.substring(i, Math.min(i + MAX_LEN, n))));
		}

		// Re-encoded as UTF-8 whatever the original encoding was.
		return new ByteArrayInputStream(text.getBytes("utf-8"));
	}

	/**
	 * Parse the specified XML input stream. This method will <b>NOT</b> close
	 * the input stream. It is responsibility of the caller.
	 * 
	 * @param input
	 *            XML stream
	 * @return Instance of the parsed result.
	 */
	public T parse(InputStream input, boolean isProfiling)
			throws CommunicationException, SAXException {
		doParse(getRootElement(), input, isProfiling);
		return mResult;
	}

	public void setRootElementName(String name) {
		mRootElementName = name;
	}

	protected String getRootElementName() {
		return mRootElementName;
	}

	/**
	 * Creates & configures new root element instance. This instance will be
	 * used to parse a single XML input stream.
	 * 
	 * @return RootElement instance
	 */
	private RootElement getRootElement() {
		// A fresh root is built on each parse, so listeners from an earlier parse never carry
		// over.
		RootElement root = new RootElement(getNamespace(), mRootElementName);
		appendElementsTo(root);
		setRootChilds(root);

		return root;
	}

	protected void setRootChilds(RootElement root) {

	}

	/**
	 * Called when the root element starts, after the result instance is created.
	 * 
	 * @param attributes
	 *            Attributes of the root element
	 */
	protected void onRootElementStart(Attributes attributes) {
		// base class has nothing to do here.
	}

	/** You MUST override this method to create an instance of T. */
	protected abstract T createResultInstance();

	/**
	 * Sets SAX Element listeners for the specified element. Inheritors should
	 * create Element objects for their data and add them via a call to this
	 * method. Following listeners will be set on the element:
	 * <ul>
	 * <li>Element start listener which will create an instance of T</li>
	 * <li>Element end listener which will notify the result listener</li>
	 * </ul>
	 * 
	 * @param owner
	 *            Element to append items to
	 */
	public void appendElementsTo(Element owner) {
		owner.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				notifyResultListener();
			}
		});

		owner.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The start tag of each owner element creates a new result, which replaces the
				// previous one.
				mResult = createResultInstance();
				onRootElementStart(attributes);
			}
		});
	}

	protected String getNamespace() {
		return "";
	}

	// PUBLIC FUNCTION
	// _______________________________________________________________________

	/**
	 * Set the new result listener. The specified object will be notified once
	 * the result item is ready, i.e., when the close tag of the result item is
	 * parsed.
	 * 
	 * @param listener
	 *            Listener object.
	 */
	public void setResultListener(ResultListener<T> listener) {
		mResultListener = listener;
	}

	/**
	 * Calls result listener with the latest parsed result. If we do not
	 * have a result listener this method does nothing.
	 */
	protected void notifyResultListener() {
		if (mResultListener != null) {
			mResultListener.onInstanceParsed(mResult);
		}
	}

	// PROTECTED UTIL FUNCTIONS
	// _______________________________________________________________________

	protected T ensureResult() {
		// Creates the result lazily for data handled before the start listener has run.
		if (mResult == null) {
			mResult = createResultInstance();
		}

		return mResult;
	}

	protected static long stringTS2Long(String datetime, DateFormat format)
			throws ParseException {
		Date d = format.parse(datetime);
		return d.getTime();
	}

	protected static long stringTS2Long(String datetime) throws ParseException {
		return stringTS2Long(datetime, dtFormat);
	}

	public static int getIdFromAttribute(Attributes attributes, String name){
		int id = 0;
		// A missing attribute gives 0; an unparsable value is logged and gives 0.
		String tmp = attributes.getValue(name);
		if (!TextUtils.isEmpty(tmp)){
			try{
				id = Integer.parseInt(tmp);
			}catch(NumberFormatException ex){
				Log.e("Unable to parse title "+name+" from ["+tmp+"]");
			}				
		}
		return id;
	}

	protected static int getAttrValueInt(Attributes attrs, String attrName, int defaultVal) {
		int out = defaultVal;
		if (attrs != null && !TextUtils.isEmpty(attrName)) {
			String valS = attrs.getValue(attrName);
			if (!TextUtils.isEmpty(valS)) {
				try {
					out = Integer.parseInt(valS);
				} catch (Exception e) {
					Log.e("ApiXmlParser::getAttrValueInt: parseInt failed["
							+ valS + "]", e);
				}
			}
		}
		return out;
	}

}
