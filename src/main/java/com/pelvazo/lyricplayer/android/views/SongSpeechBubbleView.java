/*
 * Shows one shared song as a bubble: a header with the sharer's linked handle and avatar, album
 * art or a shared picture, the title and artist, and a body with lyrics, an opening comment, or
 * both. initialize supplies the image loader and app config that the later binding calls use, so
 * it should run before any data is set. setDataFromSongboxInfo does most of the binding. It picks
 * a BubbleMode, and handleBalloonModeSwitch turns that mode into view visibility before the text
 * is filled. onMeasure then sizes the art area from mImageMode and cuts the lyrics to
 * DEFAULT_LINES unless mExpanded is set, and the "more/less" link flips that flag and tells a
 * LyricExpandNotifier.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.util.URLSpanNoUnderline;
import com.pelvazo.common.util.span.ClickableSpanNoUnderline;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class SongSpeechBubbleView extends FrameLayout {

	private Song mSong;
	private CommentUser mUserInfo;
	private BubbleMode mBubbleMode;
	private AbsAppConfigSettings mAppConfig;
	
	
	/**
	 * Resharers filled by setDataFromSongboxInfo and read by makeAndSetResharesText; the first one
	 * is always linked by name, and the rest collapse into an "N others" link until that link is
	 * tapped.
	 */
	private ArrayList<UserProfile> mReshares;
	
	/** Used to detect expanded state where more lyrics are shown */
	private boolean mExpanded;
	
	/**
	 * Last cap passed to setBubbleLines: DEFAULT_LINES when the lyrics are shrunk, 1000 when they
	 * are grown, or whatever a subclass passes.
	 */
	private int mLyricLines;
	/**
	 * Read only in onMeasure, so a change made through setImageMode shows on the next measure
	 * pass.
	 */
	private ImageMode mImageMode = ImageMode.SQUARE;
	/**
	 * When false, makeAndSetResharesText hides the reshare line whatever the data holds;
	 * setShowReshares does not redraw, so set it before binding.
	 */
	private boolean mShowReshares = true;
	
	
	/**
	 * Created once in init and used by almost every method, so nothing may touch it before init
	 * has run.
	 */
	private ViewHolder mViewHolder;
	
	/**
	 * Values in dp, scaled through AndroidUtils.getScaledPixels in onMeasure: 336 is the fixed art
	 * width in FRAMED_HEIGHT_CROPPED, and 168 is the art container height in both cropped modes.
	 */
	private static final int WIDTH_FRAMED_DP = 336;
	private static final int HEIGHT_SMALL_IMG_DP = 168;
	
	/**
	 * Lyric line count above which a collapsed bubble is cut to this many lines and shows the
	 * "more" link.
	 */
	public static final int DEFAULT_LINES = 10;
	
	/**
	 * Caches the children of the song_speech_balloon layout so each findViewById lookup happens
	 * once, in init.
	 */
	private class ViewHolder {
		public View mBubble;
		public View mBottomSpacer;
		public View mLyricsContainer;
		public View mArtContainer;
		
		public AvatarView mUserAvatar;
		
		
		public TextView mUserHandle;
		public RemoteImageView2 mShareImage;
		public VerticalCenteringAlbumArtView mAlbumArt;
		
		public TextView mSongReshares;
		public TextView mSongName;
		public TextView mArtistName;
		public ImageView mLeftQuote;
		public ImageView mRightQuote;
		
		
		public TextView mLyrics;
		public TextView mExpandLink;
		public TextView mInitialComment;
		
		public TextView mTime;
		public View mClockIcon;
	}
	
	
	
	/**
	 * Chooses how onMeasure sizes the art: SQUARE makes the container as tall as the bubble is
	 * wide, and both cropped modes fix the height at 168 dp and centre the art vertically.
	 */
	public enum ImageMode {
		SQUARE,
		HEIGHT_CROPPED,
		FRAMED_HEIGHT_CROPPED
	}
	
	
	/**
	 * Chooses which body views handleBalloonModeSwitch shows; determineBubbleMode derives it from
	 * whether the item has lyrics and an initial comment.
	 */
	public enum BubbleMode {
		LYRIC,
		COMMENT,
		COMMENT_W_LYRICS,
		NONE
	}
	
	
	/**
	 * Called after the bubble has already resized itself, with the new expanded state.
	 */
	public interface LyricExpandNotifier {
		void onLyricExpand(SongSpeechBubbleView songSpeechBubbleView, boolean expanded);
	}
	
	
	/**
	 * Each constructor runs init, so the child views exist whichever constructor the inflater or
	 * the caller uses.
	 */
	public SongSpeechBubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public SongSpeechBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SongSpeechBubbleView(Context context) {
		super(context);
		init(context);
	}
	
	
	/**
	 * The share image and the avatar use the same loader but different BitmapCache types;
	 * mAppConfig is later handed to TwUtils for names, comments and reshares.
	 */
	public void initialize(RemoteImageLoader imgLoader, AbsAppConfigSettings appConfig) {
		mAppConfig = appConfig;
		mViewHolder.mShareImage.initialize(imgLoader, BitmapCache.BitmapType.URL);
		mViewHolder.mUserAvatar.initialize(imgLoader, BitmapCache.BitmapType.AVATAR_OTHER);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The width comes straight from the spec in every mode; in SQUARE, a 720 px spec gives a
		// 720 x 720 px art container.
		int bubbleWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		LinearLayout.LayoutParams lp = null;
		RelativeLayout.LayoutParams albumLp = null;
		switch (mImageMode) {
			case SQUARE: 
				lp = new LinearLayout.LayoutParams(bubbleWidth, bubbleWidth);
				albumLp = (RelativeLayout.LayoutParams)mViewHolder.mAlbumArt.getLayoutParams();
				albumLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				albumLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				mViewHolder.mAlbumArt.setVerticalCenter(false);
				break; 
			case HEIGHT_CROPPED:
				// The width fills the parent and the height is a fixed 168 dp, so wide art is
				// cropped top and bottom instead of being square.
				lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, AndroidUtils.getScaledPixels(getContext(), HEIGHT_SMALL_IMG_DP));
				albumLp = (RelativeLayout.LayoutParams)mViewHolder.mAlbumArt.getLayoutParams();
				albumLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				albumLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				mViewHolder.mAlbumArt.setVerticalCenter(true);
				break;
			case FRAMED_HEIGHT_CROPPED:
				lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, AndroidUtils.getScaledPixels(getContext(), HEIGHT_SMALL_IMG_DP));
				albumLp = (RelativeLayout.LayoutParams)mViewHolder.mAlbumArt.getLayoutParams();
				// Unlike the other modes, the art gets a fixed 336 dp width instead of filling the
				// container.
				albumLp.width = AndroidUtils.getScaledPixels(getContext(), WIDTH_FRAMED_DP);
				albumLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				
				mViewHolder.mAlbumArt.setVerticalCenter(true);
				break; 
		}
		
		
		// One LayoutParams object goes to both the album art and the share image, so whichever one
		// setUseShareImage leaves visible gets the same size.
		mViewHolder.mAlbumArt.setLayoutParams(albumLp);
		mViewHolder.mShareImage.setLayoutParams(albumLp);
		
		
		
		mViewHolder.mArtContainer.setLayoutParams(lp);
		
		// Sets the expand link state. If collapsed with more than DEFAULT_LINES lines, it shows
		// "more" and shrinks; if expanded, it shows "less" and grows; otherwise it hides the link
		// and grows. For example, 12 collapsed lines show "more", and 8 lines hide the link.
		int numRemainingLines = mViewHolder.mLyrics.getLineCount();
		
		if(!mExpanded && numRemainingLines > DEFAULT_LINES) { 
			mViewHolder.mExpandLink.setText(R.string.more);
			shrinkLyricText();
			mViewHolder.mExpandLink.setVisibility(View.VISIBLE);
		}
		else if(mExpanded) {
			mViewHolder.mExpandLink.setText(R.string.less);
			mViewHolder.mExpandLink.setVisibility(View.VISIBLE);
			
			growLyricText();
		}
		else {
			mViewHolder.mExpandLink.setVisibility(View.GONE);
			
			growLyricText();
		}
		
	}
	/**
	 * Caps the lyrics at DEFAULT_LINES and fixes the height to that many line heights plus 4 px; a
	 * 40 px line height gives 404 px.
	 */
	private void shrinkLyricText() {
		setBubbleLines(DEFAULT_LINES);
		int height = mViewHolder.mLyrics.getLineHeight() * DEFAULT_LINES + 4;
		ViewGroup.LayoutParams lp = mViewHolder.mLyrics.getLayoutParams();
		lp.height = height;
		mViewHolder.mLyrics.setLayoutParams(lp);
	}
	private void growLyricText() {
		// 1000 works as a near-unbounded line cap, and WRAP_CONTENT removes the fixed height that
		// shrinkLyricText set.
		setBubbleLines(1000);
		
		ViewGroup.LayoutParams lp = mViewHolder.mLyrics.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mViewHolder.mLyrics.setLayoutParams(lp);
	}
	
	
	/**
	 * Inflates the layout with this view as its root and caches the children before any other
	 * method reads mViewHolder.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.song_speech_balloon, this, true);
		
		mViewHolder = new ViewHolder();
		mViewHolder.mBubble = findViewById(R.id.bubble);
		mViewHolder.mBottomSpacer = findViewById(R.id.bottom_spacer);
		mViewHolder.mLyricsContainer = findViewById(R.id.lyrics_container);
		mViewHolder.mArtContainer = findViewById(R.id.art_container);
		
		
		mViewHolder.mShareImage = (RemoteImageView2)findViewById(R.id.shared_pic);
		
		mViewHolder.mUserHandle = (TextView)findViewById(R.id.user_info);
		mViewHolder.mUserAvatar = (AvatarView)findViewById(R.id.avatar);
		
		mViewHolder.mSongReshares = (TextView)findViewById(R.id.song_reshares);
		
		mViewHolder.mSongName = (TextView)findViewById(R.id.song_name);
		mViewHolder.mArtistName = (TextView)findViewById(R.id.artist_name);
		
		
		mViewHolder.mAlbumArt = (VerticalCenteringAlbumArtView)findViewById(R.id.album_art);
		
		mViewHolder.mLeftQuote = (ImageView)findViewById(R.id.quote_open);
		mViewHolder.mRightQuote = (ImageView)findViewById(R.id.quote_close);
		
		mViewHolder.mLyrics = (TextView)findViewById(R.id.lyrics);
		mViewHolder.mExpandLink = (TextView)findViewById(R.id.expand_link);
		mViewHolder.mInitialComment = (TextView)findViewById(R.id.initial_comment);
		
		mViewHolder.mClockIcon = findViewById(R.id.clock);
		mViewHolder.mTime = (TextView)findViewById(R.id.time);
	}
	
	
	/**
	 * Stores the state and resizes at once; the next onMeasure makes the same choice again and
	 * also updates the link text.
	 */
	public void expandContractBubbleText(boolean expand) {
		mExpanded = expand;
		
		if(expand) {
			growLyricText();
		}
		else {
			shrinkLyricText();
		}
	}
	
	public boolean willBubbleExpand() {
		return mExpanded;
	}
	
	public void setShareImageUrl(String imgUrl) {
		mViewHolder.mShareImage.setUrl(imgUrl);
	}
	
	/**
	 * Leaves exactly one of the share image and the album art visible.
	 */
	public void setUseShareImage(boolean shareImage) {
		if(shareImage) {
			mViewHolder.mShareImage.setVisibility(View.VISIBLE);
			mViewHolder.mAlbumArt.setVisibility(View.GONE);
		}
		else {
			mViewHolder.mAlbumArt.setVisibility(View.VISIBLE);
			mViewHolder.mShareImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Expects a non-null song; the artist line is wrapped in the by_song string resource.
	 */
	public void setSong(Song song) {
		mSong = song;
		
		mViewHolder.mAlbumArt.setSong(song);
		mViewHolder.mArtistName.setText(getContext().getString(R.string.by_song, song.artist));
		mViewHolder.mSongName.setText(song.title);
	}
	
	public Song getSong() {
		return mSong;
	}
	
	/**
	 * Keeps the cap in mLyricLines so getBubbleLines reports what is actually applied.
	 */
	protected void setBubbleLines(int lines) {
		mViewHolder.mLyrics.setMaxLines(lines);
		mLyricLines = lines;
	}
	
	public int getBubbleLines() {
		return mLyricLines;
	}
	
	/**
	 * Resets the cap to 1000 so new text is not cut by an earlier shrink; onMeasure cuts it again
	 * if needed.
	 */
	public void setBubbleLyrics(String lyrics) {
		setBubbleLines(1000);
		mViewHolder.mLyrics.setText(lyrics);
	}
	
	public void setBubbleMode(BubbleMode mode) {
		mBubbleMode = mode;
		// The visibility change happens now, not during a later layout pass.
		handleBalloonModeSwitch(mode);
	}
	
	public BubbleMode getBubbleMode() {
		return mBubbleMode;
	}
	
	/**
	 * Formats the handle with the app config, turns it into a link, colours it, makes it tappable
	 * and strips the underline. The avatar carries userInfo as its tag so an avatar click listener
	 * can read it back.
	 */
	private void setUserInfo(CommentUser userInfo) {
		mUserInfo = userInfo;
		
		mViewHolder.mUserHandle.setText(URLSpanNoUnderline.linkify(
				TwUtils.formatUserName(
						mAppConfig,
						userInfo.getUserUuid(),
						userInfo.getUserName()
				)
		));
		
		TwUtils.applyLinkColorsToTextView(mViewHolder.mUserHandle);
        // Without a LinkMovementMethod, the link spans in the handle would not receive taps.
        mViewHolder.mUserHandle.setMovementMethod(LinkMovementMethod.getInstance());
        URLSpanNoUnderline.stripUnderlines(mViewHolder.mUserHandle);
        
		
		mViewHolder.mUserAvatar.setUrl(userInfo.getAvatarUrl());
		mViewHolder.mUserAvatar.setTag(userInfo);
	}
	
	/**
	 * Looks up the time view by id on each call; it is the same view held as mViewHolder.mTime.
	 */
	public void setTime(String time) {
		((TextView)findViewById(R.id.time)).setText(time);
	}
	
	public CommentUser getUserInfo() {
		return mUserInfo;
	}
	
	/**
	 * A tap inverts the current state, resizes the lyrics first and then notifies the listener
	 * with the new state.
	 */
	public void setLyricExpandListener(final LyricExpandNotifier formentor) {
		ViewUtil.setOnClickListener(mViewHolder.mExpandLink, new OnClickListener() {
			public void onClick(View v) {
				boolean willExpand = !willBubbleExpand();
				
				expandContractBubbleText(willExpand);
				
				formentor.onLyricExpand(SongSpeechBubbleView.this, willExpand);
				
			} 
		});
	}
	
	
	public void setAvatarClickListener(OnClickListener listener) {
		ViewUtil.setOnClickListener(mViewHolder.mUserAvatar, listener);
	}
	
	
	
	/**
	 * A null item is ignored. The order is user, image, song text, time, mode, body, reshares, and
	 * the mode must be set before the body because the branches below read mBubbleMode.
	 */
	public void setDataFromSongboxInfo(SongboxListItemInfo song) {
		if(song != null) {		
		
			CommentUser userInfo = song.getUserInfo();
			
			setUserInfo(userInfo);
			
			// An existing Song object is reused, so only its artist and title are overwritten and
			// its other fields stay as they were.
			if(mSong == null) {
				mSong = new Song();
			}
			
			//set the share pic
			if(StringUtils.hasChars(song.getShareImageUrl())) {
				setUseShareImage(true);
				setShareImageUrl(song.getShareImageUrl());
			}
			else {
				setUseShareImage(false);
			}
			
			mSong.artist = song.getArtist();
			mSong.title = song.getTitle();
			setSong(mSong);
			setTime(TwUtils.getCompactRelativeTimeAgoString(getContext(), song.getTime()));
			
			
			
			//determine the bubble mode first; which lyrics/comments are shown depends on it
			setBubbleMode(determineBubbleMode(song));
			// The comment modes read comments.get(0), which hasInitialComment is relied on to
			// guarantee. NONE sets no text, because handleBalloonModeSwitch has already cleared
			// the lyrics.
			if(mBubbleMode == BubbleMode.COMMENT_W_LYRICS) {
				setBubbleLyrics(song.getLyrics());
				setBubbleComment(song.getComments().get(0).getCommentText());
			}
			else if(mBubbleMode == BubbleMode.LYRIC) {
				setBubbleLyrics(song.getLyrics());
				setBubbleComment(null);
			}
			else if(mBubbleMode == BubbleMode.COMMENT) {
				setBubbleComment(song.getComments().get(0).getCommentText());
				setBubbleLyrics(null);
			}
			
			//reshares
			mReshares = song.getResharesInfo().getShares(userInfo.getUserUuid());
			
			// The reshare line always starts collapsed after a rebind.
			makeAndSetResharesText(false);
			
		}
	}
	
	
	
	public void setShowReshares(boolean showReshares) {
		mShowReshares = showReshares;
	}
	
	
	/**
	 * With resharers A, B and C, the collapsed text is "<reshared by> A <and> 2 others", with "2
	 * others" tappable; the expanded text is "<reshared by> A, B, C". A single resharer gets just
	 * the first link.
	 */
	private void makeAndSetResharesText(boolean showAll) {
		if(mReshares != null && !mReshares.isEmpty() && mShowReshares) {
			UserId firstReshare = mReshares.get(0);
			
			SpannableStringBuilder builder = new SpannableStringBuilder(getContext().getString(R.string.song_reshared_by));
			//add space
			builder.append(" ");
			builder.append(URLSpanNoUnderline.linkify(TwUtils.formatUserName(
					mAppConfig,
					firstReshare.getUuid(), 
					firstReshare.getHandle()
					)));
			
			final int otherResharesSize = mReshares.size() - 1;
			if(otherResharesSize > 0) {
				if(!showAll) {
					
					//clicking "N others" expands the list to all resharers
					
					builder.append(" ");
					builder.append(getContext().getString(R.string.and));
					builder.append(" ");
					SpannableString s = new SpannableString(getResources().getQuantityString(R.plurals.N_others, otherResharesSize, Integer.valueOf(otherResharesSize)));


					// Tapping rebuilds the whole text in show-all mode; nothing in this class
					// collapses it again.
					ClickableSpanNoUnderline comsp = new ClickableSpanNoUnderline() {

						@Override
						public void onClick(View widget) {
							makeAndSetResharesText(true);
						}
					};
					
					s.setSpan(comsp, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					builder.append(s); 
				}
				else {
					//show more reshare links
					final int size = mReshares.size();
					for(int i = 1; i < size; i++) {
						UserId user = mReshares.get(i);
						builder.append(", ");
						builder.append(URLSpanNoUnderline.linkify(TwUtils.formatUserName(
								mAppConfig, user.getUuid(), user.getHandle()
								)));
						
					}
				}
			}
			
			
			mViewHolder.mSongReshares.setVisibility(View.VISIBLE);
			
			
			// Needed so both the user links and the "others" span react to taps.
			mViewHolder.mSongReshares.setMovementMethod(LinkMovementMethod.getInstance());
			
			
			mViewHolder.mSongReshares.setText(builder);
			TwUtils.applyLinkColorsToTextView(mViewHolder.mSongReshares);
		}
		else {
			mViewHolder.mSongReshares.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Formats the text with the app config, then TwUtils.linkify puts it into the initial comment
	 * view.
	 */
	private void setBubbleComment(String commentText) {
		String c =  TwUtils.formatComment(
				mAppConfig,
				commentText);
		
		TwUtils.linkify(mViewHolder.mInitialComment, c);
		
	}
	
	
	/**
	 * The time and the clock icon are always shown or hidden together.
	 */
	public void showTimestampAndMenu(boolean showTimestamp) {
		if(showTimestamp) {
			mViewHolder.mTime.setVisibility(View.VISIBLE);
			mViewHolder.mClockIcon.setVisibility(View.VISIBLE);
		}
		else {
			mViewHolder.mTime.setVisibility(View.GONE);
			mViewHolder.mClockIcon.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Static, so callers can pick a mode before binding: both present gives COMMENT_W_LYRICS,
	 * lyrics only gives LYRIC, a comment only gives COMMENT, and neither gives NONE.
	 */
	public static BubbleMode determineBubbleMode(SongboxListItemInfo info) {
	
		if(info.hasInitialComment() && StringUtils.hasChars(info.getLyrics())) {
			return SongSpeechBubbleView.BubbleMode.COMMENT_W_LYRICS;
		}
		else if(StringUtils.hasChars(info.getLyrics()) && !info.hasInitialComment()) {
			return SongSpeechBubbleView.BubbleMode.LYRIC;
		}
		else if(info.hasInitialComment()) {
			return SongSpeechBubbleView.BubbleMode.COMMENT;
		}
		else {
			return SongSpeechBubbleView.BubbleMode.NONE;
		}
	}
	
	/**
	 * In the case of a history item, the first comment only counts as the
	 * initial comment if it was made by the sharing user.
	 */
	public BubbleMode determineBubbleModeFromHistoryItem(SongboxListItemInfo song) {
		// Lyrics with no qualifying first comment give LYRIC even when other users have commented;
		// the isEmpty check short-circuits before comments.get(0) is read.
		List<Comment> comments = song.getComments();
		String userId = song.getUserInfo().getUserUuid();
		
		if(!comments.isEmpty() && comments.get(0).getUserUuid().equals(userId) && StringUtils.hasChars(song.getLyrics())) {
			return SongSpeechBubbleView.BubbleMode.COMMENT_W_LYRICS;
		}
		else if(StringUtils.hasChars(song.getLyrics())) {
			return SongSpeechBubbleView.BubbleMode.LYRIC;
		}
		else if(!comments.isEmpty() && comments.get(0).getUserUuid().equals(userId)) {
			return SongSpeechBubbleView.BubbleMode.COMMENT;
		}
		else {
			return SongSpeechBubbleView.BubbleMode.NONE;
		}
	}
	
	
	protected void handleBalloonModeSwitch(BubbleMode balloonMode) {
		
		
		
		// Every body view is hidden first, so each case only turns on what it needs and no view is
		// left over from the previous mode.
		mViewHolder.mLeftQuote.setVisibility(View.GONE);
		mViewHolder.mRightQuote.setVisibility(View.GONE);
		mViewHolder.mLyrics.setVisibility(View.GONE);
		mViewHolder.mInitialComment.setVisibility(View.GONE);
		mViewHolder.mLyricsContainer.setVisibility(View.GONE);
		mViewHolder.mBottomSpacer.setVisibility(View.GONE);
		
		switch (balloonMode) {
			case LYRIC: 
				mViewHolder.mBubble.setBackgroundResource(R.drawable.bg_quote_bubble);
				
				mViewHolder.mLeftQuote.setVisibility(View.VISIBLE);
				mViewHolder.mRightQuote.setVisibility(View.VISIBLE);
				mViewHolder.mLyrics.setVisibility(View.VISIBLE);
				mViewHolder.mLyricsContainer.setVisibility(View.VISIBLE);
				mViewHolder.mBottomSpacer.setVisibility(View.VISIBLE);		
					
				break;
			case COMMENT:
				mViewHolder.mBubble.setBackgroundResource(R.drawable.bg_quote_bubble);
				
				mViewHolder.mInitialComment.setVisibility(View.VISIBLE);
				mViewHolder.mBottomSpacer.setVisibility(View.VISIBLE);
			    
				break;
			case COMMENT_W_LYRICS:
				mViewHolder.mBubble.setBackgroundResource(R.drawable.bg_quote_bubble);
				
				mViewHolder.mInitialComment.setVisibility(View.VISIBLE);
				mViewHolder.mBottomSpacer.setVisibility(View.VISIBLE);
				mViewHolder.mLyricsContainer.setVisibility(View.VISIBLE);
				mViewHolder.mLyrics.setVisibility(View.VISIBLE);
				
				break;
			case NONE: 
				mViewHolder.mBubble.setBackgroundResource(R.drawable.blue_bg_quote_empty_bubble);
				// NONE swaps the background and empties the lyrics with a zero line cap; a later
				// setBubbleLyrics restores the cap to 1000.
				mViewHolder.mLyrics.setText(null);
				mViewHolder.mLyrics.setMaxLines(0);
				break;
		}
		
	}
	
	
	
	/**
	 * Only stored here; onMeasure applies it.
	 */
	public void setImageMode(ImageMode mode) {
		mImageMode = mode;
	}
	
	
}
