/*
 * Gives the list of supported languages and the user's saved default language. The list is fetched
 * lazily by a GET to a fixed service URL, parsed by LanguageDataParser and cached in mLanguages,
 * with a built-in default entry placed first. If the fetch fails, getLanguages answers with a
 * one-entry list holding only that default. Subclasses supply the default description and the
 * SharedPreferences where the chosen default's code and description are stored.
 */
package com.pelvazo.common.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.Language;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class AbsLanguageServer {
    private static final String SERVICE_URL = "http://lyrics.example/services/getSupportedLanguages";
    private static final String COMM_FAIL_MSG = "Communication error, server response code: ";
    public static String PREFS_DEFAULT_LANGUAGE_CODE = "defaultLanguageCode";
    public static String PREFS_DEFAULT_LANGUAGE_DESC = "defaultLanguageDesc";
    
	/**
	 * A single HttpClient is kept for the object's lifetime and used for every refresh.
	 */
	private final HttpClient client = new DefaultHttpClient();
	Context mContext = null;
	LanguageDataParser parser = new LanguageDataParser();
    ArrayList<Language> mLanguages = null;
    ArrayList<Language> mDefaultLanguages = null;
    
    /**
     * The fallback list has one Language made from getDefaultLanguageDesc with an empty code, the
     * same entry refreshLanguagesFromServer puts first in the fetched list.
     */
    protected AbsLanguageServer(Context ctx) {
       mContext = ctx;
       ArrayList<Language> list = new ArrayList<Language>();
       list.add(new Language(getDefaultLanguageDesc(), ""));
       mDefaultLanguages = list;
    }
    
    protected Context getContext() {
    	return mContext;
    }
    
    protected abstract String getDefaultLanguageDesc();
    protected abstract SharedPreferences getSharedPreferences();
        
    /**
     * Both stored strings must be present; if either is missing, the result is the built-in
     * default with an empty code.
     */
    public Language getDefaultLanguage() {
        SharedPreferences settings = getSharedPreferences();
    	String code = settings.getString(PREFS_DEFAULT_LANGUAGE_CODE, null);
    	String desc = settings.getString(PREFS_DEFAULT_LANGUAGE_DESC, null);
    	
    	return (((code != null) && (desc != null)) ? new Language(desc, code) : new Language(getDefaultLanguageDesc(), ""));
    }
    
    /**
     * Both keys are written in one editor, and commit writes them synchronously, so
     * getDefaultLanguage sees the pair together.
     */
    public void setDefaultLanguage(Language value) {
        SharedPreferences settings = getSharedPreferences();
        
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_DEFAULT_LANGUAGE_CODE, value.languageCode);
        editor.putString(PREFS_DEFAULT_LANGUAGE_DESC, value.languageDescription);
        editor.commit();
    }
    
    @Deprecated
    public boolean hasLauguages(){
    	return hasLanguages();
    }
    
    /**
     * True only once a refresh has succeeded; any failed refresh sets mLanguages back to null.
     */
    public boolean hasLanguages()
    {    	
    	return (mLanguages != null);
    }
    
    /**
     * Fetches only while nothing is cached, so after a failure every later call tries the server
     * again.
     */
    public Language[] getLanguages() {
    	if (mLanguages == null) {
    		try {
    			refreshLanguagesFromServer();
    		}
    		catch (CommunicationException e){
    			mLanguages = null;
    		}
    	}
    	
    	// Returns a fresh array each time, either the one-entry default list or the fetched list
    	// with the default first.
    	return (mLanguages == null) ? mDefaultLanguages.toArray(new Language[0]) : mLanguages.toArray(new Language[0]);
    }
    
    public void refreshLanguagesFromServer() throws CommunicationException {
    	// Cleared first so that any exception below leaves the cache empty instead of holding a
    	// previous list.
    	mLanguages = null;
    	
        HttpGet httpGet = new HttpGet(SERVICE_URL);
        String xml = fetchXml(httpGet);
        // fetchXml returns null when it swallows an IO, HTTP or interrupt error, so that case ends
        // up here as CommunicationException too.
        if (!StringUtils.hasChars(xml))
        {
            throw new CommunicationException();
        }
        
        // parse returns null only for unreadable XML; a valid document with no language elements
        // gives an empty list, which is accepted.
        mLanguages = parser.parse(xml);
        if (mLanguages == null)
        {
            throw new CommunicationException();
        }
        // Putting the default at index 0 makes the fetched list start with the same entry as the
        // fallback list.
        mLanguages.add(0,new Language(getDefaultLanguageDesc(), ""));
    }
    
    /**
     * CommunicationException from doGet for a non-200 status is not caught here and reaches the
     * caller directly.
     */
    private String fetchXml(HttpGet getMethod) throws CommunicationException {
        String res = null;
         try {
            res = doGet(getMethod);
        } 
        catch (IOException e) {
            Log.e("PelvaZo","Error fetching languages",e);
        } 
        catch (HttpException e) {
            Log.e("PelvaZo","Error fetching languages",e);
        }
        catch (InterruptedException e) {
            Log.e("PelvaZo","Error fetching languages",e);
        } 
        
        return res;
    }
    
    
    /**
     * Any status other than 200 fails; a 404, for example, gives the message "Communication error,
     * server response code: 404".
     */
    private String doGet(HttpGet method) throws IOException, HttpException, InterruptedException, CommunicationException
    {
        HttpResponse resp = client.execute(method);
        int responseCode = resp.getStatusLine().getStatusCode();
        if (responseCode != HttpStatus.SC_OK)
        {
            throw new CommunicationException(COMM_FAIL_MSG + responseCode);
        }
        return EntityUtils.toString(resp.getEntity());
    }
}
