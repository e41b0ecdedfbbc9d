/*
 * Reads the reply to submitted lyrics into a CountPair: the version and group_id numbers; text
 * that is not a number leaves the value unset.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.CountPair;

public class LyricsSubmitParser extends ApiResultParser<CountPair> {

    @Override
    protected ApiResult<CountPair> createResult() {
        return new ApiResult<CountPair>(new CountPair());
    }

    @Override
    protected void onRootElement(RootElement root) {
        root.getChild("version").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    getResultData().setLyricVersion(Integer.parseInt(body));
                } catch (NumberFormatException e) {
                    // not a version number: left unset
                }
            }
        });
        root.getChild("group_id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    getResultData().setGroupId(Integer.parseInt(body));
                } catch (NumberFormatException e) {
                    // not a group id: left unset
                }
            }
        });
    }
}
