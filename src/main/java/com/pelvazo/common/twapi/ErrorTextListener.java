/*
 * Stores the text of an error element as the result's message; ErrorStartListener sets the failure
 * flag separately.
 */
package com.pelvazo.common.twapi;

import android.sax.EndTextElementListener;

final class ErrorTextListener implements EndTextElementListener {
    final ApiResultParser parser;

    ErrorTextListener(ApiResultParser parser) {
        this.parser = parser;
    }

    public final void end(String body) {
        ((ApiResult) parser.getResult()).message = body;
    }
}
