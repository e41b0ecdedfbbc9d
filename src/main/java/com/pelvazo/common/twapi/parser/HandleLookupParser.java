/*
 * Reads the check-handle reply into a FlagHolder: flagged when the available element says "true",
 * that is when the handle is still free.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.FlagHolder;

public class HandleLookupParser extends ApiResultParser<FlagHolder> {

    @Override
    protected ApiResult<FlagHolder> createResult() {
        return new ApiResult<FlagHolder>(new FlagHolder());
    }

    @Override
    protected void onRootElement(RootElement root) {
        root.getChild("available").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getResultData().setFlagged("true".equals(body));
            }
        });
    }
}
