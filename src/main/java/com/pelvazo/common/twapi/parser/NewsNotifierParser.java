/*
 * Parses a notifier response into one NewsNotifierResponse that holds an item per message element
 * plus a minimum wait value. At the start of a message, the current item is created, its type
 * attribute is mapped to an enum through a table built on first use, and the item is added to the
 * response at once. The title, text and action_url listeners then fill mItem in place. mItem is
 * shared across the listeners and points at the last message opened.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;

import java.util.HashMap;

import org.xml.sax.Attributes;

public class NewsNotifierParser extends ApiXmlRootParser<NewsNotifierResponse> {
	/**
	 * Current item; it is already in the result list, so the setters called on it update the
	 * listed item.
	 */
	NewsNotifierResponse.Item mItem;
	
	/**
	 * Built on the first stringToType call and kept for the lifetime of the parser.
	 */
	private HashMap<String, NewsNotifierResponse.Item.Type> mMapEnumType;
	
	@Override
	protected ApiResult<NewsNotifierResponse> createResultInstance() {
		return new ApiResult<NewsNotifierResponse>(new NewsNotifierResponse());
	}

	@Override
	protected void setRootChilds(RootElement root) {
        Element message = root.getChild("message");
        
        Element text = message.getChild("event_text");
        Element title = message.getChild("event_title");
        Element actionUrl = message.getChild("action_url");
        
        message.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
            	mItem = new NewsNotifierResponse.Item();
            	
            	mItem.setType(stringToType(attributes.getValue("type")));
            	mItem.setABVersion(attributes.getValue("ab_version"));    
            	try {
            		// min_wait sits on each message but is stored on the response, so the last
            		// message's value wins. A missing or non-numeric attribute makes
            		// Integer.parseInt throw and stores 0; for example, 30 followed by an absent
            		// value leaves 0.
            		getResultData().setMinWait(Integer.parseInt(attributes.getValue("min_wait")));
            	} catch (NumberFormatException nfe) {
            		getResultData().setMinWait(0);
            	}                
            	
            	getResultData().getItems().add(mItem);
            }
        });
        
        title.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
            	mItem.setTitle(body);
            }
        });
        text.setTextElementListener(new TextElementListener() {
            @Override
            public void end(String body) {
            	mItem.setText(body);
            }

            @Override
            public void start(Attributes attributes) {
            	try {
            		// A missing or bad count falls back to 1 and is only logged at verbose level.
            		mItem.setCount(Integer.parseInt(attributes.getValue("count")));
            	} catch (NumberFormatException nfe) {
            		Log.v("NewsNotifierRequest::Parser::getRootElement. Error parsing count.  " +
            				"We prolly only have one event, so defaulting to 1", nfe);
            		mItem.setCount(1);
            	}
            }
        });
        
        actionUrl.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
            	mItem.setActionUrl(body);
            }
        });
	}
	
	/**
	 * Maps the plural type names to enum values; an unknown or null name gives UNKNOWN, and only
	 * non-empty names are logged. For example, "likes" gives LIKES, "like" gives UNKNOWN with a
	 * debug line, and null gives UNKNOWN without one.
	 */
	NewsNotifierResponse.Item.Type stringToType(String type) {
		if(mMapEnumType == null) {
			// The initial capacity is the number of enum values, a size hint only.
			mMapEnumType = new HashMap<String, NewsNotifierResponse.Item.Type>(NewsNotifierResponse.Item.Type.values().length);
			mMapEnumType.put("generic", NewsNotifierResponse.Item.Type.GENERIC);
			mMapEnumType.put("likes", NewsNotifierResponse.Item.Type.LIKES);
			mMapEnumType.put("comments", NewsNotifierResponse.Item.Type.COMMENTS);
			mMapEnumType.put("fans", NewsNotifierResponse.Item.Type.FANS);
			mMapEnumType.put("mentions", NewsNotifierResponse.Item.Type.MENTIONS);
			mMapEnumType.put("reshares", NewsNotifierResponse.Item.Type.RESHARES);
			mMapEnumType.put("trending", NewsNotifierResponse.Item.Type.TRENDING);
			
			mMapEnumType.put("comment_replies", NewsNotifierResponse.Item.Type.COMMENT_REPLIES);
			mMapEnumType.put("friends", NewsNotifierResponse.Item.Type.FRIENDS);
			mMapEnumType.put("compact", NewsNotifierResponse.Item.Type.COMPACT);
		}
		
		NewsNotifierResponse.Item.Type t = mMapEnumType.get(type);
		if(t == null) {
			if(!TextUtils.isEmpty(type))
				Log.d("NewsNotifierParser::stringToType: unrecognized type["+type+"]");
			return NewsNotifierResponse.Item.Type.UNKNOWN;
		}
		
		return t;
	}
}
