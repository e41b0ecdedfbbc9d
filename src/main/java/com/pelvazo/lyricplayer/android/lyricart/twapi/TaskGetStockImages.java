/*
 * Fetches the list of stock lyric-art images with a GET to the lyric-art API URL, sending no
 * parameters, and parses the XML reply into StockImageDesc objects. The parser attaches
 * android.sax listeners to the art element and its two URL children. All of them share the field
 * mCur. The art start listener creates it, and the child listeners fill in sizes from the width
 * and height attributes and URIs from the element text. The art end listener then adds it to the
 * result list if it is valid.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Get stock images for lyric art
 */
public class TaskGetStockImages extends AbstractNetworkTaskTWXML<ArrayList<StockImageDesc>> {

	public TaskGetStockImages(final NetworkDataHandler<ArrayList<StockImageDesc>> dataHandler, final PelvaZoProtocol protocol) {
		super(dataHandler, protocol);
	}
	
    @Override
    protected void appendParameters(SecureUrlBuilder builder) {
        // no parameters
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_LYRICART;
    }

    @Override
    protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
        return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
    }

    @Override
    protected ApiXmlRootParser<ArrayList<StockImageDesc>> getParser() {
        return new ApiXmlRootParser<ArrayList<StockImageDesc>>() {

        	private static final String ATTR_HEIGHT = "height";
        	private static final String ATTR_WIDTH  = "width";
        	
            // Holds the entry being built for the art element that is currently open. It is null
            // before the first art element and after a valid entry has been stored.
            private StockImageDesc mCur;
            
            @Override
            protected ApiResult<ArrayList<StockImageDesc>> createResultInstance() {
                // Results start as an empty list, which stays empty if the reply holds no art
                // elements.
                return new ApiResult<ArrayList<StockImageDesc>>(new ArrayList<StockImageDesc>());
            }

            @Override
            public void setRootChilds(RootElement root) {
            	
            	// Only art elements directly under the root are matched. The URL elements below
            	// are matched only as direct children of art.
            	Element elementArt = root.getChild("art");
            	
            	//lifetime of single element
            	elementArt.setElementListener(new ElementListener() {
					@Override
					public void start(Attributes attributes) {
						StockImageDesc si = new StockImageDesc();
						mCur = si;
					}
					
					@Override
					public void end() {
						// An entry that fails isValid is dropped. In that case mCur stays set, but
						// the next art start replaces it.
						if (null != mCur && mCur.isValid()) {
							getResultData().add(mCur);
							mCur = null;
						}
					}
				});

            	// The element name is matched exactly as spelled here, so it must match the tag in
            	// the reply.
            	Element elementThumbnailUrl = elementArt.getChild("thumbmail_url");
            	
            	elementThumbnailUrl.setStartElementListener(new StartElementListener() {
					@Override
					public void start(final Attributes attributes) {
						try {
							if (null != mCur) {
								// A missing or non-numeric width or height throws here. The catch
								// logs it and leaves the size as created, and the end listener can
								// still set the URI.
								int w =  Integer.parseInt(attributes.getValue(ATTR_WIDTH));
								int h =  Integer.parseInt(attributes.getValue(ATTR_HEIGHT));
								mCur.getThumbnail().getSize().set(w, h);
							}
						} catch (Exception e) {
							Log.e("TaskGetStockImages::getParser::thumbnail_start: failed", e);
						}
					}
				});
            	
            	elementThumbnailUrl.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						// mCur is null only when no art start has set it, and any text is then
						// ignored.
						if (null != mCur) {
							mCur.getThumbnail().setUri(body);
						}
					}
				});

            	
            	Element elementArtUrl = elementArt.getChild("art_url");

            	elementArtUrl.setStartElementListener(new StartElementListener() {
					@Override
					public void start(final Attributes attributes) {
						try {
							if (null != mCur) {
								int w =  Integer.parseInt(attributes.getValue(ATTR_WIDTH));
								int h =  Integer.parseInt(attributes.getValue(ATTR_HEIGHT));
								// Parsed the same way as the thumbnail, but the size goes to the
								// original image description.
								mCur.getOriginal().getSize().set(w, h);
							}
						} catch (Exception e) {
							Log.e("TaskGetStockImages::getParser::art_start: failed", e);
						}
					}
				});
            	
            	elementArtUrl.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						if (null != mCur) {
							mCur.getOriginal().setUri(body);
						}
					}
				});
            }
        };
    }
}
