/*
 * Network callback whose four hooks, for error, not modified, success and completion, all do
 * nothing, for requests whose outcome needs no handling; the fragment reference is stored but
 * never read here.
 */
package com.pelvazo.lyricplayer.android.community.external;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;

final class NoOpNetworkCallback implements NetworkDataCallback {
	final PostFragment fragment;

	NoOpNetworkCallback(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onError(NetworkDataError result, int retryIn) {
		//no op
	}

	@Override
	public final void onNotModified() {
		//no op
	}

	@Override
	public final void onSuccess(Object data, String url) {
		//no op
	}

	@Override
	public final void onComplete() {
		//no op	
	}

}
