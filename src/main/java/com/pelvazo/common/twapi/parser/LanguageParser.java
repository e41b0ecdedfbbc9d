/*
 * Turns the "language" children of the root into Language objects, pairing each element's text
 * with its "code" attribute. The code is captured when the element opens and held in a field until
 * the element closes, when the entry is appended to the result list.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.TextElementListener;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.Language;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parser for Languages.
 */
public class LanguageParser extends ApiXmlRootParser<ArrayList<Language>> {

    /**
     * Carries the code from the start to the end of one language element; each start overwrites
     * it, and a missing attribute leaves it null.
     */
    private String mLanguageCode;

    @Override
    protected ApiResult<ArrayList<Language>> createResultInstance() {
        return new ApiResult<ArrayList<Language>>(new ArrayList<Language>());
    }

    @Override
    protected void setRootChilds(RootElement root) {
        Element language = root.getChild("language");
        language.setTextElementListener(new TextElementListener() {

            @Override
            public void start(Attributes attributes) {
                mLanguageCode = attributes.getValue("code");
            }

            @Override
            public void end(String body) {
                // Language receives the text body first and the code second.
                getResultData().add(new Language(body, mLanguageCode));
            }
        });
    }

}
