/*
 * PaginationAdapter for AllLikeUsersActivity that shows one loading footer. Whenever that footer
 * is requested while more pages exist, it asks the activity for the next page.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.view.View;
import android.widget.BaseAdapter;

import com.pelvazo.common.adapter.PaginationAdapter;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.lyricplayer.R;

final class LoadingFooterAdapter extends PaginationAdapter {
	final View footerView;
	final AllLikeUsersActivity activity;

	LoadingFooterAdapter(final AllLikeUsersActivity activity, final BaseAdapter adapter, final PaginationInfo paging) {
		super(adapter, paging);

		this.activity = activity;
		// The footer is inflated once and returned on every call, so both arguments of
		// getFooterView are ignored.
		this.footerView = activity.getLayoutInflater(null).inflate(R.layout.loading_footer, null);
	}

	@Override
    protected final View getFooterView(final View footer, final PaginationInfo page) {
		// Reads the activity's paginationInfo rather than the page argument. Each footer request
		// while hasMore is true calls loadPage(-1) again.
		if (this.activity.paginationInfo.hasMore()) {
			this.footerView.setVisibility(View.VISIBLE);
			
			this.activity.loadPage(-1);
		} else {
			this.footerView.setVisibility(View.GONE);
		}

		return this.footerView;
	}
}
