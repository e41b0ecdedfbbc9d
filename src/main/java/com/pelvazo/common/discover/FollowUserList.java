/*
 * Collects the users of a follow-list answer into an ArrayList subtype. Its parser hooks one
 * FollowUserParser under the root's "user" children and appends each user that parser reports, so
 * the list keeps the order of the user elements.
 */
package com.pelvazo.common.discover;

import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiXmlParser;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;

public class FollowUserList extends ArrayList<FollowUser> {

	private static final long serialVersionUID = 4628216511495839716L;

	public FollowUserList() {
		super();
	}

	public FollowUserList(Collection<? extends FollowUser> collection) {
		super(collection);
	}

	public FollowUserList(int capacity) {
		super(capacity);
	}

	/** Reads the "user" elements of a follow list answer into a FollowUserList. */
	public static class FollowUserListParser extends ApiXmlResponseParser<FollowUserList> {
		@Override
		protected FollowUserList createResultInstance(Attributes attr) {
			return new FollowUserList();
		}

		@Override
		public RootElement getRootElement() {
			RootElement root = super.getRootElement();
			FollowUser.FollowUserParser parser = new FollowUser.FollowUserParser();
			// "user" is matched only in the root parser's namespace, so user elements in another
			// namespace are not read.
			parser.appendElementsTo(root.getChild(getNamespace(), "user"));
			parser.setResultListener(new ApiXmlParser.ResultListener<FollowUser>() {
				public void onInstanceParsed(FollowUser user) {
					getResult().add(user);
				}
			});
			return root;
		}
	}
}
