/*
 * Reports whether a user handle is available by reading the root's available element. The result
 * flag is set to true only when that element's text is exactly "true".
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.CheckUserHandleResult;

public class CheckUserHandleParser extends ApiXmlRootParser<CheckUserHandleResult> {

    @Override
    protected ApiResult<CheckUserHandleResult> createResultInstance() {
        return new ApiResult<CheckUserHandleResult>(new CheckUserHandleResult());
    }

    @Override
    protected void setRootChilds(RootElement root) {
        Element availElement = root.getChild("available");
        
        availElement.setEndTextElementListener(new EndTextElementListener() {    
            @Override
            public void end(String body) {
                // The match is exact and case-sensitive, so "True" or " true" leaves the flag at
                // its initial value.
                if (body.equals("true"))
                    getResultData().setAvaialble(true);
            }
        });         
    }
}
