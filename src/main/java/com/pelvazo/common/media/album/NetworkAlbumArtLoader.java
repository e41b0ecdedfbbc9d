/*
 * Downloads album art in two HTTP steps. First it sends a metadata request to a lookup service,
 * filtered by artist and album, and reads an albumArt element from the XML reply. Then it GETs an
 * image URL taken from that element, chosen to suit the requested size. Exceptions along the way
 * are caught and logged, and end in a null return, so callers only need a null check.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelvazo.common.http.UrlBuilder;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NetworkAlbumArtLoader {
	
	/**
	 * Thresholds in the same units as the request's width and height, used to pick among the
	 * small, medium and large image URLs.
	 */
	private static final int WEBSIZE_SMALL = 75;
    private static final int WEBSIZE_MED = 160;
	
	private static final String URL_GET_ALBUM_ART = "http://lyrics.musicservice.example/services/getAlbumArt";
	
	public Bitmap readFromNetwork(final AlbumArtRequest request) {
		String imgUrl = null;
		InputStream in = null;
		try {
			Element metaInfo = getAlbumArtMetaInfo(request);
			imgUrl 	= getAlbumArtUrl(metaInfo, request);
			// A null URL means either the metadata lookup or the URL extraction failed.
			if(imgUrl == null)
				return null;
			
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet method = new HttpGet(imgUrl);
			HttpResponse res = client.execute(method);
			in = res.getEntity().getContent();
			// The status code of the image response is not examined; decodeStream returns null
			// when the body cannot be decoded, and that null is returned.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap;
			
		} catch(Exception e) {
			Log.e("PelvaZo", String.format("Error while downloading album art from [%1$s]", imgUrl), e);
		} finally {
			try { if(in != null) in.close(); } catch(IOException ignore) {}
		}
		return null;
	}
	
	private String getAlbumArtUrl(Element metaInfo, AlbumArtRequest request) { 
		String result = null;
		if(metaInfo == null)
			return null;
		
		try {
			String urlName;
			// Both sides must be under a threshold to pick the smaller image. For example, 60x60
			// gives small, 100x150 gives medium, 100x200 gives large because 200 is not under 160,
			// and any side below 1 gives large.
			if(request.getWidth() < 1 || request.getHeight() < 1)
				urlName = "largeImageUrl";
			else if(request.getWidth() < WEBSIZE_SMALL && request.getHeight() < WEBSIZE_SMALL)
				urlName = "smallImageUrl";
			else if(request.getWidth() < WEBSIZE_MED && request.getHeight() < WEBSIZE_MED)
				urlName = "mediumImageUrl";
			else
				urlName = "largeImageUrl";
			
			Log.d("DEBUGDEBUG", "urlName is: " + urlName);
			// When the preferred element is missing, this falls back to medium, then small, but
			// never to large.
			Node node = metaInfo.getElementsByTagName(urlName).item(0);
			if(node == null) 
				node = metaInfo.getElementsByTagName("mediumImageUrl").item(0);
			if(node == null)
				node = metaInfo.getElementsByTagName("smallImageUrl").item(0);
			if(node == null) 
				return null;
			
			// An element with no text child makes item(0) null; the exception is caught below, and
			// the method returns null.
			result = node.getChildNodes().item(0).getNodeValue();
		} catch(Exception e) {
			Log.e("PelvaZo", "could not parse meta info", e);
		}
		
		return result;
	}
	
	public static Element getAlbumArtMetaInfo(AlbumArtRequest request) {
		
		InputStream in = null;
		try {
			UrlBuilder bld = new UrlBuilder(URL_GET_ALBUM_ART);
			// Skips null artist or album values and the "<unknown>" placeholder. If both are
			// skipped, the service is called with no filter parameters.
			if(request.getArtist() != null && !"<unknown>".equals(request.getArtist()))
				bld.appendParam("artist", request.getArtist());
			if(request.getAlbum() != null && !"<unknown>".equals(request.getAlbum()))
				bld.appendParam("album", request.getAlbum());
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet method = new HttpGet(bld.getUrl());
			HttpResponse res = client.execute(method);
			// A non-200 status is only logged, and the body is still parsed below.
			if(res.getStatusLine().getStatusCode() != 200)
				Log.e("PelvaZo", "error fetching album art meta info, server responded with: " + res.getStatusLine().getStatusCode());
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity expansion and external entities are turned off before parsing the remote
			// reply. If the parser rejects these features, parsing goes ahead with its defaults.
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(ParserConfigurationException ignore) {
				// the parser does not support these features
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			in = res.getEntity().getContent();
			Document doc = builder.parse(in);
			// A reply with no albumArt element yields null. When there are several, only the first
			// is used.
			if(doc.getElementsByTagName("albumArt").getLength() <= 0)
				return null;
			
			return (Element) doc.getElementsByTagName("albumArt").item(0);
		} catch(Exception e) {
			Log.e("PelvaZo", "Error while retrieving album art meta info from server.", e);
		} finally {
			try { if(in != null) in.close(); } catch (Exception e) { }
		}
		return null;	
	}
	
}
