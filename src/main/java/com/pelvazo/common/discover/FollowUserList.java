package com.pelvazo.common.discover;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A typed list of FollowUser, with constructors matching ArrayList's.
 */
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
}
