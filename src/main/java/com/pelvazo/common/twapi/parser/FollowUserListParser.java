/*
 * Builds a FollowUserList from an API XML response by registering a FollowUser parser on the
 * root's namespaced "user" children and appending each user it reports to the list created in
 * createResultInstance.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.RootElement;

import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlParser;
import com.pelvazo.common.twapi.ApiXmlRootParser;

/**
 * Parser for a list of users.
 */
public class FollowUserListParser extends ApiXmlRootParser<FollowUserList> {

	@Override
	protected ApiResult<FollowUserList> createResultInstance() {
		return new ApiResult<FollowUserList>(new FollowUserList());
	}
	
	@Override
	protected void setRootChilds(RootElement root) {
		FollowUser.FollowUserParser parser = new FollowUser.FollowUserParser();
		// Matches "user" only within the parser's namespace, so elements of the same local name in
		// another namespace are not picked up.
		parser.appendElementsTo(root.getChild(getNamespace(), "user"));
		parser.setResultListener(new ApiXmlParser.ResultListener<FollowUser>() {			
			@Override
			public void onInstanceParsed(FollowUser result) {
				getResultData().add(result);	
			}
		});
	}
}
