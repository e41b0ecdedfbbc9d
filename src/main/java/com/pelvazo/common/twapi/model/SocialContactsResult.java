/*
 * Wraps a list of social friends as an API result, keeping the list both in the ApiResult base and
 * in its own field.
 */
package com.pelvazo.common.twapi.model;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.ApiResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocialContactsResult extends ApiResult<List<Friend>> {

	private List<Friend> mFriends;
	private Set<SocialProvider> mProviders;
	
	public SocialContactsResult(List<Friend> result) {
		super(result);
		this.mFriends = result;
		// Starts empty. getProviders returns this same set, so callers fill it through the getter.
		mProviders = new HashSet<SocialProvider>();
	}
	
	/**
	 * Returns the contacts passed to this result.
	 */
	public List<Friend> getFriends() {
		return mFriends;
	}
	
	/**
	 * Returns the set of providers.
	 */
	public Set<SocialProvider> getProviders() {
		return mProviders;
	}
}
