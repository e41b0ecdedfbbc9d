/*
 * Reads the supported languages reply into Language entries: each language element's code
 * attribute and its text, the language's name, in reply order.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.RootElement;
import android.sax.TextElementListener;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.Language;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class LanguagesParser extends ApiResultParser<ArrayList<Language>> {

    private String code;

    @Override
    protected ApiResult<ArrayList<Language>> createResult() {
        return new ApiResult<ArrayList<Language>>(new ArrayList<Language>());
    }

    @Override
    protected void onRootElement(RootElement root) {
        root.getChild("language").setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {
                code = attributes.getValue("code");
            }

            @Override
            public void end(String body) {
                getResultData().add(new Language(body, code));
            }
        });
    }
}
