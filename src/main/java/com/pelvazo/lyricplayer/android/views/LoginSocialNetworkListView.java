/*
 * ListView of sign-in networks built from the configured SSO list. The constructors populate
 * nothing: call setListTextStyle if a style is needed, then init, which builds the adapter and
 * applies the style.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.SocialNetworkListAdapter;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;

public class LoginSocialNetworkListView extends ListView {

	private int mTextStyle = -1;

	public LoginSocialNetworkListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public LoginSocialNetworkListView(Context context) {
		this(context, null, 0);
	}

	public LoginSocialNetworkListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init() {
		// The cast holds because createListAdapter always builds a SocialNetworkListAdapter.
		SocialNetworkListAdapter adapter = (SocialNetworkListAdapter) createListAdapter(getContext());
		// Only positive ids are applied, so the -1 default keeps the adapter's own text
		// appearance.
		if (mTextStyle > 0) {
			adapter.setListItemTextAppearence(mTextStyle);
		}
		setAdapter(adapter);
	}

	public static ListAdapter createListAdapter(Context ctx) {
		return new SocialNetworkListAdapter(ctx, R.layout.list_item_backward, AbsAppConfigSettings.getInstance().getLoginSSOList(ctx));
	}

	public void setListTextStyle(int textAppearence) {
		mTextStyle = textAppearence;
	}

}
