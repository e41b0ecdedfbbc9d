/*
 * Collects email search results from an API XML response into a list: each "result" child of the
 * root is handed to an EmailSearchResult parser, whose listener appends each finished instance to
 * the list the result wraps.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.RootElement;

import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlParser;
import com.pelvazo.common.twapi.ApiXmlRootParser;

import java.util.ArrayList;

/**
 * Parser for the Email search result.
 */
public class EmailResultListParser extends ApiXmlRootParser<ArrayList<EmailSearchResult>> {

	@Override
	protected ApiResult<ArrayList<EmailSearchResult>> createResultInstance() {
		return new ApiResult<ArrayList<EmailSearchResult>>(new ArrayList<EmailSearchResult>());
	}

	@Override
	protected void setRootChilds(RootElement root) {
		EmailSearchResult.EmailSearchResultParser parser = new EmailSearchResult.EmailSearchResultParser();
		parser.appendElementsTo(root.getChild("result"));
		// Items land in the list in the order the parser reports them, and a response with no
		// "result" elements leaves the list empty rather than null, since createResultInstance
		// supplies it.
		parser.setResultListener(new ApiXmlParser.ResultListener<EmailSearchResult>() {
			@Override
			public void onInstanceParsed(EmailSearchResult result) {
				getResultData().add(result);
			}
		});
	}
}
