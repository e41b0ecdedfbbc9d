/*
 * A preference row for one social network. It holds the network's provider name, which is also its
 * key, plus an icon resource, a description, a numeric network id and the last known login
 * nickname. onBindView fills the shared row layout with the description and icon. The status
 * setters only record the nickname, and onClick does nothing, so click handling is left to the
 * hosting screen, which also receives doLogin and doLogout through the stored listener.
 */
package com.pelvazo.lyricplayer.android.preferences.accounts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

/**
 * Provides a special interface for a social network account option in the accounts preferences 
 *
 */
public class SocialAccountPreference extends Preference {

	public SocialAccountPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		prepare(context);
	}

	public SocialAccountPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepare(context);
	}

	public SocialAccountPreference(Context context) {
		super(context);
		prepare(context);
	}

	/**
	 * The provider name doubles as the key, so networks with different names get distinct keys.
	 */
	public SocialAccountPreference(Context context, String providerName, int iconResId, String description, long networkId) {
		super(context);
		mProviderName = providerName;
		setKey(providerName);
		mIconRes = iconResId;
		mDescription = description;
		mNetworkId = networkId;
		prepare(context);
	}

	/**
	 * Every constructor runs this, so all rows share the same item layout and trailing widget.
	 */
	private void prepare(Context context) {
		setLayoutResource(R.layout.preferences_item);
		setWidgetLayoutResource(R.layout.list_item_backward);
	}
	
	public long getProviderId() {
		return mNetworkId;
	}
	
	@Override
	protected void onBindView(View view) {
		mText = (TextView)view.findViewById(R.id.text1);		
		resetTextStyle(mText);
		mText.setText(mDescription);
		
		mIcon = (ImageView)view.findViewById(R.id.img_indicator);
		if (mIconRes != 0) {
			mIcon.setImageResource(mIconRes);
			mIcon.setVisibility(View.VISIBLE);
		} else {
			mIcon.setVisibility(View.GONE);
			mText.setTextAppearance(getContext(), R.style.textMinorBold);
		}
		
		super.onBindView(view);
	}

	/**
	 * Remembers the layout's text style on first bind of a view and restores it on later binds.
	 */
	private static void resetTextStyle(TextView text) {
		Object[] style = (Object[]) text.getTag(R.id.text1);
		if (style == null) {
			text.setTag(R.id.text1, new Object[] { text.getTextColors(), text.getTextSize(), text.getTypeface() });
		} else {
			text.setTextColor((ColorStateList) style[0]);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) style[1]);
			text.setTypeface((Typeface) style[2]);
		}
	}
	

	/**
	 * Returns the name of the login provider as used by Gigya
	 * @return name of the login provider
	 */
	public String getProviderName() {
		return mProviderName;
	}
	
	public String getLogin() {
		return mLogin;
	}
	
	public void setLogin(String nickName) {
		mLogin = nickName;
	}

	/** 
	 * Set the appearance of this preference as though the user has been logged in to the provider
	 * @param login
	 */
	public void setStatusLoggedIn(String login) {
		// Only stores the nickname in mLogin; the row still shows the description.
		mLogin = login;
	}

	public void setStatusError() {
	}

	public void setStatusUnknown() {
	}

	/** 
	 * Set the appearance of this preference as though the user has NOT been logged in to the provider
	 * @param login
	 * 
	 */
	public void setStatusLoggedOut(String login) {
		// Only stores the given value in mLogin, which callers here pass as an empty string or the
		// provider's nickname.
		mLogin = login;
	}	
	
	
	@Override
	protected void onClick() {
	}
	
	/**
	 * Typesafe event listener for clicks in this preference
	 * @param listener
	 */
	public void setListener(SocialNetworkPreferenceActionsListener listener) {
		mListener = listener;
	}
	
	public SocialNetworkPreferenceActionsListener getListener() {
		return mListener;
	}
	
	private int mIconRes;
	private String mProviderName;
	private String mDescription;
	private String mLogin;
	private long mNetworkId;

	private TextView mText;
	private ImageView mIcon;
	
	private SocialNetworkPreferenceActionsListener mListener;
	
	/** Possible values for this account preference */
	public static final int STATUS_UNKNOWN = 0, STATUS_IN = 1, STATUS_OUT = 2, STATUS_ERROR = 3;
	
	/**
	 * Generalized callback for login and logout events in the preference
	 *
	 */
	public interface SocialNetworkPreferenceActionsListener {
		/**
		 * Implemented by AccountsActivity, which runs the network requests and updates the row
		 * through the status setters.
		 */
		public void doLogin(SocialAccountPreference preference);
		public void doLogout(SocialAccountPreference preference);
	}
}
