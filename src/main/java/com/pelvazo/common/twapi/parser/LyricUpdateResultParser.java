/*
 * Fills a LyricUpdateResult from the namespaced "version" and "group_id" children of the root,
 * converting each element's text to an integer when it closes. Text that does not parse is logged
 * and skipped, so that field keeps whatever value the new LyricUpdateResult started with.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.LyricUpdateResult;

public class LyricUpdateResultParser extends ApiXmlRootParser<LyricUpdateResult> {
    
    @Override
    protected ApiResult<LyricUpdateResult> createResultInstance() {
        return new ApiResult<LyricUpdateResult>(new LyricUpdateResult());
    }

    @Override
    public void setRootChilds(RootElement root) {
        Element version = root.getChild(getNamespace(), "version");
        version.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                int vers;
                try {
                    // Integer.valueOf also throws NumberFormatException for null or surrounding
                    // whitespace, so a body such as " 3" is rejected rather than trimmed.
                    vers = Integer.valueOf(body);
                } catch (NumberFormatException e) {
                    Log.e("LyricUpdateResultParser parse lyric version " + body, e);
                    return;
                }
                getResultData().setLyricVersion(vers);
            }
        });
        Element group_id = root.getChild(getNamespace(), "group_id");
        group_id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                int vers;
                try {
                    // Same handling as for version: a failed parse returns before setGroupId is
                    // called.
                    vers = Integer.valueOf(body);
                } catch (NumberFormatException e) {
                    Log.e("LyricUpdateResultParser parse group_id " + body, e);
                    return;
                }
                getResultData().setGroupId(vers);
            }
        });
    }

}
