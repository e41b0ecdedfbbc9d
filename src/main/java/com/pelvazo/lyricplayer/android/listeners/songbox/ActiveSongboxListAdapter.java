/*
 * Binds one songbox feed row on top of the view the superclass builds. It fills in the song and
 * artist text, the "played by" text and optional lyrics, then builds up to five comments and up to
 * five liker names as HTML profile links. It also sets the count buttons, the share, map and
 * comment buttons, and the avatar. Setters only store click listeners; getView attaches them and
 * tags each view with the row's item, so one shared listener can tell which item was pressed.
 * Every visibility is set in both branches because a recycled convertView keeps the state of the
 * row it showed before.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.util.URLSpanNoUnderline;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.AvatarView;
import com.pelvazo.lyricplayer.android.views.TextViewCustomScroll;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.util.List;

/**
 * Takes the generic base information collection and displays it as a list
 * item.
 */
public class ActiveSongboxListAdapter extends SongboxListAdapter {

	/**
	 * These are only stored here and applied in getView, so a listener set after rows are drawn
	 * reaches only rows bound from then on.
	 */
	private View.OnClickListener mOnAvatarClickListener;
	private View.OnClickListener mLikeCountListener;
	private View.OnClickListener mMapButtonListener;
	private View.OnClickListener mShareButtonListener;
	private View.OnClickListener mCommentButtonListener;
	/**
	 * Cached from the constructor's context and read in getView to check the current screen
	 * orientation.
	 */
	private Resources mResources;
	
	/** Maximum number of users to display for the "recently liked by". */
	private final static int MAX_LIKE_USERS = 5;
	/**
	 * Number of comments drawn inline in a row; when there are more, the show_all_comments row is
	 * shown as well.
	 */
	private final static int MAX_COMMENTS = 5;
	
	/** The default constructor, assumes that all the infos will be active songbox list items. */
	public ActiveSongboxListAdapter(Context ctx, List<? extends IBaseInfo> objects) {
		super(ctx, objects);
		mResources = ctx.getResources();
	}
	
	/** Set the listener for when an avatar is pressed. */
	public void setOnAvatarClickListener(View.OnClickListener lis) {
		mOnAvatarClickListener = lis;
	}
	
	/** Set the listener for when a like count is pressed. */
	@Override
	public void setLikeCountButtonListener(View.OnClickListener lis) {
		mLikeCountListener = lis;
	}
	
	public void setMapButtonListener(View.OnClickListener lis) {
		mMapButtonListener = lis;
	}
	
	public void setShareButtonListener(View.OnClickListener lis) {
		mShareButtonListener = lis;
	}
	
    /** Set the comment button listener. */
    @Override
    public void setCommentButtonListener(View.OnClickListener lis) {
        mCommentButtonListener = lis;
    }
	
	/** Always return the active songbox list item layout. */
	@Override
	public int getLayoutResId() {
		return R.layout.active_songbox_list_item;
	}

	/** Escapes user supplied text so it is shown literally inside the generated HTML. */
	private static String escapeHtml(Object value) {
		// String.valueOf turns a null list entry into the text "null" instead of throwing, and
		// htmlEncode escapes markup characters and quotes, so names and comments cannot add tags
		// or break out of the href attribute.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Takes the user uuid, user name and comment and appends it to the string
	 * builder as a link that calls "viewprofile".
	 */
	private StringBuilder appendToCommentString(SongboxListItemInfo info, int commentPos, StringBuilder appendTo) {
	
	    if (appendTo == null) {
	        appendTo = new StringBuilder();
	    }
	    
	    // The href carries the user uuid and name after '#', joined by '&'. The uuid, name and
	    // comment lists are read at the same index, so commentPos must be valid in all three, or
	    // get throws IndexOutOfBoundsException.
	    appendTo.append("<a href=\"vnd.pelvazo.viewprofile://#");
	    appendTo.append(escapeHtml(info.getCommentUserUuids().get(commentPos)))
	            .append('&').append(escapeHtml(info.getCommentUserNames().get(commentPos)));
	    appendTo.append("\">");
	    appendTo.append("<b>");
	    appendTo.append(escapeHtml(info.getCommentUserNames().get(commentPos)));
	    appendTo.append("</b></a>");
        // The result is a bold, linked user name followed by a space and the escaped comment text.
        appendTo.append(" ").append(escapeHtml(info.getComments().get(commentPos)));
        
	    return appendTo;
	}
	
	/**
	 * Take the given like user and append it to the string builder as a
	 * "viewprofile" link.
	 * 
	 * @param appendTo - the string builder to append to, if null a new instance is created
	 */
	private StringBuilder appendToLikesString(SongboxListItemInfo info, int position, StringBuilder appendTo) {
		
		// create a new StringBuilder
		if (appendTo == null) {
			appendTo = new StringBuilder();
		}
		
		// The first entry gets two leading spaces and later entries get ", ", so three likers
		// become "  A, B, C".
		if (position != 0) {
		    appendTo.append(", ");
		}
		else {
		    appendTo.append("  ");
		}
		
		appendTo.append("<b><a href=\"vnd.pelvazo.viewprofile://#");
		// The like uuid and like user lists are read at the same index, so both must hold at least
		// position + 1 entries.
		appendTo.append(escapeHtml(info.getLikeUuids().get(position))).append('&').append(escapeHtml(info.getLikeUsers().get(position))).append("\">");
		appendTo.append(escapeHtml(info.getLikeUsers().get(position))).append("</a></b>");
		
		return appendTo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// update the view
		View v = super.getView(position, convertView, parent);
		
		if (v != null) {
			
			// assume we have the active social info for this one
			SongboxListItemInfo info;
			// An item that is not a SongboxListItemInfo is logged and returned as the superclass
			// built it, with none of the social fields filled in.
			try {
				info = (SongboxListItemInfo)getItem(position);
			} catch (ClassCastException e) {
				Log.e("Use ActiveSongboxListItemInfos. ", e);
				return v;
			}

			// display the song title and artist name
			TextView tv = (TextView) v.findViewById(R.id.song_info);
			// The format string takes the title first and the artist second.
			tv.setText(String.format(getContext().getString(R.string.format_str_by_str), info.getSong().title, info.getSong().artist));
			
			// update the shared "played by"
			tv = (TextView) v.findViewById(R.id.played_by);
			tv.setText( String.format(getContext().getString(R.string.played_by), info.getUserName()) );
			
			// get the lyrics area, only set visible and set data if user lyrics exist
			TextViewCustomScroll tvc = (TextViewCustomScroll) v.findViewById(R.id.lyrics_scrollable);
			if (tvc != null) {
				// Lyrics are shown only for non-footer rows whose lyrics contain a non-space
				// character; they pass through htmlFormatNewlines before Html.fromHtml.
				if (!info.isFooter() && StringUtils.hasNonSpaceChars(info.getLyrics())) { 
					//text view
					tvc.setText(Html.fromHtml(StringUtils.htmlFormatNewlines(info.getLyrics())));
					tvc.setVisibility(View.VISIBLE);
					
					//padding left 
					setViewVisibility(R.id.lyrics_scrollable_padding_left, v, View.VISIBLE);
					setViewVisibility(R.id.like_comments_padding_left, v, View.VISIBLE);
					setViewVisibility(R.id.social_area_padding_left, v, View.GONE);
					
					// fade the background image in portrait mode
					if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						ImageView img = (ImageView) v.findViewById(R.id.art);
						img.setAlpha(22);
					}
					
				} else {
					// text view
					tvc.setVisibility(View.GONE);
					
					//padding left 
					setViewVisibility(R.id.lyrics_scrollable_padding_left, v, View.GONE);
					setViewVisibility(R.id.like_comments_padding_left, v, View.GONE);
					setViewVisibility(R.id.social_area_padding_left, v, View.VISIBLE);
					
					// remove background fading in portrait mode
					if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						ImageView img = (ImageView) v.findViewById(R.id.art);
						img.setAlpha(255);
					}
					
					
					
				}
			}

			// set the comment area
			tv = (TextView) v.findViewById(R.id.comments);
            if (tv != null) {
                // Emptiness is checked on the comment user names list, while the number drawn
                // below comes from the comments list.
                if (info.getCommentUserNames().isEmpty()) {
                    tv.setVisibility(View.GONE);
                    View comment_small = v.findViewById(R.id.comment_small);
                    comment_small.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    View comment_small = v.findViewById(R.id.comment_small);
                    comment_small.setVisibility(View.VISIBLE);
                    
                    StringBuilder comments = null;
                    
                    // display only up to a maximum number of comments
                    int limit;
                    // With 8 comments the limit is 5 and the show_all_comments row below becomes
                    // visible; with 3 comments all three are drawn.
                    if (info.getComments().size() > MAX_COMMENTS) {
                        limit = MAX_COMMENTS;
                    }
                    else {
                        limit = info.getComments().size();
                    }
                    
                    // create the comment HTML links that enable the viewprofile call
                    for (int i = 0; i < limit; i++) {
                        comments = appendToCommentString(info, i, comments);
                        // The spacer goes only between comments, never after the last one, so 3
                        // comments get 2 spacers.
                        if (i < limit - 1) {
                            comments.append("<small><br/> <br/></small>");
                        }
                    }
                    
                    // comments stays null only when the limit is 0; in that case the text is left
                    // unchanged.
                    if (comments != null) {
                        tv.setText(Html.fromHtml(comments.toString()));
    				    // LinkMovementMethod makes the anchor spans clickable. The link color and
    				    // stripUnderlines restyle those spans, so they must run after setText.
    				    tv.setMovementMethod(LinkMovementMethod.getInstance());
    				    
    				    // remove underline, set the color to the holo blue
                        tv.setLinkTextColor(Color.parseColor("#ff008ed0"));
                        URLSpanNoUnderline.stripUnderlines(tv);
                    }
                }
            }
			
            // set the show all comments row
            tv = (TextView) v.findViewById(R.id.show_all_comments);
            if (tv != null) {
                if (info.getComments().size() > MAX_COMMENTS) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setOnClickListener(mCommentButtonListener);
                    // The tag carries the whole info, so the shared comment listener can tell
                    // which item's full comment list to open.
                    tv.setTag(info);
                }
                else {
                    tv.setVisibility(View.GONE);
                }
            }
            
            // set the show all likes row
            tv = (TextView) v.findViewById(R.id.show_all_likes);
            if (tv != null) {
                // This uses the total like count, not the number of names drawn: a count of 7
                // shows this row while only five names are listed.
                if (info.getLikeCount() > MAX_LIKE_USERS) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setOnClickListener(mLikeCountListener);
                    tv.setTag(info);
                }
                else {
                    tv.setVisibility(View.GONE);
                }
            }
            
			// set the like area
			tv = (TextView) v.findViewById(R.id.likes_users);
			if (tv != null) {
				if (info.getLikeCount() < 1) {
					tv.setVisibility(View.GONE);
	                View like_small = v.findViewById(R.id.like_small);
	                like_small.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
	                View like_small = v.findViewById(R.id.like_small);
	                like_small.setVisibility(View.VISIBLE);
					StringBuilder likeUsers = new StringBuilder();
					
					// display only up to a maximum number of like users
					for (int i = 0; i < info.getLikeCount() && i < MAX_LIKE_USERS; i++) {
					    likeUsers = appendToLikesString(info, i, likeUsers);
					}
					
					// now set the span area and enable the links with movement
					tv.setText(Html.fromHtml(likeUsers.toString()));
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					
					// manually set the link color and remove underlines
					tv.setLinkTextColor(Color.parseColor("#ff008ed0"));
					URLSpanNoUnderline.stripUnderlines(tv);
					// The whole likes text also sends taps to the like count listener, alongside
					// its individual profile links.
					tv.setOnClickListener(mLikeCountListener);
					
				}
			}
			
			ImageButton ib = (ImageButton) v.findViewById(R.id.share);
			if (ib != null) {
				// A null listener leaves the button's current click handler as it is, but the tag
				// is always refreshed to this row's item.
				if (mShareButtonListener != null) {
					ib.setOnClickListener(mShareButtonListener);
				}
				ib.setTag(getItem(position));
			}
			
			ib = (ImageButton) v.findViewById(R.id.map);
			if (ib != null) {
				if (mMapButtonListener != null) {
					ib.setOnClickListener(mMapButtonListener);
				}
				ib.setTag(getItem(position));
			}
			
			// set the comment button
			Button b = (Button) v.findViewById(R.id.comment);
			if (b != null) {
				if (mCommentButtonListener != null) {
					b.setOnClickListener(mCommentButtonListener);
				}
				b.setTag(getItem(position));
			}
			 
			b = (Button) v.findViewById(R.id.comment_count);
            if (b != null) {
                // This shows the total comment count, not the capped number drawn above.
                b.setText(Integer.toString(info.getComments().size()));
                b.setTag(info);
                b.setOnClickListener(mCommentButtonListener);
                b.setVisibility(View.VISIBLE);
            }
			
			b = (Button) v.findViewById(R.id.like_count);
			if (b != null) {
				b.setTag(info);
				b.setText(Integer.toString(info.getLikeCount()));
				b.setOnClickListener(mLikeCountListener);
				b.setVisibility(View.VISIBLE);
			}
			
			AvatarView avatar = (AvatarView) v.findViewById(R.id.user_avatar);
			if (avatar != null) {
				avatar.setTag(info);
				
				// A null or empty avatar URL hides the avatar; the click listener is attached only
				// when the avatar is shown.
				if (TextUtils.isEmpty(info.getAvatarUrl())) {
					avatar.setVisibility(View.GONE);
				}
				else {
					avatar.setVisibility(View.VISIBLE);
					avatar.setImageUrl(info.getAvatarUrl(), true);
					avatar.setOnClickListener(mOnAvatarClickListener);
				}
				
			}
			
		} // end if (v != null)
		
		return v;
	}
	
	/** Sets visibility for padding objects of the play view */
	private void setViewVisibility(int view_id, View v, int visibility){
		// Ids missing from the inflated layout are ignored, so layouts without a given padding
		// view still bind without error.
		View tempView = null;
		
		tempView = v.findViewById(view_id);
		if (tempView != null){
			tempView.setVisibility(visibility);
		}
	}
    
}
