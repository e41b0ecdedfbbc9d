/*
 * Binds a list of news entries into one of three row layouts: single entries, grouped entries and
 * grouped fan entries. getView first stores the item's group flag and type in two fields, because
 * getLayoutResId takes no arguments and reads them to choose the layout. It then fills the row
 * through prepareGroupView or prepareSingleView. Group rows get a title with one highlighted range
 * and up to ten deduplicated thumbnails. Single rows get an elapsed time plus left and right
 * images whose sources depend on the item type. Avatar images carry a UserId tag and use the
 * avatar listener, while art images carry the item and use the art listener.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.StandardListAdapter;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends StandardListAdapter {
	/**
	 * Must equal the number of distinct values getItemViewType returns: 0 for single, 1 for group
	 * and 2 for fan group.
	 */
	public static final int TYPE_COUNT = 3;
	
	/**
	 * Read only for trending items, where its uuid is compared with the item's first user uuid.
	 */
	private User mUser;
	private RemoteImageLoader mImageLoader;
	private View.OnClickListener mAvatarClickListener;
	private View.OnClickListener mArtClickListener;
	
	private Bitmap mUserDefault;
	private Bitmap mAlbumDefault;
	
	/**
	 * Per-row state written at the start of getView and read by getLayoutResId, so it is valid
	 * only for the row being bound.
	 */
	private boolean mIsCurrentItemGroup;
	private int mCurrentItemType;
	
	/**
	 * Ten slots, which caps a group row's thumbnail table at ten images.
	 */
	private static final int []mThumbIds = {
		R.id.img0, R.id.img1, R.id.img2, R.id.img3, R.id.img4,
		R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9, 
	};
	
	public NewsAdapter(Activity ctx, RemoteImageLoader imageLoader, List<? extends IBaseInfo> items, User user) {
		super(ctx, items);
		mUser = user;
		mImageLoader = imageLoader;
	}
	
	public void setAvatarClickListener(View.OnClickListener lis)
	{
		mAvatarClickListener = lis;
	}
	
	public void setArtClickListener(View.OnClickListener lis) {
		mArtClickListener = lis;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_COUNT; 
	}
	
	/**
	 * Determines which view layout will be used for this item in the list
	 */
	public int getItemViewType(int position) { 
		// Every item must be a SongboxImageGroupItem, or this cast throws. Example: a non-group
		// item gives 0, a group of TYPE_FAN gives 2 and any other group gives 1.
		SongboxImageGroupItem item = (SongboxImageGroupItem) this.getItem(position);
		
		int viewType = 0;
		if( item.isGroup() ) {
			viewType = 1;
			if( item.getType() == SongboxImageGroupItem.TYPE_FAN ) { // type 2 is fans
				viewType = 2;
			}
		}
		
		return viewType;
	}
	
	/**
	 * The layout resource to be used for the current item
	 */
	@Override
	public int getLayoutResId(){
		// Has no position argument, so it depends on getView having set the two fields first; a
		// call outside getView answers for the last bound item.
		if( mIsCurrentItemGroup) {
			if( mCurrentItemType == SongboxImageGroupItem.TYPE_FAN) {
				return R.layout.news_fans_group;
			} else {
				return R.layout.news_group;
			}
		} else {
			return R.layout.news_single;
		}
	}
	
	/**
	 * Determine which layout to use, then delegate the details to the appropriate population method
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SongboxImageGroupItem item = (SongboxImageGroupItem)getItem(pos);
		// Set before super.getView so that any getLayoutResId call made while building the row
		// sees this item.
		mIsCurrentItemGroup = item.isGroup();
		mCurrentItemType = item.getType();

		View view = super.getView(pos, convertView, parent);
		
		int layoutResId = getLayoutResId();
		
		// Compares resource ids rather than re-testing the item, so a layout added later needs its
		// own branch here.
		if( layoutResId == R.layout.news_group || layoutResId == R.layout.news_fans_group) {
			prepareGroupView(view, item);
		} else if( layoutResId == R.layout.news_single) {
			prepareSingleView(view, item);
		}
		
		return view;
	}
	
	
	protected RemoteImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	/**
	 * Walks the URLs in order and fills thumbnail slot j with each new one, so j advances only on
	 * unique URLs while i keeps indexing the user lists. Example: URLs [a, a, b] put a with user 0
	 * in slot 0 and b with user 2 in slot 1, and the other eight slots are hidden.
	 */
	private void prepareThumbTable(View view, List<String> imgUrls, SongboxImageGroupItem item, int []thumIds) {
		int j = 0; // thumbs used
		int uuidSize = item.getUserUuids().size();
		int handleSize = item.getUserHandles().size();
		
		// A null URL list counts as empty, which hides every slot.
		final int urlListSize = imgUrls != null ? imgUrls.size() : 0;
		ArrayList<String> alreadyAddedUrls = new ArrayList<String>(urlListSize);
		
		// Stops at the slot count even when more URLs remain.
		for( int i=0; i < urlListSize && j < thumIds.length; i++) {
			String curUrl = imgUrls.get(i);
			if( alreadyAddedUrls.contains(curUrl)) { // skip over dupes
				continue;
			}

			alreadyAddedUrls.add(curUrl); // skipping thumIds doesnt matter here, these images records wont be used again if thumb fails
			
			final RemoteImageView3 image = (RemoteImageView3)view.findViewById(thumIds[j]);
			// A slot id missing from the layout still uses up a slot, because j advances below
			// regardless.
			if( image != null ) {
				image.setVisibility(View.VISIBLE);
				image.setUrl(curUrl);
				
				// add a click listener to these images
				if( uuidSize > i && handleSize > i) {
					final String userUuid = item.getUserUuids().get(i); 
					final String userName = item.getUserHandles().get(i);
					UserId userId = new UserId(userUuid, userName);
					image.setTag(userId);
					
					ViewUtil.setOnClickListener(image, mAvatarClickListener);
				} else { // just make sure this listener is disabled
					image.setOnClickListener(null);
				}
			}
			
			j++;
		}

		// rest of the images hide!
		for(; j < thumIds.length; j++) {
			// Hiding every unused slot stops a recycled row from showing the previous item's
			// thumbnails.
			final RemoteImageView3 image = (RemoteImageView3)view.findViewById(thumIds[j]);
			if( image != null ) {
				image.setVisibility(View.GONE);
			}
		}
	}
	
	private void prepareGroupView(View view, SongboxImageGroupItem item) {
		view.setTag(item);
		
		List<String> artUrls = item.getImageList();
		TextView text = (TextView)view.findViewById(R.id.title);
		if( text != null ) {
			// Works on the text the title view already holds, which is expected to wrap the
			// highlighted range in << and >>.
			String rawText = text.getText().toString(); // get formatted text 
			int startIndex = rawText.indexOf("<<", 0);
			// The two characters of << are removed before the span is applied. Example: for "Hi
			// <<Bob>> liked", start is 3 and >> is at 8, so end is 6, and in "Hi Bob liked" the
			// range 3 to 6 is "Bob". A missing >> gives -3, which fails the check below.
			int endIndex = rawText.indexOf(">>", startIndex)-2; // have to subtract out the length of the << >> later when removing

			// Removes every marker, but only the first pair's indices were found, so only that
			// range is styled.
			rawText = rawText.replace("<<", "").replace(">>", ""); // get rid of match symbols

			// add a span
			Spannable spanRange = new SpannableString(rawText);
			if( startIndex >= 0 && endIndex > startIndex) { // if we have a index pair
				spanRange.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanRange.setSpan(new ForegroundColorSpan(Color.parseColor("#ff008ed0")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			text.setText(spanRange);
		}
		
		
		// Only like and comment groups set the left icon; other group types leave left_icon as the
		// layout or a recycled row had it.
		switch(item.getType()) {
			case SongboxImageGroupItem.TYPE_LIKE:
			case SongboxImageGroupItem.TYPE_COMMENT: {
				String imageUrl = null;
				if( artUrls != null && !artUrls.isEmpty() ) {
					// The last URL is the default art, and a media URL replaces it when present.
					imageUrl = artUrls.get(artUrls.size()-1);
				}
				
				if( item.getMediaUrl() != null ) {
					imageUrl  = item.getMediaUrl(); 
				}
				
				if( imageUrl != null ) {
					RemoteImageView3 image = (RemoteImageView3)view.findViewById(R.id.left_icon);
					if( image != null ) {
						image.setDefaultImgResId(R.drawable.icon_generic_album_list_light);
						image.setVisibility(View.VISIBLE);
						image.setUrl(imageUrl);
						ViewUtil.setOnClickListener(image, mArtClickListener);
						image.setTag(item);
					}

					// The last URL is dropped from the thumbnails even when the media URL was
					// shown in its place. subList returns a view of the item's list, not a copy.
					if( artUrls != null && !artUrls.isEmpty() ) {
						artUrls = artUrls.subList(0, artUrls.size()-1); // drop the last image from the thumb table
					}
				} else {
					View image = view.findViewById(R.id.left_icon);
					if( image != null ) {
						image.setVisibility(View.GONE);
						image.setOnClickListener(null);
					}
				}
				break;
			} 
		}
		
		prepareThumbTable(view, artUrls, item, mThumbIds);	
	}
	
	private void prepareSingleView(View view, SongboxImageGroupItem item) {
		TextView text = (TextView)view.findViewById(R.id.elapsed_time);
		if( text != null) { 
			// The item time is treated as seconds and scaled to milliseconds, so the difference is
			// the milliseconds elapsed since it.
			String elapsedString = TwUtils.getCompactRelativeTimeString(getContext(), System.currentTimeMillis() - (item.getTime() * 1000L));
			text.setText(elapsedString);
			text.setVisibility(View.VISIBLE);
		}
		
		view.setTag(item);
		
		// Each default bitmap is decoded at most once per adapter and then kept.
		if(mUserDefault == null){
			mUserDefault = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_generic_user_list_light);
		}
		if(mAlbumDefault == null){
			mAlbumDefault = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_generic_song_list_light);
		}
		
		// The single layout must contain both ids, because the calls below use these views without
		// null checks.
		RemoteImageView3 leftImage = (RemoteImageView3)view.findViewById(R.id.left_icon);
		RemoteImageView3 rightImage = (RemoteImageView3)view.findViewById(R.id.right_icon);
		// Recycled rows can still hold the previous item's images and avatar click, so both URLs
		// and the avatar's user tag and listener are cleared before this item sets its own.
		leftImage.setUrl(null);
		rightImage.setUrl(null);
		leftImage.setTag(null);
		leftImage.setOnClickListener(null);
		
		List<String> artUrls = item.getImageList();
		
		switch( item.getType()) {
			// Like: the first URL is the actor's avatar on the left, and the right art is the
			// second URL or the media URL. Example: [avatar, art] with no media URL puts art on
			// the right.
			case SongboxImageGroupItem.TYPE_LIKE: {
				String imageUrl = null;
				if( artUrls != null && artUrls.size() >= 2 ) {
					imageUrl = artUrls.get(1);
				}
				
				if( item.getMediaUrl() != null ) {
					imageUrl  = item.getMediaUrl(); 
				}
				
				rightImage.setDefaultImgResId(R.drawable.icon_generic_song_list_light);
				if( imageUrl != null ) {
					rightImage.setUrl(imageUrl);
					rightImage.setVisibility(View.VISIBLE);
					ViewUtil.setOnClickListener(rightImage, mArtClickListener);
					rightImage.setTag(item);
				} else {
					rightImage.setVisibility(View.GONE);
					rightImage.setOnClickListener(null);
				}
				
				leftImage.setDefaultImgResId(R.drawable.icon_generic_user_list_light);
				if( artUrls == null || artUrls.isEmpty() ){
					leftImage.setVisibility(View.GONE);
					leftImage.setOnClickListener(null);
				} else {
					leftImage.setUrl(artUrls.get(0));
					
					// The avatar's user comes from index 0 of both lists, so both must be non-null
					// and non-empty before it is tagged.
					if( (item.getUserUuids() != null && item.getUserHandles() != null) 
							&& !(item.getUserHandles().isEmpty() || item.getUserUuids().isEmpty() )) {
						final String userUuid = item.getUserUuids().get(0);
						final String userName = item.getUserHandles().get(0);
						UserId userId = new UserId(userUuid, userName);
						leftImage.setTag(userId);
						
						ViewUtil.setOnClickListener(leftImage, mAvatarClickListener);
					}
					leftImage.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Same image sources as like, but the left avatar is bound before the right art.
			case SongboxImageGroupItem.TYPE_COMMENT: {
				leftImage.setDefaultImgResId(R.drawable.icon_generic_user_list_light);

				if( artUrls != null && artUrls.size() > 0 ) {
					leftImage.setUrl(artUrls.get(0));
					leftImage.setVisibility(View.VISIBLE);
					
					if( (item.getUserUuids() != null && item.getUserHandles() != null) 
							&& !(item.getUserHandles().isEmpty() || item.getUserUuids().isEmpty() )) {
						final String userUuid = item.getUserUuids().get(0);
						final String userName = item.getUserHandles().get(0);  
						UserId userId = new UserId(userUuid, userName);
						leftImage.setTag(userId);
						
						ViewUtil.setOnClickListener(leftImage, mAvatarClickListener);
					}
				} else {
					leftImage.setVisibility(View.GONE);
					leftImage.setOnClickListener(null);
				}
				
				String imageUrl = null;
				if( artUrls != null && artUrls.size() > 1 )
					imageUrl = artUrls.get(1);
				if( item.getMediaUrl() != null ) {
					imageUrl  = item.getMediaUrl(); 
				}
					
				
				if( imageUrl != null ) {
					rightImage.setUrl(imageUrl);
					rightImage.setDefaultImgResId(R.drawable.icon_generic_song_list_light);
					rightImage.setTag(item);
					ViewUtil.setOnClickListener(rightImage, mArtClickListener);
					rightImage.setVisibility(View.VISIBLE);
				}else {
					rightImage.setVisibility(View.GONE);
					rightImage.setOnClickListener(null);
				}
				break;
			}

			// Fan: only the first URL is used, as the avatar of the user at index 0.
			case SongboxImageGroupItem.TYPE_FAN: { // fan
				rightImage.setVisibility(View.GONE); // there is no right image on a fan
				
				if( artUrls != null && !artUrls.isEmpty()) {
					leftImage.setDefaultImgResId(R.drawable.icon_generic_user_list_light);
					leftImage.setUrl(artUrls.get(0));

					if( (item.getUserUuids() != null && item.getUserHandles() != null) 
						&& !(item.getUserHandles().isEmpty() || item.getUserUuids().isEmpty() )) {
						
						final String userUuid = item.getUserUuids().get(0);
						final String userName = item.getUserHandles().get(0);
						UserId userId = new UserId(userUuid, userName);
						leftImage.setTag(userId);
					
						ViewUtil.setOnClickListener(leftImage, mAvatarClickListener);
					}
					leftImage.setVisibility(View.VISIBLE);
				} else {
					leftImage.setVisibility(View.GONE);
					leftImage.setOnClickListener(null);
				}
				break;
			}
			case SongboxImageGroupItem.TYPE_TRENDING: {
				leftImage.setDefaultImgResId(R.drawable.icon_generic_user_list_light);
				// The left avatar is the second URL unless the item's first user is the current
				// user; then the trending icon is shown without a click. Example: with mUser set
				// and an empty uuid list, the condition is false and the icon is shown. The uuid
				// list is not null-checked here.
				if( mUser == null || 
						(!item.getUserUuids().isEmpty() && !mUser.getUuid().equals(item.getUserUuids().get(0)))) {
					if( artUrls != null && artUrls.size() >= 2 ) {
						leftImage.setUrl(artUrls.get(1));
						leftImage.setVisibility(View.VISIBLE);
					
						if( (item.getUserUuids() != null && item.getUserHandles() != null) 
								&& !(item.getUserHandles().isEmpty() || item.getUserUuids().isEmpty() )) {
							final String userUuid = item.getUserUuids().get(0);
							final String userName = item.getUserHandles().get(0);
							UserId userId = new UserId(userUuid, userName);
							leftImage.setTag(userId);
							
							ViewUtil.setOnClickListener(leftImage, mAvatarClickListener);
						}
					} else {
						leftImage.setVisibility(View.GONE);
						leftImage.setOnClickListener(null);
					}
				} else {
					// The URL was cleared above, so only this default resource is set for the
					// image.
					leftImage.setDefaultImgResId(R.drawable.icon_trending);
					leftImage.setVisibility(View.VISIBLE);
					leftImage.setOnClickListener(null);
				}
				
				// Unlike other types, the trending art comes from the first URL.
				if( artUrls != null && !artUrls.isEmpty() ) {
					rightImage.setUrl(artUrls.get(0));
					rightImage.setDefaultImgResId(R.drawable.icon_generic_song_list_light);
					rightImage.setTag(item);

					ViewUtil.setOnClickListener(rightImage, mArtClickListener);
					rightImage.setVisibility(View.VISIBLE);
				} else {
					rightImage.setVisibility(View.GONE);
					rightImage.setOnClickListener(null);
				}
				break;
			} 
			// Generic: no user tag or listener is set here, and an empty first URL hides the left
			// image.
			case SongboxImageGroupItem.TYPE_GENERIC: {
				rightImage.setVisibility(View.GONE); // there is no right image on this type
				
				if( item.getImageList() != null && !item.getImageList().isEmpty() ) {
					final String imgUrl = item.getImageList().get(0); 
					if( TextUtils.isEmpty(imgUrl) ) {
						view.findViewById(R.id.left_icon).setVisibility(View.GONE);
					} else {
						leftImage.setVisibility(View.VISIBLE);
						leftImage.setUrl(imgUrl);
						// A transparent default shows nothing while the image loads.
						leftImage.setDefaultImgResId(R.drawable.empty_transparent);
					}
				} else {
					leftImage.setVisibility(View.GONE);
				}
				break;
			}
			// Same image sources as comment, but clicking the right image opens the item's click
			// URL with ACTION_VIEW instead of calling the art listener.
			case SongboxImageGroupItem.TYPE_MENTION:
			case SongboxImageGroupItem.TYPE_RESHARE: {
				leftImage.setDefaultImgResId(R.drawable.icon_generic_user_list_light);

				if( artUrls != null && artUrls.size() > 0 ) {
					leftImage.setUrl(artUrls.get(0));
					leftImage.setVisibility(View.VISIBLE);
					
					if( (item.getUserUuids() != null && item.getUserHandles() != null) 
							&& !(item.getUserHandles().isEmpty() || item.getUserUuids().isEmpty() )) {
						final String userUuid = item.getUserUuids().get(0);
						final String userName = item.getUserHandles().get(0);
						UserId userId = new UserId(userUuid, userName);
						leftImage.setTag(userId);
						
						ViewUtil.setOnClickListener(leftImage, mAvatarClickListener);
					}
				} else {
					leftImage.setVisibility(View.GONE);
					leftImage.setOnClickListener(null);
				}
				
				String imageUrl = null;
				if( artUrls != null && artUrls.size() > 1 )
					imageUrl = artUrls.get(1);
				if( item.getMediaUrl() != null ) {
					imageUrl  = item.getMediaUrl(); 
				}
					
				
				if( imageUrl != null ) {
					rightImage.setUrl(imageUrl);
					rightImage.setDefaultImgResId(R.drawable.icon_generic_song_list_light);
					rightImage.setTag(item);
					// Read once at bind time, so the listener opens the URL of the item this row
					// showed when bound.
					final String actionUrl = item.getClickUrl();
					ViewUtil.setOnClickListener(rightImage, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent actionIntent = new Intent(Intent.ACTION_VIEW);
							actionIntent.setData(Uri.parse(actionUrl));
							getContext().startActivity(actionIntent);
						}
					});
					rightImage.setVisibility(View.VISIBLE);
				}else {
					rightImage.setVisibility(View.GONE);
					rightImage.setOnClickListener(null);
				}
				
				break;
			}
		}
	}
}
