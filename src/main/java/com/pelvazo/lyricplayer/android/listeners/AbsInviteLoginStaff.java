/*
 * Friend-finder UI for a list fragment: a placeholder that, when shown, holds a list of invite
 * channels followed by a row with an email search field. The channels are SMS (only if a handler
 * exists), email, Facebook and Twitter. mMode records whether the finder is visible so
 * onConfigurationChanged can clear the placeholder and rebuild it in the same state. Tapping a
 * channel opens an email or SMS send screen, or FriendFinderActivity for a social network. The
 * search row's text is kept in mSearchText by a TextWatcher, and startSearch opens
 * EmailSearchResultsActivity with the trimmed query.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Assert;
import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class wrap pre-sign up process staff for service selectio
 */
public abstract class AbsInviteLoginStaff extends AbsListFragment {
	protected static final int MODE_NORMAL = 0;
	protected static final int MODE_FRIEND_FINDER = 2;	
	private static final String SMS_INVITE = "sms";
	private static final String EMAIL_INVITE = "email";

	/**
	 * Kept across configuration changes so the placeholder is rebuilt in the same mode.
	 */
	private int mMode = MODE_NORMAL;
	
	// our email search text
	private String mSearchText = "";
	
	/**
	 * Shows the friend finder list (SMS, email and social networks)
	 * in the placeholder, inflating it on first use.
	 */
	protected void showFriendFinderUi() {
		// The mode is set before the placeholder lookup, so it records the finder even when the
		// layout has no placeholder.
		mMode = MODE_FRIEND_FINDER;
		ViewGroup placeHolder = (ViewGroup) findViewById(R.id.friend_finder_placeholder);
		if (placeHolder == null) {
			return;
		}
		placeHolder.setVisibility(View.VISIBLE);
		
		// Inflated only when absent; onConfigurationChanged empties the placeholder first, so a
		// rebuild inflates it again. inflate with a root attaches the layout and returns that
		// root, and the lookups below search inside it.
		View friendFinderGroup = findViewById(R.id.friend_finder_group);
		if (friendFinderGroup == null) {
			LayoutInflater inflater = getLayoutInflater(null);
			friendFinderGroup = inflater.inflate(R.layout.friend_finder_group, placeHolder);
			TextView title = (TextView) friendFinderGroup.findViewById(R.id.title);
			TextView description = (TextView) friendFinderGroup.findViewById(R.id.description);
			ListView listView = (ListView) friendFinderGroup.findViewById(R.id.network_list);
			title.setText(R.string.invite_main_text_1);
			description.setText(R.string.invite_main_text_2);
			listView.setAdapter(new FriendFinderAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
					// search by network
					if (view.getTag() instanceof NetworkInfo) {
						// Only network rows carry a NetworkInfo tag; the search row's tag is null,
						// and it is disabled.
						NetworkInfo info = (NetworkInfo) view.getTag();
						String networkName = info.name;
						if (EMAIL_INVITE.equals(networkName)) {
							// try to start email application
		                    try {
		                    	final Intent intent = new Intent(Intent.ACTION_SEND);  
		                    	// The message/rfc822 type limits the choice to email clients; any
		                    	// failure, such as no handler, is caught and logged.
		                    	intent.setType("message/rfc822"); 
		                    	intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_invite_subject)); 
		                    	intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_invite_body));                     	
		                    	startActivity(intent);
		                    } catch(Throwable trowable){
		                    	Log.e("AbsInviteLoginStaff::showFriendFinderUi::onItemClick: start email app failed", trowable);
		                    }
						} else if (SMS_INVITE.equals(networkName)) {
							// try to start sms application
		                    try {
		                    	final Intent intent = getSmsIntent();
		                    	startActivity(intent);
		                    } catch(Throwable trowable){
		                    	Log.e("AbsInviteLoginStaff::showFriendFinderUi::onItemClick: sms email app failed", trowable);
		                    }
						} else {
							// Facebook and Twitter names are handed to FriendFinderActivity.
							getFragmentActivity().getAnalyticsWrapper().logKissEvent("Invite started", null);
							FriendFinderActivity futf = new FriendFinderActivity();
							futf.setArguments(networkName, null, null);
							getScreenNavigator().show(futf);
						}
					}	
				}
            });

		}
	
	}
	
	protected void hideFriendFinderAndLoginUi() {
		mMode = MODE_NORMAL;
		View view = findViewById(R.id.friend_finder_placeholder);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		// Clears the query, so the search row is empty next time it is shown.
		mSearchText = "";
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewGroup placeHolder = (ViewGroup) findViewById(R.id.friend_finder_placeholder);
		if (placeHolder != null) {
			// Dropping the inflated views forces showFriendFinderUi to inflate them again for the
			// new configuration.
			placeHolder.removeAllViews();
		}
		switch (mMode) {
		case MODE_NORMAL:
			hideFriendFinderAndLoginUi();
			break;
		case MODE_FRIEND_FINDER:
			showFriendFinderUi();
			break;				
		default:
			Assert.ASSERT();
			break;
		}
	
	}
	
	/**
	 * Example: "  " passes the first check but trims to "" and returns. The keyboard is hidden
	 * before the search screen is shown.
	 */
	private void startSearch() {
	
		Log.d("AbsInviteLoginStaff::startSearch: q[" + mSearchText + "]");
		if (TextUtils.isEmpty(mSearchText )) {
			Log.d("AbsInviteLoginStaff::startSearch: no query");
			return;
		}
	
		String q = mSearchText.trim();
		if (TextUtils.isEmpty(q)) {
			Log.d("AbsInviteLoginStaff::startSearch: empty query");
			return;
		}
	
		AndroidUtils.hideSoftwareKeyboard(getFragmentActivity());
	
		Log.d("AbsInviteLoginStaff::startSearch: will search for [" + q + "]");
		EmailSearchResultsActivity futf = new EmailSearchResultsActivity();
		futf.setArguments(q);
		getScreenNavigator().show(futf);
	}

	/**
	 * Used both to launch an SMS app and, in the adapter, to check whether any app can handle it.
	 */
	private Intent getSmsIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("sms_body", getString(R.string.sms_invite));
		return intent;
	}

	private class FriendFinderAdapter extends BaseAdapter implements ListAdapter {

		private static final int VIEW_TYPE_NETWORK = 0;
		private static final int VIEW_TYPE_FIND = 1;

		private final LayoutInflater mInflater;

		private List<NetworkInfo> mNetworks;

		public FriendFinderAdapter() {
			Context context = AbsInviteLoginStaff.this.getActivity();
			mInflater = getLayoutInflater(null);
			mNetworks = new ArrayList<NetworkInfo>();
			
			/*if phone have sms apps, add it to social network*/
			final Intent smsIntent = AbsInviteLoginStaff.this.getSmsIntent();
			// MATCH_DEFAULT_ONLY finds only activities accepting CATEGORY_DEFAULT, which the
			// intent carries. With no match, only 3 networks are added.
			List<ResolveInfo> packages = context.getPackageManager().queryIntentActivities(smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (packages.size() > 0) {
				mNetworks.add(new NetworkInfo(context, SMS_INVITE));
			}
			mNetworks.add(new NetworkInfo(context, EMAIL_INVITE));
			mNetworks.add(new NetworkInfo(context, SocialProvider.FACEBOOK.getName()));
			mNetworks.add(new NetworkInfo(context, SocialProvider.TWITTER.getName()));
		}

		/**
		 * One extra row at the end holds the email search field.
		 */
		public int getCount() {
			return mNetworks.size() + 1;
		}
		
		public int getViewTypeCount() {
			return 2;
		}
	
		public int getItemViewType(int position) {
			// Example: 4 networks give count 5; positions 0–3 are networks and 4 is the search
			// row.
			return position == getCount() - 1 ? VIEW_TYPE_FIND : VIEW_TYPE_NETWORK;
		}
	
		public Object getItem(int position) {
			// Rows are identified by their view tag, not by this item.
			return null;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public boolean isEnabled(int position) {
			// The search row is disabled so taps on it do not reach onItemClick.
			return position != getCount() - 1;
		}

		/**
		 * The background is chosen by position: top, middle or bottom. Email, Facebook and Twitter
		 * are always added, so position 0 is never the search row. The TypedArray is recycled, and
		 * the id falls back to -1 if the attribute is missing.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			int padding;
	
			int drawableAttrId;
			if (position == 0) {
				drawableAttrId = R.attr.btn_list_top;
			} else if (position == getCount() - 1) {
				drawableAttrId = R.attr.btn_list_bottom;
			} else {
				drawableAttrId = R.attr.btn_list_middle;
			}
			TypedArray ta = getActivity().obtainStyledAttributes(new int[] { drawableAttrId });
			int drawableResId = ta.getResourceId(0, -1);
			ta.recycle();
	
			int viewType = getItemViewType(position);
			switch (viewType) {
			case VIEW_TYPE_NETWORK:
				if (view == null) {
					view = mInflater.inflate(R.layout.friend_finder_net_item_2, parent, false);
				}
	
				// Network positions are 0 to size-1, so the position indexes mNetworks directly.
				NetworkInfo network = mNetworks.get(position);
				ImageView logo = (ImageView) view.findViewById(R.id.logo);
				TextView text = (TextView) view.findViewById(R.id.text);
	
				logo.setImageResource(network.logoId);
				text.setText(network.displayName);
				// The click listener reads this tag to find the selected channel.
				view.setTag(network);
				view.setBackgroundResource(drawableResId);
				padding = AndroidUtils.getScaledPixels(getActivity(), 6);
				view.setPadding(padding, padding, padding, padding);
	
				break;
			case VIEW_TYPE_FIND:
				if (view == null) {
					view = mInflater.inflate(R.layout.friend_finder_find_item, parent, false);
				}
				
				EditText edEmail = (EditText) view.findViewById(R.id.edit_email);
				// Removing first keeps a single registration when a recycled view is bound again,
				// and stops setText from reporting the restored text.
				edEmail.removeTextChangedListener(mTextWatcher);
				edEmail.setText(mSearchText);
				edEmail.addTextChangedListener(mTextWatcher);
				// start search from software keyboard
				edEmail.setHint(R.string.search_email_ff);
				// The listener is replaced on every bind, so only one is active.
				edEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							startSearch();
							return true;
						}		                
						return false;
					}
				});										
				
				ViewUtil.setOnClickListener(view.findViewById(R.id.btn_find), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startSearch();
					}					
				});
				
				view.setTag(null);
				view.setBackgroundResource(drawableResId);
				padding = AndroidUtils.getScaledPixels(getActivity(), 6);
				int paddingV = AndroidUtils.getScaledPixels(getActivity(), 8);
				view.setPadding(padding, paddingV, padding, paddingV);
	
				break;
			default:
				Assert.ASSERT();
				view = null;
				break;
			}

			return view;
		}
		

		/**
		 * Stores the text in the outer field, so it survives rebinding and, in finder mode, a
		 * configuration rebuild.
		 */
		private TextWatcher mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        	mSearchText = s.toString();
	        }
	    };
	}

	/**
	 * Maps a channel name to its logo and label; an unknown name triggers the assert and gets logo
	 * -1 and an empty label.
	 */
	private static class NetworkInfo {
		public final String name;
		public final int logoId;
		public final String displayName;

		public NetworkInfo(Context context, String name) {
			this.name = name;
	
			// Social names are compared with the value from SocialProvider.getName, the same value
			// the adapter passes in.
			if (SocialProvider.FACEBOOK.getName().equals(name)) {
				this.logoId = R.drawable.icon_facebook;
				this.displayName = context.getString(R.string.facebook);
			} else if (SocialProvider.TWITTER.getName().equals(name)) {
				this.logoId = R.drawable.icon_twitter;
				this.displayName = context.getString(R.string.twitter);
			} else if (EMAIL_INVITE.equals(name)) {
				this.logoId = R.drawable.icon_email;
				this.displayName = context.getString(R.string.email_hint);
			} else if (SMS_INVITE.equals(name)) {
				this.logoId = R.drawable.icon_sms;
				this.displayName = context.getString(R.string.sms);
			} else {
				Assert.ASSERT();
				this.logoId = -1;
				this.displayName = "";
			}
		}
	}
}
