/*
 * A preference category whose row can show a progress widget and a caption; callers set the flag
 * and the caption, and both take effect only when the row is next bound.
 */
package com.pelvazo.lyricplayer.android.preferences.accounts;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

public class SocialAccountsGroup extends PreferenceCategory {
	private boolean mProgressDisplayFlag;
	private String mOperationCaption;

	public SocialAccountsGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prepare();
	}

	public SocialAccountsGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepare();
	}

	/**
	 * Both constructors end here, so the custom layout and the default checking-login caption are
	 * in place before the first bind.
	 */
	private void prepare() {
		setLayoutResource(R.layout.preference_social_group);
		setOperationCaption(getContext().getString(R.string.checking_login));
	}
	
	public void setProgressDisplay(boolean flag) {
		mProgressDisplayFlag = flag;
	}
	
	public void setOperationCaption(String text) {
		mOperationCaption = text;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		View widgetView = view.findViewById(android.R.id.widget_frame);
		// GONE rather than INVISIBLE, so the hidden widget frame takes no space in the row.
		widgetView.setVisibility(mProgressDisplayFlag ? View.VISIBLE : View.GONE);
		
		TextView operationLabel = (TextView)view.findViewById(R.id.progress_title);
		operationLabel.setText(mOperationCaption);
	}
}
