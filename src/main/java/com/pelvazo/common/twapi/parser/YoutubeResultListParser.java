/*
 * Collects every video element under the document root into an ArrayList of YouTubeVideo, reusing
 * a single YouTubeVideoParser for all of them. setRootChilds attaches that parser to the root's
 * video child. Its result listener then appends each finished instance to the list made in
 * createResultInstance.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.RootElement;

import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlParser;
import com.pelvazo.common.twapi.ApiXmlRootParser;

import java.util.ArrayList;

public class YoutubeResultListParser extends ApiXmlRootParser<ArrayList<YouTubeVideo>> {

    @Override
    protected ApiResult<ArrayList<YouTubeVideo>> createResultInstance() {
        return new ApiResult<ArrayList<YouTubeVideo>>(new ArrayList<YouTubeVideo>());
    }
    
    @Override
    protected void setRootChilds(RootElement root) {
        final YouTubeVideoParser parser = new YouTubeVideoParser();
        
        // <video>
        parser.appendElementsTo(root.getChild("video"));
        parser.setResultListener(new ApiXmlParser.ResultListener<YouTubeVideo>() {
            public void onInstanceParsed(YouTubeVideo instance) {
                // getResultData() is the list from createResultInstance, so videos are added in
                // the order they end in the document.
                getResultData().add(instance);
            }
        });
    }
}
