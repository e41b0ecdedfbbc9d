/*
 * Fills a TumblrSettings result from the root's token, secret and userid child elements by adding
 * text listeners after the base class has appended its own.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.TumblrSettings;

public class TumblrSettingsParser extends ApiXmlRootParser<TumblrSettings>{

    @Override
    protected ApiResult<TumblrSettings> createResultInstance() {
        return new ApiResult<TumblrSettings>(new TumblrSettings());
    }

    @Override
    public void appendElementsTo(Element root) {
        // The base class's listeners are registered first, and the three child listeners are added
        // on top of them.
        super.appendElementsTo(root);
        
        root.getChild("token").setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                getResult().getResultData().setToken(body);
                
            }
        });
        root.getChild("secret").setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                getResult().getResultData().setSecret(body);
                
            }
        });
        
        // The userid element's text is stored through setUsername.
        root.getChild("userid").setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                getResult().getResultData().setUsername(body);
                
            }
        });
        
    }
}
