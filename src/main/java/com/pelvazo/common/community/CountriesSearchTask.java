/*
 * Fetches the list of countries over HTTP in the background and hands it to a listener as a
 * Country array. doInBackground reads its settings from the first params object and calls doSearch
 * up to mMaxRetriesCount times, stopping at the first non-null result. Each doSearch call runs one
 * GET on a shared executor with a bounded wait and parses the XML reply with CountryParser. Any
 * failure in an attempt yields null. The listener is stored in mListener during doInBackground so
 * that onPostExecute can call it later.
 */
package com.pelvazo.common.community;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.concurrent.ExecutorServiceFactory;
import com.pelvazo.common.http.HttpGetWorker;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.lyricplayer.android.common.model.Country;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class CountriesSearchTask extends AbsAsyncTask<CountriesSearchTaskParams.CommonParams , Integer, Country[]>
{
	/**
	 * Base address ending in "?"; doSearch appends the device id to it under the "device" key.
	 */
	private static final String COUNTRIES_URL = "http://lyrics.service.example/app/services/getCountriesXML?";
	
	/**
	 * Callback for the outcome; results is null when every attempt failed.
	 */
	public interface SearchResultListener
	{
		public void onCountriesSearchResult(CountriesSearchTask task, Country[] results);
	}
	
	/**
	 * Set in doInBackground and read in onPostExecute; while it is null, onPostExecute notifies no
	 * one.
	 */
	private SearchResultListener mListener = null;

	/**
	 * Only params[0] is used, so calling with no params throws. With the default of 3 retries
	 * there are at most three doSearch calls. A count of 0 or less skips the loop and returns
	 * null. An empty array is non-null and counts as success.
	 */
	@Override
	public Country[] doInBackground(CountriesSearchTaskParams.CommonParams... params) {
		
		mListener = params[0].mListener;
		Country[] searchResult = null;
    	
		for (int i=0; i < params[0].mMaxRetriesCount; ++i)
		{
			searchResult = doSearch(params[0]);
	    	if (searchResult != null)
	    	{
	    		return searchResult;
	    	}
		}
				
		Log.e("PelvaZo", "CountriesSearchTask: Failed to search countries - return null");
    	return null;
	}
    	
	/**
	 * Returns null for any exception in the attempt, including a timeout from the future, an HTTP
	 * failure or a SAX parse error. The response stream is closed in the finally block whether
	 * parsing succeeded or not.
	 */
	private Country[] doSearch(CountriesSearchTaskParams.CommonParams searchParams)
	{
		InputStream istream = null;
		try{
			// A null device id is sent as an empty value rather than leaving the parameter out.
			String url = StringUtils.appendQueryString(COUNTRIES_URL, "device", searchParams.mDeviceId != null ? searchParams.mDeviceId : "");
			HttpGet request = HttpUtils.getGet(url);
    		HttpClient httpClient = HttpUtils.getThreadSafeClient();
			HttpGetWorker verifyWorker = new HttpGetWorker(request, null, httpClient);
			// The worker runs on the executor so the caller can bound its wait with Future.get.
			// When that wait times out, the TimeoutException goes to the catch block and uses up
			// one retry.
			ExecutorService executor = ExecutorServiceFactory.getService(); 
			// Wait up to 30 seconds for the response
			HttpResponse resp = executor.submit(verifyWorker).get(30L, TimeUnit.SECONDS);
			
			istream = resp.getEntity().getContent();
			Country[] country = new CountryParser().parse(istream);
			return country;
		}
		catch (Exception e)
		{
			Log.d("PelvaZo", "CountriesSearchTask: Failed to search countries: "+ e);
		}		
		finally 
		{
			if (istream != null) 
			{
				try { istream.close(); } catch (Exception e2) {} // Ignore
			}
	    }
		return null;
	}

	@Override
    protected void onPostExecute(Country[] result)
    {
		super.onPostExecute(result);
		// A cancelled task neither logs nor calls the listener, so the listener never sees results
		// from a cancelled search.
		if (!isCancelled()) {
			if (result != null) {
		        Log.d("PelvaZo", "CountriesSearchTask: Found countries: " + result.length);
			} else {
				Log.d("PelvaZo", "CountriesSearchTask: Failed to search countries");
			}
			if (mListener != null) {
				mListener.onCountriesSearchResult(this, result);
			}
		}
    }
	/**
	 * Collects country elements into a list; the three fields hold the current country's child
	 * texts and are reset after each country.
	 */
	private class CountryParser
	{
		/**
		 * The empty URI matches elements that have no namespace.
		 */
		private static final String NAMESPACE = "";
		private String mCountryCode = null;
		private String mCountryName = null;
		private String mCountryFlagUrl = null;
		
		public Country[] parse(InputStream istream) throws SAXException, IOException
		{
			// Picks the SAX driver that XMLReaderFactory.createXMLReader builds below, so it must
			// be set before that call. The property applies to the whole process.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			final List<Country> countries = new ArrayList<Country>();
			
			// Expected shape: countries > country > code, name and flag_url. Elements outside this
			// path are ignored.
			RootElement root = new RootElement(NAMESPACE, "countries");
			Element country = root.getChild(NAMESPACE, "country");
			Element countryCode = country.getChild(NAMESPACE, "code");
			Element name = country.getChild(NAMESPACE, "name");
			Element flag_url = country.getChild(NAMESPACE, "flag_url");

			// Each end-text listener copies a child's text into its field. If a child appears
			// twice within one country, the last value wins.
			flag_url.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					mCountryFlagUrl = body;
				}
			});

			countryCode.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					mCountryCode = body;
				}
			});
			name.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					mCountryName = body;
				}
			});

			// A country missing a child element gets null for that field.
			country.setEndElementListener(new EndElementListener(){
				public void end() {
					// The Country is built only at the closing country tag, after all its children
					// have reported, so the child order inside a country does not matter.
					countries.add(new Country(mCountryCode, mCountryName, mCountryFlagUrl));
					mCountryCode = null;
					mCountryName = null;
					mCountryFlagUrl = null;
				}
			});

			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			xmlReader.setContentHandler(root.getContentHandler());
			xmlReader.parse(new InputSource(istream));
	
			// A reply with no country elements gives a zero-length array, which doInBackground
			// accepts as a successful result.
			Country[] countrysArr = new Country[countries.size()]; 
			return countries.toArray(countrysArr);
		}
	}
}
