/*
 * Collects the text of every h element under the root element r into the response's handle
 * collection, in document order.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.AutocompleteResponse;

public class AutocompleteXmlParser extends ApiXmlRootParser<AutocompleteResponse> {
    
    
    public AutocompleteXmlParser() {
        // Parsing expects the root element to be named r, so only r/h elements reach the listener
        // below.
        setRootElementName("r");
    }
    
    @Override
    protected ApiResult<AutocompleteResponse> createResultInstance() {
        return new ApiResult<AutocompleteResponse>(new AutocompleteResponse());
    }

    @Override
    protected void setRootChilds(RootElement root) {

        Element handle = root.getChild("h");
        
        EndTextElementListener handleListener = new EndTextElementListener() {

            @Override
            public void end(String body) {
                getResult().getResultData().getHandles().add(body);
            }
        };
 
        handle.setEndTextElementListener(handleListener);
    }
}
