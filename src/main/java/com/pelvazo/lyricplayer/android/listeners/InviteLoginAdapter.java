/*
 * Lists invite channels followed by one extra row with an email search field and a find button.
 * Channel rows are SMS (only when the device can send it), email, Facebook and Twitter. They use
 * friend_finder_net_item_2 and carry their SocialShareItem in the view tag. The last row uses
 * friend_finder_find_item, and its field and button drive SearchTextWatcher,
 * SearchEditorActionListener and SearchClickListener, each given this adapter. The search text
 * shown comes from staff.searchQuery. Row backgrounds pick the top, middle or bottom list-button
 * style from the theme by position.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.AssertUtils;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;
import java.util.List;

final class InviteLoginAdapter extends BaseAdapter implements ListAdapter {
	
	
	
	/**
	 * One shared instance, so getView() can remove and re-add the same watcher on a recycled row.
	 */
	private TextWatcher searchWatcher;
	private final LayoutInflater inflater;
	/**
	 * Fixed after construction. Channel row n shows items.get(n), and the search row comes after
	 * them.
	 */
	private List<SocialShareItem> items;
	final AbsInviteLoginStaff staff;

	
	public InviteLoginAdapter(final AbsInviteLoginStaff parent)
	{
	    super();
	    
	    this.searchWatcher = new SearchTextWatcher(this);
		this.staff = parent;
        final Context context = staff.getActivity();
        this.inflater = staff.getLayoutInflater(null);

        items = new ArrayList<SocialShareItem>();
        PackageManager packageManager = context.getPackageManager();
        // The SMS row appears only if some activity resolves the SMS intent, so items holds three
        // or four entries.
        if (packageManager.queryIntentActivities(AbsInviteLoginStaff.getSmsIntent(staff), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            items.add(new SocialShareItem(context, "sms"));
        }
        items.add(new SocialShareItem(context, "email"));
        items.add(new SocialShareItem(context, SocialProvider.FACEBOOK.getValue()));
        items.add(new SocialShareItem(context, SocialProvider.TWITTER.getValue()));
	}

	
    // ##### BaseAdapter #####

    @Override
    public final int getCount()
    {
        return items.size() + 1; // +1 for the email search row
    }

    @Override
    public final Object getItem(int position)
    {
        // Callers read the row's view tag instead. The search row's tag is null.
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }


	
    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public final int getItemViewType(int position)
    {
        // For example, with four channels getCount() is 5, so position 4 is type 1 (search) and
        // positions 0 to 3 are type 0.
        return (position == getCount() - 1) ? 1 : 0;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        // The search row cannot be clicked as a list item. Only its own field and button respond.
        return position != getCount() - 1;
    }
    
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final View result;

		// Position 0 takes the top style, the search row always takes the bottom style, and every
		// other row takes the middle style.
		final int attrId = position == 0
				? R.attr.btn_list_top
				: (position == getCount() - 1 ? R.attr.btn_list_bottom : R.attr.btn_list_middle);
		TypedArray a = staff.getActivity().obtainStyledAttributes(new int []{attrId});
		final int resId = a.getResourceId(0, -1);
		a.recycle();

		switch (getItemViewType(position)) {
		case 0:
			{
				// A recycled view always comes from the same view type, so its layout matches the
				// one this case inflates.
				if(convertView != null)
				{
					result = convertView;
				}
				else
				{
					result = inflater.inflate(R.layout.friend_finder_net_item_2, parent, false);
				}
				

				final SocialShareItem info = items.get(position);

				ImageView logo = (ImageView)result.findViewById(R.id.logo);
				TextView tv = (TextView)result.findViewById(R.id.text);

				logo.setImageResource(info.iconRes);
				tv.setText(info.labelText);

				// Lets click handlers find the chosen channel from the clicked view.
				result.setTag(info);
				// Padding is set after the background because setBackgroundResource replaces
				// padding with the drawable's own.
				result.setBackgroundResource(resId);
				
				final int padding = AndroidUtils.dpToPx(staff.getActivity(), 6);
				result.setPadding(padding, padding, padding, padding);
				break;
			}
		case 1:
			{
				if(convertView != null)
				{
					result = convertView;
				}
				else
				{
					result = inflater.inflate(R.layout.friend_finder_find_item, parent, false);
				}
				
				EditText editEmail = (EditText)result.findViewById(R.id.edit_email);
				// The watcher is detached while the stored query is written back, so restoring
				// text does not count as a new search, and then it is re-attached.
				editEmail.removeTextChangedListener(searchWatcher);
				editEmail.setText(staff.searchQuery);
				editEmail.addTextChangedListener(searchWatcher);
				editEmail.setHint(R.string.search_email_ff);
	
				editEmail.setOnEditorActionListener(new SearchEditorActionListener(this));
	
				View btnFind = result.findViewById(R.id.btn_find);
				ViewUtils.setOnClick(btnFind, new SearchClickListener(this));
	
				result.setTag(null);
				result.setBackgroundResource(resId);
				final int paddingH = AndroidUtils.dpToPx(staff.getActivity(), 6);
				final int paddingV = AndroidUtils.dpToPx(staff.getActivity(), 8);
				result.setPadding(paddingH, paddingV, paddingH, paddingV);
				
				break;
			}
		default:
			// Only two view types exist, so this branch is not expected to run.
			AssertUtils.fail();
			result = null;
			break;
		}
		
		return result;
	}



	
}
