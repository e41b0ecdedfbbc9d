/*
 * Builds android.sax element trees that parse an XML API response into a result of type T plus a
 * SimpleApiResult holding success, error code and message. parse runs doParse over getRootElement.
 * There, the root start listener creates the result and reads the success attribute, the error
 * child records failure, and the root end listener hands the result to an optional ResultListener.
 * appendElementsTo lets this parser fill results from an element nested in another parser's tree.
 * Parse state lives in instance fields, so one instance handles one parse at a time.
 */
package com.pelvazo.common.discover;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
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
 * Provide default implementation of the response parser.
 */
public abstract class ApiXmlResponseParser<T>
{
	private static final String TRUE_TEXT = "true";
	private static final String LOG_TAG = "TWResponseParser";
	private static boolean DEBUG = false;
	private static long DEBUG_TIME;
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Shared by every stringTS2Long call made without its own format. The pattern has no zone, so
	 * the default time zone applies.
	 */
	private static final DateFormat dtFormat = new SimpleDateFormat(
			DATETIME_FORMAT);

	private T mResult;
	/**
	 * Points at the result itself when that result is a SimpleApiResult, and at a separate object
	 * otherwise. It is replaced on every root start.
	 */
	private SimpleApiResult mSimpleResult;
	private ResultListener<T> mResultListener;
	private ResultFactory<T> mResultFactory;
	private String mRootElementName = "response";

	public T getResult()
	{
		return mResult;
	}

	/**
	 * Parse the given XML stream
	 * 
	 * throws CommunicationException (wraps IOException) throws SAXException if
	 * parsing error of some type
	 */
	public static void doParse(RootElement root, InputStream input)
			throws CommunicationException, SAXException
	{

		try
		{
			if (DEBUG)
			{
				input = dumpStream(input);
			}
			// Selects the XmlPull SAX2 driver process-wide before XMLReaderFactory looks up a
			// reader.
			System.setProperty("org.xml.sax.driver",
					"org.xmlpull.v1.sax2.Driver");
			XMLReader xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(root.getContentHandler());
			xr.parse(new InputSource(input));
			return;
		}
		catch (SAXException e)
		{
			// log whatever is left of the corrupted data
			try
			{
				// Logs whatever remains unread in the stream. If even that read fails, both
				// exceptions are logged, and the original SAXException is rethrown in either case.
				Log.e(LOG_TAG, "can not parse data: " + StringUtils.slurp(input), e);
			}
			catch (Exception e1)
			{
				Log.e(LOG_TAG, "can not parse data at all ", e);
				Log.e(LOG_TAG, "can not parse data at all ", e1);
			}
			throw e;
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Can not read data to parse it.", e);
			// Read errors are wrapped so that callers deal with a single communication exception
			// type.
			throw new CommunicationException("Can not read data.", e);
		}
	}


	public static InputStream dumpStream(InputStream input) throws IOException {
		// force it into a string for debugging. This doubles memory usage!
		String str = StringUtils.slurp(input);
		Log.d("dump response: [" + str + "]");
		return new ByteArrayInputStream(str.getBytes("utf-8"));
	}


	public T parse(InputStream is) throws CommunicationException, SAXException
	{
		doParse(getRootElement(), is);
		return mResult;
	}
	
	
	public void setRootElementName(String name)
	{
		mRootElementName = name;
	}


	/**
	 * Build the &ltresponse&gt... markup
	 */
	public RootElement getRootElement()
	{
		RootElement rootResponse = new RootElement(getNamespace(), mRootElementName);

		rootResponse.setStartElementListener(new StartElementListener()
		{

			public void start(Attributes attr)
			{
				// A ResultFactory, when set, takes precedence over createResultInstance.
				mResult = getResultInstance(attr);
				if (mResult instanceof SimpleApiResult) {
					mSimpleResult = (SimpleApiResult) mResult;
				} else {
					mSimpleResult = new SimpleApiResult();
				}
				// Get the result code.
				if ( -1 < attr.getIndex("success"))
				{
					// Success is true only when the attribute equals true, ignoring case. A root
					// without the attribute counts as successful unless an error element follows.
					mSimpleResult.success = TRUE_TEXT
						.equalsIgnoreCase(attr.getValue("success"));
				} else {
					mSimpleResult.success = true;
				}

				onRootElementStart(attr, mResult);
			}
		});

		rootResponse.setEndElementListener(new EndElementListener()
		{

			public void end()
			{
				notifyResultListener();
			}
		});

		Element elError = rootResponse.getChild("error");
		elError.setStartElementListener(new StartElementListener()
		{
			public void start(Attributes attr)
			{
				// An error child always marks failure. When the code is missing or not a number,
				// errorCode keeps its previous value and only a log line is written.
				mSimpleResult.success = false;
				 if (attr.getLength() > 0) {
					 // code is just a number
					String codeVal = attr.getValue("code");
					try {
						mSimpleResult.errorCode = Integer.parseInt(codeVal);
					} catch (Exception e) {
						Log.e("unable to parse error code from [" + codeVal + "]");
					}
				 }
			}
		});
		elError.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String text)
			{
				mSimpleResult.message = text;
			}
		});
		return rootResponse;
	}

	/** subclasses may want to implement this */
	protected void onRootElementStart(Attributes attr, T mResult) {
		
	}

	public void appendElementsTo(Element owner)
	{
		owner.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				notifyResultListener();
			}
		});
		owner.setStartElementListener(new StartElementListener()
		{
			public void start(Attributes attr)
			{
				// Each start of the owner element creates a new result, and each end reports it to
				// the listener, so repeated elements produce one callback each. mSimpleResult is
				// not touched here.
				mResult = getResultInstance(attr);
			}
		});
	}
	
	protected String getNamespace()
	{
		return "";
	}

	public void setResultListener(ResultListener<T> listener)
	{
		mResultListener = listener;
	}

	public void setResultFactory(ResultFactory<T> factory)
	{
		mResultFactory = factory;
	}

	protected void notifyResultListener()
	{
		if (mResultListener != null)
		{
			mResultListener.onInstanceParsed(getResult());
		}
	}

	protected T getResultInstance(Attributes attr)
	{
		return mResultFactory != null ? mResultFactory.makeNewInstance()
				: createResultInstance(attr);
	}

	protected static long stringTS2Long(String stringTS, DateFormat format)
			throws ParseException
	{
		// Returns epoch milliseconds. Text that does not match the format throws ParseException.
		Date dateTS = format.parse(stringTS);
		return dateTS.getTime();
	}

	protected static long stringTS2Long(String stringTS)
		throws ParseException
	{
		return stringTS2Long(stringTS, dtFormat);
	}

	protected static int getIdFromAttribute(Attributes attr, String name)
	{
		// Falls back to 0 when the looked-up value is null, empty or not an integer, so a missing
		// id reads the same as a zero id.
		String attrVal = attr.getValue(name);
		int result = 0;
		if (!TextUtils.isEmpty(attrVal))
		{
			try
			{
				result = Integer.parseInt(attrVal);
			}
			catch (NumberFormatException nfe)
			{
				Log.e("Unable to parse title " + name + " from [" + attrVal
						+ "]");
			}
		}

		return result;
	}
	
	public SimpleApiResult getGenericResults()
	{
		// Stays null until a root element built by getRootElement starts parsing.
		return mSimpleResult;
	}
	
	protected abstract T createResultInstance(Attributes attr);

	/**
	 * Listener to implemet if outside of package needs to be notified when
	 * result is parsed.
	 */
	public static interface ResultListener<T>
	{
		void onInstanceParsed(T result);
	}

	/**
	 * Small "factory" helper class. Use when each listener needs to create a
	 * new instance of result.
	 */
	public static interface ResultFactory<T>
	{
		T makeNewInstance();
	}
}
