package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.util.TwLinkMovementMethod;
import com.pelvazo.common.util.URLSpanNoUnderline;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ExpandableGridView;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.GridAdapter;
import com.pelvazo.lyricplayer.android.adapters.UserAvatarAdapter;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for songbox news items; each cell is either a group (avatar grid) or a single item
 * whose layout depends on data.getType().
 */
public class NewsGridAdapter extends GridAdapter<SongboxImageGroupItem>{

	private Context mContext;
	private User mUser;
	private View.OnClickListener mArtClickListener, mAvatarClickListener;
	private RemoteImageLoader mRemoteImageLoader;
	
	public NewsGridAdapter(Context context,RemoteImageLoader loader, User user, 
			List<SongboxImageGroupItem> backingData, int columns, LayoutInflater inflater, 
			GridAdapter.OnItemClickListener<SongboxImageGroupItem> listener, 
			View.OnClickListener avatarOcl, View.OnClickListener artOcl ) {
		super(backingData, columns, inflater, listener);
		mContext = context;
		mRemoteImageLoader = loader;
		mUser = user;
		mAvatarClickListener = avatarOcl;
		mArtClickListener = artOcl;
		
	}

	@Override
	public View createGridItemView(ViewGroup parent) {
		View out = getInflater().inflate(R.layout.news_grid_item, parent, false);
		return out;
	}

	@Override
	public void bindGridItemView(final int pos, final View view) {
		// TODO: the implementation uses imageviews in a gridview-- seems very heavy
		final SongboxImageGroupItem data = getItem(pos);
		
		// apply the timestamp string
		TextView time = (TextView)view.findViewById(R.id.elapsed_time);
		time.setText(TwUtils.getCompactRelativeTimeString(mContext, 
				System.currentTimeMillis() - data.getTime()*1000L));
		// Views are recycled, so the click listener is rebound on every bind to capture the
		// current pos and data.
		ViewUtil.setOnClickListener(view, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getItemClickListener().onItemClick(pos, data, view);
			}
		});
		
		// hide the visual comments portion by default
		view.findViewById(R.id.bottom_content).setVisibility(View.GONE);
		
		// apply the text message
		// the title is preferred, then text1, then text2
		String text = data.getTextItems().get(android.R.id.title);
		if ( TextUtils.isEmpty(text) ) {
			text = data.getTextItems().get(android.R.id.text1);
		}
		if ( TextUtils.isEmpty(text) ) {
			text = data.getTextItems().get(android.R.id.text2);
		}
		// apply the message to the text view, clearing it when the message is empty
		TextView textView = (TextView)view.findViewById(R.id.text);
		if ( !TextUtils.isEmpty(text) ) {

			if (text.contains("<a href")) {
				// if message contains links make them clickable
				// and strip their underlines
				textView.setText(URLSpanNoUnderline.linkify(text));
				textView.setMovementMethod(TwLinkMovementMethod.getInstance());
				URLSpanNoUnderline.stripUnderlines(textView);
			} else {
				textView.setText(text);
			}
		} else {
			textView.setText("");
		}
		
		// reset the art image
		RemoteImageView3 image = (RemoteImageView3)view.findViewById(R.id.image);
		// start off assuming there wont be a listed img and set it back to null
		image.setUrl(null);
		image.setDefaultImgResId(R.drawable.icon_generic_feeditem);
		
		if ( data.isGroup() ) {
			prepareGroupView(view, data);
		}else{ // only a single item
			prepareSingleView(view, data);
		}
	}

	/**
	 * Prepare the feed item when the singles are combined (more than one
	 * in the group). It is displayed as a grid of profile images.
	 * @param view -- parent view, must find children
	 * @param data -- data to display
	 */
	private void prepareGroupView(View view, SongboxImageGroupItem data) {
		RemoteImageView3 image = (RemoteImageView3)view.findViewById(R.id.image);
		TextView textView = (TextView)view.findViewById(R.id.text);
			List<String> artUrls = data.getImageList();
			
			RemoteImageView3 avatar = (RemoteImageView3)view.findViewById(R.id.avatar);
			avatar.setVisibility(View.GONE);
			ExpandableGridView grid = (ExpandableGridView)view.findViewById(R.id.grid);
			// it is being repurposed for profile images
			grid.setVisibility(View.VISIBLE);
				
			// set the tagged users grid
			List<String> gridAvatarUrls = artUrls;
			
			// highlight the part of the text between << and >> and drop the markers
			String rawText = textView.getText().toString();
		    // The bold span is computed on the marker-free text, so the end index drops the two
		    // characters of "<<". Example: "a<<bc>>d" gives start 1, end 5-2=3, covering "bc" in
		    // "abcd".
		    int startIndex = rawText.indexOf("<<", 0);
		    int endIndex = rawText.indexOf(">>", startIndex) - 2;
		    rawText = rawText.replace("<<", "");
		    rawText = rawText.replace(">>", "");
		    Spannable spannable = new SpannableString(rawText);
		    // When either marker is missing, the text is still stripped but no span is applied.
		    if (startIndex >= 0 && endIndex > startIndex) {
		        spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
		                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), startIndex, endIndex,
		                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }
			textView.setText(spannable);
			
			switch(data.getType()){
				// For these types the last URL is the song art and the rest are avatars; a media
				// URL, when present, overrides the art.
				case SongboxImageGroupItem.TYPE_LIKE:
				case SongboxImageGroupItem.TYPE_COMMENT:
					// -1 because the last one is the song art
					String imageUrl = null;
					if ( !AndroidUtils.isEmpty(artUrls)){
						imageUrl = artUrls.get(artUrls.size()-1);
						gridAvatarUrls = artUrls.subList(0, artUrls.size()-1);
					}
					String mediaUrl = data.getMediaUrl();
					if (!TextUtils.isEmpty(mediaUrl)) {
						imageUrl = mediaUrl;
					}
					if (imageUrl != null) {
						image.setUrl(imageUrl);
						image.setTag(data);
						ViewUtil.setOnClickListener(image, mArtClickListener);
					}
				break;
				default:
				break;
			}
			
			// the users is built from the grid-- prevents having more than 6 items
			List<UserProfile> users = new ArrayList<UserProfile>();
			final int avatarSize = gridAvatarUrls.size(); 
			final int uuidSize = data.getUserUuids().size();
			final int handleSize = data.getUserHandles().size();
			// The loop stops at the shortest of the avatar, uuid and handle lists, and never goes
			// past 6 users, so mismatched lengths cannot cause out-of-range reads.
			for ( int i = 0; i < 6 && i < avatarSize && i < uuidSize && i < handleSize; i++ ) {
				final String url = gridAvatarUrls.get(i);
				final String uuid = data.getUserUuids().get(i);
				final String handle = data.getUserHandles().get(i);
				users.add(new UserProfile(uuid, handle, url));
			}
			
			// notify the adapter
	        UserAvatarAdapter adapter = (UserAvatarAdapter) grid.getAdapter();
	        // The grid keeps its adapter across rebinds; only its data is swapped.
	        if (adapter == null) {
	            grid.setAdapter(new UserAvatarAdapter(users, mRemoteImageLoader,
	                    BitmapCache.BitmapType.AVATAR_OTHER, mContext));
	        } else {
	            adapter.updateData(users);
	        }
	}

	/**
	 * Populates the view with the data from the given social news item. 
	 * This method will assume that the social news item is not a group.
	 * 
	 * @param view -- view to set up the adapter on
	 * @param data -- data used to populate the view
	 */
	private void prepareSingleView(View view, SongboxImageGroupItem data) {
		RemoteImageView3 image = (RemoteImageView3)view.findViewById(R.id.image);
		// not a group, its the single version, what type?
		final List<String> artUrls = data.getImageList();
		// get rid of the grid view, no longer required
		view.findViewById(R.id.grid).setVisibility(View.GONE);
		String avatarUrl = null;
		
		// do the image portion
		switch(data.getType()){
			case SongboxImageGroupItem.TYPE_LIKE:
				// two members in the array, but the first one is the users
				String imageUrl = null;
				// For type 0, index 0 is the user's avatar and index 1 is the art; a media URL
				// takes precedence over both.
				if ( artUrls != null && artUrls.size() >= 2 ){
					imageUrl = artUrls.get(1);
				}
				String postPhotoUrl = data.getMediaUrl();
				if (!TextUtils.isEmpty(postPhotoUrl)) {
					imageUrl = postPhotoUrl;
				}
				if (imageUrl != null) {
					image.setUrl(imageUrl);
					image.setTag(data);
					ViewUtil.setOnClickListener(image, mArtClickListener);
				}
				if ( !AndroidUtils.isEmpty(artUrls)){
					avatarUrl = artUrls.get(0);
				}
			break;
			case SongboxImageGroupItem.TYPE_COMMENT:
				// show the comments portion
				view.findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
				// comment is carried in text1
				String comment = data.getTextItems().get(android.R.id.text1);
				TextView textViewComment = (TextView) view.findViewById(R.id.comment);
				// The comment is read from text1 and dereferenced directly, so a type 1 item must
				// carry it.
				if (comment.contains("<a href")) {
					// if comment contains links make them clickable
					// and strip their underlines
					textViewComment.setText(URLSpanNoUnderline.linkify(comment));
					textViewComment.setMovementMethod(TwLinkMovementMethod.getInstance());
					URLSpanNoUnderline.stripUnderlines(textViewComment);
				} else {
					textViewComment.setText(comment);
				}

				if ( !AndroidUtils.isEmpty(artUrls)){
					avatarUrl = artUrls.get(0);
					String imageUrl2 = null; 
					if (artUrls.size() > 1) {
						// image is second item in the array when 2
						imageUrl2 = artUrls.get(1);
					}
					String postPhotoUrl2 = data.getMediaUrl();
					if (!TextUtils.isEmpty(postPhotoUrl2)) {
						imageUrl2 = postPhotoUrl2;
					}
					
					// A null URL here is passed through as-is, so the default image shows when
					// neither a second URL nor a media URL exists.
					image.setUrl(imageUrl2);
					image.setTag(data);
					ViewUtil.setOnClickListener(image, mArtClickListener);
					
				}
			break;
	    	case SongboxImageGroupItem.TYPE_FAN:
	    		if ( !AndroidUtils.isEmpty(artUrls)){
	    			// displays the album art
	    			avatarUrl = artUrls.get(0);
	    			// For type 2 the first URL goes into the main image and also becomes the
	    			// avatar URL, so both views show it.
	    			image.setUrl(avatarUrl);
	    		}
	    		// user of the post if its a pelvazo user
	    		setAvatarClickListener(image, data);
    		break;
    		case SongboxImageGroupItem.TYPE_TRENDING:
			{
				List<String> uuids = data.getUserUuids();
				// When no user is signed in, there are no uuids, or the first uuid is the
				// signed-in user, no avatar is shown; otherwise the second URL is the avatar.
				if ( mUser == null || AndroidUtils.isEmpty(uuids) || mUser.getUuid().equals(uuids.get(0))){
					// if i am the person followed or no user was provided, don't perform this action
					image.setUrl("");
					image.setOnClickListener(null);
				}else{
					if ( artUrls != null && artUrls.size() >= 2 ){
						avatarUrl = artUrls.get(1);
					}
				}
				if ( !AndroidUtils.isEmpty(artUrls)){
					// The first URL is set afterwards and overrides the empty URL set just above.
					image.setUrl(artUrls.get(0));
					image.setTag(data);
					ViewUtil.setOnClickListener(image, mArtClickListener);
				}					
			}
			break;
			case SongboxImageGroupItem.TYPE_GENERIC:
				// fall back to the generic background when there is no image
				if ( AndroidUtils.isEmpty(artUrls)){
					// Type 4 never sets an avatar URL, so the avatar view is always hidden for it.
					image.setDefaultImgResId(R.drawable.news_bg_generic);					
				}else{
					String imgUrl = artUrls.get(0);
					if ( TextUtils.isEmpty(imgUrl)){
						image.setDefaultImgResId(R.drawable.news_bg_generic);
					}else{
						image.setUrl(imgUrl);
					}
				}
			break;
			case SongboxImageGroupItem.TYPE_MENTION:
			case SongboxImageGroupItem.TYPE_RESHARE:
				if ( !AndroidUtils.isEmpty(artUrls)){
					avatarUrl = artUrls.get(0);
					
					String postPhotoUrl3 = null;
					if (artUrls.size() > 1) {
						// image is second item in the array when 2
						postPhotoUrl3 = artUrls.get(1);
					}
					String mediaUrl2 = data.getMediaUrl();
					if (!TextUtils.isEmpty(mediaUrl2)) {
						postPhotoUrl3 = mediaUrl2;
					}
					
					image.setUrl(postPhotoUrl3);
					image.setTag(data);
					final String actionUrl = data.getClickUrl();
					// Tapping opens getClickUrl() through an ACTION_VIEW intent, not through
					// mArtClickListener.
					ViewUtil.setOnClickListener(image, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent actionIntent = new Intent(Intent.ACTION_VIEW);
							actionIntent.setData(Uri.parse(actionUrl));
							mContext.startActivity(actionIntent);
						}	
					});
				}
			break;
			default:
			break;
		}

		// initially setting the avatar, but it is conditionally used depending on settings 
		RemoteImageView3 avatar = (RemoteImageView3)view.findViewById(R.id.avatar);
		// Hiding the avatar also clears its URL so a recycled view does not keep an old avatar.
		if ( TextUtils.isEmpty(avatarUrl)){
			avatar.setVisibility(View.GONE);
			avatar.setUrl(null);
		}else{
			avatar.setVisibility(View.VISIBLE);
			avatar.setUrl(avatarUrl);

			// all the cases that don't have a user as the art image, set a click listener for the avatar
			setAvatarClickListener(avatar, data);
		}
	}
	
	/**
	 * Binds the first uuid and handle as a UserId tag for mAvatarClickListener; if either list is
	 * empty, the view is left untouched.
	 */
	private void setAvatarClickListener(View view, SongboxImageGroupItem data){
		final List<String> uuids = data.getUserUuids();
		final List<String> handles = data.getUserHandles();
		if ( AndroidUtils.isEmpty(uuids) || AndroidUtils.isEmpty(handles)){
			return;
		}
		final String userUuid = uuids.get(0);
		final String userName = handles.get(0);
		
		final UserId userId = new UserId(userUuid, userName);
		view.setTag(userId);
		ViewUtil.setOnClickListener(view, mAvatarClickListener);		
	}

}
