/*
 * Fills a ListenerProfileInfo from a profile XML document by registering android.sax listeners on
 * named elements. Each listener writes into the object returned by getResultData when its element
 * starts or ends. Plain text children go straight to setters, and numeric ones fall back to 0 or
 * stay unchanged on bad input. Top artists, top songs and shares are built across several
 * callbacks: each gets a fresh list when its container element starts and a per-item object while
 * an item is open. The member fields below carry that partial state from one callback to the next.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class UserProfileXmlParser extends ApiXmlRootParser<ListenerProfileInfo> {
	// value only needed during parsing:
    private ArrayList<String> mTopArtistsArray = null;
    private ArrayList<ListenerSong> mTopSongsArray = null;
    private ArrayList<SongboxListItemInfo> mShares = null;
    /**
     * Song or share currently open. The child listeners write into it, so they depend on that
     * item's start listener having run first.
     */
    private ListenerSong mCurrentTopSong = null;
    private SongboxListItemInfo mCurrentShare = null;
	
	@Override
	protected ApiResult<ListenerProfileInfo> createResultInstance()
	{
		// Supplies the empty profile the listeners fill. Any field whose element never appears in
		// the document keeps the value ListenerProfileInfo starts with, since nothing here sets
		// it.
		return new ApiResult<ListenerProfileInfo>(new ListenerProfileInfo());
	}
	
	@Override
	protected void setRootChilds(RootElement root)
	{
		// Each listener set up with getChild on the root fires only for a direct child of the root
		// with that name, and body is that element's text.
		root
			.getChild("uuid")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		getResultData().setUuid(body);
	            }
			});
		root
			.getChild("handle")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		getResultData().setUserName(body);
	            }
			});		
		root
			.getChild("user_thumb")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		getResultData().setThumbnailUrl(body);
	            }
			});		
		root
			.getChild("profile_note")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		getResultData().setPersonalMessage(body);
	            }
			});
		
		// The location fields are registered under the location element, so a country element
		// directly under the root is ignored. The values go to the object that getLocation
		// returns.
		Element location = root.getChild("location");
		location
			.getChild("country")
			.setEndTextElementListener(new EndTextElementListener() {
	        	@Override
	            public void end(String body)
	        	{
	        		getResultData().getLocation().setCountryCode(body);
	            }
			});
		location
		.getChild("country_name")
		.setEndTextElementListener(new EndTextElementListener() {
        	@Override
            public void end(String body)
        	{
        		getResultData().getLocation().setCountryName(body);
            }
		});
		location
			.getChild("region")
			.setEndTextElementListener(new EndTextElementListener() {
	        	@Override
	            public void end(String body)
	        	{
	        		getResultData().getLocation().setRegion(body);
	            }
			});
		location
			.getChild("city")
			.setEndTextElementListener(new EndTextElementListener() {
	        	@Override
	            public void end(String body)
	        	{
	        		getResultData().getLocation().setCity(body);
	            }
			});
		location
			.getChild("custom")
			.setEndTextElementListener(new EndTextElementListener() {
	        	@Override
	            public void end(String body)
	        	{
	        		getResultData().getLocation().setCustomLocation(body);
	            }
			});
		
		root
			.getChild("total_plays")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		// A non-numeric or empty total is stored as 0 instead of aborting the parse.
	        		// For example, "42" gives 42 and "12k" gives 0.
	        		try {
	        			getResultData().setRecentPlaysCnt(Integer.parseInt(body));
					}
					catch (NumberFormatException e) {
						getResultData().setRecentPlaysCnt(0);
					}
	        		
	            }
			});
		
		root
			.getChild("fans")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		try {
	        			getResultData().setFansCount(Integer.parseInt(body));
					}
					catch (NumberFormatException e) {
						getResultData().setFansCount(0);
					}	        		
	            }
			});
		
		root
			.getChild("muses")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		try {
	        			getResultData().setMusesCount(Integer.parseInt(body));
					}
					catch (NumberFormatException e) {
						getResultData().setMusesCount(0);
					}	        		
	            }
			});
		root
			.getChild("total_shares")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		try {
	        			// Unlike the counts above, an empty body or a bad number leaves the share
	        			// count untouched instead of setting it to 0.
	        			if (!TextUtils.isEmpty(body))
	        				getResultData().setShareCount(Integer.parseInt(body));
					}
					catch (NumberFormatException e) { }	        		
	            }
			});
		root
			.getChild("is_muse")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		try {
	        			// parseBoolean gives true only for "true" in any letter case, so text such
	        			// as "1" or "yes" sets false.
	        			getResultData().setMuseFlag(Boolean.parseBoolean(body));
					}
					catch (NumberFormatException e) {
						getResultData().setMuseFlag(false);
					}	        		
	            }
			});
		root
			.getChild("is_fan")
			.setEndTextElementListener(new EndTextElementListener() {
				
	        	@Override
	            public void end(String body)
	        	{
	        		try {
	        			getResultData().setFanFlag(Boolean.parseBoolean(body));
					}
					catch (NumberFormatException e) {
						getResultData().setFanFlag(false);
					}	        		
	            }
			});

		Element topArtists = root.getChild("top_artists");
		topArtists.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // Each top_artists element starts a new list, dropping any artists gathered from
                // an earlier one. The 5 is only a starting capacity.
                mTopArtistsArray = new ArrayList<String>(5);
            }
        });
		topArtists.setEndElementListener(new EndElementListener() {
            public void end() {
                // An empty top_artists element leaves the top artists unset. Otherwise the list is
                // copied in document order, so three artist elements give a String[3].
                if (mTopArtistsArray != null && !mTopArtistsArray.isEmpty()) {
                	String[] temp = new String[mTopArtistsArray.size()];
                	for (int i = 0; i < mTopArtistsArray.size(); i++) {
                		temp[i] = mTopArtistsArray.get(i);
                	}
                	getResultData().setTopArtists(temp);
                }
            }
        });
		Element artist = topArtists.getChild("artist");
		artist.setEndTextElementListener(new EndTextElementListener() {
        	@Override
            public void end(String body)
        	{
        		// Relies on the list created when the enclosing top_artists started, since this
        		// element is reached only through it.
        		mTopArtistsArray.add(body);
        	}
		});	


		Element shares = root.getChild("shares");
		shares.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
		    	// The list is handed to the result before any song is read, and each share song is
		    	// then appended to this same list as it starts.
		    	mShares = new ArrayList<SongboxListItemInfo>();
		    	getResultData().setShares(mShares);
			}
		});
		
		Element shareSong = shares.getChild("song");
		shareSong.setStartElementListener(new StartElementListener() {
		    @Override
		    public void start(Attributes attributes) {
				ListenerProfileInfo ulp = getResultData();
		    	// The sharer is built from the profile's handle, uuid and thumbnail as set so far.
		    	// So only those elements that came before shares in the document are reflected.
		    	CommentUser cu = new CommentUser(ulp.getUserName(), ulp.getUuid(), ulp.getThumbnailUrl());
		    	mCurrentShare = new SongboxListItemInfo();
		    	mCurrentShare.setUserInfo(cu);
		    	// The share is listed as soon as it starts, so it stays in the list even if later
		    	// children are missing or malformed. history_id is null when the attribute is
		    	// absent.
		    	mShares.add(mCurrentShare);
		    	mCurrentShare.setHistoryId(attributes.getValue("history_id"));
		    }
		});

		Element shareSongowner = shareSong.getChild("owner");
		shareSongowner.setStartElementListener(new StartElementListener() {
		    @Override
		    public void start(Attributes attributes) {
		    	UserId u = new UserId();
				u.setUuid(attributes.getValue("uuid"));
				u.setHandle(attributes.getValue("handle"));
				// Owner uuid and handle are read from attributes of the owner element, not from
				// its text, and either is null if missing.
				mCurrentShare.setOriginalOwner(u);
		    }
		});		
		
		Element shareSongArtist = shareSong.getChild("artist");
		shareSongArtist.setEndTextElementListener(new EndTextElementListener() {
		    @Override
		    public void end(String body) {
		    	mCurrentShare.setArtist(body);
		    }
		});		
		
		Element shareSongTitle = shareSong.getChild("title");
		shareSongTitle.setEndTextElementListener(new EndTextElementListener() {
		    @Override
		    public void end(String body) {
		    	mCurrentShare.setTitle(body);
		    }
		});
		
		Element shareSongLikes= shareSong.getChild("likes");
		shareSongLikes.setStartElementListener(new StartElementListener() {
		    @Override
		    public void start(Attributes attributes) {
		        try {
		        	// A missing count attribute passes null to parseInt, which also throws
		        	// NumberFormatException. So absent and malformed counts both become 0 after a
		        	// warning.
		        	mCurrentShare.setReportedLikeCount(Integer.parseInt(attributes.getValue("count")));		
		        } catch (NumberFormatException ex) {
		            Log.w("Number format problem for likes", ex);
		            mCurrentShare.setReportedLikeCount(0);
		        }
		    }
		});
			
		Element shareSongComments = shareSong.getChild("comments");
		shareSongComments.setStartElementListener(new StartElementListener() {
		    @Override
		    public void start(Attributes attributes) {
		        try {
		        	mCurrentShare.setReportedCommentsCount(Integer.parseInt(attributes.getValue("count")));		
		        } catch (NumberFormatException ex) {
		            Log.w("Number format problem for comments", ex);
		            mCurrentShare.setReportedCommentsCount(0);
		        }
		    }
		});
		

		Element shareSongShares = shareSong.getChild("shares");
		shareSongShares.setStartElementListener(new StartElementListener() {
		    @Override
		    public void start(Attributes attributes) {
		        try {
		            // Here a failed parse is only logged, and the reported shares count keeps
		            // whatever value it had before.
		            int sharesCount = Integer.parseInt(attributes.getValue("count"));
					mCurrentShare.setReportedSharesCount(sharesCount);
		        } catch (NumberFormatException ex) {
		            Log.e("Error parsing shares count", ex);
		        }
		    }
		});

		Element shareSongShareHandle = shareSongShares.getChild("handle");
		// One text listener covers both ends of each resharer handle. Start creates the user from
		// the uuid attribute and adds it to the reshare list, and end fills in the handle text.
		// mReshareUser carries that user between the two calls.
		shareSongShareHandle.setTextElementListener(new TextElementListener()
		{
			UserProfile mReshareUser;
			
		    public void start(Attributes attributes) {
		    	mReshareUser = new UserProfile();
				mReshareUser.setUuid(attributes.getValue("uuid"));
				mCurrentShare.getResharesInfo().addUserToShares(mReshareUser);
		    }
		    
			public void end(String body)
			{
				mReshareUser.setHandle(body);
			}
		});
		
		Element shareSongShareUrl = shareSong.getChild("media_url");
		shareSongShareUrl.setEndTextElementListener(new EndTextElementListener()
		{
		    @Override
		    public void end(String body) {
		        mCurrentShare.setSharedImageUrl(body);
		    }
		});
		
		
		Element topSongs = root.getChild("top_songs");
		topSongs.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // As with top artists, each top_songs element starts a fresh list, and only a
                // non-empty list is stored on the result.
                mTopSongsArray = new ArrayList<ListenerSong>(10);
            }
        });
		topSongs.setEndElementListener(new EndElementListener() {
            public void end() {
                if (mTopSongsArray != null && !mTopSongsArray.isEmpty()) {
                	getResultData().setTopSongs(mTopSongsArray);
                }
            }
        });
		Element song = topSongs.getChild("song");
		song.setStartElementListener(new StartElementListener() {
        	@Override
            public void start(Attributes attributes)
        	{
        		// A new song per song element. The name and album_art listeners write into it
        		// until the song ends.
        		mCurrentTopSong = new ListenerSong();
            }
		});
		Element songName = song.getChild("name");
		songName.setStartElementListener(new StartElementListener() {
        	@Override
            public void start(Attributes attributes)
        	{
        		// Artist, title and count come from attributes of name, not from its text. For
        		// example, count="17" gives 17 plays, and a missing or bad count gives 0.
        		mCurrentTopSong.artist = attributes.getValue("artist");
        		mCurrentTopSong.title = attributes.getValue("title");
        		try {
        			mCurrentTopSong.playsCount = Integer.parseInt(attributes.getValue("count"));
				}
				catch (NumberFormatException e) {
					mCurrentTopSong.playsCount = 0;
				}
            }
		});
		Element albumArt = song.getChild("album_art");
		albumArt.setEndTextElementListener(new EndTextElementListener() {
        	@Override
            public void end(String body)
        	{
        		mCurrentTopSong.albumArtUrl = body;
            }
		});	
		song.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end()
			{
				// The song is listed only when its element closes, carrying whatever name and
				// album_art supplied. The field is then cleared until the next song starts.
				mTopSongsArray.add(mCurrentTopSong);
				mCurrentTopSong = null;
			}
		});
	}
}
