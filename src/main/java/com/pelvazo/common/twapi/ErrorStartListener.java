/*
 * When an error element starts, marks the parser's result as failed and, if the element has
 * attributes, stores its numeric code attribute as errorCode.
 */
package com.pelvazo.common.twapi;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class ErrorStartListener implements StartElementListener {
    final ApiResultParser parser;

    ErrorStartListener(ApiResultParser parser) {
        this.parser = parser;
    }

    public final void start(Attributes attributes) {
        ((ApiResult) parser.getResult()).success = false;
        if (attributes.getLength() > 0) {
            String code = attributes.getValue("code");
            // A missing or non-numeric code makes parseInt throw; that is only logged, and
            // errorCode keeps its previous value.
            try {
                ((ApiResult) parser.getResult()).errorCode = Integer.parseInt(code);
            } catch (Exception e) {
                Log.verbose("unable to parse error code from [" + code + "]");
            }
        }
    }
}
